/*
 * Builds the Paya transfer inquiry and is the base that the Paya transfer and both Satna requests
 * extend. The protected constructor takes the operation, so subclasses reuse one slot layout:
 * serial, source account, IBAN, full name, description and amount as text, in slots one to six.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a Paya transfer. The IBAN is stored without its country prefix. A Satna inquiry
 * keeps the same slots under its own operation.
 */
public class ReqTransferAch1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransferAch1(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount) {
		this("OP_TRANSFER_ACH_1", serial, srcAccountNumber, iban, fullName, description, amount);
	}

	protected ReqTransferAch1(String operation, String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount) {
		setOperation(operation);
		setArg1(serial);
		setArg2(srcAccountNumber);
		// Only a leading uppercase IR is removed, so IR0123 becomes 0123, and a null IBAN stays
		// null.
		setArg3(iban == null ? null : iban.replaceFirst("^IR", ""));
		setArg4(fullName);
		setArg5(description);
		setArg6(text(amount));
	}

	protected ReqTransferAch1(Request request) {
		super(request);
	}
}
