/*
 * Marks a generic request with OP_SEC_PASSWORD, the same operation ReqSecPassCreate sets, and
 * fills no slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Changes the second password.
 */
public class ReqSecPassChange extends Request {

	private static final long serialVersionUID = 1L;

	public ReqSecPassChange() {
		setOperation("OP_SEC_PASSWORD");
	}
}
