/*
 * Checks the input formatting helpers on real EditText views under Robolectric: dash grouping,
 * thousands separators, Persian digits and Sheba validation.
 */
package net.melsafen.mobilebanking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

	@Test
	public void dashWatchersGroupAndCapTheDigits() {
		EditText card = new EditText(RuntimeEnvironment.getApplication());
		DashTextWatcher watcher = new DashTextWatcher(card, 16);
		card.addTextChangedListener(watcher);
		// Non-digits are dropped and the 19 digits are cut to the first 16, grouped by four; the
		// cursor ends after the last one.
		card.setText("1234 5678x90123456789");
		assertEquals("1234-5678-9012-3456", card.getText().toString());
		assertEquals(card.length(), card.getSelectionEnd());

		watcher.setMaxLength(10);
		// A lowered cap applies on the next edit: the 17 digits after the append are cut to 10,
		// giving 1234-5678-90.
		card.append("7");
		assertEquals("1234-5678-90", card.getText().toString());

		EditText sheba = new EditText(RuntimeEnvironment.getApplication());
		sheba.addTextChangedListener(new FixedDashTextWatcher(sheba));
		// 25 digits come out as 24 with no length passed, so FixedDashTextWatcher caps the digits
		// by itself.
		sheba.setText("2701700000001003242000019");
		assertEquals("2701-7000-0000-1003-2420-0001", sheba.getText().toString());
	}

	@Test
	public void amountsAreGroupedByThousands() {
		assertEquals("-1,234,567", NumberUtils.formatWithCommas("-1234567"));
		assertEquals("0", NumberUtils.formatWithCommas("0"));
		assertEquals("۱,۲۳۴", NumberUtils.toPersianDigits(NumberUtils.formatWithCommas("1234")));
	}

	@Test
	public void shebaNumbersNeedIrTwentyFourDigitsAndRightCheckDigits() {
		assertTrue(IbanValidator.isValid("IR270170000000100324200001"));
		assertFalse(IbanValidator.isValid("IR270170000000100324200002"));
		assertFalse(IbanValidator.isValid("IR27017000000010032420001"));
		assertFalse(IbanValidator.isValid("DE89370400440532013000"));
	}
}
