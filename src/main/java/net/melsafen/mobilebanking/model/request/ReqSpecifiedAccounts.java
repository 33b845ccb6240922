/*
 * Marks a generic request as the query for accounts that may be activated, with no argument slots
 * filled.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Asks for the accounts that can be activated.
 */
public class ReqSpecifiedAccounts extends Request {

	private static final long serialVersionUID = 1L;

	public ReqSpecifiedAccounts() {
		setOperation("OP_SPECIFIEDACCOUNTS");
	}
}
