/*
 * Builds the card to card inquiry with the source card in slot two and the target card in slot
 * three. Slot one stays empty because the transfer step puts the amount there.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a card to card transfer.
 */
public class ReqTransferShetab1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransferShetab1(String fromMediaSerialNumber, String toMediaSerialNumber) {
		setOperation("OP_TRANSFER_SHETAB_1");
		setArg2(fromMediaSerialNumber);
		setArg3(toMediaSerialNumber);
	}

	public ReqTransferShetab1(Request request) {
		super(request);
	}

	public String getFromMediaSerialNumber() {
		return getArg2();
	}

	public String getToMediaSerialNumber() {
		return getArg3();
	}
}
