/*
 * Holds one occurrence read from the provider and orders, formats and describes it for a single
 * displayed day. startOn and endOn clip a multi-day occurrence to the given Julian day.
 * compareByDay and toTimeString both build on that clipping. compareByDay falls back to compareTo
 * on begin, end and event id. equals and hashCode use the same three values, so an occurrence
 * matches across reloads. begin, end and event_id must be non-null before comparing, hashing or
 * testing equality, since their own methods are called on them.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.Context;
import android.text.TextUtils;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

/**
 * One row of the provider's Instances table. startDay and endDay are Julian days (inclusive),
 * startMinute and endMinute minutes after local midnight, begin and end UTC millis.
 */
public class AInstance implements Comparable<AInstance> {

	/**
	 * Minutes in a day. endOn returns it for a day the occurrence runs past, and wholeDay tests
	 * against it.
	 */
	private static final int DAY_MINUTES = 24 * 60;
	private Long id;
	private Long event_id;
	private Integer startDay;
	private Integer endDay;
	private Integer startMinute;
	private Integer endMinute;
	private Long begin;
	private Long end;
	/**
	 * Stays false unless setAllDay is called, so the constructor alone never makes an all-day
	 * occurrence.
	 */
	private boolean allDay = false;

	public AInstance(Long id, Long event_id, Integer startDay, Integer endDay, Integer startMinute, Integer endMinute, Long begin, Long end) {
		this.id = id;
		this.event_id = event_id;
		this.startDay = startDay;
		this.endDay = endDay;
		this.startMinute = startMinute;
		this.endMinute = endMinute;
		this.begin = begin;
		this.end = end;
	}

	public Long getBegin() {
		return begin;
	}

	public Long getEnd() {
		return end;
	}

	public Long getEvent_id() {
		return event_id;
	}

	public Integer getStartDay() {
		return startDay;
	}

	public Integer getEndDay() {
		return endDay;
	}

	/**
	 * A null flag, from an event that has none, reads as not all day.
	 */
	public void setAllDay(Boolean allDay) {
		this.allDay = allDay != null && allDay;
	}

	// The part of the instance that falls on the given day, in minutes after its midnight.
	private int startOn(int julianDay) {
		// A day after the start day begins at midnight. Example: startDay 100 and startMinute 600
		// give 0 on day 101 and 600 on day 100.
		return startDay < julianDay ? 0 : startMinute;
	}

	private int endOn(int julianDay) {
		// Example: endDay 101 and endMinute 90 give 1440 on day 100 and 90 on day 101.
		return endDay > julianDay ? DAY_MINUTES : endMinute;
	}

	private boolean wholeDay(int julianDay) {
		// A timed occurrence also counts as whole on a day it covers from 0 to 1440, such as the
		// middle day of a three-day stay.
		return allDay || (startOn(julianDay) == 0 && endOn(julianDay) == DAY_MINUTES);
	}

	/**
	 * All-day instances first, then by start and end on that day, then by begin and event id.
	 */
	public int compareByDay(AInstance other, int julianDay) {
		if (wholeDay(julianDay) != other.wholeDay(julianDay))
			return wholeDay(julianDay) ? -1 : 1;
		if (startOn(julianDay) != other.startOn(julianDay))
			return startOn(julianDay) - other.startOn(julianDay);
		if (endOn(julianDay) != other.endOn(julianDay))
			return endOn(julianDay) - other.endOn(julianDay);
		return compareTo(other);
	}

	/**
	 * The localized all-day text for all-day instances, otherwise "HH:mm - HH:mm" of the part
	 * on that day.
	 */
	public String toTimeString(Context c, int julianDay) {
		if (allDay)
			return Strings.get(c, StringsNames.ALL_DAY);
		// Uses the clipped times, so an occurrence running past midnight shows 22:00 - 24:00 on
		// its first day and starts at 00:00 on the next.
		return minutesToString(startOn(julianDay)) + " - " + minutesToString(endOn(julianDay));
	}

	private static String minutesToString(int minutes) {
		// Example: 1440 formats as 24:00 and 75 as 01:15.
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * The time on that day, the title, then place and description when set. Empty when the event
	 * is not known.
	 */
	public String asText(Context c, MyDate date) {
		AEvent event = AndroidCal.getInstance(c).getEventFromInstance(this);
		if (event == null)
			return "";
		// The date becomes a Julian day so the time line is clipped to that day, as in
		// toTimeString.
		String text = toTimeString(c, date.toJulianDay()) + "\n" + event.getTitle();
		if (!TextUtils.isEmpty(event.getEventLocation()))
			text += "\n" + event.getEventLocation();
		if (!TextUtils.isEmpty(event.getDescription()))
			text += "\n" + event.getDescription();
		return text;
	}

	public int compareTo(AInstance other) {
		// The provider _id is never consulted here, which keeps this order consistent with equals.
		int cmp = begin.compareTo(other.begin);
		if (cmp == 0)
			cmp = end.compareTo(other.end);
		if (cmp == 0)
			cmp = event_id.compareTo(other.event_id);
		return cmp;
	}

	/**
	 * The same occurrence: event id, begin and end. The provider's _id is left out, since it may
	 * change when the instance table is rebuilt.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AInstance))
			return false;
		AInstance ins = (AInstance) o;
		return event_id.equals(ins.event_id) && begin.equals(ins.begin) && end.equals(ins.end);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with a multiplier of 31, so equal occurrences
		// hash alike.
		return (event_id.hashCode() * 31 + begin.hashCode()) * 31 + end.hashCode();
	}
}
