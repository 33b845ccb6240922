/*
 * ORMLite entity for a saved account. Because id is a generatedId column, it is null on a new
 * object until the row is inserted. The class has no setter for it.
 */
package net.melsafen.mobilebanking.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A saved card, shaba or account number (type 1, 2 or 3) with its owner, kept in TBL_MUTUAL_ACC.
 */
@DatabaseTable(tableName = "TBL_MUTUAL_ACC")
public class MutualAccount implements Entity {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "MACC_ID", generatedId = true)
	private Long id;
	@DatabaseField(columnName = "MACC_NO")
	private String accountNo;
	/**
	 * Shown as the first line of a row in MutualAccountsActivity.
	 */
	@DatabaseField(columnName = "MACC_OWNER")
	private String owner;
	/**
	 * Stored as a plain int, with no check that it is 1, 2 or 3.
	 */
	@DatabaseField(columnName = "MACC_TYPE")
	private int type;

	public Long getId() {
		return id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
