/*
 * Unit tests for MyDate's day arithmetic, week start, month stepping and text parsing, run as
 * plain JUnit. Tests that change the static firstDayOfWeek rely on the @After method to restore
 * it.
 */
package com.bravevio.easy.calendar.Model.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

public class MyDateTest {

	@After
	public void resetWeekStart() {
		// firstDayOfWeek is static, so without this a Monday start would leak into later tests.
		MyDate.firstDayOfWeek = Calendar.SUNDAY;
	}

	@Test
	public void julianDayMatchesTheProvidersCount() {
		// 1.1.1970 is Julian day 2440588; the time of day is ignored, so 23:59 gives the same
		// number as midnight.
		assertEquals(2440588, new MyDate(1, 1, 1970, 0, 0).toJulianDay().intValue());
		assertEquals(2456367, new MyDate(15, 3, 2013, 23, 59).toJulianDay().intValue());
		// 2012 is a leap year, so 366 days pass even though 9:00 is earlier in the day than 10:00;
		// a later first date gives a negative distance.
		assertEquals(366, MyDate.getDistanceBetweenDates(new MyDate(1, 1, 2012, 10, 0), new MyDate(1, 1, 2013, 9, 0)));
		assertEquals(-7, MyDate.getDistanceBetweenDates(new MyDate(15, 3, 2013, 0, 0), new MyDate(8, 3, 2013, 0, 0)));
	}

	@Test
	public void weekCountsFromTheConfiguredStart() {
		MyDate friday = new MyDate(15, 3, 2013, 10, 30);
		MyDate.firstDayOfWeek = Calendar.SUNDAY;
		// Friday 15.3.2013 counts 1-based from the week start: it is day 6 from Sunday and day 5
		// from Monday, and a Monday is its own week start.
		assertEquals(6, friday.getDayOfWeek());
		assertEquals("10.3.2013", friday.getCurrentWeekStart().getDateStr());
		MyDate.firstDayOfWeek = Calendar.MONDAY;
		assertEquals(5, friday.getDayOfWeek());
		assertEquals("11.3.2013", friday.getCurrentWeekStart().getDateStr());
		assertEquals("11.3.2013", new MyDate(11, 3, 2013, 0, 0).getCurrentWeekStart().getDateStr());
	}

	@Test
	public void stepsReturnNewDatesAndMonthsClamp() {
		MyDate jan31 = new MyDate(31, 1, 2013, 8, 0);
		// Jan 31 plus one month clamps to Feb 28 in 2013, and 29.2.2012 plus one year clamps to
		// 28.2.2013; jan31 itself stays unchanged.
		assertEquals("28.2.2013", jan31.nextMonth().getDateStr());
		assertEquals("31.12.2012", jan31.prevMonth().getDateStr());
		assertEquals("1.2.2013", jan31.nextDay().getDateStr());
		assertEquals("31.1.2013", jan31.getDateStr());
		assertEquals("1.1.2013", jan31.getCurrentMonthStart().getDateStr());
		assertEquals(28, jan31.nextMonth().getMonthLength());
		assertEquals("28.2.2013", new MyDate(29, 2, 2012, 0, 0).nextYear().getDateStr());
	}

	@Test
	public void textRoundTripsAndBadTextThrows() {
		MyDate d = new MyDate(5, 3, 2013, 7, 9);
		// The hour and minute are zero-padded, but the day and month are not.
		assertEquals("5.3.2013 07:09", d.toString());
		assertEquals(d.getMillis(), new MyDate(d.toString()).getMillis());
		// The date alone has hour 0 yet equals d at 07:09, so equals compares the calendar day
		// only.
		assertTrue(d.equals(new MyDate(d.getDateStr())));
		assertEquals(0, new MyDate(d.getDateStr()).getHour());
		assertFalse(d.equals(d.nextDay()));
		// Each string must throw IllegalArgumentException; any other exception fails the test.
		for (String bad : new String[] { "Never Ending Event", "", "13.13.2013", "1.2" }) {
			try {
				new MyDate(bad);
				throw new AssertionError("parsed " + bad);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
