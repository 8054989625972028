/*
 * Holds one reminder: its id, the owning event's id, its lead time in minutes and a method code.
 * timeToString splits the minutes into weeks, days, hours and minutes labelled through Strings,
 * and toString(Context) returns that same text. methodToString turns the method code into a fixed
 * English word.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.Context;

import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

public class AReminder {

	private Long id = null;
	private Long event_id = null;
	private int minutes;
	private int method;

	public AReminder(Long id, Long event_id, int minutes, int method) {
		super();
		this.id = id;
		this.event_id = event_id;
		this.minutes = minutes;
		this.method = method;
	}
	
	public AReminder() {
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getEvent_id() {
		return event_id;
	}
	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	/**
	 * When both reminders have an id, they match by id. Otherwise, if both have an event id, they
	 * match by event id, minutes and method. Failing that, they match by minutes and method alone.
	 */
	public boolean equals(Object o) {
		boolean doesEqual = false;
		if (o instanceof AReminder) {
			AReminder ins = (AReminder) o;
			if (id != null && ins.id != null)
				doesEqual = id.equals(ins.id);
			else if (event_id != null && ins.event_id != null) {
				doesEqual = event_id.equals(ins.event_id);
				doesEqual &= minutes == ins.minutes;
				doesEqual &= method == ins.method;
			} else {
				doesEqual = minutes == ins.minutes;
				doesEqual &= method == ins.method;
			}
		}
		return doesEqual;
	}
	
	public String toString(Context c) {
		return timeToString(c);
	}
	
	/**
	 * Example: 1510 minutes gives mins 10, leaving 25 hours, so hours is 1, leaving 1 day, so days
	 * is 1 and weeks is 0. The result is those three counts with their labels, joined by commas
	 * with no spaces.
	 */
	public String timeToString(Context c) {
		int totalMinutes = minutes;
		int weeks = 0, days = 0, hours = 0, mins = 0;
		String str = "";
		mins = totalMinutes % 60;
		// Subtracting the remainder first makes each division exact.
		totalMinutes = (totalMinutes - mins) / 60;
		if (totalMinutes > 0)
			hours = totalMinutes % 24;
		totalMinutes = (totalMinutes - hours) / 24;
		if (totalMinutes > 0)
			days = totalMinutes % 7;
		totalMinutes = (totalMinutes - days) / 7;
		if (totalMinutes > 0)
			weeks = totalMinutes;
		
		if (weeks > 0)
			str += weeks + " " + Strings.get(c, StringsNames.WEEKS) + ",";
		if (days > 0)
			str += days + " " + Strings.get(c, StringsNames.DAYS) + ",";
		if (hours > 0)
			str += hours + " " + Strings.get(c, StringsNames.HOURS) + ",";
		if (mins > 0)
			str += mins + " " + Strings.get(c, StringsNames.MINUTES) + ",";
		
		// Zero or negative minutes leave every part at or below 0, so the result falls back to "0"
		// plus the minutes label.
		if (weeks > 0 || days > 0 || hours > 0 || mins > 0) {
			// remove trailing comma
			str = str.substring(0,str.length()-1);
		} else {
			str = "0 " + Strings.get(c, StringsNames.MINUTES);
		}
		
		return str;
	}

	/**
	 * Any code outside 1 to 3, including 0, gives "Default".
	 */
	public String methodToString() {
		String str = "Default";
		switch (method) {
		case 0:
			str = "Default";
			break;
		case 1:
			str = "Alert";
			break;
		case 2:
			str = "Email";
			break;
		case 3:
			str = "SMS";
			break;
		}
		
		return str;
	}
}
