/*
 * Marks a generic request as a device registration and sets none of its argument slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Registers the device; saveRequest makes a fresh session key for it.
 */
public class ReqRegister extends Request {

	private static final long serialVersionUID = 1L;

	public ReqRegister() {
		setOperation("OP_REGISTER");
	}
}
