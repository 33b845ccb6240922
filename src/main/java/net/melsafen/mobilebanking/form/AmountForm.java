/*
 * Holds only the required amount part of AccountAmountForm, bound to the same amount_enter view id
 * with the same "###,###" format string. The constructor passes the activity to the
 * ActivityFormBinder base class.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.NumberBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class AmountForm extends ActivityFormBinder {

	public AmountForm(Activity activity) {
		super(activity);
	}

	@NumberBind(viewId = R.id.amount_enter, format = "###,###", escape = false)
	@StringLength(messageId = R.string.amount, required = true)
	private Long amount;

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
}
