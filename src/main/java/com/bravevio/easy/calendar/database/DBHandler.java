/*
 * Holds the calendar app's user settings and some shared screen state in one lazily created
 * instance. Each setting is cached in a field whose sentinel (-1, or null for strings) means "not
 * read yet". Its getter fills the field from the USERPREF preferences file on first use, with a
 * default, and its save/change methods write through with commit and update the field.
 * Per-calendar style and visibility are kept in their own preference files, keyed by the calendar
 * id as a string and filled for each calendar that AndroidCal reports. setContext must run before
 * getInstance, since every load and save uses that static context.
 */
package com.bravevio.easy.calendar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.TextView;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.ACalendar;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.remindermanager.ReminderExecuterReceiver;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class DBHandler {
	/**
	 * Preference keys; all except the per-calendar ones are stored in the USERPREF file, while
	 * USER_CAL_STYLE and USER_CAL_VISIBILITY are file names whose keys are calendar ids.
	 */
	private static final String USER_WEEKDAY = "USERWEEKDAY";
	private static final String USER_PREF = "USERPREF";
	private static final String USER_CAL_STYLE = "USERCALSTYLE";
	private static final String USER_CAL_VISIBILITY = "USERCALVISIBILITY";
	private static final String USER_STYLE = "USERSTYLE";
	private static final String USER_DEF_VIEV = "USERDEFVIEW";
	private static final String USER_SHOW_COUNTER = "USERSHOWCOUNTER";
	private static final String USER_TEXTSIZE = "USERTEXTSIZE";
	private static final String USER_LANGUAGE = "USERLANGUAGE";
	private static final String USER_BACKGROUND = "USERBACKGROUND";
	private static final String USER_RADIUS_BORDER = "USERRADIUSBORDER";
	private static final String USER_REMINDERS = "USERREMINDER";
	private static final String USER_DAYS_IN_DAY_VIEW = "USERDAYSINDAYVIEW";
	private static final String USER_TIMEPICKER = "USERTIMEPICKER";
	private static final String USER_DEF_CALENDAR = "USERDEFCALENDAR";

	/**
	 * Default returned by getBackground when no background path has been saved.
	 */
	public static String NOBACKGROUND = "NOBACKGROUND";

	/**
	 * The single instance, created by getInstance once a context exists.
	 */
	private static DBHandler db = null;
	/**
	 * Static and shared by every load and save; set through setContext.
	 */
	public static Context context = null;
	static Main main = null;

	/**
	 * Calendar id to style, filled on the first getCalendarStyle or changeCalendarStyle call.
	 */
	static HashMap<Long, Integer> calendarsStyle = null;
	/**
	 * Calendar id to visibility; stays null until a get or change call creates it.
	 */
	private HashMap<Long, Integer> calendarsVisiblity;

	MyDate date;
	AEvent editEvent = null;

	/**
	 * -1 means not loaded, though the constructor already loads it; the other int settings below
	 * use the same -1 sentinel, so a stored -1 is read again from preferences on each get.
	 */
	int weekStartDay = -1;
	private int textSize = -1;
	private int style = -1;
	private String language = null;
	private int defaultView = -1;
	private int radiusBorderStyle = -1;
	private int remindersOption = -1;
	private int daysInDayView = -1;
	private String background = null;
	private long def_calendar = -1;
	private int showCounter = -1;
	private int timePicker = -1;

	/**
	 * Loading the week start here also sets MyDate.firstDayOfWeek before any date is built.
	 */
	private DBHandler() {
		// TODO Load everything that needs to be loaded!
		loadDB();
	}

	public void setMain(Main main) {
		DBHandler.main = main;
	}

	/**
	 * Does nothing until setMain has supplied a Main, or if the title view is absent from its
	 * layout.
	 */
	public void setTitle(String title) {
		if(main == null)
			return;
		TextView txtTitle = (TextView)main.findViewById(R.id.mainTitle);
		if(txtTitle != null){
			txtTitle.setText(title);
		}
	}

	/**
	 * Returns null, and creates nothing, while no context has been set; the first call with a
	 * context builds the instance and reads the week start day.
	 */
	public static DBHandler getInstance() {
		if (db == null) {
			if (context == null)
				return null;
			db = new DBHandler();
		}
		return db;
	}

	private void loadDB() {
		loadWeekDay();
	}

	public int getStyle() {
		if (style == -1)
			loadStyle();
		return style;
	}

	public void changeStyle(int style) {
		saveStyle(style);
		this.style = style;
	}

	/**
	 * Values below 1, including a stored 0, are raised to 1; with nothing stored the result is
	 * also 1.
	 */
	private void loadStyle() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		style = settings.getInt(USER_STYLE, 1);
		if (style < 1)
			style = 1;
	}

	public void saveStyle(int style) {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_STYLE, style);
		editor.commit();
	}

	/**
	 * The context argument is used only for the first load. An id not in the map, such as a
	 * calendar that AndroidCal did not list at load time, or a stored value of 0 or less, gives 0.
	 */
	public int getCalendarStyle(Context context, long calID) {
		if (calendarsStyle == null)
			loadCalendarsStyle(context);
		Integer ret = calendarsStyle.get(calID);
		if (ret == null || ret <= 0)
			return 0;
		return ret;
	}

	/**
	 * Before any read in this process, the stored styles of all calendars are loaded first, so the
	 * other calendars keep theirs.
	 */
	public void changeCalendarStyle(long calID, int style) {
		// The preference is written before the map is touched, so the stored value is saved even
		// when the map is loaded here.
		saveCalendarStyle(calID, style);
		if (calendarsStyle == null)
			loadCalendarsStyle(context);
		calendarsStyle.put(calID, style);
	}

	/**
	 * One getInt per calendar with default 0; calendars not returned by getCalendars get no entry.
	 */
	private void loadCalendarsStyle(Context context) {
		if (calendarsStyle == null)
			calendarsStyle = new HashMap<Long, Integer>();
		Vector<ACalendar> calendars = AndroidCal.getInstance(context)
				.getCalendars();
		SharedPreferences settings = context.getSharedPreferences(
				USER_CAL_STYLE, Context.MODE_PRIVATE);
		for (ACalendar calendar : calendars) {
			calendarsStyle
					.put(calendar.getId(), settings.getInt(calendar.getId()
							.toString(), 0));
		}
	}

	public void saveCalendarStyle(Long calID, int style) {
		SharedPreferences settings = context.getSharedPreferences(USER_CAL_STYLE,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(calID.toString(), style);
		editor.commit();
	}

	/**
	 * A cached value of 0 or less becomes -1, for example stored 0 gives -1. An id missing from
	 * the cache is read straight from the USERCALVISIBILITY file with default 1, and that result
	 * is not cached.
	 */
	public int getCalendarVisiblity(Context context, long calID) {
		if (calendarsVisiblity == null)
			loadCalendarsVisiblity(context);
		Integer ret = calendarsVisiblity.get(calID);
		if (ret == null) {
			SharedPreferences settings = context.getSharedPreferences(
					USER_CAL_VISIBILITY, Context.MODE_PRIVATE);
			ret = settings.getInt(Long.valueOf(calID).toString(), 1);
		} else if (ret <= 0)
			ret = -1;
		return ret;
	}

	/**
	 * Creates an empty map instead of loading, so later gets find a non-null map and resolve other
	 * calendars through the direct preference read in getCalendarVisiblity.
	 */
	public void changeCalendarVisiblity(long calID, int visibility) {
		saveCalendarVisiblity(calID, visibility);
		if (calendarsVisiblity == null)
			calendarsVisiblity = new HashMap<Long, Integer>();
		calendarsVisiblity.put(calID, visibility);
	}

	/**
	 * One getInt per listed calendar, default 1.
	 */
	private void loadCalendarsVisiblity(Context context) {
		if (calendarsVisiblity == null)
			calendarsVisiblity = new HashMap<Long, Integer>();
		Vector<ACalendar> calendars = AndroidCal.getInstance(context)
				.getCalendars();
		SharedPreferences settings = context.getSharedPreferences(
				USER_CAL_VISIBILITY, Context.MODE_PRIVATE);
		for (ACalendar calendar : calendars) {
			calendarsVisiblity.put(calendar.getId(), settings.getInt(calendar
					.getId().toString(), 1));
		}
	}

	public void saveCalendarVisiblity(Long calID, int visibility) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_CAL_VISIBILITY, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(calID.toString(), visibility);
		editor.commit();
	}

	/**
	 * Updates the cached field first, then stores the id as a long with a synchronous commit.
	 */
	public void saveDefaultCalendar(long def_calendar) {
		this.def_calendar = def_calendar;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putLong(USER_DEF_CALENDAR, def_calendar);
		editor.commit();
	}

	/**
	 * The default is -1, the same as the sentinel, so while no calendar is saved each
	 * getDefaultCalendar call rereads preferences and returns -1.
	 */
	private void loadDefaultCalendar() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		def_calendar = settings.getLong(USER_DEF_CALENDAR, -1);
	}

	public long getDefaultCalendar() {
		if (def_calendar == -1)
			loadDefaultCalendar();
		return def_calendar;
	}

	// TODO: check that it's an active calendar?
	public void changeDefaultCalendar(long def_calendar) {
		saveDefaultCalendar(def_calendar);
		this.def_calendar = def_calendar;
	}

	/**
	 * Caches and stores the counter flag; the load default is 1.
	 */
	public void saveShowCounter(int show) {
		this.showCounter = show;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_SHOW_COUNTER, show);
		editor.commit();
	}

	private void loadShowCounter() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		showCounter = settings.getInt(USER_SHOW_COUNTER, 1);
	}

	public int getShowCounter() {
		if (showCounter == -1)
			loadShowCounter();
		return showCounter;
	}

	public void changeShowCounter(int show) {
		saveShowCounter(show);
		showCounter = show;
	}

	/**
	 * Caches and stores the picker choice; the load default is EasyAdd.PICKER_LIST.
	 */
	public void saveTimePicker(int tp) {
		this.timePicker = tp;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_TIMEPICKER, tp);
		editor.commit();
	}

	private void loadTimePicker() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		timePicker = settings.getInt(USER_TIMEPICKER, EasyAdd.PICKER_LIST);
	}

	public int getTimePicker() {
		if (timePicker == -1)
			loadTimePicker();
		return timePicker;
	}

	public void changeTimePicker(int tp) {
		saveTimePicker(tp);
		this.timePicker = tp;
	}

	/**
	 * Stores the value and caches it, but unlike changeWeekStartDay it leaves
	 * MyDate.firstDayOfWeek as it was.
	 */
	public void saveWeekDay(int day) {
		weekStartDay = day;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_WEEKDAY, day);
		editor.commit();
	}

	/**
	 * With nothing stored, the first day of the week comes from the device locale's Calendar; the
	 * result is also pushed into the static MyDate.firstDayOfWeek used for date math.
	 */
	private void loadWeekDay() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		weekStartDay = settings.getInt(USER_WEEKDAY, Calendar.getInstance()
				.getFirstDayOfWeek());
		MyDate.firstDayOfWeek = weekStartDay;
	}

	public int getWeekStartDay() {
		if (weekStartDay == -1)
			loadWeekDay();
		return weekStartDay;
	}

	/**
	 * Saves, then updates MyDate.firstDayOfWeek so dates built afterwards use the new start day.
	 */
	public void changeWeekStartDay(int weekStartDay) {
		saveWeekDay(weekStartDay);
		MyDate.firstDayOfWeek = weekStartDay;
		this.weekStartDay = weekStartDay;
	}

	/**
	 * Created from the current date on first request and kept until setDate replaces it.
	 */
	public MyDate getDate() {
		if (date == null)
			date = MyDate.getCurrentDate();
		return date;
	}

	public void setDate(MyDate date) {
		this.date = date;
	}

	/**
	 * Must be called before getInstance; it swaps the context used by later loads and saves, but
	 * an existing instance stays.
	 */
	public static void setContext(Context newContext) {
		context = newContext;
	}

	/**
	 * Shared slot for the event being edited; it is only held in memory and never persisted.
	 */
	public AEvent getEventToEdit() {
		return editEvent;
	}

	public void setEventToEdit(AEvent event) {
		editEvent = event;
	}

	/**
	 * Caches and stores the text size; the load default is 5.
	 */
	public void saveTextSize(int size) {
		textSize = size;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_TEXTSIZE, size);
		editor.commit();
	}

	private void loadTextSize() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		textSize = settings.getInt(USER_TEXTSIZE, 5);
	}

	public int getTextSize() {
		if (textSize == -1)
			loadTextSize();
		return textSize;
	}

	public void changeTextSize(int size) {
		saveTextSize(size);
		textSize = size;
	}

	public void saveLanguage(String lan) {
		language = lan;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(USER_LANGUAGE, language);
		editor.commit();
	}

	/**
	 * The default is the device locale's three-letter ISO 639 language code from getISO3Language.
	 */
	private void loadLanguage() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		language = settings.getString(USER_LANGUAGE,
				Locale.getDefault().getISO3Language());
	}

	/**
	 * Null means not loaded; a stored null string would make each call reload.
	 */
	public String getLanguage() {
		if (language == null)
			loadLanguage();
		return language;
	}

	public void changeLanguage(String lan) {
		saveLanguage(lan);
		language = lan;
	}


	/**
	 * Caches and stores the start view; the load default is Main.DEF_MONTH.
	 */
	public void saveDefView(int defaultView) {
		this.defaultView = defaultView;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_DEF_VIEV, defaultView);
		editor.commit();
	}

	private void loadDefView() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		defaultView = settings.getInt(USER_DEF_VIEV, Main.DEF_MONTH);
	}

	public int getDefView() {
		if (defaultView == -1)
			loadDefView();
		return defaultView;
	}

	public void changeDefView(int defaultView) {
		saveDefView(defaultView);
		this.defaultView = defaultView;
	}

	public void saveBackground(String path) {
		this.background = path;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(USER_BACKGROUND, path);
		editor.commit();
	}

	/**
	 * With nothing stored, the NOBACKGROUND marker is returned instead of a path.
	 */
	private void loadBackground() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		background = settings.getString(USER_BACKGROUND, NOBACKGROUND);
	}

	public String getBackground() {
		if (background == null)
			loadBackground();
		return background;
	}

	public void changeBackground(String path) {
		saveBackground(path);
		background = path;
	}

	/**
	 * Caches and stores the border style; the load default is Styles.BORDER.
	 */
	public void saveRadiusBorderStyle(int rb) {
		this.radiusBorderStyle = rb;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_RADIUS_BORDER, rb);
		editor.commit();
	}

	private void loadRadiusBorderStyle() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		radiusBorderStyle = settings.getInt(USER_RADIUS_BORDER, Styles.BORDER);
	}

	public int getRadiusBorderStyle() {
		if (radiusBorderStyle == -1)
			loadRadiusBorderStyle();
		return radiusBorderStyle;
	}

	public void changeRadiusBorderStyle(int rb) {
		saveRadiusBorderStyle(rb);
		radiusBorderStyle = rb;
	}

	/**
	 * Stores the cached field after assigning it, so the saved and cached values match.
	 */
	public void saveRemindersOpt(int remindersOpt) {
		this.remindersOption = remindersOpt;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_REMINDERS, remindersOption);
		editor.commit();
	}

	private void loadRemindersOpt() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		// Reminders default to ReminderExecuterReceiver.REMINDER_ON when nothing is stored.
		remindersOption = settings.getInt(USER_REMINDERS, ReminderExecuterReceiver.REMINDER_ON);
	}

	public int getRemindersOpt() {
		if (remindersOption == -1)
			loadRemindersOpt();
		return remindersOption;
	}

	public void changeRemindersOpt(int remindersOpt) {
		saveRemindersOpt(remindersOpt);
		remindersOption = remindersOpt;
	}

	public void saveDaysInDayView(int daysInDayView) {
		this.daysInDayView = daysInDayView;
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(USER_DAYS_IN_DAY_VIEW, daysInDayView);
		editor.commit();
	}

	private void loadDaysInDayView() {
		SharedPreferences settings = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		// The day view shows 3 days when no count has been saved.
		daysInDayView = settings.getInt(USER_DAYS_IN_DAY_VIEW, 3);
	}

	public int getDaysInDayView() {
		if (daysInDayView == -1)
			loadDaysInDayView();
		return daysInDayView;
	}

	/**
	 * The save already sets the field; the second assignment leaves it the same.
	 */
	public void changeDaysInDayView(int daysInDayView) {
		saveDaysInDayView(daysInDayView);
		this.daysInDayView = daysInDayView;
	}
}
