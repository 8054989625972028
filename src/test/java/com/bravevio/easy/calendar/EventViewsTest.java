package com.bravevio.easy.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * The views of Main with an event inserted through the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewsTest {
	private Main main;
	private MyDate today;

	@Before
	public void setUp() throws Exception {
		Fresh.reset();
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		today = MyDate.getCurrentDate();
		long begin = today.getStartOfDate().getMillis() + 10 * 3600000L;
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", 1);
		cv.put("title", "Dentist");
		cv.put("dtstart", begin);
		cv.put("dtend", begin + 3600000L);
		cv.put("eventTimezone", TimeZone.getDefault().getID());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv);
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void eachViewListsTheEvent() {
		for (int view = 0; view < 4; view++) {
			Main.date = today;
			main.refreshView(view);
			// A week row lists its events once opened.
			if (view == 1)
				WeekView.viewDays.get(today.getDayOfWeek() - 1).expand();
			assertTrue("view " + view, shows(main.findViewById(R.id.mainContainer), "Dentist"));
		}
	}

	@Test
	public void weekTitleEndsAtTheShownWeeksEnd() {
		main.refreshView(1);
		MyDate start = today.getCurrentWeekStart();
		// As "back to today" leaves it on a midweek day.
		Main.date = start.addDays(3);
		Main.refresh();
		assertEquals(start.getDateStr() + " - " + start.addDays(6).getDateStr(),
				((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
	}

	private static boolean shows(View view, String text) {
		if (!view.isShown())
			return false;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
