/*
 * Builds the card to card transfer with the amount as text in slot one, the two cards in slots two
 * and three as in the inquiry, and the reference in slot four. getAmount converts slot one back
 * with number.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * A card to card transfer, in the slots of ReqTransferShetab1.
 */
public class ReqTransferShetab2 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransferShetab2(long amount, String fromMediaSerialNumber, String toMediaSerialNumber, String reference) {
		setOperation("OP_TRANSFER_SHETAB_2");
		setArg1(text(amount));
		setArg2(fromMediaSerialNumber);
		setArg3(toMediaSerialNumber);
		setArg4(reference);
	}

	public ReqTransferShetab2(Request request) {
		super(request);
	}

	public String getFromMediaSerialNumber() {
		return getArg2();
	}

	public String getToMediaSerialNumber() {
		return getArg3();
	}

	public Long getAmount() {
		return number(getArg1());
	}
}
