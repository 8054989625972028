/*
 * Robolectric tests that add events to the in-memory CalendarProvider at com.android.calendar,
 * then read them through AndroidCal the way the app's screens do. Each test deletes, undoes or
 * reloads, and compares the titles shown per day. Setting AndroidCal.instance to null drops the
 * cached calendar so that the next getInstance loads again from the provider. That reload runs in
 * the background, which is why awaitLoaded polls for days more than a week out.
 */
package com.bravevio.easy.calendar.androcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Fresh;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.database.DBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Events inserted through the calendar provider stand-in, as AndroidCal loads, deletes and
 * restores them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
	private Context context;
	private ContentResolver resolver;
	private MyDate today;

	@Before
	public void setUp() throws Exception {
		Fresh.reset();
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		// DBHandler gets the application context before any AndroidCal call reaches the database.
		DBHandler.setContext(context);
		// Each registration runs onCreate, which builds a new in-memory database holding only the
		// default calendar, row id 1. The insertEvent(1, ...) calls depend on that id.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		// Events are placed at 10:00 from this start of day, so they fall well inside it.
		today = MyDate.getCurrentDate().getStartOfDate();
	}

	@Test
	public void weeklyEventAppearsInThreeConsecutiveWeeks() throws Exception {
		insertEvent(1, "Gym", today, "FREQ=WEEKLY;COUNT=3");
		// The last of the three occurrences is two weeks out, so that day is awaited.
		awaitLoaded(today.addDays(14));
		assertEquals(Arrays.asList("Gym"), titlesOn(today));
		assertEquals(Arrays.asList("Gym"), titlesOn(today.addDays(7)));
		assertEquals(Arrays.asList("Gym"), titlesOn(today.addDays(14)));
		// The day after the first occurrence has nothing. Day 21 is empty because COUNT=3 ends the
		// series at day 14.
		assertEquals(Collections.emptyList(), titlesOn(today.addDays(1)));
		assertEquals(Collections.emptyList(), titlesOn(today.addDays(21)));
	}

	@Test
	public void deleteThenUndoRestoresTheEvent() {
		insertEvent(1, "Lunch", today, null);
		// get(0) relies on Lunch being the only instance that day.
		AInstance lunch = AndroidCal.getInstance(context).getInstancesInDay(today).get(0);
		EventsRecycler.getInstance(context).deleteEvent(lunch, today);
		assertEquals(Collections.emptyList(), titlesOn(today));

		EventsRecycler.getInstance(context).recycle(today);
		assertEquals(Arrays.asList("Lunch"), titlesOn(today));
		// The provider holds it again, once.
		AndroidCal.instance = null;
		// With the cache dropped, the titles come from a fresh load of the provider, so exactly
		// one Lunch means undo wrote back a single row.
		assertEquals(Arrays.asList("Lunch"), titlesOn(today));
	}

	@Test
	public void deleteThisInstanceOnlyRemovesThatOccurrenceAlone() throws Exception {
		insertEvent(1, "Gym", today, "FREQ=WEEKLY");
		awaitLoaded(today.addDays(14));
		MyDate week2 = today.addDays(7);
		// Deletes only the middle occurrence; the weeks on each side must stay.
		AndroidCal.getInstance(context).deleteInstanceOnly(AndroidCal.getInstance(context).getInstancesInDay(week2).get(0), week2);
		assertEquals(Collections.emptyList(), titlesOn(week2));
		assertEquals(Arrays.asList("Gym"), titlesOn(today));
		assertEquals(Arrays.asList("Gym"), titlesOn(today.addDays(14)));

		// Loaded again from the provider, the occurrence stays deleted; undo brings it back.
		AndroidCal.instance = null;
		awaitLoaded(today.addDays(14));
		// Still empty after a reload, so the deletion was stored in the provider and not only in
		// the cache.
		assertEquals(Collections.emptyList(), titlesOn(week2));
		assertEquals(Arrays.asList("Gym"), titlesOn(today.addDays(14)));
		// The recycler still holds the deleted occurrence after the reload, so undo works across
		// it.
		EventsRecycler.getInstance(context).recycle(week2);
		assertEquals(Arrays.asList("Gym"), titlesOn(week2));
	}

	/** Takes no new events while rejects is set, as a read-only calendar. */
	public static class Rejecting extends CalendarProvider {
		/**
		 * Static because Robolectric creates the provider object, and the test flips this flag
		 * around a single call only.
		 */
		static boolean rejects;

		public Uri insert(Uri uri, ContentValues values) {
			return rejects ? null : super.insert(uri, values);
		}
	}

	@Test
	public void deleteThisInstanceOnlyOfASeriesAddedInThisRunOrRefusedByTheCalendar() throws Exception {
		Robolectric.setupContentProvider(Rejecting.class, CalendarProvider.AUTHORITY);
		AndroidCal cal = AndroidCal.getInstance(context);
		// Added here, the cached series has no sync id, as on a local calendar
		AEvent gym = new AEvent();
		gym.setCalendarId(1L);
		gym.setTitle("Gym");
		gym.setAllDay(false);
		gym.setDtstart(today.getMillis() + 10 * 3600000L);
		gym.setDuration("P3600S");
		gym.setRrule("FREQ=WEEKLY");
		gym.setTimezone(TimeZone.getDefault());
		// Goes through AndroidCal rather than a raw insert, so the series is cached as the app
		// built it.
		cal.AddEvent(gym, null, null);
		awaitLoaded(today.addDays(14));
		MyDate week1 = today.addDays(7), week2 = today.addDays(14);
		// Only inserts are refused here. Week one still showing afterwards means the failed insert
		// left the cached occurrence in place.
		Rejecting.rejects = true;
		cal.deleteInstanceOnly(cal.getInstancesInDay(week1).get(0), week1);
		Rejecting.rejects = false;
		assertEquals(Arrays.asList("Gym"), titlesOn(week1));
		cal.deleteInstanceOnly(cal.getInstancesInDay(week2).get(0), week2);

		AndroidCal.instance = null;
		// Week one is awaited because awaitLoaded needs a day that shows something, and week two
		// is expected to be empty.
		awaitLoaded(week1);
		assertEquals(Collections.emptyList(), titlesOn(week2));
	}

	@Test
	public void rowsWithoutTimezoneOrEmailKeepTheirRepeatAndShowTheName() {
		// No eventTimezone is given; the provider then expands the event in the default zone.
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", 1);
		cv.put("title", "Yoga");
		cv.put("dtstart", today.getMillis());
		cv.put("duration", "P3600S");
		cv.put("rrule", "FREQ=DAILY");
		long id = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.calendar/events"), cv));
		cv = new ContentValues();
		// An attendee row with a name and a status but no attendeeEmail.
		cv.put("event_id", id);
		cv.put("attendeeName", "Ann Lee");
		cv.put("attendeeStatus", CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
		resolver.insert(Uri.parse("content://com.android.calendar/attendees"), cv);

		AEvent yoga = AndroidCal.getInstance(context).getEventById(id);
		assertEquals("FREQ=DAILY", yoga.getRrule());
		assertEquals("P3600S", yoga.getDuration());
		// The attendee text is the name followed by the status word.
		assertEquals("Ann Lee, Accepted", AndroidCal.getInstance(context).getEventAttendees(yoga).get(0).toString());
	}

	@Test
	public void hiddenCalendarsEventsAreNotShown() {
		ContentValues cal = new ContentValues();
		cal.put("calendar_displayName", "Hidden");
		cal.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
		// visible=0 hides the calendar. The instances query filters on visible=?, with the value
		// 1, so its events are left out.
		cal.put("visible", 0);
		long hidden = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.calendar/calendars"), cal));
		insertEvent(hidden, "Secret", today, null);
		insertEvent(1, "Shown", today, null);
		assertEquals(Arrays.asList("Shown"), titlesOn(today));
	}

	// An hour from 10:00 on the day, weekly or once.
	private void insertEvent(long calendarId, String title, MyDate day, String rrule) {
		// 10:00 on the day, taking getMillis as the start of that day.
		long begin = day.getMillis() + 10 * 3600000L;
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", calendarId);
		cv.put("title", title);
		cv.put("dtstart", begin);
		cv.put("eventTimezone", TimeZone.getDefault().getID());
		// A single event gets dtend; a repeating one gets duration instead, as CalendarContract
		// requires for recurring events.
		if (rrule == null) {
			cv.put("dtend", begin + 3600000L);
		} else {
			cv.put("rrule", rrule);
			cv.put("duration", "P3600S");
		}
		resolver.insert(Uri.parse("content://com.android.calendar/events"), cv);
	}

	private List<String> titlesOn(MyDate day) {
		List<String> titles = new ArrayList<String>();
		AndroidCal cal = AndroidCal.getInstance(context);
		// The titles keep the order that getInstancesInDay returns.
		for (AInstance ins : cal.getInstancesInDay(day))
			titles.add(cal.getEventFromInstance(ins).getTitle());
		return titles;
	}

	// AndroidCal first loads a week each side of today and widens its range on a background
	// thread; this waits until the widened range is loaded.
	private void awaitLoaded(MyDate day) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about 5 seconds, and stops as soon as the day
		// shows any title.
		for (int i = 0; i < 100 && titlesOn(day).isEmpty(); i++)
			Thread.sleep(50);
		assertTrue(!titlesOn(day).isEmpty());
	}
}
