/*
 * Builds the Satna transfer by passing its operation to the Paya transfer constructor, which gives
 * it slot seven and the inherited getters. Its copy constructor wraps a generic request so those
 * getters can read it.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * A Satna transfer, in the slots of a Paya transfer, so either Satna step is read through this
 * class.
 */
public class ReqTransferRtgs2 extends ReqTransferAch2 {

	private static final long serialVersionUID = 1L;

	public ReqTransferRtgs2(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount, String reference) {
		super("OP_TRANSFER_RTGS_2", serial, srcAccountNumber, iban, fullName, description, amount, reference);
	}

	public ReqTransferRtgs2(Request request) {
		super(request);
	}
}
