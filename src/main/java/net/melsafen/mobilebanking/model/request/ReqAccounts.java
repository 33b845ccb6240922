/*
 * Request whose operation is OP_ACCOUNTS, with every argument slot left null. It has no (Request)
 * constructor.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Asks for the customer's accounts.
 */
public class ReqAccounts extends Request {

	private static final long serialVersionUID = 1L;

	public ReqAccounts() {
		setOperation("OP_ACCOUNTS");
	}
}
