/*
 * Marks a generic request as a login and fills none of its argument slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Logs in; saveRequest makes a fresh session key for it.
 */
public class ReqLogin extends Request {

	private static final long serialVersionUID = 1L;

	public ReqLogin() {
		setOperation("OP_LOGIN");
	}
}
