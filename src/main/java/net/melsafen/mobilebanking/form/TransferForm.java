/*
 * Maps a transfer's amount, source and destination card text, destination owner name and a pin2
 * entry onto an activity's views. No field has a StringLength rule, so nothing here is marked
 * required.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class TransferForm extends ActivityFormBinder {

	public TransferForm(Activity activity) {
		super(activity);
	}

	/**
	 * The amount is a Long bound through NumberBind with the same "###,###" format string the
	 * other amount forms use.
	 */
	@NumberBind(viewId = R.id.transfer_amount, format = "###,###", escape = false)
	private Long amount;

	@TextBind(viewId = R.id.from_card, escape = false)
	private String from;

	@TextBind(viewId = R.id.to_card, escape = false)
	private String to;

	@TextBind(viewId = R.id.account_owner_name, escape = false)
	private String destOwnerName;

	/**
	 * pin2 shares the edit_pin2 view id with FinePaymentForm.
	 */
	@TextBind(viewId = R.id.edit_pin2, escape = false)
	private String pin2;

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDestOwnerName() {
		return destOwnerName;
	}

	public void setDestOwnerName(String destOwnerName) {
		this.destOwnerName = destOwnerName;
	}

	public String getPin2() {
		return pin2;
	}

	public void setPin2(String pin2) {
		this.pin2 = pin2;
	}

}
