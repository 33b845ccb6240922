/*
 * Twenty-four digits show as six groups of four joined by five dashes.
 */
package net.melsafen.mobilebanking.util;

import android.widget.EditText;

/**
 * A DashTextWatcher of the fixed length of a Sheba number after its "IR": 24 digits.
 */
public class FixedDashTextWatcher extends DashTextWatcher {

	public FixedDashTextWatcher(EditText editText) {
		super(editText, 24);
	}
}
