/*
 * Marks a generic request with OP_SEC_PASSWORD, as ReqSecPassChange does, and leaves every
 * argument slot unset.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Creates the second password.
 */
public class ReqSecPassCreate extends Request {

	private static final long serialVersionUID = 1L;

	public ReqSecPassCreate() {
		setOperation("OP_SEC_PASSWORD");
	}
}
