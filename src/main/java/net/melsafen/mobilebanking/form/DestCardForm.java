/*
 * Holds one required destination card number, bound to the edit_dest_card_number text view and
 * checked with the same card_number message resource that the source card forms use.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class DestCardForm extends ActivityFormBinder {

	public DestCardForm(Activity activity) {
		super(activity);
	}

	@TextBind(viewId = R.id.edit_dest_card_number, escape = false)
	@StringLength(messageId = R.string.card_number, required = true)
	private String destCardNumber;

	public String getDestCardNumber() {
		return destCardNumber;
	}

	public void setDestCardNumber(String destCardNumber) {
		this.destCardNumber = destCardNumber;
	}

}
