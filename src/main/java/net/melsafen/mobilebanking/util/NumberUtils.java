/*
 * Converts digits between scripts and formats whole numbers for display; formatWithCommas goes
 * through BigInteger, so it has no size limit.
 */
package net.melsafen.mobilebanking.util;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.melsafen.device.DeviceIds;

/**
 * Number text for display.
 */
public class NumberUtils {

	/**
	 * ASCII digits become Persian digits, as DeviceIds.toArabicDigits does; null stays null.
	 */
	public static String toPersianDigits(String value) {
		return DeviceIds.toArabicDigits(value);
	}

	/**
	 * Groups the thousands of a whole number with ',', keeping its sign: "-1234567" gives
	 * "-1,234,567".
	 */
	public static String formatWithCommas(String value) {
		// Locale.US fixes ',' and ASCII digits whatever the device locale. Text that is empty,
		// spaced or not a whole number throws NumberFormatException.
		return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigInteger(value));
	}
}
