/*
 * Builds the in-bank transfer inquiry. The amount goes into slot one as text, the source account
 * into slot two, and the target account or card into slot three or four. getAmount turns slot one
 * back into a number through number.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * Inquiry of a transfer inside the bank to an account or a card.
 */
public class ReqTransfer1 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransfer1(long amount, String fromAccountNumber, String toAccountNumber, String toCardNumber) {
		setOperation("OP_TRANSFER_1");
		setArg1(text(amount));
		setArg2(fromAccountNumber);
		setArg3(toAccountNumber);
		setArg4(toCardNumber);
	}

	public ReqTransfer1(Request request) {
		super(request);
	}

	public Long getAmount() {
		return number(getArg1());
	}

	public String getFromAccountNumber() {
		return getArg2();
	}

	public String getToAccountNumber() {
		return getArg3();
	}

	public String getToCardNumber() {
		return getArg4();
	}
}
