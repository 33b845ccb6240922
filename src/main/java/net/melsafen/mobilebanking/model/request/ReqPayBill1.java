/*
 * Builds the account bill inquiry with the bill number, payment id and account number in slots one
 * to three, next to the uid. The copy constructor wraps any generic request so the getters read
 * those same three slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a bill paid from an account. The uid names the payment at the bank; the bill
 * requests share their slots, so either step is read through either class.
 */
public class ReqPayBill1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqPayBill1(String uid, String billNumber, String payId, String accountNumber) {
		setOperation("OP_PAY_BILL_1");
		setUid(uid);
		setArg1(billNumber);
		setArg2(payId);
		setArg3(accountNumber);
	}

	public ReqPayBill1(Request request) {
		super(request);
	}

	public String getAccountNumber() {
		return getArg3();
	}

	public String getBillNumber() {
		return getArg1();
	}

	public String getPayId() {
		return getArg2();
	}
}
