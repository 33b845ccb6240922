/*
 * Keeps only the digits of the amount field and regroups them after every edit.
 */
package net.melsafen.mobilebanking.util;

import android.text.Editable;
import android.widget.EditText;

/**
 * Shows the amount typed in the field with its thousands grouped by ',', the form that the amount
 * forms' "###,###" pattern reads back.
 */
public class AmountFormatWatcher extends DashTextWatcher {

	public AmountFormatWatcher(EditText editText) {
		super(editText, 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("[^0-9]", "");
		// When no digits are left, formatWithCommas is skipped, because its BigInteger would throw
		// NumberFormatException on them. "1,2345" gives "12,345".
		replace(s, digits.length() == 0 ? "" : NumberUtils.formatWithCommas(digits));
	}
}
