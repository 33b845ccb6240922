package net.melsafen.mobilebanking.model.result;

/**
 * Reply that tells whether the operation succeeded.
 */
public class BooleanResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public boolean success;
}
