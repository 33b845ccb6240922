/*
 * Holds a loan installment inquiry reply: the payable, fine, remaining and installment amounts as
 * whole longs, the installment date, a reference and the loan owners. All fields are private
 * behind getters and setters, unlike the replies that use public fields.
 */
package net.melsafen.mobilebanking.model.result;

import java.util.Date;

/**
 * Reply to a loan installment inquiry.
 */
public class InstallmentResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	private long payableAmount;
	private long fineAmount;
	private long remainingAmount;
	private long installmentAmount;
	/**
	 * Date is mutable and the getter returns the same instance, so changing the returned Date
	 * changes this result.
	 */
	private Date installmentDate;
	private String reference;
	/**
	 * Each owner is a bare GenericResult, so only its result text, uid and request id can carry
	 * data.
	 */
	private GenericResult[] owners;

	public long getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(long payableAmount) {
		this.payableAmount = payableAmount;
	}

	public long getFineAmount() {
		return fineAmount;
	}

	public void setFineAmount(long fineAmount) {
		this.fineAmount = fineAmount;
	}

	public long getRemainingAmount() {
		return remainingAmount;
	}

	public void setRemainingAmount(long remainingAmount) {
		this.remainingAmount = remainingAmount;
	}

	public long getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(long installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

	public Date getInstallmentDate() {
		return installmentDate;
	}

	public void setInstallmentDate(Date installmentDate) {
		this.installmentDate = installmentDate;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public GenericResult[] getOwners() {
		return owners;
	}

	public void setOwners(GenericResult[] owners) {
		this.owners = owners;
	}
}
