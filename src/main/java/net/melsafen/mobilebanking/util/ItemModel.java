/*
 * Carries a card operation's inputs between screens as one Serializable value. Every field starts
 * null and is filled only through its setter, with no checks, so readers must allow for any field
 * being null.
 */
package net.melsafen.mobilebanking.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The card flows' "request" extra. Title holds the source card, code its password, description
 * its CVV2, date its expiry, subtitle the destination card, reference the owners' names.
 */
public class ItemModel implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable by this class after compatible changes to its
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String subtitle;
	private String code;
	private String description;
	private String reference;
	private Date date;
	/**
	 * Boxed, so that null tells an amount never set apart from zero.
	 */
	private Long amount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
}
