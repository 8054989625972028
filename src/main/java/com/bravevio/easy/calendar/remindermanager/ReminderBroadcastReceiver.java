/*
 * Handles an alarm broadcast in four steps: it gives DBHandler a context if it has none and starts
 * CalendarService. It then calls the static update and, only after that,
 * scheduleNextAlarmAndSilent. The null check keeps an existing DBHandler context when the app is
 * already running.
 */
package com.bravevio.easy.calendar.remindermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.services.CalendarService;

/**
 * Receives Main's hourly alarm: rebuilds the reminder list and sets the next reminder and
 * silent-mode alarms, without posting anything itself.
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DBHandler.context == null)
			DBHandler.setContext(context);
		Intent service = new Intent(context, CalendarService.class);
		context.startService(service);
		CalendarService.update(context);
		CalendarService.scheduleNextAlarmAndSilent(context);
	}
}
