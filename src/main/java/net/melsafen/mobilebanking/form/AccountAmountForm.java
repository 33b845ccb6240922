/*
 * Ties an account number and an amount to two views of an activity through binding annotations,
 * and marks both as required through StringLength rules. The constructor only hands the activity
 * to the ActivityFormBinder base class.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class AccountAmountForm extends ActivityFormBinder {

	public AccountAmountForm(Activity activity) {
		super(activity);
	}

	@TextBind(viewId = R.id.target_number_enter, escape = false)
	@StringLength(messageId = R.string.account_number, required = true)
	private String accountNumber;

	/**
	 * The amount is held as a Long, but it is checked with the same kind of StringLength rule as
	 * the account number text above.
	 */
	@NumberBind(viewId = R.id.amount_enter, format = "###,###", escape = false)
	@StringLength(messageId = R.string.amount, required = true)
	private Long amount;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
}
