/*
 * Serves as a parsed statement row and as an ORMLite row linked to its account. The date, amount
 * and balance are stored as text, for example an amount of "150000", so any sum or date comparison
 * must parse them first.
 */
package net.melsafen.mobilebanking.model.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A statement row of an account, kept in TBL_STATEMENT. Date (epoch milliseconds), amount and
 * balance are texts; transactionDateStr and summary are made by the parser and not stored.
 */
@DatabaseTable(tableName = "TBL_STATEMENT")
public class Statement extends GenericResult implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite generates this id on insert, so a new row leaves it null.
	 */
	@DatabaseField(columnName = "STATE_ID", generatedId = true)
	public Long id;
	@DatabaseField(columnName = "STATE_TYPE")
	public String transactionType;
	@DatabaseField(columnName = "STATE_DATE")
	public String transactionDate;
	@DatabaseField(columnName = "STATE_AMOUNT")
	public String amount;
	@DatabaseField(columnName = "STATE_BALANCE")
	public String balance;
	@DatabaseField(columnName = "STATE_DESCRIPTION")
	public String description;
	/**
	 * A foreign field: the table keeps only the account's id in ACC_ID. A queried Statement
	 * therefore gets an AccountAndType with just its id filled until that account is refreshed
	 * from its own table.
	 */
	@DatabaseField(columnName = "ACC_ID", foreign = true)
	private AccountAndType accountAndType;
	/**
	 * These two fields have no DatabaseField, so they are empty again whenever a row is loaded
	 * from the table.
	 */
	public String transactionDateStr;
	public String summary;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AccountAndType getAccountAndType() {
		return accountAndType;
	}

	public void setAccountAndType(AccountAndType accountAndType) {
		this.accountAndType = accountAndType;
	}
}
