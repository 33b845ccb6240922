/*
 * Marks a generic request as an operation check. The uid to check is not set here.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Asks whether an operation with a given uid was done.
 */
public class ReqVerifyTask extends Request {

	private static final long serialVersionUID = 1L;

	public ReqVerifyTask() {
		setOperation("OP_VERIFY_TASK");
	}
}
