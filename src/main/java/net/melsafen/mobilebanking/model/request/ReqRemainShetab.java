/*
 * Builds the card balance query with the card number in slot one, which
 * getExternalMediaSerialNumber returns from a wrapped request.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Balance of a card.
 */
public class ReqRemainShetab extends Request {

	private static final long serialVersionUID = 1L;

	public ReqRemainShetab(String cardNumber) {
		setOperation("OP_QUERY_REMAIN_SHETAB");
		setArg1(cardNumber);
	}

	public ReqRemainShetab(Request request) {
		super(request);
	}

	public String getExternalMediaSerialNumber() {
		return getArg1();
	}
}
