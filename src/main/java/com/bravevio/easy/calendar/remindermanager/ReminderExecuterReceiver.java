/*
 * Handles the reminder alarm broadcast. It asks the calendar service for the reminders due now and
 * posts one notification for each reminder not already shown. It then starts the service, rebuilds
 * the reminder list and arms the next alarm. A static list of shown reminders lasts for the life
 * of the process and keeps the same reminder from being posted twice.
 */
package com.bravevio.easy.calendar.remindermanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.services.CalendarService;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.List;
import java.util.Vector;

public class ReminderExecuterReceiver extends BroadcastReceiver {
	public static int REMINDER_ON = 0, REMINDER_OFF = 1;
	private Context context;

	/**
	 * Reminders already posted, matched by fire time and event id. Entries are only ever added to
	 * this list, never removed.
	 */
	private static Vector<InstanceReminder> lastReminders = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		DBHandler.setContext(context);
		List<InstanceReminder> rems = CalendarService.getCurrentReminders(context);
		notify(context, rems);
		Intent service = new Intent(context, CalendarService.class);
		context.startService(service);
		// Update must run before scheduling, because scheduling reads the static list that update
		// fills.
		CalendarService.update(context);
		CalendarService.scheduleNextAlarmAndSilent(context);

	}

	public void notify(Context context, List<InstanceReminder> reminders) {
		// Nothing is posted unless the stored reminder option equals REMINDER_ON.
		if (DBHandler.getInstance().getRemindersOpt() == REMINDER_ON) {

			for (InstanceReminder rem : reminders) {
				boolean toExec = true;
				if (lastReminders == null)
					lastReminders = new Vector<InstanceReminder>();
				// A reminder matching an earlier one on both time and event id is skipped. This
				// matters because the receiver can run again within the 15-second window that
				// getCurrentReminders uses.
				for (InstanceReminder oldRem : lastReminders)
					if (oldRem.time == rem.time && oldRem.eventID == rem.eventID)
						toExec = false;
				if (toExec) {
					if (lastReminders == null)
						lastReminders = new Vector<InstanceReminder>();
					lastReminders.add(rem);

					AndroidCal androCal=AndroidCal.getInstance(context);
					// The title and description are read fresh from the calendar rather than taken
					// from the title cached in the reminder.
					AEvent event = androCal.getEventById(rem.eventID);

					// Empty broadcast, so selecting the notification only dismisses it
					PendingIntent pendingintent = PendingIntent
							.getBroadcast(context, 0, new Intent(),
									1);

					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

					builder.setContentIntent(pendingintent)
							.setSmallIcon(R.drawable.ic_launcher)
							.setTicker(
									Strings.get(context, StringsNames.REMINDER) + ": " + event.getTitle())
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(event.getTitle())
							.setContentText(event.getDescription());
					Notification notification=builder.build();
					notification.ledOnMS = 1;
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					// The id comes from the counter in getCurrentReminders, so reminders returned
					// by one call get distinct ids and do not replace each other's notifications.
					nm.notify(rem.index, notification);
				}
			}
		}
	}
}
