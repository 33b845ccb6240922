package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a Satna transfer. The IBAN is stored without its country prefix.
 */
public class ReqTransferRtgs1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransferRtgs1(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount) {
		setOperation("OP_TRANSFER_RTGS_1");
		setArg1(serial);
		setArg2(srcAccountNumber);
		setArg3(iban == null ? null : iban.replaceFirst("^IR", ""));
		setArg4(fullName);
		setArg5(description);
		setArg6(text(amount));
	}
}
