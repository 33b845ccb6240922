/*
 * Adds a success flag that stays false until it is set.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to unregistering the device.
 */
public class UnregisterResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public boolean success;
}
