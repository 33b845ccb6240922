/*
 * Adds no fields, so it carries exactly VerifyResult's status.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * What the confirm (118) parser builds: the status of the operation checked.
 */
public class RegisterConfirmResult extends VerifyResult {

	private static final long serialVersionUID = 1L;
}
