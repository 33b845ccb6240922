/*
 * Static helpers for screens: hiding the keyboard, converting digits, masking numbers, formatting
 * Persian dates and checking the locally stored mutual accounts.
 */
package net.melsafen.mobilebanking.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import java.util.Date;

import net.melsafen.calendar.PersianDateFormat;
import net.melsafen.mobilebanking.service.LocalDataService;

public class Utils {

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Persian (and Arabic) digits become ASCII digits; null stays null.
	 */
	public static String toLatinDigits(String value) {
		if (value == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// ASCII digits are at or below '9' and pass through unchanged. "۱۲۳" gives "123", and
			// digits of any other script convert too.
			result.append(ch > '9' && Character.isDigit(ch) ? (char) ('0' + Character.digit(ch, 10)) : ch);
		}
		return result.toString();
	}

	/**
	 * All but the last four characters become '*'; null stays null.
	 */
	public static String maskString(String value) {
		if (value == null || value.length() <= 4)
			return value;
		StringBuilder result = new StringBuilder();
		// "1234567890123456" gives twelve '*' followed by "3456"; values of four chars or fewer
		// come back unchanged.
		for (int i = 4; i < value.length(); i++)
			result.append('*');
		return result.append(value.substring(value.length() - 4)).toString();
	}

	/**
	 * A card's expiry as Persian year and month, "yyyyMM".
	 */
	public static String formatYearMonth(Date date) {
		return new PersianDateFormat("yyyyMM").format(date);
	}

	public static void scrollToTop(final ScrollView scrollView) {
		// Posting defers the scroll until the view's queued layout has run, so content set just
		// before it is measured first.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	public static boolean hasMutualAccount() {
		// Reads through LocalDataService.getInstance() and returns true when at least one mutual
		// account is stored.
		return !LocalDataService.getInstance().getMutualAccounts().isEmpty();
	}
}
