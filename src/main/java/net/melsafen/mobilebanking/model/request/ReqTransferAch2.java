/*
 * Builds the Paya transfer on top of the inquiry layout and adds the reference in slot seven.
 * ReqTransferRtgs2 extends it through the protected constructor. The getters read slots two,
 * three, four and six, so they serve every Paya and Satna step.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * A Paya transfer, in the slots of ReqTransferAch1, so either step is read through this class.
 */
public class ReqTransferAch2 extends ReqTransferAch1 {

	private static final long serialVersionUID = 1L;

	public ReqTransferAch2(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount, String reference) {
		this("OP_TRANSFER_ACH_2", serial, srcAccountNumber, iban, fullName, description, amount, reference);
	}

	protected ReqTransferAch2(String operation, String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount, String reference) {
		super(operation, serial, srcAccountNumber, iban, fullName, description, amount);
		// This runs after the base constructor has filled slots one to six, so only slot seven is
		// new.
		setArg7(reference);
	}

	public ReqTransferAch2(Request request) {
		super(request);
	}

	public String getSrcAccountNumber() {
		return getArg2();
	}

	public String getIban() {
		return getArg3();
	}

	public Long getAmount() {
		return number(getArg6());
	}

	public String getFullName() {
		return getArg4();
	}
}
