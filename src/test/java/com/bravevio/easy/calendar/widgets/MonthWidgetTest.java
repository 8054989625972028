/*
 * Robolectric tests of the month widget on a shadow app-widget host. The Host shadow passes each
 * provider-wide update to every widget of that provider and records its parcel size. The tests
 * click views of the drawn RemoteViews, idle the main looper so that the widget's broadcasts are
 * handled, and read the title, task lines and highlighted cell back from the view. Fresh.reset
 * before a click, followed by reconstructWidgetViewAsIfPhoneWasRotated, checks that the state
 * carried in the last update is enough in a new process.
 */
package com.bravevio.easy.calendar.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Fresh;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.TimeZone;

/**
 * The month widget on Robolectric's app-widget host, driven by clicks on its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonthWidgetTest.Host.class)
public class MonthWidgetTest {

	/** As a launcher does, an update sent for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		/** The size of the last update, as sent to the launcher. */
		static int bytes;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Writing the RemoteViews to a parcel gives the byte size that a launcher would
			// receive.
			Parcel parcel = Parcel.obtain();
			views.writeToParcel(parcel, 0);
			bytes = parcel.dataSize();
			parcel.recycle();
			// The int[] overload of the shadow stores the views for every widget id of the
			// provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private ShadowAppWidgetManager host;
	private int widget;

	@Before
	public void setUp() throws Exception {
		Fresh.reset();
		app = RuntimeEnvironment.getApplication();
		DBHandler.setContext(app);
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		host = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * Reads from the view drawn for the one widget the current test created.
	 */
	private String text(int id) {
		return ((TextView) host.getViewFor(widget).findViewById(id)).getText().toString();
	}

	private void click(int id) {
		host.getViewFor(widget).findViewById(id).performClick();
		// Runs the broadcast that the click sent before the test reads the view again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first of the 42 day cells that shows the given day of the month. */
	private int cellOf(int day) {
		// 42 cells, 6 rows of 7. Cell i is MonthRow(i/7+1)Item(i%7+1), so i = 9 is MonthRow2Item3.
		for (int i = 0; i < 42; i++) {
			int id = app.getResources().getIdentifier("MonthRow" + (i / 7 + 1) + "Item" + (i % 7 + 1), "id", app.getPackageName());
			// The first match is the current month's day, because the previous month's trailing
			// days shown at the top are all 22 or higher.
			if (text(id).equals("" + day))
				return id;
		}
		// Returns 0 when no cell shows the day; the click on it then fails to find a view.
		return 0;
	}

	@Test
	public void listsTheDayMovesToNextMonthAndOpensMainOnTheTappedDay() {
		MyDate today = MyDate.getCurrentDate().getStartOfDate();
		// 10:00 to 10:30 today, which sets the task line checked below.
		long start = today.getMillis() + 10 * 3600 * 1000L;
		AndroidCal.getInstance(app).AddEvent(new AEvent(null, 1L, "Dentist", "", null, null, start, start + 1800000L,
				null, TimeZone.getDefault().getID(), null, false, null, false, null, null, 0L, false), null, null);
		widget = host.createWidget(MonthWidget.class, R.layout.month_widget_view);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(today.getDateStr(), text(R.id.monthWidgetTitle));
		assertEquals("10:00 - 10:30 - Dentist", text(R.id.monthWidgetTask1));

		// Another day of this month, then the tasks area: Main opens on that day.
		MyDate other = today.getDay() == 1 ? today.nextDay() : today.getCurrentMonthStart();
		click(cellOf(other.getDay()));
		assertEquals(other.getDateStr(), text(R.id.monthWidgetTitle));
		click(R.id.monthWidgetLayoutTasks);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		// Main reads its starting day from the static Main.date.
		assertEquals(0, Main.date.compareByDate(other));

		click(R.id.monthWidgetNext);
		// Next month opens on its first day.
		assertEquals(today.nextMonth().getCurrentMonthStart().getDateStr(), text(R.id.monthWidgetTitle));

		// From this month of next year, the title goes back to today's grid with today picked.
		for (int i = 1; i < 12; i++)
			click(R.id.monthWidgetNext);
		click(R.id.monthWidgetTitle);
		assertEquals(today.getDateStr(), text(R.id.monthWidgetTitle));
		assertEquals(today.getDay() + "", pickedDay());
	}

	@Test
	public void tapsKeepTheUpdateSizeAndANewProcessRebuildsTheGrid() throws Exception {
		MyDate today = MyDate.getCurrentDate().getStartOfDate();
		widget = host.createWidget(MonthWidget.class, R.layout.month_widget_view);
		shadowOf(Looper.getMainLooper()).idle();
		click(cellOf(10));
		// The size after the first tap; ten more taps on the same cell must not make the update
		// grow.
		int bytes = Host.bytes;
		for (int i = 0; i < 10; i++)
			click(cellOf(10));
		assertEquals(bytes, Host.bytes);

		// Android ends the process while this month of next year is shown. As the launcher draws
		// the last update again, the title tapped in a new process goes back to today...
		for (int i = 0; i < 12; i++)
			click(R.id.monthWidgetNext);
		Fresh.reset();
		click(R.id.monthWidgetTitle);
		// Redraws the widget from the last update it received, as a launcher would.
		host.reconstructWidgetViewAsIfPhoneWasRotated(widget);
		assertEquals(today.getDateStr(), text(R.id.monthWidgetTitle));
		assertEquals(today.getDay() + "", pickedDay());

		// ...and a day tapped in a new process is picked on the grid it was tapped in.
		for (int i = 0; i < 12; i++)
			click(R.id.monthWidgetNext);
		// Day 10 of the month the grid shows, twelve months on.
		MyDate day = new MyDate(10, today.getMonth(), today.getYear() + 1, 0, 0);
		Fresh.reset();
		click(cellOf(10));
		host.reconstructWidgetViewAsIfPhoneWasRotated(widget);
		assertEquals(day.getDateStr(), text(R.id.monthWidgetTitle));
		assertEquals("10", pickedDay());
	}

	/** The text of the shown highlighted day cell, or null. */
	private String pickedDay() {
		for (int i = 0; i < 42; i++) {
			int id = app.getResources().getIdentifier("MonthRow" + (i / 7 + 1) + "Item" + (i % 7 + 1) + "Clicked", "id", app.getPackageName());
			if (host.getViewFor(widget).findViewById(id).getVisibility() == View.VISIBLE)
				return text(id);
		}
		return null;
	}
}
