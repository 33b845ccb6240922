/*
 * RegistrationMobileService.parseResult fills state with 0, 1 or 2 and sets flag from the reply.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to registering the device.
 */
public class RegisterResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public int state;
	public boolean flag;
}
