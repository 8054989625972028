/*
 * Keeps a static, time-sorted list of reminder fire times for calendar occurrences over the next
 * DAYS_FORWARD days. It uses that list to arm one wake-up alarm for the next reminder, plus one
 * alarm for the closest silent-mode time. The alarm receiver calls getCurrentReminders, update and
 * scheduleNextAlarmAndSilent each time it fires. onStartCommand repeats update and scheduling at
 * most once a minute. The static methods synchronize on the class, so rebuilding and reading the
 * shared list do not interleave.
 */
package com.bravevio.easy.calendar.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.events_parms.EventSilentMode;
import com.bravevio.easy.calendar.remindermanager.InstanceReminder;
import com.bravevio.easy.calendar.remindermanager.ReminderExecuterReceiver;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class CalendarService extends Service {
	static Context context;
	static int RANGE = 10000000;
	static long lastRun = 0;
	static AndroidCal androCal = null;

	static Vector<InstanceReminder> reminders = null;
	static int index = -1;
	public static int DAYS_FORWARD = 50;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			context=getBaseContext();
			androCal = AndroidCal.getInstance(context);
			// Rebuilds only on the first start (lastRun is 0) or once at least 60 s have passed
			// since the last rebuild.
			if ((System.currentTimeMillis() - lastRun) >= 60 * 1000 || lastRun == 0) {
				update(context);
				scheduleNextAlarmAndSilent(context);
				lastRun = System.currentTimeMillis();
			}
			// Seeds the notification-id counter at a random value between 0 and RANGE.
			if (index == -1) {
				index = (int) (Math.random() * RANGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static synchronized void update(Context context) {
		try {
			if (androCal == null)
				androCal = AndroidCal.getInstance(context);
			if (reminders == null)
				reminders = new Vector<InstanceReminder>(DAYS_FORWARD);

			// The list is cleared and refilled in place. Occurrences for each of DAYS_FORWARD days
			// starting at today's midnight are collected first, then one entry is added per
			// reminder of each occurrence.
			reminders.clear();
			MyDate startDay = MyDate.getCurrentDate().getStartOfDate();
			Vector<AInstance> instances = new Vector<AInstance>(DAYS_FORWARD);
			for (int i = 0; i < DAYS_FORWARD; i++) {
				instances.addAll(androCal.getInstancesInDay(startDay));
				startDay = startDay.nextDay();
			}

			for (AInstance in : instances) {
				List<AReminder> insReminders = androCal.getInstanceReminders(in);
				if (insReminders != null) {
					for (AReminder r : insReminders) {
						reminders.add(new InstanceReminder(in, r));
					}
				}
			}
			// Sorting by time lets scheduling take the first entry that lies in the future.
			Collections.sort(reminders);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void scheduleNextAlarmAndSilent(Context context) {

		try {
			cancelAlarm(context);
		} catch (Exception e) {
			// No alarm!
		}
		try {
			if (reminders == null)
				update(context);
			long nextReminder = 0;
			// Only reminders more than five seconds ahead count, so a reminder due right now is
			// not picked as the next alarm.
			long now = System.currentTimeMillis() + 1000 * 5;
			for (InstanceReminder r : reminders) {
				if (r.time > now) {
					nextReminder = r.time;
					break;
				}
			}
			// nextReminder stays 0 when no reminder lies ahead, and then no reminder alarm is set.
			if (nextReminder > System.currentTimeMillis()) {
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, ReminderExecuterReceiver.class);
				// Uses the same intent and request code 0 as cancelAlarm, so that call can cancel
				// this alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
				am.set(AlarmManager.RTC_WAKEUP, nextReminder, pi);
			}
			long silentTime = EventSilentMode.getClosestSilentTime(context);
			if (silentTime > 0) {
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, EventSilentMode.class);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
				am.set(AlarmManager.RTC_WAKEUP, silentTime, pi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void cancelAlarm(Context context) {
		try {
			Intent intent = new Intent(context, ReminderExecuterReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
			alarmManager.cancel(sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized List<InstanceReminder> getCurrentReminders(Context context) {
		try {
			if (index == -1) {
				index = (int) (Math.random() * RANGE);
			}
			if (reminders == null) {
				update(context);
			}
			// The list is rebuilt on every call so the window check sees current calendar data.
			update(context);
			Vector<InstanceReminder> ret = new Vector<InstanceReminder>();
			long now = System.currentTimeMillis();
			// The window is now ± 15 s. For example, at now = 100000 ms, entries with times from
			// 85000 through 115000 are returned.
			int diff = 1000 * 15;
			long maxTime = now + diff;
			long minTime = now - diff;
			for (InstanceReminder ins : reminders) {
				if (ins.time >= minTime && ins.time <= maxTime) {
					// contains compares with equals, that is event id and time, so identical
					// entries are returned once. Each returned entry takes the next counter value
					// as its notification id.
					if (!ret.contains(ins)) {
						ins.index = index;
						ret.add(ins);
						index++;
					}
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return new Vector<InstanceReminder>();
		}
	}
}
