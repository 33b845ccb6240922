/*
 * Serves as a parsed card reply item, through GenericResult, and as an ORMLite row of cards. Its
 * fields are public and also have getters and setters.
 */
package net.melsafen.mobilebanking.model.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A card of the customer and its description, kept in TBL_MEDIA.
 */
@DatabaseTable(tableName = "TBL_MEDIA")
public class Media extends GenericResult implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite generates this id on insert, so a card built from a reply has it null until it is
	 * saved.
	 */
	@DatabaseField(columnName = "MED_ID", generatedId = true)
	private Long id;
	@DatabaseField(columnName = "MED_CARD_NUMBER")
	public String cardNumber;
	@DatabaseField(columnName = "MED_CARD_DESCRIPTION")
	public String cardDescription;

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

	public String getCardDescription() {
		return cardDescription;
	}

	public void setCardDescription(String cardDescription) {
		this.cardDescription = cardDescription;
	}
}
