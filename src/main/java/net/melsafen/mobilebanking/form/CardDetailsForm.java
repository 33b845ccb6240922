/*
 * Collects a source card's number, password, CVV2 and expiry date from an activity's views through
 * binding annotations on private fields, and marks the three text values as required. It uses the
 * same view ids as SourceCardForm and differs only in the message resource its CVV2 rule names.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import java.util.Date;

import net.melsafen.binding.DatePickerBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class CardDetailsForm extends ActivityFormBinder {

	public CardDetailsForm(Activity activity) {
		super(activity);
	}

	@TextBind(viewId = R.id.edit_src_card_number, escape = false)
	@StringLength(messageId = R.string.card_number, required = true)
	private String srcCardNumber;
	@TextBind(viewId = R.id.edit_card_password, escape = false)
	@StringLength(messageId = R.string.card_internet_passwrod, required = true)
	private String cardPassword;
	@TextBind(viewId = R.id.edit_card_cvv2, escape = false)
	@StringLength(messageId = R.string.card_cvv2_value, required = true)
	private String cardCvv2;
	/**
	 * The expiry date is bound through DatePickerBind and has no StringLength rule, so unlike the
	 * three text fields it carries no required flag.
	 */
	@DatePickerBind(viewId = R.id.card_exp_date)
	private Date cardExpDate;

	public String getSrcCardNumber() {
		return srcCardNumber;
	}

	public void setSrcCardNumber(String srcCardNumber) {
		this.srcCardNumber = srcCardNumber;
	}

	public String getCardPassword() {
		return cardPassword;
	}

	public void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}

	public String getCardCvv2() {
		return cardCvv2;
	}

	public void setCardCvv2(String cardCvv2) {
		this.cardCvv2 = cardCvv2;
	}

	public Date getCardExpDate() {
		return cardExpDate;
	}

	public void setCardExpDate(Date cardExpDate) {
		this.cardExpDate = cardExpDate;
	}

}
