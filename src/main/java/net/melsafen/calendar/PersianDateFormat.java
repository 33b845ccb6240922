/*
 * Both format and parse walk the pattern in runs of equal characters and map each run through
 * field to a Calendar field on the inherited calendar, which the constructor sets to a
 * PersianCalendar. format sets the calendar from the date, then appends each field. parse collects
 * year, month, day, hour and minute into an array and builds the Date only at the end. Both
 * methods change the shared calendar, so one instance must not be used by two threads at once.
 */
package net.melsafen.calendar;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats and parses dates in the Persian calendar. The pattern letters are those of
 * SimpleDateFormat: y (year), M (month, 1-12), d (day), E (day name), H (hour, 0-23) and m
 * (minute); a run of n letters pads a number to n digits. Other characters are copied as they are.
 * Parsing also reads Persian digits.
 */
public class PersianDateFormat extends DateFormat {

	private String pattern;

	public PersianDateFormat(String pattern) {
		this.pattern = pattern;
		this.calendar = new PersianCalendar();
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		calendar.setTime(date);
		for (int i = 0; i < pattern.length();) {
			char ch = pattern.charAt(i);
			int n = runLength(i);
			int field = field(ch);
			if (ch == 'E') {
				toAppendTo.append(DateFormatter.DayNames.names[calendar.get(Calendar.DAY_OF_WEEK)]);
			} else if (field >= 0) {
				// Calendar.MONTH counts from 0, so 1 is added here. The first month prints as 1,
				// or as 01 under MM.
				String value = String.valueOf(calendar.get(field) + (ch == 'M' ? 1 : 0));
				// The value is only padded up to the run length and never cut, so a four-digit
				// year under yy still prints all four digits.
				for (int k = value.length(); k < n; k++)
					toAppendTo.append('0');
				toAppendTo.append(value);
			} else {
				// Any other run, including letters that field does not know, is copied as it is.
				toAppendTo.append(pattern, i, i + n);
			}
			i += n;
		}
		return toAppendTo;
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		// These are the defaults for year, month, day, hour and minute. A pattern without d parses
		// day 1, and one without M parses the first month; the month is kept 1-based until it is
		// set.
		int[] values = { 0, 1, 1, 0, 0 };
		int at = pos.getIndex();
		for (int i = 0; i < pattern.length();) {
			char ch = pattern.charAt(i);
			int n = runLength(i);
			int field = field(ch);
			if (ch == 'E') {
				// A missing day name is not an error; the position simply stays where it is.
				at = skipDayName(source, at);
			} else if (field >= 0) {
				// A run ends at the next non-digit, or after n digits when another number follows.
				int max = i + n < pattern.length() && field(pattern.charAt(i + n)) >= 0 ? n : Integer.MAX_VALUE;
				int start = at, value = 0;
				while (at < source.length() && at - start < max && Character.digit(source.charAt(at), 10) >= 0)
					value = value * 10 + Character.digit(source.charAt(at++), 10);
				// A run with no digit at all fails: its position goes to setErrorIndex and pos's
				// index is left unchanged.
				if (at == start) {
					pos.setErrorIndex(at);
					return null;
				}
				// The letter's index in yMdHm is its slot in values, so the two orders must match.
				values["yMdHm".indexOf(ch)] = value;
			} else {
				// Literal text must appear exactly at the current position, or parsing fails
				// there.
				if (!source.startsWith(pattern.substring(i, i + n), at)) {
					pos.setErrorIndex(at);
					return null;
				}
				at += n;
			}
			i += n;
		}
		// clear resets every field, so parts the pattern lacks, such as seconds, come out as 0.
		calendar.clear();
		// The month is turned back into Calendar's 0-based value here.
		calendar.set(values[0], values[1] - 1, values[2], values[3], values[4]);
		// On success the index moves past the consumed text, as DateFormat.parse expects.
		pos.setIndex(at);
		return calendar.getTime();
	}

	/**
	 * Counts equal characters starting at i; for example, at 0 in yyyy/MM it returns 4.
	 */
	private int runLength(int i) {
		int n = 1;
		while (i + n < pattern.length() && pattern.charAt(i + n) == pattern.charAt(i))
			n++;
		return n;
	}

	private static int field(char ch) {
		switch (ch) {
		case 'y':
			return Calendar.YEAR;
		case 'M':
			return Calendar.MONTH;
		case 'd':
			return Calendar.DAY_OF_MONTH;
		case 'H':
			return Calendar.HOUR_OF_DAY;
		case 'm':
			return Calendar.MINUTE;
		default:
			return -1;
		}
	}

	/**
	 * Returns the position just after the first listed name that matches at at, or at itself when
	 * none matches.
	 */
	private static int skipDayName(String source, int at) {
		for (String name : DateFormatter.DayNames.names)
			if (name.length() > 0 && source.startsWith(name, at))
				return at + name.length();
		return at;
	}
}
