/*
 * Stores a per-event silent flag and, when an alarm broadcast arrives, switches the ringer to
 * vibrate if a flagged event starts within INTERVAL ms of now. Only true is stored in the helper's
 * silent-mode table, since false deletes the row, and a static cache spares repeated lookups.
 * onReceive reschedules the next alarm through CalendarService, asks getClosestSilentTime for the
 * earliest flagged instance ahead, and uses lastRun to keep activations at least three intervals
 * apart.
 */
package com.bravevio.easy.calendar.database.events_parms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.services.CalendarService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EventSilentMode extends BroadcastReceiver {

	private static HashMap<Long, Boolean> silents = null;
	private static EventParamsDBHelper eventHelper = null;
	/**
	 * Tolerance in milliseconds (20 s) around an event start; three times this, 60 s, is the
	 * minimum gap between activations.
	 */
	private static int INTERVAL = 20000;
	
	public static boolean isEventSilentMode(Context c,long event_id) {
		boolean val;
		try {
			if (silents == null)
				silents = new HashMap<Long, Boolean>();
			if (eventHelper == null)
				eventHelper = new EventParamsDBHelper(c);

			// Cached values win; a missing row is cached as false.
			if (silents.get(event_id) != null) {
				val = silents.get(event_id);
			} else {
				EventParamsDBHelper.Value value = eventHelper.getValue(
						event_id, EventParamsDBHelper.TABLE_SILENT_MODE,
						EventParamsDBHelper.COLUMN_SILENT_MODE,
						EventParamsDBHelper.Type.Boolean);
				if (value == null) {
					silents.put(event_id, false);
					val = false;
				} else {
					silents.put(event_id, (Boolean) value.val);
					val = (Boolean) value.val;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			val = false;
		}
		return val;
	}

	public static void setEventSilentMode(Context c,long event_id, Boolean val) {
		try {
			if (silents == null)
				silents = new HashMap<Long, Boolean>();
			if (eventHelper == null)
				eventHelper = new EventParamsDBHelper(c);

			EventParamsDBHelper.Value value = new EventParamsDBHelper.Value(
					val, EventParamsDBHelper.Type.Boolean,
					EventParamsDBHelper.TABLE_SILENT_MODE,
					EventParamsDBHelper.COLUMN_SILENT_MODE, event_id);
			// true with no row inserts, true with a row updates, and false deletes, so a missing
			// row means not silent.
			if (val
					&& eventHelper.getValue(event_id,
							EventParamsDBHelper.TABLE_SILENT_MODE,
							EventParamsDBHelper.COLUMN_SILENT_MODE,
							EventParamsDBHelper.Type.Boolean) == null) {
				eventHelper.addValue(value);
			} else if (val) {
				eventHelper.updateValue(value);
			} else {
				eventHelper.deleteValue(value);
			}
			
			// The cache changes only after the database call returns without throwing.
			silents.put(event_id, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, as the system makes a new receiver object for each alarm.
	 */
	static long lastRun = -1;

	@Override
	public void onReceive(Context c, Intent intent) {
		if (DBHandler.context == null)
			DBHandler.setContext(c);
		
		try {
			long currTime = System.currentTimeMillis();
			CalendarService.scheduleNextAlarmAndSilent(c);
			long nextSilent = getClosestSilentTime(c);
			// Example: with the next silent start 15000 ms ahead it lies inside the ±20000 ms
			// window, and it fires only if the last activation was more than 60000 ms ago.
			if (currTime - INTERVAL < nextSilent
					&& currTime + INTERVAL > nextSilent
					&& currTime - lastRun > INTERVAL * 3) {
				activateSilentMode(c);
				lastRun = currTime;
			} 
		} catch (Exception e) {
		}
	}

	/**
	 * Switches the ringer to vibrate; failures are ignored.
	 */
	private void activateSilentMode(Context c) {
		try {
			AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} catch (Exception e) {
		}
	}

	public static long getClosestSilentTime(Context c) {
		long currTime;
		try {
			// INTERVAL is subtracted so an event that began up to 20 s ago still counts, matching
			// the window in onReceive.
			currTime = System.currentTimeMillis() - INTERVAL;
			AndroidCal androCal = AndroidCal.getInstance(c);
			final Vector<AInstance> instances = new Vector<AInstance>(CalendarService.DAYS_FORWARD);
			MyDate startDay = MyDate.getCurrentDate().getStartOfDate();
			// Collects instances for DAYS_FORWARD days, starting at the start of today.
			for (int i = 0; i < CalendarService.DAYS_FORWARD; i++) {
				List<AInstance> ls = androCal.getInstancesInDay(startDay);
				if(ls!=null)
					instances.addAll(androCal.getInstancesInDay(startDay));
				startDay = startDay.nextDay();
			}
			// Sorted by start time so the first flagged match is the earliest.
			Collections.sort(instances,new Comparator<AInstance>() {
				@Override
				public int compare(AInstance a, AInstance b) {
					return (a.getBegin().compareTo(b.getBegin()));
				}
			});
			for (AInstance inst : instances) {
				if(inst.getBegin()>currTime && isEventSilentMode(c,inst.getEvent_id())){
					return inst.getBegin();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 means none found or an error, and it never falls within the window around the current
		// time.
		return 0;
	}
}
