/*
 * Marks a generic request as the card list query and fills no argument slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Asks for the customer's cards.
 */
public class ReqMedias extends Request {

	private static final long serialVersionUID = 1L;

	public ReqMedias() {
		setOperation("OP_MEDIAS");
	}
}
