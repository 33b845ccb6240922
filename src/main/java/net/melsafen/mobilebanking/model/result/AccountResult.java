/*
 * Carries only a tracking number on top of the shared reply fields. CardResult has the same shape.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a Satna transfer: its tracking number.
 */
public class AccountResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	private String trackingNumber;

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}
}
