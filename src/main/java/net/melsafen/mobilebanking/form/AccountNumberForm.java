/*
 * Holds one required account number, bound through TextBind to the editTargetAccount view. The
 * constructor passes the activity to the ActivityFormBinder base class.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class AccountNumberForm extends ActivityFormBinder {

	public AccountNumberForm(Activity activity) {
		super(activity);
	}

	/**
	 * The account_number message resource is the same one AccountAmountForm names for its own
	 * account field.
	 */
	@TextBind(viewId = R.id.editTargetAccount, escape = false)
	@StringLength(messageId = R.string.account_number, required = true)
	private String accountNumber;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

}
