/*
 * Checks the Persian calendar at the boundary where the thirtieth of Esfand 1403 leads to 1404.
 * Also checks that the date patterns write Persian weekday names, parse back to the same instant,
 * and reject text with other separators.
 */
package net.melsafen.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PersianDateFormatTest {

	@Test
	public void convertsGregorianDatesAcrossLeapYears() {
		PersianCalendar calendar = new PersianCalendar();
		// 1403 is a leap year: its Esfand has 30 days and the next year starts a day later.
		calendar.setTime(new GregorianCalendar(2025, 2, 20, 23, 59).getTime());
		assertEquals(1403, calendar.get(Calendar.YEAR));
		// Calendar months count from zero, so 11 is Esfand, the twelfth month; GregorianCalendar's
		// month 2 is March.
		assertEquals(11, calendar.get(Calendar.MONTH));
		assertEquals(30, calendar.get(Calendar.DAY_OF_MONTH));
		assertEquals(30, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.THURSDAY, calendar.get(Calendar.DAY_OF_WEEK));

		calendar.setTime(new GregorianCalendar(2025, 2, 21).getTime());
		// A minute past the instant above falls on the first day of 1404.
		assertEquals("1404/01/01", new DateFormatter("yyyy/MM/dd").format(calendar.getTime()));
	}

	@Test
	public void formatsAndParsesThePatternsInUse() throws ParseException {
		DateFormatter format = new DateFormatter("yyyy/MM/dd E HH:mm");
		String text = format.format(new GregorianCalendar(2024, 2, 20, 9, 5).getTime());
		assertEquals("1403/01/01 چهارشنبه 09:05", text);
		assertEquals(new GregorianCalendar(2024, 2, 20, 9, 5).getTime(), format.parse(text));
		assertEquals("140301", new PersianDateFormat("yyyyMM").format(format.parse(text)));

		try {
			// The '-' separators do not match the pattern's '/', so parse must throw
			// ParseException; reaching fail() means it did not.
			new DateFormatter("yyyy/MM/dd").parse("1403-01-01");
			fail();
		} catch (ParseException expected) {
		}
	}
}
