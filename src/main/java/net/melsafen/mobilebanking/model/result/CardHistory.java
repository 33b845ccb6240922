/*
 * Stores a destination card used before as an ORMLite row. Unlike the reply rows it does not
 * extend GenericResult.
 */
package net.melsafen.mobilebanking.model.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A destination card used before, its owners and when it was last used (epoch milliseconds as
 * text), kept in TBL_CARD_HISTORY.
 */
@DatabaseTable(tableName = "TBL_CARD_HISTORY")
public class CardHistory implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite generates this id on insert.
	 */
	@DatabaseField(columnName = "CRD_ID", generatedId = true)
	private Long id;
	@DatabaseField(columnName = "CRD_NUMBER")
	private String cardNumber;
	/**
	 * All owners are kept in one text column, however many there are.
	 */
	@DatabaseField(columnName = "CRD_OWNERS")
	private String cardOwners;
	/**
	 * This column holds text, not a number, so sorting on it compares characters: "9" sorts after
	 * "10" unless the values have equal length.
	 */
	@DatabaseField(columnName = "CRD_DATE_LAST_USED")
	private String dateLastUsed;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardOwners() {
		return cardOwners;
	}

	public void setCardOwners(String cardOwners) {
		this.cardOwners = cardOwners;
	}

	public String getDateLastUsed() {
		return dateLastUsed;
	}

	public void setDateLastUsed(String dateLastUsed) {
		this.dateLastUsed = dateLastUsed;
	}
}
