/*
 * Converts between epoch milliseconds and Persian year, month and day fields. computeTime counts
 * forward from the fixed instant of 1 Farvardin 1300, and computeFields walks day by day from that
 * same instant to rebuild the fields. Leap years come from the year modulo 33 checked against
 * leapCycleRemainders. The two month-length tables drive clamping, the day-of-month maximum and
 * the day counts. add changes YEAR and MONTH through set so the time is recomputed later, while
 * day and time units shift the instant directly.
 */
package net.melsafen.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Persian (Jalali) calendar based on a 33-year leap cycle, counted from the year 1300.
 */
public class PersianCalendar extends Calendar {

	/**
	 * Month lengths indexed by MONTH from 0; a common year sums to 365 days, and the leap table
	 * gives the last month a thirtieth day for 366.
	 */
	public static final short[] monthDaysCommon = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
	public static final short[] monthDaysLeap = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30 };
	/**
	 * Remainders of year % 33 that mark a leap year; 1304 % 33 = 17 is listed, so 1304 is leap,
	 * while 1303 % 33 = 16 is not.
	 */
	public static final int[] leapCycleRemainders = { 30, 26, 22, 17, 13, 9, 5, 1 };

	public PersianCalendar() {
		TimeZone defaultTimeZone = TimeZone.getDefault();
	}

	/**
	 * Returns month durations in days for this year.
	 * 
	 * @param year the Persian year
	 * @return Month durations, Farvardin first and Esfand last.
	 */
	private short[] getMonthLengths(int year) {
		int yearMod = year % 33;
		for (int i = 0; i < leapCycleRemainders.length; i++) {
			if (yearMod == leapCycleRemainders[i]) {
				return monthDaysLeap;
			}
		}
		return monthDaysCommon;
	}

	private boolean isLeapYear(int year) {
		int yearMod = year % 33;
		for (int i = 0; i < leapCycleRemainders.length; i++) {
			if (yearMod == leapCycleRemainders[i]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getActualMaximum(int field) {
		if (field == DAY_OF_MONTH) {
			// get may recompute the fields first; the result is that month's length for that year.
			return getMonthLengths(get(YEAR))[get(MONTH)];
		}
		return super.getActualMaximum(field);
	}

	@Override
	protected void computeTime() {
		int day = fields[DAY_OF_MONTH];
		int month = fields[MONTH];
		int year = fields[YEAR];

		// A day past the month's end is pulled back to its last day, so day 31 of month 11 becomes
		// 29 or 30 instead of spilling into the next year.
		if (day > getMonthLengths(year)[month]) {
			day = getMonthLengths(year)[month];
		}

		// -1539475200000 ms is 1 Farvardin 1300 (21 March 1921) at 00:00 UTC
		long value = -1539475200000L + (year - 1300) * 86400000l * 365;

		// The base already adds 365 days per year since 1300; this loop adds one day for each leap
		// year before the target year, so the cost grows with the distance from 1300.
		for (int i = 1300; i < year; i++) {
			if (isLeapYear(i)) {
				value += 86400000l;
			}
		}
		short[] monthLengths = getMonthLengths(year);
		for (int i = 0; i < month; i++) {
			value += monthLengths[i] * 86400000l;
		}
		value += (day - 1) * 86400000l;
		value += fields[HOUR_OF_DAY] * 3600000;
		value += fields[MINUTE] * 60000;
		value += fields[SECOND] * 1000;
		value += fields[MILLISECOND];

		this.time = value;

		// Adjust to GMT time;
		long zoneOffset = getTimeZone().getOffset(this.time);
		long dstOffset = getTimeZone().getOffset(this.time - zoneOffset);

		// Fields hold local wall time, so the zone offset is subtracted to reach UTC; the offset
		// is sampled at the wall value read as UTC and again one offset earlier, and the smaller
		// one is used around daylight-saving changes.
		this.time = this.time + (-Math.min(dstOffset, zoneOffset));

	}

	@Override
	protected void computeFields() {
		// milliseconds of local time elapsed since 1 Farvardin 1300
		long elapsedMillis = (this.time - -1539475200000L) + getTimeZone().getOffset(time);

		short curryear = 1300;
		short currMonth = 0;
		short currDate = 1;
		int weekDay = 0;
		short dayOfYear = 1;

		short[] months = getMonthLengths(curryear);

		// Each pass consumes one whole day, rolling the day into the next month and the month into
		// the next year with that year's table; the remainder left is under one day.
		while (elapsedMillis >= 86400000l) {
			elapsedMillis -= 86400000l;
			currDate++;
			weekDay++;
			dayOfYear++;

			if (currDate > months[currMonth]) {
				currDate = 1;
				currMonth++;
				if (currMonth > 11) {
					currMonth = 0;
					curryear++;
					dayOfYear = 1;
					months = getMonthLengths(curryear);
				}
			}
		}

		fields[DAY_OF_MONTH] = currDate;
		fields[DAY_OF_YEAR] = dayOfYear;
		fields[MONTH] = currMonth;
		fields[YEAR] = curryear;

		// note day of week starts from 1 = Sunday, 2 = Monday, 3 = Tuesday, 4 = Wednesday, 5 = Thursday, 6 = Friday, 7 = Saturday
		fields[DAY_OF_WEEK] = (weekDay + 1) % 7 + 1;

		// What is left of elapsedMillis is the milliseconds into the current day.
		fields[HOUR_OF_DAY] = (int) (elapsedMillis / (60 * 60 * 1000));
		// For 5,025,500 ms left: hour 1, remainder 1,425,500 gives minute 23, then 45,500 gives
		// second 45 and millisecond 500.
		fields[MINUTE] = (int) ((elapsedMillis % (60 * 60 * 1000)) / (60 * 1000));
		fields[SECOND] = (int) ((elapsedMillis % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
		fields[MILLISECOND] = (int) elapsedMillis % 1000;
	}

	@Override
	public void add(int field, int value) {
		if (value == 0) {
			return;
		}

		// Only fields below ZONE_OFFSET are accepted, and complete brings fields and time in line
		// before any change.
		if (field < 0 || field >= ZONE_OFFSET) {
			throw new IllegalArgumentException();
		}
		complete();
		switch (field) {
		case ERA:
			int newEra = internalGet(ERA) + value;
			if (newEra < 0) {
				newEra = 0;
			}
			set(ERA, (newEra <= 1 ? newEra : 1));
			break;
		case YEAR:
			int year = internalGet(YEAR);
			// In era 1 years count up, otherwise down; a result of zero or less crosses eras, so
			// era 1 year 2 plus -3 gives -1, stored as year 2 of era 0.
			if (getEra() == 1) {
				int newYear = year + value;
				if (newYear > 0) {
					set(YEAR, newYear);
				} else {
					set(YEAR, 1 - newYear);
					set(ERA, 0);
				}
			} else {
				int newYear = year - value;
				if (newYear > 0) {
					set(YEAR, newYear);
				} else {
					set(YEAR, 1 - newYear);
					set(ERA, 1);
				}
			}
			clampDayOfMonth();
			break;
		case MONTH:
			int months = internalGet(MONTH) + value;
			int years;
			if (months >= 0) {
				years = months / 12;
			} else {
				// Floor division for negative totals: months -1 gives 0 / 12 - 1 = -1 year, and
				// months -13 gives -12 / 12 - 1 = -2 years.
				years = (months + 1) / 12 - 1;
			}
			if (years != 0) {
				if (getEra() == 1) {
					int newYear = years + internalGet(YEAR);
					if (newYear > 0) {
						set(YEAR, newYear);
					} else {
						set(YEAR, 1 - newYear);
						set(ERA, 0);
					}
				} else {
					int newYear = internalGet(YEAR) - years;
					if (newYear > 0) {
						set(YEAR, newYear);
					} else {
						set(YEAR, 1 - newYear);
						set(ERA, 1);
					}
				}
			}

			if (months >= 0) {
				set(MONTH, months % 12);
			} else {
				// Java's remainder keeps the sign, so -1 % 12 = -1 is lifted to 11, the last month
				// of the previous year.
				months = months % 12;
				if (months < 0) {
					months += 12;
				}
				months += 0;
				set(MONTH, months);
			}
			clampDayOfMonth();
			break;

		case DAY_OF_MONTH:
		case DAY_OF_YEAR:
		case DAY_OF_WEEK:
			// These three units all move the instant by whole 86,400,000 ms days, whichever field
			// was named.
			setTimeInMillis(this.getTimeInMillis() + (long) value * 86400000);
			break;

		case HOUR:
		case HOUR_OF_DAY:
			setTimeInMillis(this.getTimeInMillis() + (long) value * 60 * 60 * 1000);
			break;

		case MINUTE:
			setTimeInMillis(this.getTimeInMillis() + (long) value * 60 * 1000);
			break;

		case SECOND:
			setTimeInMillis(this.getTimeInMillis() + (long) value * 1000);
			break;

		case MILLISECOND:
			setTimeInMillis(this.getTimeInMillis() + (long) value);
			break;

		default:
			throw new RuntimeException("Unimplemented Operation for PersianCalendar.add(...)");
		}
		return;
	}

	@Override
	public void roll(int field, boolean increment) {
	}

	@Override
	public int getMinimum(int field) {
		return 0;
	}

	@Override
	public int getMaximum(int field) {
		return 0;
	}

	@Override
	public int getGreatestMinimum(int field) {
		return 0;
	}

	@Override
	public int getLeastMaximum(int field) {
		return 0;
	}

	private int getEra() {
		// An era that was never set counts as 1.
		if (isSet(ERA)) {
			return internalGet(ERA);
		}
		return 1;
	}

	private void clampDayOfMonth() {
		int year = internalGet(YEAR);
		int month = internalGet(MONTH);

		short monthLength = getMonthLengths(year)[month];

		int dom = internalGet(DAY_OF_MONTH);
		if (dom > monthLength) {
			set(DAY_OF_MONTH, monthLength);
		}
	}

	@Override
	public Object clone() {
		PersianCalendar result = (PersianCalendar) super.clone();
		// Setting the same instant makes the clone's fields follow from that time.
		result.setTime(this.getTime());
		return result;
	}
}
