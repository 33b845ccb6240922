/*
 * Rewrites the watched field's text after every edit. afterTextChanged strips and cuts the digits,
 * then replace writes the result back. That write fires this watcher once more, this time with
 * text that no longer changes. The other two callbacks do nothing.
 */
package net.melsafen.mobilebanking.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps at most maxLength digits in the field and shows them in groups of four joined by '-', as
 * in "1234-5678-9012-3456". Everything else typed is dropped.
 */
public class DashTextWatcher implements TextWatcher {

	private EditText editText;
	private int maxLength;

	public DashTextWatcher(EditText editText, int maxLength) {
		this.editText = editText;
		this.maxLength = maxLength;
	}

	/**
	 * The new limit applies from the next edit; the text already shown keeps its length until
	 * then.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("[^0-9]", "");
		if (digits.length() > maxLength)
			digits = digits.substring(0, maxLength);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// A dash goes before every fourth digit except the first, so ten digits give
			// "1234-5678-90".
			if (i > 0 && i % 4 == 0)
				text.append('-');
			text.append(digits.charAt(i));
		}
		replace(s, text.toString());
	}

	/**
	 * Puts the formatted text in the field and the cursor at its end. The change comes back here
	 * already formatted, so it ends there.
	 */
	protected void replace(Editable s, String text) {
		if (text.equals(s.toString()))
			return;
		s.replace(0, s.length(), text);
		editText.setSelection(s.length());
	}
}
