/*
 * Keeps reference and message private. message has a setter but no getter, so only reference can
 * be read back.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a Satna transfer inquiry: the reference the transfer is then sent with, and a message.
 */
public class ReceiptResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	private String reference;
	private String message;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
