/*
 * Maps a date, four Long amounts, source and destination text, owner text and a pin2 entry onto an
 * activity's views through binding annotations. Unlike the input forms, no field here has a
 * StringLength rule, so none is marked required. The constructor passes the activity to the
 * ActivityFormBinder base class.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import java.util.Date;

import net.melsafen.binding.DateBind;
import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class FinePaymentForm extends ActivityFormBinder {

	public FinePaymentForm(Activity activity) {
		super(activity);
	}

	/**
	 * The date binding uses the "yyyy/MM/dd" format string, while every number binding in this
	 * class uses "###,###".
	 */
	@DateBind(viewId = R.id.textDate, format = "yyyy/MM/dd", escape = false)
	private Date date;

	/**
	 * fineAmount, payableAmount, qestAmount and remainedAmount are all Long values bound through
	 * NumberBind with the same format string, so each annotation must be changed on its own to
	 * keep them alike.
	 */
	@NumberBind(viewId = R.id.textFineAmount, format = "###,###", escape = false)
	private Long fineAmount;

	@TextBind(viewId = R.id.textFromAcount, escape = false)
	private String from;

	@TextBind(viewId = R.id.textOwner, escape = false)
	private String owners;

	@NumberBind(viewId = R.id.textPayableAmount, format = "###,###", escape = false)
	private Long payableAmount;

	@NumberBind(viewId = R.id.textQestAmount, format = "###,###", escape = false)
	private Long qestAmount;

	@NumberBind(viewId = R.id.textRemainedAmount, format = "###,###", escape = false)
	private Long remainedAmount;

	@TextBind(viewId = R.id.textToAcount, escape = false)
	private String to;
	/**
	 * pin2 is bound to edit_pin2, the same view id that TransferForm uses for its pin2 field.
	 */
	@TextBind(viewId = R.id.edit_pin2, escape = false)
	private String pin2;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getFineAmount() {
		return fineAmount;
	}

	public void setFineAmount(Long fineAmount) {
		this.fineAmount = fineAmount;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getOwners() {
		return owners;
	}

	public void setOwners(String owners) {
		this.owners = owners;
	}

	public Long getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(Long payableAmount) {
		this.payableAmount = payableAmount;
	}

	public Long getQestAmount() {
		return qestAmount;
	}

	public void setQestAmount(Long qestAmount) {
		this.qestAmount = qestAmount;
	}

	public Long getRemainedAmount() {
		return remainedAmount;
	}

	public void setRemainedAmount(Long remainedAmount) {
		this.remainedAmount = remainedAmount;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getPin2() {
		return pin2;
	}

	public void setPin2(String pin2) {
		this.pin2 = pin2;
	}

}
