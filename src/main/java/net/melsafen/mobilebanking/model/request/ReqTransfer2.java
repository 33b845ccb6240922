/*
 * Builds the in-bank transfer with the amount, source and target in the same first three slots as
 * the inquiry, then the owner in slot four and the reference in slot five. In the inquiry slot
 * four holds a card number, but here it holds the owner.
 */
package net.melsafen.mobilebanking.model.request;

import net.melsafen.mobilebanking.model.Request;

/**
 * A transfer inside the bank (also an installment payment), in the slots of ReqTransfer1.
 */
public class ReqTransfer2 extends Request {

	private static final long serialVersionUID = 1L;

	public ReqTransfer2(long amount, String fromAccountNumber, String owner, String toAccountNumber, String reference) {
		setOperation("OP_TRANSFER_2");
		setArg1(text(amount));
		setArg2(fromAccountNumber);
		setArg3(toAccountNumber);
		setArg4(owner);
		setArg5(reference);
	}

	public ReqTransfer2(Request request) {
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
}
