/*
 * Builds the account balance query with the account number in slot one and its type in slot two.
 * The getters read both back from a wrapped request.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Balance of an account.
 */
public class ReqRemain extends Request {

	private static final long serialVersionUID = 1L;

	public ReqRemain(String accountNumber, String accountType) {
		setOperation("OP_QUERY_REMAIN");
		setArg1(accountNumber);
		setArg2(accountType);
	}

	public ReqRemain(Request request) {
		super(request);
	}

	public String getAccountNumber() {
		return getArg1();
	}

	public String getAccountType() {
		return getArg2();
	}
}
