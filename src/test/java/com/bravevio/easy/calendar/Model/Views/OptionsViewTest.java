/*
 * Drives Main's options drop-down through its real controls, with one event, "Dentist", at 10:00
 * today. Views are found across every attached window by id, text or clickable image, and the
 * newest window comes first, so a dialog's controls win over the views beneath it. Each click
 * idles the looper, so dialogs and refreshes are in place before the next key is searched. The
 * tests check the stored DBHandler value, the option label, and the view that shows the result;
 * some start Main again to prove the value was kept.
 */
package com.bravevio.easy.calendar.Model.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.media.MediaProvider;
import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Fresh;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Scroller.HorizViewScroller;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.WeekView;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.EventsRecycler;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.remindermanager.ReminderExecuterReceiver;
import com.bravevio.easy.calendar.utils.Strings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The options drop-down of Main driven through its own controls, with an event today: each choice
 * is stored and changes what the views show; pro-only choices of this FREE build open the store.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsViewTest {
	/**
	 * Every pro-only choice must open this store link; started() reads the link back for
	 * comparison.
	 */
	private static final String PRO_STORE = "market://details?id=com.bravevio.pro.easy.calendar";
	private Main main;
	private DBHandler db;
	private MyDate today;

	@Before
	public void setUp() throws Exception {
		Fresh.reset();
		// The provider is registered before the event is inserted and before Main starts, so Main
		// loads "Dentist" on its first draw.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		today = MyDate.getCurrentDate();
		Fresh.eventToday("Dentist");
		main = start();
		db = DBHandler.getInstance();
	}

	/** Opens Main and its options drop-down. */
	private static Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Every test therefore begins with the options drop-down open.
		main.getBtnDrop().performClick();
		idle();
		return main;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view of that id or text, or for ImageView.class the last clickable image; newest window first. */
	private static View find(Object key) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Windows are added in order, so walking backwards checks the newest window first.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), key);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View find(View v, Object key) {
		// A hidden view hides its whole subtree, so views in collapsed sections are never matched.
		if (!v.isShown())
			return null;
		// An Integer key matches by id and a String key matches the exact text of a TextView; any
		// other key, such as ImageView.class, matches an ImageView that has a click listener.
		if (key instanceof Integer ? v.getId() == (Integer) key : key instanceof String ? v instanceof TextView
				&& key.equals(((TextView) v).getText().toString()) : v instanceof ImageView && v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) v).getChildAt(i), key);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void click(Object... keys) {
		for (Object key : keys) {
			// A key that matches nothing gives null here and fails the test with a
			// NullPointerException.
			find(key).performClick();
			idle();
		}
	}

	private static String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private String started() {
		// Each call takes the next started intent from the queue, so every launch must be read in
		// order.
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@Test
	public void themeRestylesTheShownViewAndIsKept() {
		// Drop button 1 is the week view, the one labelled "Woche" in German below.
		Main.getDropButtons()[1].performClick();
		String weekTitle = text(R.id.mainTitle);
		click("Style", R.id.optionsTheme, "Green");

		// Green is stored as style 2.
		assertEquals(2, db.getStyle());
		assertEquals("Theme - Green", text(R.id.optionsTheme));
		int green = main.getResources().getColor(R.color.Green1);
		assertEquals(green, ((ColorDrawable) main.findViewById(R.id.TableMenu).getBackground()).getColor());
		// The hidden month view reloads too; the title stays the week's
		assertEquals(weekTitle, text(R.id.mainTitle));
		// A second Main reads the stored style, so the colour must survive a restart.
		assertEquals(green, ((ColorDrawable) start().findViewById(R.id.TableMenu).getBackground()).getColor());
	}

	@Test
	public void backgroundImageFromTheGalleryThenTheThemeColourAgain() throws Exception {
		// The media provider turns the inserted image into a content URI that the app can resolve
		// back to a file path.
		Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
		click("Style", R.id.optionsBackground, "Image");
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals("image/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File file = new File(main.getFilesDir(), "beach.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DATA, file.getPath());
		Uri image = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		// This delivers the gallery's answer to Main, which stores the image's file path as the
		// background.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		assertEquals(file.getPath(), db.getBackground());
		assertEquals("Background - Image", text(R.id.optionsBackground));
		assertTrue(main.findViewById(R.id.TableMenu).getBackground() instanceof BitmapDrawable);

		click(R.id.optionsBackground, "Theme color");
		assertEquals(DBHandler.NOBACKGROUND, db.getBackground());
		assertTrue(main.findViewById(R.id.TableMenu).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void defaultViewSwitchesToItAndDaysInDayViewSetItsColumns() {
		click("Style", R.id.optionsDefView, "Week");
		assertEquals(Main.DEF_WEEK, db.getDefView());
		assertEquals("Default view - Week", text(R.id.optionsDefView));
		assertTrue(Main.getCurrView() instanceof WeekView);

		String weekTitle = text(R.id.mainTitle);
		// The day view shows 7 day columns.
		click(R.id.optionsDaysInDayView, "7");
		assertEquals(7, db.getDaysInDayView());
		// The day view reloads hidden; the title stays the week's
		assertEquals(weekTitle, text(R.id.mainTitle));
		// Choosing Day as the default switches the current view to the day scroller, which now
		// uses 7 columns.
		click(R.id.optionsDefView, "Day");
		// Two columns off screen, one each side
		assertEquals(9, ((HorizViewScroller) Main.getCurrView()).getSize());
	}

	@Test
	public void counterTextSizeRoundCornersAndTimeChooser() {
		// The counter cell shows today's day number, then a newline and "."; with the counter off,
		// no such cell remains.
		String cell = today.getDay() + "\n.";
		assertNotNull(find(cell));
		click("Style", R.id.optionsShowCounter, "Off");
		assertEquals(0, db.getShowCounter());
		assertNull(find(cell));

		float size = ((TextView) find("Dentist")).getTextSize();
		((SeekBar) find(R.id.mainPopUpSeekBar)).setProgress(12);
		assertEquals(12, db.getTextSize());
		assertTrue(((TextView) find("Dentist")).getTextSize() > size);

		click(R.id.optionsBorder, "Off", R.id.optionsRadius, "Activated");
		assertEquals("Border - Off", text(R.id.optionsBorder));
		assertEquals("Round - Activated", text(R.id.optionsRadius));
		// getCurrent() takes the drawable shown in the button's current state, whose corner radius
		// is above 0 only when rounding is on.
		assertTrue(((GradientDrawable) main.findViewById(R.id.mainAdd).getBackground().getCurrent()).getCornerRadius() > 0);

		click(R.id.optionsTimePicker, "Wheel");
		assertEquals(EasyAdd.PICKER_WHEEL, db.getTimePicker());
		// This opens a new Main with the drop-down open; the labels below must come from the
		// stored values.
		start();
		click("Style");
		assertEquals("Show counter - Off", text(R.id.optionsShowCounter));
		assertEquals("Time chooser - Wheel", text(R.id.optionsTimePicker));
		assertEquals("Round - Activated", text(R.id.optionsRadius));
	}

	@Test
	public void languageRelabelsTheViewChooserAndIsKept() {
		click(R.id.optionsLanguage, "German");
		// German is stored as the code "deu".
		assertEquals("deu", db.getLanguage());
		assertEquals("Woche", Main.getDropButtons()[1].getText().toString());
		assertEquals("Sprache - German", text(R.id.optionsLanguage));
		// The shown month view writes its own title back, in German
		assertEquals(today.getMonthStr(main) + ", " + today.getYear(), text(R.id.mainTitle));
		start();
		assertEquals("Woche", Main.getDropButtons()[1].getText().toString());
	}

	@Test
	public void everyLanguageFileHas194LinesAndLoads() throws Exception {
		// The path is relative to the module directory; all 44 raw language files must have
		// exactly 194 lines.
		File[] files = new File("src/main/res/raw").listFiles();
		assertEquals(44, files.length);
		for (File file : files) {
			assertEquals(file.getName(), 194, Files.readAllLines(file.toPath()).size());
			// The part of the name after "strings_" is stored as the language code.
			String iso = file.getName().substring("strings_".length());
			db.changeLanguage(iso);
			Strings.loadLanguage(main);
			// A file that fails to load falls back to English
			assertEquals(iso, db.getLanguage());
		}
	}

	@Test
	public void weekStartAndReminders() {
		click(R.id.settingsWeekStart, "Monday");
		assertEquals(2, db.getWeekStartDay());
		assertEquals("Week start - Monday", text(R.id.settingsWeekStart));
		Main.getDropButtons()[1].performClick();
		java.util.Calendar monday = today.getCDate();
		// Calendar counts Sunday as 1 through Saturday as 7, so (dow + 5) % 7 is the number of
		// days back to Monday: Monday 2 gives 0, Sunday 1 gives 6, Friday 6 gives 4.
		monday.add(java.util.Calendar.DAY_OF_MONTH, -((monday.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
		MyDate start = new MyDate(monday);
		// The week title reads "first day - last day", six days apart.
		assertEquals(start.getDateStr() + " - " + start.addDays(6).getDateStr(), text(R.id.mainTitle));

		click(R.id.optionsReminder, "Off");
		assertEquals(ReminderExecuterReceiver.REMINDER_OFF, db.getRemindersOpt());
		assertEquals("Reminders - Off", text(R.id.optionsReminder));
	}

	@Test
	public void hiddenCalendarHidesItsEventsAndItsColourIsKept() throws Exception {
		// The last image is OK
		click(R.id.optionsCalendars, "Color:\nTheme color", "Pink", "Visible", ImageView.class);
		// Pink is stored as style 3, and a value below 1 marks the calendar as hidden.
		assertTrue(db.getCalendarVisiblity(main, 1) < 1);
		assertEquals(3, db.getCalendarStyle(main, 1));
		assertNull(find("Dentist"));

		click(R.id.optionsCalendars, "Invisible", ImageView.class);
		View event = find("Dentist");
		// The text belongs to a child view, so the loop walks up the parents to the InstanceView
		// that holds the style.
		while (!(event instanceof InstanceView))
			event = (View) event.getParent();
		assertEquals(3, ((InstanceView) event).style);

		// In a new process, another calendar's colour changed before any is read keeps this one's.
		Fresh.reset();
		// reset cleared DBHandler's context, so it must be set again before getInstance.
		DBHandler.setContext(main);
		// Changing calendar 2 first, while no styles are loaded yet, must not overwrite the style
		// stored for calendar 1.
		DBHandler.getInstance().changeCalendarStyle(2, 4);
		assertEquals(3, DBHandler.getInstance().getCalendarStyle(main, 1));
	}

	@Test
	public void calendarsDialogDropsTheRowOfARemovedCalendar() {
		ContentValues cv = new ContentValues();
		cv.put("calendar_displayName", "Work");
		cv.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
		Uri work = main.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), cv);
		// loadCalendar re-reads the provider's calendars, which the dialog lists.
		AndroidCal.getInstance(main).loadCalendar();
		click(R.id.optionsCalendars);
		assertNotNull(find("Work"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		main.getContentResolver().delete(work, null, null);
		AndroidCal.getInstance(main).loadCalendar();
		click(R.id.optionsCalendars);
		assertNull(find("Work"));
	}

	@Test
	public void undoRestoresTheLastDeletedEvent() {
		// Deletes today's first instance, the only event, which is "Dentist", and then redraws the
		// views.
		EventsRecycler.getInstance(main).deleteEvent(AndroidCal.getInstance(main).getInstancesInDay(today).get(0), today);
		Main.refresh();
		assertNull(find("Dentist"));
		click(R.id.mainUndo);
		assertNotNull(find("Dentist"));
	}

	@Test
	public void infoShareAndCalculator() {
		click(R.id.mainInfo);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNotNull(find("Turn off alarms"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// "Share this application" sends the free app's public store link as text.
		click(R.id.mainShare, "Share this application");
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.bravevio.easy.calendar", send.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.mainShare, "Share view");
		send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		// "Share view" writes the screen to a JPEG file, which must not be empty.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		// Each key after the first is the text of a calculator button; the display shows the
		// expression as typed, without evaluating it.
		click(R.id.mainCalculator, "7", "x", "(", "2", "+", "3", ")");
		assertEquals("7x(2+3)", text(R.id.calculatorTxtRes).trim());
	}

	@Test
	public void proOnlyChoicesOpenTheStoreAndChangeNothing() {
		// In this build the pro theme carries " - Upgrade" and only opens the store; style 1,
		// "Easy", stays.
		click("Style", R.id.optionsTheme, "Wood - Upgrade");
		assertEquals(PRO_STORE, started());
		assertEquals(1, db.getStyle());
		assertEquals("Theme - Easy", text(R.id.optionsTheme));

		click("Calendar", R.id.optionsCalendars, "Color:\nTheme color", "Sky - Upgrade");
		assertEquals(PRO_STORE, started());
		// The colour dialog stays open after the store opens.
		assertNotNull(find("Color:\nTheme color"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Its search button
		click(R.id.mainSearch, ImageView.class);
		assertEquals(PRO_STORE, started());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		click(R.id.mainCalculator, "9", "=");
		assertEquals(PRO_STORE, started());
		// "=" is pro-only here, so the display keeps "9" unevaluated.
		assertEquals("9", text(R.id.calculatorTxtRes).trim());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		click(R.id.mainShare);
		// The share menu of this build has no "Share as text" entry.
		assertNull(find("Share as text"));
		click(R.id.settingsUpgrade);
		assertEquals(PRO_STORE, started());
		click(R.id.settingsRate);
		// Rating opens the free app's own store page, not the pro one.
		assertEquals("market://details?id=com.bravevio.easy.calendar", started());
	}
}
