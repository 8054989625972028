/*
 * Drives the EasyAdd screen in Robolectric by filling its fields and clicking its buttons. It then
 * reads the events, instances, reminders and attendees tables back through the content resolver to
 * check what was saved. setUp resets static state through Fresh and registers CalendarProvider
 * under its authority. It also points DBHandler at tomorrow with the list time picker. The edit
 * tests prime EditHelper's static edit state through editFirst before the screen is built. Helpers
 * format provider rows as plain strings, so expected results can be written as lists of text.
 */
package com.bravevio.easy.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.AttendeeView;
import com.bravevio.easy.calendar.Model.Views.DayInMonthView;
import com.bravevio.easy.calendar.Model.Views.ReminderView;
import com.bravevio.easy.calendar.Model.Wheel.WheelTimePicker;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.Duration;
import com.bravevio.easy.calendar.androcal.EditHelper;
import com.bravevio.easy.calendar.androcal.RRule;
import com.bravevio.easy.calendar.database.DBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The add/edit screen driven through its own controls, checked in the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyAddTest {
	/**
	 * Resolver of the test application; every check reads the provider tables through it.
	 */
	private ContentResolver resolver;
	// Tomorrow, within the week AndroidCal loads first
	private MyDate day;

	@Before
	public void setUp() throws Exception {
		// Runs before DBHandler gets a context or the provider is registered, so each test starts
		// from the same static state.
		Fresh.reset();
		DBHandler.setContext(RuntimeEnvironment.getApplication());
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Registered before any screen is built, so EasyAdd's saves and the helper queries go to
		// the same provider.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		// Taken at the start of the day, so the instances window that opens at day.getMillis()
		// includes morning occurrences such as 08:00.
		day = MyDate.getCurrentDate().getStartOfDate().addDays(1);
		// New events land on this day unless a test types a date or picks one.
		DBHandler.getInstance().setDate(day);
		// The list picker is the default here; wheelTimeIsTheSavedStart switches to the wheel
		// before opening the screen.
		DBHandler.getInstance().changeTimePicker(EasyAdd.PICKER_LIST);
	}

	private EasyAdd open(String title, String date, String start, String end) {
		// setup takes the activity through create, start and resume, so its fields exist before
		// they are written.
		EasyAdd add = Robolectric.buildActivity(EasyAdd.class).setup().get();
		add.txtTitle.setText(title);
		// A null date leaves both date fields as the screen filled them, which is the DBHandler
		// day.
		if (date != null) {
			add.startDate.setText(date);
			add.endDate.setText(date);
		}
		// Times are written straight into the buttons' text as HH:mm, and the saved instances come
		// back at those times.
		add.btnStartTime.setText(start);
		add.btnEndTime.setText(end);
		return add;
	}

	private void repeat(EasyAdd add, int which) {
		// Opens the frequency chooser and clicks the item at the given position. Judging by the
		// saved rules, 1 is daily, 2 weekly and 3 monthly.
		add.btnRepeatFreq.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** One column of the events table, in insertion order. */
	private List<String> events(String column) {
		List<String> list = new ArrayList<String>();
		// Sorted by _id, so list index matches insertion order. The null selection returns rows of
		// every calendar.
		Cursor c = resolver.query(Uri.parse("content://com.android.calendar/events"), new String[] { column }, null, null, "_id");
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		return list;
	}

	/** "title d.M.yyyy HH:mm" of every instance in the four weeks from the day. */
	private List<String> instances() {
		List<String> list = new ArrayList<String>();
		long from = day.getMillis();
		// The window runs from the day's start to 28 days later, in millis, appended as the begin
		// and end path parts. Rows are sorted by begin, so expected lists run in time order.
		Cursor c = resolver.query(Uri.parse("content://com.android.calendar/instances/when/" + from + "/" + (from + 28 * 86400000L)),
				new String[] { "title", "begin" }, null, null, "begin");
		while (c.moveToNext())
			list.add(c.getString(0) + " " + new MyDate(c.getLong(1)).getDateStr() + " " + new MyDate(c.getLong(1)).getHourMinuteStr());
		c.close();
		return list;
	}

	private static View find(View v, String text) {
		// Needs the whole text to be equal, unlike a contains test, so a row must read exactly the
		// given time.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the date's cell in a shown date chooser, where it must be on screen. */
	private static void tapDay(View v, MyDate date) {
		// The recursion goes on after a match, so every cell of that date in the tree is tapped.
		if (v instanceof DayInMonthView && ((DayInMonthView) v).getDate().compareByDate(date) == 0) {
			assertTrue(v.getGlobalVisibleRect(new Rect()));
			v.performClick();
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tapDay(((ViewGroup) v).getChildAt(i), date);
	}

	@Test
	public void oneTimeEventIsSavedAndShownInTheDayView() {
		// A null date keeps the DBHandler day; the chooser then moves the start one day later.
		EasyAdd add = open("Dentist", null, "09:00", "10:00");
		// The next day is picked in the start date chooser, and the end follows it
		day = day.addDays(1);
		add.startDate.performClick();
		// Idling lets the chooser dialog posted by the click be laid out, so its cells can report
		// a visible rect.
		shadowOf(Looper.getMainLooper()).idle();
		tapDay(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), day);
		// Only the start date was tapped, so a matching end date shows the end followed it.
		assertEquals(day.getDateStr(), add.endDate.getText().toString());
		add.findViewById(R.id.addOK).performClick();

		// A finishing activity after OK shows the save passed validation.
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("Dentist " + day.getDateStr() + " 09:00"), instances());
		// A one-time event stores a null rrule, read back as a one-element list holding null.
		assertEquals(Arrays.asList((String) null), events("rrule"));
		// Main.date is set to the event's day before DayView.getInstance builds the view searched
		// for the title.
		Main.date = day;
		assertTrue(find(DayView.getInstance(add, day), "Dentist") != null);
	}

	@Test
	public void weeklyOnTwoDaysForThreeOccurrences() {
		// 21.12.2026 is a Monday, the 3rd of its month
		EasyAdd add = open("Gym", "21.12.2026", "18:00", "19:00");
		// Weekly. Day boxes 1 and 3 then come out as MO and WE in the saved BYDAY.
		repeat(add, 2);
		add.dayChecks[1].setChecked(true);
		add.dayChecks[3].setChecked(true);
		// Ending by count is saved as COUNT=3.
		add.untilOccurrences.setChecked(true);
		add.untilNumber.setText("3");
		add.findViewById(R.id.addaOK).performClick();

		// day moves to the typed start, so the instances window covers the four weeks from it.
		day = new MyDate("21.12.2026");
		assertEquals(Arrays.asList("FREQ=WEEKLY;COUNT=3;BYDAY=MO,WE"), events("rrule"));
		// Three occurrences over two weeks: Monday, Wednesday, then the next Monday. COUNT
		// therefore counts occurrences, not weeks.
		assertEquals(Arrays.asList("Gym 21.12.2026 18:00", "Gym 23.12.2026 18:00", "Gym 28.12.2026 18:00"), instances());
	}

	@Test
	public void monthlyOnTheDayOfTheWeek() {
		EasyAdd add = open("Club", "21.12.2026", "20:00", "21:00");
		repeat(add, 3);
		// The weekday option stores BYDAY with the start day's ordinal in its month, third Monday
		// here, instead of a day number.
		add.dayOfWeek.setChecked(true);
		add.findViewById(R.id.addOK).performClick();

		assertEquals(Arrays.asList("FREQ=MONTHLY;BYDAY=3MO"), events("rrule"));
	}

	@Test
	public void repeatRulesAndDurationsKeepTheirRfcForms() {
		RRule last = new RRule("FREQ=MONTHLY;BYDAY=-1SU");
		// A negative ordinal means the last such weekday in the month.
		assertEquals(-1, last.getMonthByDayNum());
		// The weekday field reads 0 for SU.
		assertEquals(0, last.getMonthByDayWeekDay());
		assertEquals(3, new RRule("FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=5").getByMonth());
		RRule yearly = new RRule();
		// Frequency 3 produces FREQ=YEARLY in these checks.
		yearly.setFreq(3);
		yearly.setBymonth(3);
		yearly.setBymonthday(5);
		assertEquals("FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=5", yearly.getRRuleValue());
		yearly = new RRule();
		yearly.setFreq(3);
		yearly.setYearByDayNum(2);
		yearly.setYearByDayWeekDay(0);
		assertEquals("FREQ=YEARLY;BYDAY=2SU", yearly.getRRuleValue());

		Duration before = new Duration("-PT15M");
		// The negative 15 minutes are written back all in seconds: 15 * 60 = 900.
		assertEquals("-P900S", before.toString());
		// getTime shifts the given date back by 15 * 60000 = 900000 ms.
		assertEquals(day.getMillis() - 15 * 60000L, before.getTime(day).getMillis());
	}

	@Test
	public void editAllKeepsARuleTheFormCannotShow() {
		// The last day of the month, and a yearly rule on the 4th Thursday of November
		for (String rule : new String[] { "FREQ=MONTHLY;BYMONTHDAY=-1", "FREQ=YEARLY;BYMONTH=11;BYDAY=4TH" }) {
			// Inserted directly into the provider with a duration instead of dtend, as a repeating
			// row.
			ContentValues cv = new ContentValues();
			cv.put("calendar_id", 1);
			cv.put("title", "Rent");
			cv.put("dtstart", day.getMillis());
			cv.put("duration", "P3600S");
			cv.put("rrule", rule);
			cv.put("eventTimezone", TimeZone.getDefault().getID());
			long id = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.calendar/events"), cv));
			AndroidCal cal = AndroidCal.getInstance(RuntimeEnvironment.getApplication());
			// loadCalendar reads the new row, so getEventById finds it by the inserted id.
			cal.loadCalendar();
			EditHelper.setEventToEdit(cal.getEventById(id));
			EasyAdd edit = Robolectric.buildActivity(EasyAdd.class).setup().get();
			edit.txtTitle.setText("Rent paid");
			// Only the title changes, so the saved rule must come back unchanged even though the
			// form has no control for it.
			edit.findViewById(R.id.addOK).performClick();

			// The last row by _id is the one just edited, since each loop pass inserts a new
			// event.
			assertEquals(rule, events("rrule").get(events("rrule").size() - 1));
		}
	}

	@Test
	public void endBeforeStartSavesNothingAndShowsTheError() {
		// The end, 10:00, is before the start, 11:00, on the same day.
		EasyAdd add = open("Late", null, "11:00", "10:00");
		add.findViewById(R.id.addOK).performClick();

		// Still open and no event row: the save was refused and the error dialog is shown instead.
		assertFalse(add.isFinishing());
		assertEquals(0, events("title").size());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertEquals("End time is before start time", shadowOf(error).getMessage().toString());
	}

	@Test
	public void remindersAndAnAttendeeAreSavedWithTheEvent() {
		EasyAdd add = open("Review", null, "09:00", "10:00");
		// Entry 8 of the chooser is the one the query below finds saved as 60 minutes with the
		// alert method.
		add.reminderChooser.getOnChoose().onChoose(8);
		// The trailing comma and space close the typed entry before the add button turns it into
		// an attendee row.
		add.attendeeInput.setText("Ann Lee <ann@example.com>, ");
		add.findViewById(R.id.addBtnAttendee).performClick();
		add.findViewById(R.id.addOK).performClick();

		String id = events("_id").get(0);
		// Reminders are matched by the event's _id, read as text from the events table.
		Cursor c = resolver.query(Uri.parse("content://com.android.calendar/reminders"), new String[] { "minutes", "method" }, "event_id=?", new String[] { id }, null);
		assertTrue(c.moveToFirst());
		assertEquals(60, c.getInt(0));
		assertEquals(CalendarContract.Reminders.METHOD_ALERT, c.getInt(1));
		c.close();
		c = resolver.query(Uri.parse("content://com.android.calendar/attendees"), new String[] { "attendeeName", "attendeeEmail", "attendeeType", "attendeeRelationship", "attendeeStatus" }, "event_id=?", new String[] { id }, null);
		assertTrue(c.moveToFirst());
		// Joined into one string so a single assertion covers name, email, type, relationship and
		// status.
		assertEquals("Ann Lee ann@example.com 1 1 3", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
		// Exactly one attendee row is saved.
		assertFalse(c.moveToNext());
		c.close();
	}

	/** The size of a row view class's static pool. */
	private static int pool(Class<?> view) throws Exception {
		// The private static field is read by reflection and must hold a Vector, or the cast
		// fails.
		Field field = view.getDeclaredField("allocated");
		field.setAccessible(true);
		// get(null) works only because the field is static.
		return ((Vector<?>) field.get(null)).size();
	}

	@Test
	public void deletedRowsAreReusedAndAClosedScreenKeepsNone() throws Exception {
		ActivityController<EasyAdd> screen = Robolectric.buildActivity(EasyAdd.class).setup();
		EasyAdd add = screen.get();
		add.reminderChooser.getOnChoose().onChoose(8);
		add.attendeeInput.setText("ann@example.com, ");
		add.btnAttendee.performClick();
		// The first row of each layout is kept, to check later that it is the same object.
		ViewGroup reminder = (ViewGroup) add.reminderLayout.getChildAt(0), attendee = (ViewGroup) add.attendeeLayout.getChildAt(0);
		// Their delete buttons, then new rows in their place
		reminder.getChildAt(0).performClick();
		attendee.getChildAt(0).performClick();
		// A different chooser entry and a different attendee, so reusing a row without updating it
		// would leave the old text.
		add.reminderChooser.getOnChoose().onChoose(9);
		add.attendeeInput.setText("bob@example.com, ");
		add.btnAttendee.performClick();
		// assertSame checks identity: the deleted row object is reused for the new entry.
		assertSame(reminder, add.reminderLayout.getChildAt(0));
		assertSame(attendee, add.attendeeLayout.getChildAt(0));
		// Child 1 of an attendee row holds the entry text, which must now be the new one.
		assertEquals("bob@example.com", ((TextView) attendee.getChildAt(1)).getText().toString());

		// Destroying the screen must empty both static pools, so no row views of a closed activity
		// stay referenced.
		screen.destroy();
		assertEquals(0, pool(ReminderView.class));
		assertEquals(0, pool(AttendeeView.class));
	}

	/** Adds a daily event of three occurrences from the day through the screen. */
	private void addDaily(String title) {
		// Half-hour event at 08:00 on the DBHandler day.
		EasyAdd add = open(title, null, "08:00", "08:30");
		// Position 1 of the frequency chooser, the daily choice these edit tests rely on.
		repeat(add, 1);
		add.untilOccurrences.setChecked(true);
		add.untilNumber.setText("3");
		add.findViewById(R.id.addOK).performClick();
	}

	private void editFirst(int opt) {
		AndroidCal cal = AndroidCal.getInstance(RuntimeEnvironment.getApplication());
		// Read back as after a restart
		cal.loadCalendar();
		// Each test adds one event, so index 0 is the occurrence on the day itself.
		com.bravevio.easy.calendar.androcal.AInstance first = cal.getInstancesInDay(day).get(0);
		// As InstanceView.goToEdit hands the occurrence over
		EditHelper.setOpt(opt);
		// Begin, end, all-day flag 0 and event id of that occurrence let the screen tell which one
		// was picked.
		EditHelper.setOrigBegin(first.getBegin());
		EditHelper.setOrigEnd(first.getEnd());
		EditHelper.setOrigAllDay(0);
		EditHelper.setOrigID(first.getEvent_id());
		// The event is set last, after the occurrence details.
		EditHelper.setEventToEdit(cal.getEventFromInstance(first));
	}

	@Test
	public void editAllInstancesChangesTheTitleEverywhere() {
		addDaily("Walk");
		editFirst(EditHelper.MODIFY_ALL);
		EasyAdd edit = Robolectric.buildActivity(EasyAdd.class).setup().get();
		// The form opens filled with the saved title.
		assertEquals("Walk", edit.txtTitle.getText().toString());
		edit.txtTitle.setText("Run");
		edit.findViewById(R.id.addOK).performClick();

		// The three occurrence dates as getDateStr strings.
		String d1 = day.getDateStr(), d2 = day.addDays(1).getDateStr(), d3 = day.addDays(2).getDateStr();
		assertEquals(Arrays.asList("Run " + d1 + " 08:00", "Run " + d2 + " 08:00", "Run " + d3 + " 08:00"), instances());
		// Checks through AndroidCal, as well as through the provider, that the third day's
		// occurrence has the new title.
		assertEquals("Run", AndroidCal.getInstance(edit).getEventFromInstance(AndroidCal.getInstance(edit).getInstancesInDay(day.addDays(2)).get(0)).getTitle());
		// Saving clears the static edit state, so the next screen opens as a new event.
		assertNull(EditHelper.getEventToEdit());
	}

	@Test
	public void editThisInstanceOnlyChangesOneOccurrence() {
		addDaily("Walk");
		editFirst(EditHelper.MODIFY_SELECTED);
		EasyAdd edit = Robolectric.buildActivity(EasyAdd.class).setup().get();
		// When a single occurrence is edited, the repeat section is not shown.
		assertEquals(View.GONE, edit.findViewById(R.id.addRepeatTopLayout).getVisibility());
		edit.txtTitle.setText("Swim");
		// Both the title and the start change, to check the separated occurrence keeps the new
		// time.
		edit.btnStartTime.setText("07:00");
		edit.findViewById(R.id.addOK).performClick();

		String d1 = day.getDateStr(), d2 = day.addDays(1).getDateStr(), d3 = day.addDays(2).getDateStr();
		// Only the first occurrence changes. The sort by begin puts the 07:00 one first.
		assertEquals(Arrays.asList("Swim " + d1 + " 07:00", "Walk " + d2 + " 08:00", "Walk " + d3 + " 08:00"), instances());
		assertNull(EditHelper.getEventToEdit());
	}

	@Test
	public void cancelSavesNothingAndClearsTheEditState() {
		addDaily("Walk");
		editFirst(EditHelper.MODIFY_ALL);
		EasyAdd edit = Robolectric.buildActivity(EasyAdd.class).setup().get();
		edit.txtTitle.setText("Changed");
		// The cancel button closes the screen without saving.
		edit.findViewById(R.id.addCancel).performClick();

		assertTrue(edit.isFinishing());
		assertNull(EditHelper.getEventToEdit());
		// Still one event, with the original title.
		assertEquals(Arrays.asList("Walk"), events("title"));
		// The next "+" opens a new event
		assertEquals("Add", ((TextView) Robolectric.buildActivity(EasyAdd.class).setup().get().findViewById(R.id.addTitle)).getText().toString());
	}

	@Test
	public void wheelTimeIsTheSavedStart() {
		// Set before the screen opens, so the start button shows the wheel dialog instead of the
		// list.
		DBHandler.getInstance().changeTimePicker(EasyAdd.PICKER_WHEEL);
		// The 23:00 end keeps the later 14:45 start before the end.
		EasyAdd add = open("Wheel", null, "09:00", "23:00");
		add.btnStartTime.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelTimePicker wheel = (WheelTimePicker) findWheel(dialog.getWindow().getDecorView());
		// The wheel is set in code, then confirmed with the dialog's positive button.
		wheel.setTime(14, 45);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any work the button posted before saving.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.addOK).performClick();

		assertEquals(Arrays.asList("Wheel " + day.getDateStr() + " 14:45"), instances());
	}

	private static View findWheel(View v) {
		// Depth-first search for the first WheelTimePicker in the dialog's tree, or null.
		if (v instanceof WheelTimePicker)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findWheel(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void listTimeIsTheSavedStart() {
		// The 23:00 end keeps the chosen 16:30 start before the end.
		EasyAdd add = open("List", null, "09:00", "23:00");
		add.btnStartTime.performClick();
		View row = null;
		// Every attached window's root is searched, and the first root holding a 16:30 row wins.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (row == null)
				row = find(root, "16:30");
		// With no row reading exactly 16:30 this throws a NullPointerException, failing the test.
		row.performClick();
		add.findViewById(R.id.addOK).performClick();

		assertEquals(Arrays.asList("List " + day.getDateStr() + " 16:30"), instances());
	}
}
