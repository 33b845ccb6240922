/*
 * Builds the Satna transfer inquiry by passing its own operation to the Paya inquiry constructor,
 * so the slots and the IBAN handling are identical.
 */
package net.melsafen.mobilebanking.model.request;

/**
 * Inquiry of a Satna transfer, in the slots of a Paya inquiry.
 */
public class ReqTransferRtgs1 extends ReqTransferAch1 {

	private static final long serialVersionUID = 1L;

	public ReqTransferRtgs1(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount) {
		super("OP_TRANSFER_RTGS_1", serial, srcAccountNumber, iban, fullName, description, amount);
	}
}
