/*
 * Marks a generic request as a device unregistration and sets no argument slots.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Unregisters the device.
 */
public class ReqUnRegister extends Request {

	private static final long serialVersionUID = 1L;

	public ReqUnRegister() {
		setOperation("OP_UN_REGISTER");
	}
}
