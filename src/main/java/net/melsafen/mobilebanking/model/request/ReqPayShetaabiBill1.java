/*
 * Builds the card bill inquiry. Slot three stays unset, and the card number goes into slot six,
 * which the account-based bill requests never fill.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a bill paid by card, in the slots of ReqPayBill1; it has no account number.
 */
public class ReqPayShetaabiBill1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqPayShetaabiBill1(String uid, String billNumber, String payId, String cardNumber) {
		setOperation("OP_PAYMENT_SHETAABI_1");
		setUid(uid);
		setArg1(billNumber);
		setArg2(payId);
		setArg6(cardNumber);
	}
}
