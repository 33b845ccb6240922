/*
 * Has public fields only. amount is a primitive long, so an amount that was never set reads as 0.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a payment or its inquiry: result (the bill type of an inquiry), the tracking code and
 * the amount to pay.
 */
public class PaymentResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public String trackingCode;
	public long amount;
}
