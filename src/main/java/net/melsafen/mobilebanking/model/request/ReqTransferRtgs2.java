package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * A Satna transfer, in the slots of ReqTransferRtgs1, so either step is read through this class.
 */
public class ReqTransferRtgs2 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransferRtgs2(String serial, String srcAccountNumber, String iban, String fullName, String description, Long amount, String reference) {
		setOperation("OP_TRANSFER_RTGS_2");
		setArg1(serial);
		setArg2(srcAccountNumber);
		setArg3(iban == null ? null : iban.replaceFirst("^IR", ""));
		setArg4(fullName);
		setArg5(description);
		setArg6(text(amount));
		setArg7(reference);
	}

	public ReqTransferRtgs2(Request request) {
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
