/*
 * Resets the app's static state and seeds the calendar provider, so each Robolectric test starts
 * as if in a new process. reset() clears a fixed list of static fields by reflection, then resets
 * a few statics that need a value other than null. eventToday() inserts one event through whatever
 * calendar provider the test has registered, so the test must register one before calling it.
 */
package com.bravevio.easy.calendar;

import android.content.ContentValues;
import android.net.Uri;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.EditHelper;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps the app's static singletons from one test to the next, holding the last
 * test's context and databases. reset() clears them, as a new process would start.
 */
public class Fresh {
	/**
	 * Each entry is a class path relative to the app package, then a dot, then a field name;
	 * reset() splits on the last dot, so nested packages such as
	 * "database.events_parms.EventImage" work.
	 */
	private static final String[] FIELDS = { "database.DBHandler.db", "database.DBHandler.context", "database.DBHandler.calendarsStyle",
			"androcal.AndroidCal.instance", "androcal.EventsRecycler.self", "services.CalendarService.androCal",
			"services.CalendarService.reminders", "utils.Strings.STRINGS", "database.events_parms.EventImage.bmaps",
			"database.events_parms.EventImage.sizes", "database.events_parms.EventImage.eventHelper",
			"database.events_parms.EventSilentMode.silents", "database.events_parms.EventSilentMode.eventHelper",
			"Model.Views.GridMonthView.gridViews", "MonthView.self", "MonthView.monthView", "WeekView.self", "DayView.self",
			"FullMonthView.self", "FullMonthView.clickListener", "Model.Views.DayInMonthFullView.self", "SearchView.self", "widgets.MonthWidget.date",
			"widgets.MonthWidget.views", "widgets.MonthWidget.dates", "remindermanager.ReminderExecuterReceiver.lastReminders",
			"utils.Styles.styles", "utils.Styles.StylesNames", "Model.Views.InstanceView.allocatedByStyle" };

	public static void reset() throws Exception {
		for (String name : FIELDS) {
			int dot = name.lastIndexOf('.');
			// Example: "database.DBHandler.db" loads com.bravevio.easy.calendar.database.DBHandler
			// and its field db; a renamed or removed field makes this line throw, so reset()
			// fails.
			Field field = Class.forName("com.bravevio.easy.calendar." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			// A null target works only for static fields, and a null value fits only object types,
			// so every listed field must be a static reference.
			field.set(null, null);
		}
		EditHelper.clear();
		// The key of EasyAdd's month grid, which went with gridViews
		EasyAdd.monthView = -1;
		// Tests then open on the current month, not on the date a previous test navigated to.
		Main.date = MyDate.getCurrentDate();
	}

	/**
	 * Writes a one-hour event at 10:00 today through the calendar provider.
	 */
	public static void eventToday(String title) {
		// Local midnight plus 10 × 3,600,000 ms gives 10:00; the end adds one hour, giving 11:00.
		long begin = MyDate.getCurrentDate().getStartOfDate().getMillis() + 10 * 3600000L;
		ContentValues cv = new ContentValues();
		// Calendar 1 is the calendar whose visibility and colour OptionsViewTest changes, so those
		// changes apply to this event.
		cv.put("calendar_id", 1);
		cv.put("title", title);
		cv.put("dtstart", begin);
		cv.put("dtend", begin + 3600000L);
		cv.put("eventTimezone", TimeZone.getDefault().getID());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv);
	}
}
