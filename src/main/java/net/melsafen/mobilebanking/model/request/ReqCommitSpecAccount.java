/*
 * Builds the request that activates one account by putting its number in the first argument slot,
 * and reads that number back from a wrapped generic request.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Activates an account.
 */
public class ReqCommitSpecAccount extends Request {

	private static final long serialVersionUID = 1L;

	public ReqCommitSpecAccount(String accountNumber) {
		setOperation("OP_COMMITSPECIFIEDACCOUNTS");
		setArg1(accountNumber);
	}

	public ReqCommitSpecAccount(Request request) {
		super(request);
	}

	public String getAccountNumber() {
		return getArg1();
	}
}
