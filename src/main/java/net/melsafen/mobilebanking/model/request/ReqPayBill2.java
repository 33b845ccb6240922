/*
 * Builds the account bill payment. It repeats the inquiry's first three slots, then puts the
 * amount as text in slot four and the tracking code in slot five. The getters read only the three
 * shared slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Payment of a bill from an account, in the slots of ReqPayBill1.
 */
public class ReqPayBill2 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqPayBill2(String uid, String billNumber, String payId, Long amount, String accountNumber, String trackingCode) {
		setOperation("OP_PAY_BILL_2");
		setUid(uid);
		setArg1(billNumber);
		setArg2(payId);
		setArg3(accountNumber);
		setArg4(text(amount));
		setArg5(trackingCode);
	}

	public ReqPayBill2(Request request) {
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
