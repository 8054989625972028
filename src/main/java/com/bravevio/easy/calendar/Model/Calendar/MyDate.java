/*
 * Wraps a private Calendar copy so a date can be stepped, compared and formatted without ever
 * changing. Each step clones the calendar, applies one field change and wraps the copy. Day
 * arithmetic, equality and hashing go through toJulianDay, which counts local days, so they ignore
 * the time of day. Week positions read the shared static firstDayOfWeek at call time, so changing
 * it shifts getDayOfWeek and getCurrentWeekStart for instances that already exist.
 */
package com.bravevio.easy.calendar.Model.Calendar;

import android.content.Context;

import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An immutable local date and time. Every step returns a new MyDate, so grid cells and views can
 * keep and share instances. Months are 1 to 12.
 */
public class MyDate
{
	/**
	 * The first day of the week as a java.util.Calendar constant (SUNDAY is 1). DBHandler sets it
	 * from the stored week start; it is read at call time.
	 */
	public static int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	/**
	 * Milliseconds in a day, used to turn local epoch milliseconds into a whole day count.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	/**
	 * Added to the day count since millisecond 0, it gives the Julian day number that toJulianDay
	 * returns.
	 */
	private static final int JULIAN_EPOCH = 2440588;
	private final Calendar cal;

	public MyDate(long millis)
	{
		// Uses the default time zone and locale at construction, which the field getters and
		// toJulianDay then read.
		cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
	}

	public MyDate(Calendar c)
	{
		// Cloned so later changes the caller makes to c cannot reach this instance.
		cal = (Calendar) c.clone();
	}

	/**
	 * Parses the digit groups d, M, yyyy and optionally HH, mm, ss, so both getDateStr() and
	 * toString() read back. Text that does not hold them throws.
	 */
	public MyDate(String s)
	{
		// Any run of non digits splits, so dots, slashes, spaces and colons all separate groups. A
		// leading non digit leaves an empty first part, which the check below rejects.
		String[] parts = s.trim().split("[^0-9]+");
		if (parts.length < 3 || parts.length > 6 || parts[0].length() == 0)
			throw new IllegalArgumentException("Not a date: " + s);
		// Groups that are not given (hour, minute, second) stay 0, so a date-only string gives
		// midnight.
		int[] v = new int[6];
		for (int i = 0; i < parts.length; i++)
			v[i] = Integer.parseInt(parts[i]);
		if (v[1] < 1 || v[1] > 12 || v[0] < 1 || v[0] > 31)
			throw new IllegalArgumentException("Not a date: " + s);
		// The 1-based month becomes Calendar's 0-based month here.
		cal = new GregorianCalendar(v[2], v[1] - 1, v[0], v[3], v[4], v[5]);
	}

	public MyDate(int day, int month, int year, int hour, int minute)
	{
		cal = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
	}

	public static MyDate getCurrentDate()
	{
		return new MyDate(System.currentTimeMillis());
	}

	/** Signed whole calendar days from a to b. */
	public static int getDistanceBetweenDates(MyDate a, MyDate b)
	{
		// Example: from a day whose Julian day is 100 to one at 103 gives 3, and swapping the
		// arguments gives -3, whatever the hours.
		return b.toJulianDay() - a.toJulianDay();
	}

	public static String timeToString(Context c, int minutes)
	{
		return new AReminder(null, null, minutes, 0).timeToString(c);
	}

	private MyDate add(int field, int amount)
	{
		// Cloned before adding so this instance never changes; Calendar.add carries overflow into
		// the larger fields and clamps the day when a month step lands on a shorter month.
		Calendar c = (Calendar) cal.clone();
		c.add(field, amount);
		return new MyDate(c);
	}

	public long getMillis()
	{
		return cal.getTimeInMillis();
	}

	/** The Julian day of the local calendar day, as the calendar provider's startDay counts it. */
	public Integer toJulianDay()
	{
		long millis = getMillis();
		// The zone offset at that instant is added so the division counts local days. floorDiv
		// keeps instants before millisecond 0 on the correct day instead of rounding toward zero.
		return (int) (Math.floorDiv(millis + cal.getTimeZone().getOffset(millis), DAY_MILLIS) + JULIAN_EPOCH);
	}

	public MyDate getCurrentWeekStart()
	{
		// Example: with firstDayOfWeek MONDAY, a Thursday has getDayOfWeek 4, so this steps back 3
		// days; the time of day is kept.
		return addDays(1 - getDayOfWeek());
	}

	public MyDate getCurrentMonthStart()
	{
		return addDays(1 - getDay());
	}

	public MyDate getStartOfDate()
	{
		// Rebuilt from its fields at midnight with seconds 0, in the default zone of a new
		// GregorianCalendar.
		return new MyDate(getDay(), getMonth(), getYear(), 0, 0);
	}

	public MyDate nextDay()
	{
		return addDays(1);
	}

	public MyDate prevDay()
	{
		return addDays(-1);
	}

	public MyDate nextWeek()
	{
		return addDays(7);
	}

	public MyDate prevWeek()
	{
		return addDays(-7);
	}

	public MyDate nextMonth()
	{
		return add(Calendar.MONTH, 1);
	}

	public MyDate prevMonth()
	{
		return add(Calendar.MONTH, -1);
	}

	public MyDate nextYear()
	{
		return add(Calendar.YEAR, 1);
	}

	public MyDate prevYear()
	{
		return add(Calendar.YEAR, -1);
	}

	public MyDate addDays(int n)
	{
		return add(Calendar.DAY_OF_MONTH, n);
	}

	public int getDay()
	{
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfMonth()
	{
		return getDay();
	}

	public int getMonth()
	{
		return cal.get(Calendar.MONTH) + 1;
	}

	public int getYear()
	{
		return cal.get(Calendar.YEAR);
	}

	public int getHour()
	{
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute()
	{
		return cal.get(Calendar.MINUTE);
	}

	public int getSecond()
	{
		return cal.get(Calendar.SECOND);
	}

	/** 1 to 7, counted from firstDayOfWeek, so the week start is 1. */
	public int getDayOfWeek()
	{
		// Adding 7 keeps the difference positive before the modulo. Example: firstDayOfWeek MONDAY
		// (2) and a SUNDAY (1) gives ((1 - 2 + 7) % 7) + 1 = 7.
		return ((cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7) + 1;
	}

	public int getMonthLength()
	{
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getDateStr()
	{
		return getDateStrWithoutYear() + "." + getYear();
	}

	public String getDateStrWithoutYear()
	{
		// Unpadded: day 5 of month 3 gives "5.3".
		return getDay() + "." + getMonth();
	}

	public String getHourMinuteStr()
	{
		return String.format("%02d:%02d", getHour(), getMinute());
	}

	/** The full name of the weekday; StringsNames keeps each day's FULL and SHORT side by side. */
	public String getStrDayOfWeek(Context c)
	{
		// DAY_OF_WEEK 1 (SUNDAY) maps to SUNDAY_FULL, and each later day moves on two entries.
		// Example: TUESDAY (3) picks the ordinal of SUNDAY_FULL plus 4.
		return Strings.get(c, StringsNames.values()[StringsNames.SUNDAY_FULL.ordinal() + 2 * (cal.get(Calendar.DAY_OF_WEEK) - 1)]);
	}

	public String getMonthStr(Context c)
	{
		// Relies on the twelve month names following JANUARY in order.
		return Strings.get(c, StringsNames.values()[StringsNames.JANUARY.ordinal() + getMonth() - 1]);
	}

	/** Compares the calendar day only. */
	public int compareByDate(MyDate other)
	{
		return toJulianDay() - other.toJulianDay();
	}

	public Calendar getCDate()
	{
		return (Calendar) cal.clone();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal when on the same local day, whatever the time, which matches hashCode.
		return o instanceof MyDate && compareByDate((MyDate) o) == 0;
	}

	@Override
	public int hashCode()
	{
		return toJulianDay();
	}

	/** Reads back through MyDate(String); holds no ';', which the widget uses as separator. */
	@Override
	public String toString()
	{
		return getDateStr() + " " + getHourMinuteStr();
	}
}
