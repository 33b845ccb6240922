/*
 * Marks a generic request as a password change and sets no argument slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Changes the password.
 */
public class ReqPassChange extends Request {

	private static final long serialVersionUID = 1L;

	public ReqPassChange() {
		setOperation("OP_PASSWORD");
	}
}
