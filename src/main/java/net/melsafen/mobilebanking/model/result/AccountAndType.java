/*
 * Serves both as a parsed reply item, through GenericResult, and as an ORMLite row of customer
 * accounts. Its fields are public and also have getters and setters.
 */
package net.melsafen.mobilebanking.model.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * An account of the customer and its type, kept in TBL_ACCOUNTS.
 */
@DatabaseTable(tableName = "TBL_ACCOUNTS")
public class AccountAndType extends GenericResult implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this generated id on insert, so a new row leaves it null. Statement rows
	 * point at this value through their own ACC_ID column.
	 */
	@DatabaseField(columnName = "ACC_ID", generatedId = true)
	private Long id;
	@DatabaseField(columnName = "ACC_NUMBER")
	public String accountNumber;
	@DatabaseField(columnName = "ACC_TYPE")
	public String accountType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
