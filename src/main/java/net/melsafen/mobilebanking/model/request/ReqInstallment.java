/*
 * Builds the loan installment inquiry with the paying account in slot one, the loan account in
 * slot two and the device id in slot three. Wrapping a generic request lets the two account slots
 * be read back, but the device id has no getter.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a loan installment to be paid from an account to the loan account.
 */
public class ReqInstallment extends Request {

	private static final long serialVersionUID = 1L;

	public ReqInstallment(String fromAccountNumber, String toAccountNumber, String deviceId) {
		setOperation("OP_PAY_QEST_1");
		setArg1(fromAccountNumber);
		setArg2(toAccountNumber);
		setArg3(deviceId);
	}

	public ReqInstallment(Request request) {
		super(request);
	}

	public String getFromAccountNumber() {
		return getArg1();
	}

	public String getToAccountNumber() {
		return getArg2();
	}
}
