/*
 * Mixes public fields with setters, and only reference and owners have getters. The owners are
 * bare GenericResult items, so each carries just a request id, result text and uid.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a transfer inquiry: the destination account, the reference of the transfer, the
 * owners of the destination, and a message.
 */
public class TransferResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public String destinationNumber;
	public String reference;
	public String message;
	public GenericResult[] owners;

	public void setDestinationNumber(String destinationNumber) {
		this.destinationNumber = destinationNumber;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public GenericResult[] getOwners() {
		return owners;
	}

	public void setOwners(GenericResult[] owners) {
		this.owners = owners;
	}
}
