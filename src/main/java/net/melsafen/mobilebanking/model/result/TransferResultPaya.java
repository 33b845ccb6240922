/*
 * Keeps reference and detail private. detail can only be written here, so reference is the only
 * value a caller can read back.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a Paya transfer inquiry: the reference the transfer is then sent with, and a detail.
 */
public class TransferResultPaya extends GenericResult {

	private static final long serialVersionUID = 1L;

	private String reference;
	private String detail;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
