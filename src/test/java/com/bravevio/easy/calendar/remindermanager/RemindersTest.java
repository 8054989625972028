/*
 * Robolectric tests of the reminder chain. An event is added through AndroidCal, and the hourly
 * broadcast to ReminderBroadcastReceiver schedules the next alarm. Firing that alarm in a
 * simulated new process posts the notification, or switches the ringer for a silent event, and
 * schedules the following alarm. The clock is fixed at 09:00 and moved to each alarm's trigger
 * time, so expected times are exact offsets from now. A StrictMode listener also checks that the
 * silent-mode lookups close their database cursors.
 */
package com.bravevio.easy.calendar.remindermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Fresh;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.database.events_parms.EventSilentMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reminder and silent-mode alarms, fired at the time the app asks for. The app's package is
 * instrumented so its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravevio.easy.calendar")
public class RemindersTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MINUTE = 60 * 1000;
	private Application app;
	private AlarmManager alarms;
	private long now;

	@Before
	public void setUp() throws Exception {
		Fresh.reset();
		app = RuntimeEnvironment.getApplication();
		DBHandler.setContext(app);
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A fixed 09:00 start, so that alarm times can be written as offsets from now.
		now = new MyDate(10, 3, 2026, 9, 0).getMillis();
		SystemClock.setCurrentTimeMillis(now);
	}

	/** Adds an event through the app. */
	private long addEvent(String title, long start, int... minutes) {
		List<AReminder> reminders = new ArrayList<AReminder>();
		for (int m : minutes)
			reminders.add(new AReminder(null, null, m, CalendarContract.Reminders.METHOD_ALERT));
		// Calendar 1, a 30-minute event. The flag passed as minutes.length > 0 is true exactly
		// when reminders are given.
		return AndroidCal.getInstance(app).AddEvent(new AEvent(null, 1L, title, "Bring the card", null, null, start,
				start + 30 * MINUTE, null, TimeZone.getDefault().getID(), null, false, null, minutes.length > 0, null,
				null, 0L, false), reminders, null);
	}

	/** What Main's hourly alarm sends. */
	private void hourlyAlarm() {
		// An explicit intent, so only ReminderBroadcastReceiver gets it.
		app.sendBroadcast(new Intent(app, ReminderBroadcastReceiver.class));
		// Runs the queued receiver work before the caller checks alarms.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the clock to the next scheduled alarm and sends its PendingIntent to a new process
	 * (Android may end the app while the alarm waits).
	 */
	private void fireNextAlarm() throws Exception {
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Reset before sending, so the alarm is handled as in a new process with none of the
		// earlier state.
		Fresh.reset();
		// The clock moves first, so the receiver sees the time the alarm was set for.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reminderIsNotifiedWhenItsAlarmFiresAndTheNextIsSet() throws Exception {
		addEvent("Dentist", now + 20 * MINUTE, 10, 5);
		hourlyAlarm();
		// The event starts at 20 minutes and its earliest reminder is 10 minutes before, so the
		// first alarm is at 20 - 10 = 10 minutes.
		assertEquals(now + 10 * MINUTE, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
		fireNextAlarm();
		// The event now starts 10 minutes from now.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Reminder: Dentist", n.tickerText.toString());
		assertEquals("Dentist", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bring the card", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// The 5-minute reminder comes next: 20 - 5 = 15 minutes from the original now.
		assertEquals(now + 15 * MINUTE, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void noNotificationWhenRemindersAreOff() throws Exception {
		// Turning reminders off before the event is added.
		DBHandler.getInstance().changeRemindersOpt(ReminderExecuterReceiver.REMINDER_OFF);
		addEvent("Dentist", now + 20 * MINUTE, 10, 5);
		hourlyAlarm();
		fireNextAlarm();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same 15-minute alarm as when notifications are on, so only posting is switched off.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The alarm was received: the next one is set.
		assertEquals(now + 15 * MINUTE, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void silentEventAlarmSwitchesTheRingerToVibrate() throws Exception {
		List<String> leaks = new ArrayList<String>();
		// Runnable::run delivers each violation on the thread that reports it, so messages are
		// collected even during runFinalization.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, v -> leaks.add(v.getMessage())).build());
		long id = addEvent("Concert", now + 20 * MINUTE);
		// Marks the event silent. It has no reminders, so the only alarm due is at its start.
		EventSilentMode.setEventSilentMode(app, id, true);
		hourlyAlarm();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The hourly pass alone must not change the ringer.
		assertNotEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// With no reminders, the alarm falls at the event start, 20 minutes on.
		assertEquals(now + 20 * MINUTE, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
		fireNextAlarm();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// No lookup of the silent mark leaves its cursor open for the finalizer to find.
		System.gc();
		System.runFinalization();
		// Restored before asserting, so that a failure does not leave the policy set for later
		// tests.
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		for (String leak : leaks)
			assertFalse(leak, leak.contains("event_params"));
	}
}
