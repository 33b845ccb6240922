/*
 * Adds status as text, so checks must compare strings such as "0".
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a check of an operation by its uid; status "0" means it was not done.
 */
public class VerifyResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public String status;
}
