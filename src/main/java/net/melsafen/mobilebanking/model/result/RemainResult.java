/*
 * Both balances are whole longs. The fields are public and also have getters, and an unset balance
 * reads as 0.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Balance of an account or card, and the available balance of an account.
 */
public class RemainResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public long remain;
	public long availableRemain;

	public long getRemain() {
		return remain;
	}

	public long getAvailableRemain() {
		return availableRemain;
	}
}
