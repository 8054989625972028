/*
 * Builds Main over a provider holding one event today and checks its four views, indices 0 to 3 of
 * refreshView. The views are driven by clicks, synthetic touches and the app's popup lists.
 * Helpers insert raw rows, re-read AndroidCal's tables and find shown views by type and text.
 * Touches go through main.dispatchTouchEvent, with the looper idled after each one. The qualifiers
 * give a 720 px wide screen at density 2, which the width and text-size checks rely on. Much state
 * is static, such as Main.date, Main.currView and WeekView.viewDays, so tests reset Main.date
 * before switching views.
 */
package com.bravevio.easy.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Scroller.HorizViewScroller;
import com.bravevio.easy.calendar.Model.Views.DayInMonthView;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.database.events_parms.EventImage;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The views of Main with an event inserted through the calendar provider stand-in, used through
 * touches, clicks and the app's drop-down lists, on the launcher's screen and graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventViewsTest {
	/**
	 * Built once per test in setUp and shared by the helpers.
	 */
	private Main main;
	private MyDate today;

	@Before
	public void setUp() throws Exception {
		// Reset before the provider is registered and the event inserted.
		Fresh.reset();
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		today = MyDate.getCurrentDate();
		// Inserted before Main is built, so the first load already sees it.
		Fresh.eventToday("Dentist");
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs whatever Main posted while it was set up.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachViewListsTheEvent() {
		// From the branches below, 0 is the day view, 1 the week, 2 the month and 3 the full
		// month.
		for (int view = 0; view < 4; view++) {
			// Reset on every pass, because a view may have moved the date.
			Main.date = today;
			main.refreshView(view);
			// A week row lists its events once opened.
			if (view == 1)
				WeekView.viewDays.get(today.getDayOfWeek() - 1).expand();
			assertTrue("view " + view, shows(main.findViewById(R.id.mainContainer), "Dentist"));
		}
	}

	@Test
	public void textFollowsTheSizeSettingScaledOnceByDensity() {
		// Localized free-day message, looked up in the shown views by its text.
		String free = Strings.get(main, StringsNames.FREE_DAY);
		// Starting stored size; the loop below swaps it between 5 and 9.
		int size = 5;
		for (int view = 0; view < 4; view++) {
			Main.date = today;
			main.refreshView(view);
			View shown = main.findViewById(R.id.mainContainer);
			// Full-month cells list titles at the stored size plus 1 sp: 12 px at density 2.
			if (view == 3) {
				assertEquals((size + 1) * 2, cell(today).getTextSize(), 0);
				// The full month is the last view, so the test ends here.
				break;
			}
			// A free day's message: the week opens another day's row, the month taps another day.
			if (view == 1)
				WeekView.viewDays.get(today.getDayOfWeek() % 7).expand();
			if (view == 2)
				cell(today.addDays(today.getDay() < today.getMonthLength() ? 1 : -1)).performClick();
			// The stored size plus 3 sp, as built and after the setting changes (5 and 9 by turns).
			for (int i = 0; i < 2; i++, size = 14 - size, main.updateTextSize(size)) {
				// Example: size 9 expects (9 + 3) * 2 = 24 px.
				assertEquals("view " + view, (size + 3) * 2, find(shown, free, TextView.class).getTextSize(), 0);
				if (view == 0)
					assertEquals((size + 3) * 2, find(shown, "Dentist", TextView.class).getTextSize(), 0);
			}
		}
	}

	@Test
	public void weekTitleEndsAtTheShownWeeksEnd() {
		// The week view is built for today; the date then moves to midweek before Main.refresh
		// redraws it.
		main.refreshView(1);
		MyDate start = today.getCurrentWeekStart();
		// As "back to today" leaves it on a midweek day.
		Main.date = start.addDays(3);
		Main.refresh();
		// The title runs from the week start to six days later, not from the chosen midweek date.
		assertEquals(start.getDateStr() + " - " + start.addDays(6).getDateStr(),
				((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
	}

	@Test
	public void dayViewDragsToNextAndPreviousDayAndPinchZoomsOneToElevenDays() {
		main.refreshView(0);
		ShadowLooper.idleMainLooper();
		// Once view 0 is shown, Main.currView holds the day view's scroller.
		HorizViewScroller scroller = (HorizViewScroller) Main.currView;
		// Three day columns at first.
		assertColumns(scroller, 3);
		// The open day's columns are laid out at once, its event card included.
		assertTrue(find(scroller, "Dentist", InstanceView.class).getHeight() > 0);
		// And again when reloaded with one more, as on return from the add screen.
		long begin = today.getStartOfDate().getMillis() + 12 * 3600000L;
		insert("events", "calendar_id", 1, "title", "Lunch", "dtstart", begin, "dtend", begin + 3600000L, "eventTimezone", TimeZone.getDefault().getID());
		// AndroidCal's lists are re-read first; Main then redraws from them.
		reload();
		Main.refresh();
		ShadowLooper.idleMainLooper();
		assertTrue(find(scroller, "Lunch", InstanceView.class).getHeight() > 0);
		// A vertical swipe first, which the day's scroller takes over, must not lock the drags.
		drag(360, 300, 362, 900);
		// A leftward drag goes to a later day; the rightward drag after it returns to today.
		drag(600, 600, 100, 600);
		assertTrue(Main.date.compareByDate(today) > 0);
		// The day view's title is the weekday name, a comma and the date.
		assertEquals(Main.date.getStrDayOfWeek(main) + ", " + Main.date.getDateStr(), title());
		drag(100, 600, 600, 600);
		assertEquals(0, Main.date.compareByDate(today));

		// The first finger stays at x 100 while the second closes in from 700 to 200, which adds
		// days up to the 11 reached here.
		for (int i = 0; i < 6; i++)
			pinch(700, 200);
		assertColumns(scroller, 11);
		// Spreading the fingers from 200 to 700 takes away days, down to 1.
		for (int i = 0; i < 8; i++)
			pinch(200, 700);
		assertColumns(scroller, 1);
	}

	@Test
	public void weekRowOpensAddsUndoesAndLongClickOpensTheDay() {
		main.refreshView(1);
		// Today's row. Its first child is the title bar, holding title, undo and add in that
		// order.
		ViewGroup row = WeekView.viewDays.get(today.getDayOfWeek() - 1);
		ViewGroup rowTitle = (ViewGroup) row.getChildAt(0);
		View title = rowTitle.getChildAt(0), undo = rowTitle.getChildAt(1), add = rowTitle.getChildAt(2);
		title.performClick();
		assertTrue(shows(row, "Dentist"));
		add.performClick();
		// The add button starts EasyAdd and stores the row's day in DBHandler for the new event.
		assertEquals(EasyAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, DBHandler.getInstance().getDate().compareByDate(today));

		// A one-time event needs no instance choice, so only the OK confirmation follows Del.
		delete(find(row, "Dentist", InstanceView.class));
		title.performClick();
		assertFalse(shows(row, "Dentist"));
		// Undo brings the deleted event back into the row.
		undo.performClick();
		assertTrue(shows(row, "Dentist"));

		// A long click on the title opens the day view at that day.
		title.performLongClick();
		assertTrue(Main.currView instanceof HorizViewScroller);
		assertEquals(0, Main.date.compareByDate(today));
	}

	@Test
	public void monthTapListsTheDayLongClickOpensItAndCellsShowTheirEvents() {
		main.refreshView(2);
		// A free day of the same month, so tapping it keeps the grid.
		MyDate other = today.addDays(today.getDay() < today.getMonthLength() ? 1 : -1);
		DayInMonthView busy = cell(today), free = cell(other);
		// Counter on (the default): a dot per event under the number, in the busy-day colour.
		assertEquals(today.getDay() + "\n.", busy.getText().toString());
		assertEquals(other.getDay() + "\n", free.getText().toString());
		assertTrue(busy.getCurrentTextColor() != free.getCurrentTextColor());
		// Opens the options panel, taps the counter option and picks OFF from its popup list.
		main.findViewById(R.id.mainBtnDrop).performClick();
		main.optionsView.getView().findViewById(R.id.optionsShowCounter).performClick();
		choose(StringsNames.OFF);
		// With the counter off, the cell shows only the day number, without a newline.
		assertEquals(today.getDay() + "", cell(today).getText().toString());

		// Tapping a free day of the same month lists nothing and titles the view with that day's
		// weekday and date.
		cell(other).performClick();
		assertFalse(shows(main.findViewById(R.id.mainContainer), "Dentist"));
		assertEquals(other.getStrDayOfWeek(main) + ", " + other.getDateStr(), title());
		cell(today).performClick();
		assertTrue(shows(main.findViewById(R.id.mainContainer), "Dentist"));
		// A long click opens that day in the day view.
		cell(other).performLongClick();
		assertTrue(Main.currView instanceof HorizViewScroller);
		assertEquals(0, Main.date.compareByDate(other));
	}

	@Test
	public void fullMonthLongClickOpensTheDayDialogWithPrevNextAddUndo() {
		main.refreshView(3);
		// Idling lets the dialog opened by the long click show before it is read.
		cell(today).performLongClick();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// All shown ImageViews of the dialog in tree order, which the fixed indices below rely on.
		List<View> buttons = all(root, ImageView.class, new ArrayList<View>());
		// prev, next, undo, add
		buttons.get(1).performClick();
		assertFalse(shows(root, "Dentist"));
		buttons.get(0).performClick();
		assertTrue(shows(root, "Dentist"));
		// Add starts EasyAdd for the dialog's day, today again after prev.
		buttons.get(3).performClick();
		assertEquals(EasyAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, DBHandler.getInstance().getDate().compareByDate(today));

		delete(find(root, "Dentist", InstanceView.class));
		assertFalse(shows(root, "Dentist"));
		// Deleting from the dialog also removes the dot from today's cell in the grid behind it.
		assertEquals(today.getDay() + "", cell(today).getText().toString());
		// Undo restores the event in the dialog.
		buttons.get(2).performClick();
		assertTrue(shows(root, "Dentist"));
	}

	@Test
	public void swipesMoveWeekMonthAndFullMonth() {
		for (int view = 1; view <= 3; view++) {
			Main.date = today;
			main.refreshView(view);
			ShadowLooper.idleMainLooper();
			String shown = title();
			// A slightly slanted leftward swipe must change the title; the rightward swipe after
			// it must bring the same title back.
			drag(600, 500, 150, 510);
			// The week view lands on next week's start; the two month views land on the first day
			// of next month.
			MyDate next = view == 1 ? today.getCurrentWeekStart().nextWeek() : today.nextMonth().getCurrentMonthStart();
			assertEquals("view " + view, 0, Main.date.compareByDate(next));
			assertFalse(shown.equals(title()));
			drag(150, 500, 600, 510);
			assertEquals("view " + view, shown, title());
		}
	}

	@Test
	public void eventCardExpandsDeletesThisOrAllInstancesAndUndoes() throws Exception {
		// 14:00 today, weekly and one hour long, so next week has a second occurrence for the
		// delete checks.
		long begin = today.getStartOfDate().getMillis() + 14 * 3600000L;
		long id = insert("events", "calendar_id", 1, "title", "Meeting", "description", "Plans", "eventLocation", "Room 4",
				"dtstart", begin, "rrule", "FREQ=WEEKLY", "duration", "P3600S", "eventTimezone", TimeZone.getDefault().getID());
		// Attendee and reminder rows are linked by the returned event id.
		insert("attendees", "event_id", id, "attendeeEmail", "ann@example.com");
		insert("reminders", "event_id", id, "minutes", 15, "method", CalendarContract.Reminders.METHOD_ALERT);
		// An 80x60 PNG written to a temporary file and attached as the event's picture.
		File picture = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		EventImage.setEventImageSrc(main, id, picture.getPath(), -1);
		// AndroidCal is re-read after the raw inserts, and the day view is built afterwards.
		reload();
		main.refreshView(0);

		InstanceView card = find(main.findViewById(R.id.mainContainer), "Meeting", InstanceView.class);
		// Clicking the card expands it to show description, location, attendee and the reminders
		// heading.
		card.performClick();
		ShadowLooper.idleMainLooper();
		for (String text : new String[] { "Plans", "Room 4", "ann@example.com", Strings.get(main, StringsNames.REMINDERS) })
			assertTrue(text, shows(card, text));
		// The picture is child 1 of the card's second child. A drawable and a non-zero height show
		// it was loaded and laid out.
		ImageView image = (ImageView) ((ViewGroup) card.getChildAt(1)).getChildAt(1);
		assertTrue(image.getDrawable() != null && image.getHeight() > 0);
		// The card's alpha must reach the background of its detail part.
		card.setAlpha(128);
		assertEquals(128, card.getChildAt(1).getBackground().getAlpha());

		// This instance only, then the options' Undo.
		delete(card, StringsNames.Delete_this_instance);
		assertFalse(shows(main.findViewById(R.id.mainContainer), "Meeting"));
		// Deleting one occurrence leaves next week's occurrence in place.
		assertEquals(1, AndroidCal.getInstance(main).getInstancesInDay(today.addDays(7)).size());
		main.findViewById(R.id.mainBtnDrop).performClick();
		main.optionsView.getView().findViewById(R.id.mainUndo).performClick();
		assertTrue(shows(main.findViewById(R.id.mainContainer), "Meeting"));

		// All instances, then the day title's Undelete.
		delete(find(main.findViewById(R.id.mainContainer), "Meeting", InstanceView.class), StringsNames.Delete_all_instances);
		// Deleting all instances removes next week's occurrence too.
		assertEquals(0, AndroidCal.getInstance(main).getInstancesInDay(today.addDays(7)).size());
		// The column at index 2 of the scroller's strip; its first child is the day title whose
		// popup holds Undelete.
		ViewGroup day = (ViewGroup) ((ViewGroup) ((ViewGroup) Main.currView).getChildAt(0)).getChildAt(2);
		day.getChildAt(0).performClick();
		choose(StringsNames.UNDELETE);
		assertEquals(1, AndroidCal.getInstance(main).getInstancesInDay(today.addDays(7)).size());
		assertTrue(shows(main.findViewById(R.id.mainContainer), "Meeting"));
	}

	// An event, attendee or reminder row written into the provider, as a sync would.
	private long insert(String table, Object... columns) {
		ContentValues cv = new ContentValues();
		// Columns come as name, value pairs, and every value is put as its string form.
		for (int i = 0; i < columns.length; i += 2)
			cv.put((String) columns[i], String.valueOf(columns[i + 1]));
		// Returns the id of the new row, parsed from the URI that insert gives back.
		return ContentUris.parseId(main.getContentResolver().insert(Uri.parse("content://com.android.calendar/" + table), cv));
	}

	private void reload() {
		AndroidCal cal = AndroidCal.getInstance(main);
		cal.loadEvents();
		cal.loadAttendees();
		cal.loadReminders();
		cal.loadInstances();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.mainTitle)).getText().toString();
	}

	// Each of the visible days is one column of the screen's width.
	private void assertColumns(HorizViewScroller scroller, int days) {
		ShadowLooper.idleMainLooper();
		// The day count setting must match, and the strip holds that many columns plus two.
		assertEquals(days, DBHandler.getInstance().getDaysInDayView());
		ViewGroup columns = (ViewGroup) scroller.getChildAt(0);
		assertEquals(days + 2, columns.getChildCount());
		for (int i = 0; i < columns.getChildCount(); i++)
			assertEquals(720 / days, columns.getChildAt(i).getWidth(), 1);
	}

	private DayInMonthView cell(MyDate date) {
		// First shown DayInMonthView with the same calendar date, or null.
		for (View cell : all(main.findViewById(R.id.mainContainer), DayInMonthView.class, new ArrayList<View>()))
			if (((DayInMonthView) cell).getDate().compareByDate(date) == 0)
				return (DayInMonthView) cell;
		return null;
	}

	// Expands the card and deletes it through its Del button, its menu (recurring events) and OK.
	private void delete(InstanceView card, StringsNames... which) {
		card.performClick();
		((ViewGroup) card.getChildAt(2)).getChildAt(0).performClick();
		// Recurring events first ask which instances to delete; one-time events pass no names.
		for (StringsNames name : which)
			choose(name);
		choose(StringsNames.OK);
	}

	// Picks an entry of the drop-down list shown last.
	private void choose(StringsNames name) {
		ShadowLooper.idleMainLooper();
		// The latest popup window of the application; its content is searched for the entry's
		// localized text.
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Throws when no shown entry matches, failing the test.
		find(list, Strings.get(main, name), TextView.class).performClick();
		ShadowLooper.idleMainLooper();
	}

	// One finger from (x0, y0) to (x1, y1) in ten moves, as the screen delivers it.
	private void drag(float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		// touch takes y before the x values, so the press at (x0, y0) is written y0, x0.
		touch(down, MotionEvent.ACTION_DOWN, y0, x0);
		for (int i = 1; i <= 10; i++)
			touch(down, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10, x0 + (x1 - x0) * i / 10);
		touch(down, MotionEvent.ACTION_UP, y1, x1);
	}

	// The first finger rests at x 100 while the second moves from 'from' to 'to'.
	private void pinch(float from, float to) {
		long down = SystemClock.uptimeMillis();
		// Pointer index 1, shifted into the action's index bits, marks the second finger for
		// POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger goes down alone and the second joins; they lift in reverse order.
		touch(down, MotionEvent.ACTION_DOWN, 600, 100);
		touch(down, MotionEvent.ACTION_POINTER_DOWN | second, 600, 100, from);
		for (int i = 1; i <= 10; i++)
			touch(down, MotionEvent.ACTION_MOVE, 600, 100, from + (to - from) * i / 10);
		touch(down, MotionEvent.ACTION_POINTER_UP | second, 600, 100, to);
		touch(down, MotionEvent.ACTION_UP, 600, 100);
	}

	private void touch(long down, int action, float y, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			// Each further finger sits 10 px below the first.
			coords[i].y = y + 10 * i;
			coords[i].pressure = 1;
		}
		// The down time stays fixed across the gesture while the event time is now. Meta and
		// button state are 0, x and y precision 1, and device, edge flags, source and flags 0.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		main.dispatchTouchEvent(event);
		// Recycled after dispatch, since obtain takes it from a pool.
		event.recycle();
		// Advances the looper clock 20 ms per event, so gesture handling sees time pass.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	private static <T extends View> T find(View view, String text, Class<T> type) {
		// First shown view of the type whose subtree shows the text, tested by substring.
		for (View found : all(view, type, new ArrayList<View>()))
			if (shows(found, text))
				return type.cast(found);
		return null;
	}

	private static List<View> all(View view, Class<?> type, List<View> found) {
		// Children of a hidden group are still visited, though isShown is false for them as well.
		if (type.isInstance(view) && view.isShown())
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	private static boolean shows(View view, String text) {
		// A hidden view or a hidden ancestor makes the whole subtree count as not showing.
		if (!view.isShown())
			return false;
		// Matches the text as a substring, so a title inside a longer text still counts.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
