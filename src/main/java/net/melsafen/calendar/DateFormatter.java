/*
 * Subclass of PersianDateFormat that adds only the table of Persian day names that the formatter
 * uses for the E pattern letter.
 */
package net.melsafen.calendar;

/**
 * A PersianDateFormat under the name that the binding and the lists use.
 */
public class DateFormatter extends PersianDateFormat {

	/**
	 * Persian day names indexed by Calendar.DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday); index 0 is
	 * unused.
	 */
	public static class DayNames {
		/**
		 * Parsing skips the empty entry at index 0.
		 */
		public static final String[] names = { "", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه",
				"شنبه" };
	}

	public DateFormatter(String pattern) {
		super(pattern);
	}
}
