/*
 * Puts the card number in arg1 under operation OP_BLOCK. The (Request) constructor lets a stored
 * row be read back through getCardNumber.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Blocks a card.
 */
public class ReqBlockCard extends Request {

	private static final long serialVersionUID = 1L;

	public ReqBlockCard(String cardNumber) {
		setOperation("OP_BLOCK");
		setArg1(cardNumber);
	}

	public ReqBlockCard(Request request) {
		super(request);
	}

	public String getCardNumber() {
		return getArg1();
	}
}
