/*
 * Builds the card bill payment with the bill number, payment id, amount as text and tracking code
 * in slots one, two, four and five. The card number goes into slot six.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Payment of a bill by card, in the slots of ReqPayBill2.
 */
public class ReqPayShetaabiBill2 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqPayShetaabiBill2(String uid, String billNumber, String payId, Long amount, String cardNumber, String trackingCode) {
		setOperation("OP_PAYMENT_SHETAABI_2");
		setUid(uid);
		setArg1(billNumber);
		setArg2(payId);
		setArg4(text(amount));
		setArg5(trackingCode);
		setArg6(cardNumber);
	}
}
