/*
 * Pairs one calendar occurrence with one of its reminders and stores the absolute fire time and
 * the event title, so a list of these can be sorted by time and scanned for due or upcoming
 * reminders.
 */
package com.bravevio.easy.calendar.remindermanager;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.AndroidCal;

public class InstanceReminder implements Comparable<Object> {
	public static final long MINUTE = 60 * 1000;
	public long time;
	long eventID;
	public int index;
	public String title;

	public InstanceReminder(AInstance in, AReminder r) {
		// Fire time is the occurrence start minus the reminder offset; for example, a 15-minute
		// reminder moves a 10:00 start back by 15 * 60000 = 900000 ms, to 09:45.
		long millisBefore = r.getMinutes() * MINUTE;
		time = in.getBegin() - millisBefore;
		eventID = in.getEvent_id();
		title=AndroidCal.getInstance(null).getEventById(eventID).getTitle();
	}

	@Override
	public int compareTo(Object another) {
		if (another instanceof InstanceReminder)
			return ((Long) this.time).compareTo((((InstanceReminder) another).time));
		return -1;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof InstanceReminder)
			return ((this.eventID == ((InstanceReminder) another).eventID) && (this.time == ((InstanceReminder) another).time));
		return false;
	}

	@Override
	public String toString() {
		return title+": "+ new MyDate(time).toString();
	}

}
