/*
 * Builds the add/edit event form, fills it, and writes the result back to the calendar through
 * AndroidCal. onCreate runs the steps in a fixed order: create resets the shared statics, picks
 * the mode from EditHelper and finds or makes the views. Then setStrings and setBackgrounds run,
 * loadValues fills the form from the chosen day or the event, createChoosers builds dialogs that
 * read the date texts, listeners are attached, and loadRule reads a saved rule. The form's state
 * lives in the view texts, and save reads it back through getMillis and buildRule. save then
 * writes the event, its silent mode and its image by event id, refreshes the widget and Main, and
 * closes the screen.
 */
package com.bravevio.easy.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.AttendeeView;
import com.bravevio.easy.calendar.Model.Views.ContactsAutoComplete;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.Dialogs.MonthChooserDialog;
import com.bravevio.easy.calendar.Model.Views.Dialogs.ReminderChooserDialog;
import com.bravevio.easy.calendar.Model.Views.Dialogs.RepeatChooserDialog;
import com.bravevio.easy.calendar.Model.Views.Dialogs.TimePickerDialog;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropAttributes;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownList;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.Model.Views.GridMonthView;
import com.bravevio.easy.calendar.Model.Views.ReminderView;
import com.bravevio.easy.calendar.androcal.AAttendee;
import com.bravevio.easy.calendar.androcal.ACalendar;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.Duration;
import com.bravevio.easy.calendar.androcal.EditHelper;
import com.bravevio.easy.calendar.androcal.RRule;
import com.bravevio.easy.calendar.androcal.RRule.Freqs;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.database.events_parms.EventImage;
import com.bravevio.easy.calendar.database.events_parms.EventSilentMode;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;
import com.bravevio.easy.calendar.widgets.MonthWidget;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The add/edit event screen. Every caller hands over its input through static state: the day in
 * DBHandler.getDate() for a new event, the event and the occurrence in EditHelper for an edit.
 */
public class EasyAdd extends Activity
{
	/**
	 * Compared with DBHandler.getTimePicker() in chooseTime; any value other than PICKER_WHEEL
	 * gives the half-hour list.
	 */
	public static final int PICKER_LIST = 0;
	public static final int PICKER_WHEEL = 1;
	/**
	 * The statics below are shared with the dialogs and row views of this screen, and are reset
	 * on every new screen so nothing leaks from the last one.
	 */
	public static Vector<AReminder> reminders = null;
	/**
	 * Filled by loadValues with copies and by addAttendees, then passed whole to AddEvent or
	 * UpdateEvent in save.
	 */
	public static Vector<AAttendee> attendees = null;
	/**
	 * buildRule reads only the frequency of this object and builds its rule on a fresh RRule.
	 */
	public static RRule rrule = null;
	/**
	 * Reset in create; save reads it to choose between a rule with a duration and a plain end
	 * time.
	 */
	public static boolean hasRRule = false;
	/**
	 * The order is meaningful: onRepeatChanged uses the index, 0 one time up to 4 yearly, and
	 * matches it against the repeat button's text.
	 */
	public static String[] repeatList = null;
	/**
	 * Key of this screen's own month grid in GridMonthView. -1 until it is created, because key 0
	 * would borrow the grid of another view.
	 */
	public static int monthView = -1;

	static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";
	/**
	 * Chosen in create from EditHelper: no event means new, isEditSelected means one occurrence,
	 * otherwise the whole series.
	 */
	static final int MODE_NEW = 0;
	static final int MODE_EDIT_ALL = 1;
	static final int MODE_EDIT_SELECTED = 2;
	/**
	 * Shifts an all-day end by one day: loadValues subtracts it to show the last day, and save
	 * adds it back.
	 */
	static final long DAY = 24L * 60L * 60L * 1000L;

	int mode = MODE_NEW;
	AEvent eventToEdit = null;
	ACalendar calendar = null;
	AndroidCal androCal;

	TextView title, lblEnd, intervalType, lblEvery, lblRepeatsOn, lblUntil;
	View btnOK, btnOK2, btnCancel, btnCancel2;
	Button btnCalendar, btnStartTime, btnEndTime, btnAddRemove, btnImage, btnImageSize, btnAddReminder, btnAttendee, btnRepeatFreq, btnInterval, btnUntilDate;
	// The date buttons have no id: they are made here and put in front of the time buttons
	Button startDate, endDate;
	EditText txtTitle, txtDescription, txtPlace, untilNumber;
	CheckBox checkAllDay, checkSilent;
	CheckBox[] dayChecks;
	RadioButton dayOfWeek, dayOfMonth, untilNever, untilOnDate, untilOccurrences;
	ContactsAutoComplete attendeeInput;
	LinearLayout startLayout, endLayout, reminderLayout, attendeeLayout, repeatTopLayout, rowInterval, rowDays, rowMonth, untilLayout;
	ImageView imageView;

	MonthChooserDialog startChooser, endChooser;
	RepeatChooserDialog repeatDialog;
	ReminderChooserDialog reminderChooser;
	/**
	 * When false, save uses the start time as the end, giving a zero-length event.
	 */
	boolean hasEnd = true;
	// True when the saved rule could not be shown in the form, so it is kept as it is
	boolean keepRule = false;
	/**
	 * An empty path means no image. imageChanged is set by a new pick or a new size, and save uses
	 * it to avoid rewriting the image on an edit of the series.
	 */
	String imagePath = "";
	int imageSize = EventImage.SIZE_MEDIUM;
	boolean imageChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any failure during setup is printed, and the rest of onCreate, ads included, is skipped.
		try
		{
			// Started from the widget, the process may have no DBHandler context and no Main
			if (DBHandler.getInstance() == null)
				DBHandler.setContext(getApplicationContext());
			setContentView(R.layout.activity_easy_add);
			Styles.initBorderRadiusStyle();
			androCal = AndroidCal.getInstance(getApplicationContext());

			// The order matters: create sets the mode and finds every view the later steps use.
			// loadValues must write the date texts before createChoosers reads them, and loadRule
			// needs the repeat dialog that createChoosers builds.
			create();
			setStrings();
			setBackgrounds();
			loadValues();
			createChoosers();
			setOnClickListeners();
			// Read last, so the repeat rows and the end choices follow the rule
			if (mode == MODE_EDIT_ALL && !TextUtils.isEmpty(eventToEdit.getRrule()))
				loadRule(eventToEdit.getRrule());
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return;
		}
		// Ads have their own try, as in Main
		try
		{
			AdView adview = (AdView) findViewById(R.id.adView1);
			// The pro build hides the ad view instead of loading an ad.
			if (!Main.isProVersion())
				adview.loadAd(new AdRequest());
			else
				adview.setVisibility(View.GONE);
		}
		catch (Exception e)
		{

		}
	}

	private void create()
	{
		// A new screen starts from clean shared state
		reminders = new Vector<AReminder>();
		attendees = new Vector<AAttendee>();
		rrule = new RRule();
		hasRRule = false;
		// The labels must stay in this order, as the repeat rows are chosen by index.
		repeatList = new String[] { Strings.get(this, StringsNames.ONE_TIME_EVENT), Strings.get(this, StringsNames.DAILY), Strings.get(this, StringsNames.WEEKLY), Strings.get(this, StringsNames.MONTHLY), Strings.get(this, StringsNames.YEARLY) };
		// One grid for every date chooser of this screen, made once per process
		if (monthView == -1)
			monthView = GridMonthView.createInstance(getApplicationContext(), GridMonthView.TYPE_REGULAR, true);

		eventToEdit = EditHelper.getEventToEdit();
		if (eventToEdit == null)
			mode = MODE_NEW;
		else if (EditHelper.isEditSelected())
			mode = MODE_EDIT_SELECTED;
		else
			mode = MODE_EDIT_ALL;

		title = (TextView) findViewById(R.id.addTitle);
		btnCancel = findViewById(R.id.addCancel);
		btnCancel2 = findViewById(R.id.addaCancel);
		btnOK = findViewById(R.id.addOK);
		btnOK2 = findViewById(R.id.addaOK);
		btnCalendar = (Button) findViewById(R.id.addBtnAddCalendar);
		txtTitle = (EditText) findViewById(R.id.addTextShortDescription);
		txtDescription = (EditText) findViewById(R.id.addTextFullDescription);
		txtPlace = (EditText) findViewById(R.id.addTextPlace);
		checkAllDay = (CheckBox) findViewById(R.id.addCheckAllDay);
		startLayout = (LinearLayout) findViewById(R.id.addStartTimeLayout);
		btnStartTime = (Button) findViewById(R.id.addBtnStartTime);
		btnAddRemove = (Button) findViewById(R.id.addBtnAddRemove);
		lblEnd = (TextView) findViewById(R.id.addLblEnd);
		endLayout = (LinearLayout) findViewById(R.id.addEndTimeLayout);
		btnEndTime = (Button) findViewById(R.id.addBtnEndTime);
		checkSilent = (CheckBox) findViewById(R.id.addCheckSilentMode);
		btnImage = (Button) findViewById(R.id.addBtnImage);
		btnImageSize = (Button) findViewById(R.id.addBtnImageSize);
		imageView = (ImageView) findViewById(R.id.addImageView);
		btnAddReminder = (Button) findViewById(R.id.addBtnAddReminder);
		reminderLayout = (LinearLayout) findViewById(R.id.addReminderLayout);
		btnAttendee = (Button) findViewById(R.id.addBtnAttendee);
		attendeeLayout = (LinearLayout) findViewById(R.id.addAttendeeLayout);
		// The attendee field has no id; it is the text field of the attendee row
		LinearLayout attendeeTop = (LinearLayout) findViewById(R.id.addAttendeeLayoutTop);
		// If more than one child matches, the last one wins; the hint is set on it in setStrings.
		for (int i = 0; i < attendeeTop.getChildCount(); i++)
			if (attendeeTop.getChildAt(i) instanceof ContactsAutoComplete)
				attendeeInput = (ContactsAutoComplete) attendeeTop.getChildAt(i);
		repeatTopLayout = (LinearLayout) findViewById(R.id.addRepeatTopLayout);
		btnRepeatFreq = (Button) findViewById(R.id.addBtnRepeatFreq);
		lblEvery = (TextView) findViewById(R.id.addLblEvery);
		rowInterval = (LinearLayout) findViewById(R.id.addRowInterval);
		btnInterval = (Button) findViewById(R.id.addBtnInterval);
		intervalType = (TextView) findViewById(R.id.addIntervalType);
		lblRepeatsOn = (TextView) findViewById(R.id.addLblRepeatsOn);
		rowDays = (LinearLayout) findViewById(R.id.addRowDaysChecks);
		// Index i is RRule.BYDAYLIST[i], Sunday first
		dayChecks = new CheckBox[] { (CheckBox) findViewById(R.id.addCheckSunday), (CheckBox) findViewById(R.id.addCheckMonday), (CheckBox) findViewById(R.id.addCheckTuesday), (CheckBox) findViewById(R.id.addCheckWednesday), (CheckBox) findViewById(R.id.addCheckThursday), (CheckBox) findViewById(R.id.addCheckFriday), (CheckBox) findViewById(R.id.addCheckSaturday) };
		rowMonth = (LinearLayout) findViewById(R.id.addRowMonthChecks);
		dayOfWeek = (RadioButton) findViewById(R.id.addDayOfWeek);
		dayOfMonth = (RadioButton) findViewById(R.id.addDayOfMonth);
		lblUntil = (TextView) findViewById(R.id.addLblUntil);
		untilLayout = (LinearLayout) findViewById(R.id.addChooseUntilLayout);
		untilNever = (RadioButton) findViewById(R.id.addUntilNeverEnds);
		untilOnDate = (RadioButton) findViewById(R.id.addUntilDate);
		btnUntilDate = (Button) findViewById(R.id.addBtnUntilDate);
		untilOccurrences = (RadioButton) findViewById(R.id.addUntilOccurrences);
		untilNumber = (EditText) findViewById(R.id.addUntilNumber);

		// Styled like the other sub buttons. Inserted at index 0 with width 0 and weight 1, so the
		// date takes the free width in front of the time button.
		startDate = new DesignedButton(this, Styles.getColor(this, StyleType.AddSubTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | Styles.getBorder() | Styles.getRadius() | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		endDate = new DesignedButton(this, Styles.getColor(this, StyleType.AddSubTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | Styles.getBorder() | Styles.getRadius() | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		startLayout.addView(startDate, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		endLayout.addView(endDate, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	private void setStrings()
	{
		title.setText(Strings.get(this, mode == MODE_NEW ? StringsNames.ADD : StringsNames.EDIT));
		((TextView) btnCancel2).setText(Strings.get(this, StringsNames.CANCEL));
		((TextView) btnOK2).setText(Strings.get(this, StringsNames.OK));
		((TextView) findViewById(R.id.addLblCalendar)).setText(Strings.get(this, StringsNames.CALENDAR));
		((TextView) findViewById(R.id.addLblTitleTxt)).setText(Strings.get(this, StringsNames.TITLE));
		((TextView) findViewById(R.id.addLblDescription)).setText(Strings.get(this, StringsNames.DESCRIPTION));
		((TextView) findViewById(R.id.addLblLocation)).setText(Strings.get(this, StringsNames.LOCATION));
		((TextView) findViewById(R.id.addLblTime)).setText(Strings.get(this, StringsNames.TIME));
		checkAllDay.setText(Strings.get(this, StringsNames.ALL_DAY_EVENT));
		((TextView) findViewById(R.id.addLblStart)).setText(Strings.get(this, StringsNames.START));
		lblEnd.setText(Strings.get(this, StringsNames.END));
		((TextView) findViewById(R.id.addLblMode)).setText(Strings.get(this, StringsNames.Mode));
		checkSilent.setText(Strings.get(this, StringsNames.Silent_Mode_During_Event));
		((TextView) findViewById(R.id.addLblImage)).setText(Strings.get(this, StringsNames.Choose_Image_For_Event));
		btnImage.setText(Strings.get(this, StringsNames.Choose_Image));
		btnImageSize.setText(Strings.get(this, StringsNames.Image_Size));
		((TextView) findViewById(R.id.addLblReminders)).setText(Strings.get(this, StringsNames.REMINDERS));
		btnAddReminder.setText(Strings.get(this, StringsNames.ADD_REMINDER));
		((TextView) findViewById(R.id.addLblAttnds)).setText(Strings.get(this, StringsNames.ATTENDEES));
		attendeeInput.setHint(Strings.get(this, StringsNames.EMAIL));
		btnAttendee.setText(Strings.get(this, StringsNames.ADD_ATTENDEE));
		((TextView) findViewById(R.id.addLblRepeating)).setText(Strings.get(this, StringsNames.REPEATING));
		((TextView) findViewById(R.id.addLblRepeats)).setText(Strings.get(this, StringsNames.REPEATS));
		// The text watcher is attached later, so this does not call onRepeatChanged; loadValues
		// calls it directly.
		btnRepeatFreq.setText(repeatList[0]);
		lblEvery.setText(Strings.get(this, StringsNames.EVERY));
		// Interval 1 is the default, and buildRule leaves it out of the rule.
		btnInterval.setText("1");
		lblRepeatsOn.setText(Strings.get(this, StringsNames.REPEAT_ON));
		StringsNames[] days = { StringsNames.SUNDAY_SHORT, StringsNames.MONDAY_SHORT, StringsNames.TUESDAY_SHORT, StringsNames.WEDNESDAY_SHORT, StringsNames.THURSDAY_SHORT, StringsNames.FRIDAY_SHORT, StringsNames.SATURDAY_SHORT };
		int[] dayTxts = { R.id.addTxtSunday, R.id.addTxtMonday, R.id.addTxtTuesday, R.id.addTxtWednesday, R.id.addTxtThursday, R.id.addTxtFriday, R.id.addTxtSaturday };
		// dayTxts and days share the same Sunday-first order as dayChecks.
		for (int i = 0; i < 7; i++)
			((TextView) findViewById(dayTxts[i])).setText(Strings.get(this, days[i]));
		dayOfWeek.setText(Strings.get(this, StringsNames.DAY_OF_THE_WEEK));
		dayOfMonth.setText(Strings.get(this, StringsNames.DAY_OF_THE_MONTH));
		lblUntil.setText(Strings.get(this, StringsNames.UNTIL));
		untilNever.setText(Strings.get(this, StringsNames.NEVER_ENDS));
		untilOnDate.setText(Strings.get(this, StringsNames.ON_DATE));
		untilOccurrences.setText(Strings.get(this, StringsNames.OCCURRENCES));
	}

	private void setBackgrounds()
	{
		// Both are flag values, combined by bitwise or into the style flags of each button.
		int radius = Styles.getRadius();
		int border = Styles.getBorder();

		findViewById(R.id.addView).setBackgroundColor(getResources().getColor(Styles.getColor(this, StyleType.Background)));
		DesignedButton.setStyledDrawable(title, Styles.getColor(this, StyleType.AddTitle), 0, border | radius, DesignedButton.ORIENTATION_LEFT_RIGHT);
		title.setTextColor(getResources().getColor(R.color.WhiteSmoke));
		for (View v : new View[] { btnCancel, btnCancel2, btnOK, btnOK2 })
			DesignedButton.setStyledDrawable(v, Styles.getColor(this, StyleType.AddTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | border | radius | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		for (View v : new View[] { btnCalendar, btnStartTime, btnEndTime, btnImage, btnImageSize, btnAddReminder, btnAttendee, btnRepeatFreq, btnInterval, btnUntilDate })
			DesignedButton.setStyledDrawable(v, Styles.getColor(this, StyleType.AddSubTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | border | radius | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnAddRemove, Styles.getColor(this, StyleType.AddEndTimeButton), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | border | radius | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
	}

	/**
	 * Fills the form for the mode: the chosen day for a new event, the series for edit all, the
	 * tapped occurrence for edit this instance.
	 */
	private void loadValues()
	{
		// A new event starts at the next whole hour of the chosen day and lasts an hour
		MyDate day = DBHandler.getInstance().getDate();
		// The hour comes from the current clock but is applied to the chosen day, and 23 is the
		// cap. At 14:20 the event runs 15:00 to 16:00; at 23:40 it starts at 23:00 and ends at
		// midnight.
		int hour = Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, 23);
		long start = new MyDate(day.getDay(), day.getMonth(), day.getYear(), hour, 0).getMillis();
		long end = start + 60L * 60L * 1000L;
		boolean allDay = false;
		btnStartTime.setText(new MyDate(start).getHourMinuteStr());
		btnEndTime.setText(new MyDate(end).getHourMinuteStr());
		// Defaults for the repeat section, used when no rule is loaded.
		untilNever.setChecked(true);
		dayOfMonth.setChecked(true);
		untilNumber.setText("1");

		if (mode == MODE_NEW)
		{
			// The stored default calendar if it is still editable, else AndroidCal's
			long def = DBHandler.getInstance().getDefaultCalendar();
			// The null check avoids unboxing a null id; if several calendars match, the last one
			// is kept.
			for (ACalendar cal : androCal.getEditableCalendars())
				if (cal.getId() != null && cal.getId() == def)
					calendar = cal;
			if (calendar == null)
				calendar = androCal.getDefaultCalendar();
		}
		else
		{
			// On an edit the calendar comes from the event, and the calendar button is disabled so
			// the event is not moved.
			calendar = androCal.getCalendarFromEvent(eventToEdit.getId());
			btnCalendar.setEnabled(false);
			txtTitle.setText(eventToEdit.getTitle());
			txtDescription.setText(eventToEdit.getDescription());
			txtPlace.setText(eventToEdit.getEventLocation());
			long id = eventToEdit.getId();
			if (mode == MODE_EDIT_SELECTED)
			{
				// The occurrence that was tapped; a single occurrence has no repeat
				start = EditHelper.getOrigBegin();
				// With no stored end the event has zero length, which hides the end row further
				// down.
				end = EditHelper.getOrigEnd() != null ? EditHelper.getOrigEnd() : start;
				// A stored value of 1 means all day; null counts as not all day.
				allDay = EditHelper.getOrigAllDay() != null && EditHelper.getOrigAllDay() == 1;
				repeatTopLayout.setVisibility(View.GONE);
			}
			else
			{
				// The series' own start and end, not the tapped occurrence
				start = eventToEdit.getDtstart();
				// A stored duration takes precedence over dtend, since a repeating event keeps a
				// duration instead of an end.
				if (!TextUtils.isEmpty(eventToEdit.getDuration()))
					end = new Duration(eventToEdit.getDuration()).getTime(new MyDate(start)).getMillis();
				else
					end = eventToEdit.getDtend() != null ? eventToEdit.getDtend() : start;
				allDay = eventToEdit.getAllDay() != null && eventToEdit.getAllDay();
			}
			// Copies, so the cached lists change only through AddEvent or UpdateEvent. Edit all
			// keeps the ids, so unchanged items are matched and removed ones are deleted.
			boolean keepIds = mode == MODE_EDIT_ALL;
			List<AReminder> eReminders = androCal.getEventReminders(eventToEdit);
			if (eReminders != null)
				for (AReminder r : eReminders)
				{
					// Edit this instance drops the ids, so the copies are inserted as new rows for
					// the exception event.
					AReminder copy = new AReminder(keepIds ? r.getId() : null, keepIds ? r.getEvent_id() : null, r.getMinutes(), r.getMethod());
					reminders.add(copy);
					reminderLayout.addView(ReminderView.getInstance(this, copy, copy.timeToString(this)));
				}
			List<AAttendee> eAttendees = androCal.getEventAttendees(eventToEdit);
			if (eAttendees != null)
				for (AAttendee a : eAttendees)
				{
					AAttendee copy = new AAttendee(keepIds ? a.getId() : null, keepIds ? a.getEvent_id() : null, a.getAttendeeName(), a.getAttendeeEmail(), a.getAttendeeRelationship(), a.getAttendeeType(), a.getAttendeeStatus());
					attendees.add(copy);
					attendeeLayout.addView(AttendeeView.getInstance(this, copy));
				}
			// The image is read by the series' id; save writes it again under a new id when an
			// occurrence is edited.
			imagePath = EventImage.getEventImagePath(this, id);
			if (!TextUtils.isEmpty(imagePath))
			{
				imageSize = EventImage.getImageDefSize(this, id);
				showImage(EventImage.getEventImage(this, id, EventImage.SIZE_LOAD_SIZE));
			}
			// Silent mode shows as checked only in the pro build.
			checkSilent.setChecked(Main.isProVersion() && EventSilentMode.isEventSilentMode(this, id));
		}
		// With no calendar found, the button is left blank.
		btnCalendar.setText(calendar != null ? calendar.toString() : "");
		checkAllDay.setChecked(allDay);
		showTime(startDate, btnStartTime, start, allDay);
		// An all-day end is the midnight after its last day
		showTime(endDate, btnEndTime, allDay ? Math.max(start, end - DAY) : end, allDay);
		// A zero-length event hides the end row. A new event always lasts an hour, so its end row
		// is shown.
		setEndShown(end != start);
		setAllDayShown(allDay);
		// The until date starts on the start day.
		btnUntilDate.setText(startDate.getText());
		// Called directly, because the repeat button's text watcher is not attached yet.
		onRepeatChanged(repeatList[0]);
	}

	private void showTime(Button date, Button time, long millis, boolean allDay)
	{
		if (allDay)
		{
			// All-day times are midnight UTC, so the day is read in UTC
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(millis);
			// Calendar months start at 0 and MyDate takes 1-based months, hence the +1. The time
			// button is left as it is, because all-day mode hides it.
			date.setText(new MyDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), 0, 0).getDateStr());
		}
		else
		{
			date.setText(new MyDate(millis).getDateStr());
			time.setText(new MyDate(millis).getHourMinuteStr());
		}
	}

	/**
	 * Puts a saved rule into the form. A rule the form cannot show, such as one on the last day
	 * or weekday of the month or a yearly one on a given month or day, is kept unchanged on save.
	 */
	private void loadRule(String value)
	{
		RRule parsed;
		try
		{
			// A rule that fails to parse is handled like one the form cannot show.
			parsed = new RRule(value);
		}
		catch (Exception e)
		{
			parsed = null;
		}
		if (parsed == null || !parsed.isRuleCorrect() || parsed.getFrequency() == null || parsed.getByMonthDay() < 0 || parsed.getMonthByDayNum() < 0 || parsed.getYearByDayNum() != 0
				|| parsed.hasByMonth() || parsed.getFrequency() == Freqs.Yearly && parsed.hasByMonthDay())
		{
			// The repeat section is hidden so the rule cannot be changed; save still rewrites the
			// duration but leaves the rule text as it was.
			keepRule = true;
			repeatTopLayout.setVisibility(View.GONE);
			return;
		}
		// Hands the parsed rule to the repeat dialog, which owns the frequency choice.
		repeatDialog.setRRule(parsed);
		if (parsed.hasInterval())
			btnInterval.setText(String.valueOf(parsed.getInterval()));
		// When a rule has both a count and an until date, the count wins.
		if (parsed.hasCount())
		{
			untilOccurrences.setChecked(true);
			untilNumber.setText(String.valueOf(parsed.getCount()));
		}
		else if (parsed.hasUntil())
		{
			untilOnDate.setChecked(true);
			btnUntilDate.setText(parsed.getUntil().getDateStr());
		}
		for (int d : parsed.getWeekByDayList())
			dayChecks[d].setChecked(true);
		// A weekday-of-month rule selects the weekday choice; otherwise the day-of-month default
		// from loadValues stays.
		if (parsed.hasMonthByDayNum())
			dayOfWeek.setChecked(true);
	}

	private void createChoosers()
	{
		// The date buttons hold their texts now, as the choosers read them when built
		startChooser = new MonthChooserDialog(this, startDate);
		endChooser = new MonthChooserDialog(this, endDate);
		// A start after the end pushes the end, an end before the start pulls the start
		startChooser.setStartChooserListener(endChooser);
		endChooser.setEndChooserListener(startChooser);
		// The dialog gets the frequency button, the until button and the until row, so it can
		// update them when a frequency is picked.
		repeatDialog = new RepeatChooserDialog(this, btnRepeatFreq, btnUntilDate, untilLayout);
		reminderChooser = new ReminderChooserDialog(this, reminderLayout);
	}

	private void setOnClickListeners()
	{
		View.OnClickListener cancel = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		};
		btnCancel.setOnClickListener(cancel);
		btnCancel2.setOnClickListener(cancel);

		View.OnClickListener ok = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		};
		btnOK.setOnClickListener(ok);
		btnOK2.setOnClickListener(ok);

		btnCalendar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list is read at click time, and the chosen index selects from it, so it must
				// keep the same order as getEditableCalendarsNames.
				final Vector<ACalendar> cals = androCal.getEditableCalendars();
				choose(btnCalendar, androCal.getEditableCalendarsNames(), StringsNames.CALENDAR, new OnDropChoose()
				{
					@Override
					public void onChoose(int which)
					{
						// The choice becomes the default for the next new event
						calendar = cals.get(which);
						btnCalendar.setText(calendar.toString());
						// Stored, so loadValues picks this calendar for the next new event.
						DBHandler.getInstance().changeDefaultCalendar(calendar.getId());
					}
				});
			}
		});

		checkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setAllDayShown(isChecked);
			}
		});

		startDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startChooser.showMonthChooserDialog();
			}
		});
		endDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endChooser.showMonthChooserDialog();
			}
		});
		btnStartTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseTime(btnStartTime);
			}
		});
		btnEndTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseTime(btnEndTime);
			}
		});
		btnAddRemove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the end row; setEndShown moves the end date forward if it is before the
				// start.
				setEndShown(!hasEnd);
			}
		});

		// Silent mode is a paid feature: the free build opens the pro store page instead
		checkSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked && !Main.isProVersion())
				{
					// Unchecking fires this listener again with false, which does nothing.
					buttonView.setChecked(false);
					try
					{
						// If no app handles the store link, startActivity throws and the catch
						// leaves the box unchecked.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_APP_PNAME)));
					}
					catch (Exception e)
					{

					}
				}
			}
		});

		btnImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The pick comes back in onActivityResult with the request code Main.PICK_IMAGE.
				startActivityForResult(Intent.createChooser(intent, Strings.get(EasyAdd.this, StringsNames.Choose_Image_For_Event)), Main.PICK_IMAGE);
			}
		});
		btnImageSize.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String[] sizes = { Strings.get(EasyAdd.this, StringsNames.Big), Strings.get(EasyAdd.this, StringsNames.Medium), Strings.get(EasyAdd.this, StringsNames.Small) };
				choose(btnImageSize, sizes, StringsNames.Image_Size, new OnDropChoose()
				{
					@Override
					public void onChoose(int which)
					{
						// Big, Medium, Small are SIZE_BIG 5 down to SIZE_SMALL 3
						imageSize = EventImage.SIZE_BIG - which;
						imageChanged = true;
						btnImageSize.setText(Strings.get(EasyAdd.this, StringsNames.Image_Size) + ": " + sizes[which]);
						// The preview is only redrawn when an image has already been chosen.
						if (!TextUtils.isEmpty(imagePath))
							showImage(EventImage.loadTempImage(EasyAdd.this, imagePath, imageSize));
					}
				});
			}
		});

		btnAddReminder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The reminder chooser's own callback handles the chosen reminder.
				choose(btnAddReminder, ReminderChooserDialog.getReminderList(), StringsNames.CHOOSE_REMINDER, reminderChooser.getOnChoose());
			}
		});
		btnAttendee.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addAttendees();
			}
		});

		btnRepeatFreq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				repeatDialog.showChooserDialog();
			}
		});
		// The repeat dialog only writes the button, so the rows follow its text
		btnRepeatFreq.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every change of the button's text, whoever sets it.
				onRepeatChanged(s.toString());
			}
		});
		btnInterval.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Offers intervals 1 to 30: choice 0 is "1" and choice 29 is "30".
				final String[] nums = new String[30];
				for (int i = 0; i < nums.length; i++)
					nums[i] = String.valueOf(i + 1);
				choose(btnInterval, nums, StringsNames.INTERVAL, new OnDropChoose()
				{
					@Override
					public void onChoose(int which)
					{
						btnInterval.setText(nums[which]);
					}
				});
			}
		});

		// The three end choices sit in separate table rows, so they are kept exclusive here
		final RadioButton[] untils = { untilNever, untilOnDate, untilOccurrences };
		for (final RadioButton rb : untils)
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Unchecking the others fires their listeners with false, which do nothing, so
					// the calls do not loop.
					if (isChecked)
						for (RadioButton other : untils)
							if (other != rb)
								other.setChecked(false);
				}
			});
		btnUntilDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The chooser needs a date in the button, and picking an until date also selects
				// the on-date ending.
				seedUntilDate();
				untilOnDate.setChecked(true);
				// A new chooser is built on each click, so it starts from the button's current
				// text.
				new MonthChooserDialog(EasyAdd.this, btnUntilDate).showMonthChooserDialog();
			}
		});
	}

	private void choose(View father, String[] values, StringsNames titleName, OnDropChoose onChoose)
	{
		DropAttributes da = DropAttributes.createDefaultAttrs(this);
		da.setTitle(Strings.get(this, titleName));
		// click opens the list at once; the chosen index goes to onChoose.
		new DropDownList(this, father, -30, -30, values, da, onChoose).click();
	}

	/**
	 * The list picker offers every half hour; the wheel picker writes its own "HH:mm".
	 */
	private void chooseTime(final Button toChange)
	{
		if (DBHandler.getInstance().getTimePicker() == PICKER_WHEEL)
		{
			new TimePickerDialog(this, toChange).showDialog();
			return;
		}
		final String[] times = new String[48];
		for (int i = 0; i < times.length; i++)
			times[i] = String.format(Locale.US, "%02d:%02d", i / 2, (i % 2) * 30);
		choose(toChange, times, StringsNames.TIME, new OnDropChoose()
		{
			@Override
			public void onChoose(int which)
			{
				toChange.setText(times[which]);
			}
		});
	}

	/**
	 * The repeat dialog writes a label into the until button on "one time", so a date is put
	 * back before the button is read as one.
	 */
	private void seedUntilDate()
	{
		try
		{
			// Serves only as a check: if the text does not parse as a date, the catch replaces it
			// with the start date.
			new MyDate(btnUntilDate.getText().toString());
		}
		catch (Exception e)
		{
			btnUntilDate.setText(startDate.getText());
		}
	}

	private void setEndShown(boolean shown)
	{
		hasEnd = shown;
		lblEnd.setVisibility(shown ? View.VISIBLE : View.GONE);
		endLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
		btnAddRemove.setText(Strings.get(this, shown ? StringsNames.REMOVE_END_TIME : StringsNames.ADD_END_TIME));
		// The end row comes back no earlier than the start
		if (shown && new MyDate(endDate.getText().toString()).toJulianDay() < new MyDate(startDate.getText().toString()).toJulianDay())
			endDate.setText(startDate.getText());
	}

	private void setAllDayShown(boolean allDay)
	{
		btnStartTime.setVisibility(allDay ? View.GONE : View.VISIBLE);
		btnEndTime.setVisibility(allDay ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the rows of the repeat choice: 0 one time, 1 daily, 2 weekly, 3 monthly, 4 yearly.
	 */
	private void onRepeatChanged(String text)
	{
		// A text not in the list gives -1, which is clamped to 0, so an unknown label hides every
		// repeat row.
		int which = Math.max(0, Arrays.asList(repeatList).indexOf(text));
		int shown = which > 0 ? View.VISIBLE : View.GONE;
		lblEvery.setVisibility(shown);
		rowInterval.setVisibility(shown);
		lblUntil.setVisibility(shown);
		untilLayout.setVisibility(shown);
		lblRepeatsOn.setVisibility(which == 2 || which == 3 ? View.VISIBLE : View.GONE);
		rowDays.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
		rowMonth.setVisibility(which == 3 ? View.VISIBLE : View.GONE);
		// Indexed by the same choice; one time and daily both read "days", the first only as a
		// placeholder.
		StringsNames[] units = { StringsNames.DAYS, StringsNames.DAYS, StringsNames.WEEKS, StringsNames.MONTHS, StringsNames.YEARS };
		intervalType.setText(Strings.get(this, units[which]));
		// Makes sure the until button shows a date whenever the until choices are visible.
		if (which > 0)
			seedUntilDate();
	}

	/**
	 * Reads "Name <email>" entries, separated as ContactsAutoComplete writes them. An attendee is
	 * saved as required (type 1), attendee (relationship 1) and invited (status 3).
	 */
	void addAttendees()
	{
		// split takes a regular expression; the separator is trimmed, and each token is trimmed
		// below, so spaces around it do not matter.
		for (String token : attendeeInput.getText().toString().split(ContactsAutoComplete.seperator.trim()))
		{
			token = token.trim();
			if (token.length() == 0)
				continue;
			String name = null;
			String email = token;
			int open = token.indexOf('<');
			// The search for '>' starts at '<'. A token "N <x>" gives the name "N" and the email
			// "x"; a token "x" with no brackets is all email and has no name.
			int close = token.indexOf('>', open);
			if (open >= 0 && close > open)
			{
				name = token.substring(0, open).trim();
				email = token.substring(open + 1, close).trim();
			}
			// The null ids mark a new attendee, to be inserted on save.
			AAttendee attnd = new AAttendee(null, null, name, email, 1, 1, 3);
			attendees.add(attnd);
			attendeeLayout.addView(AttendeeView.getInstance(this, attnd));
		}
		// The field is cleared so the same entries are not added twice.
		attendeeInput.setText("");
	}

	private void showImage(Bitmap b)
	{
		// The image is scaled to the chosen size against the width of the container view.
		EventImage.setImageViewBitmapWithDimensions(this, imageView, imageSize, b, findViewById(R.id.dayTasksContainer).getWidth());
	}

	/**
	 * The time of a date button and its time button. An all-day time is midnight UTC, as the
	 * calendar provider keeps all-day events.
	 */
	private long getMillis(Button date, Button time)
	{
		// Parsing the button text may throw; save catches that and stays on the screen.
		MyDate day = new MyDate(date.getText().toString());
		if (checkAllDay.isChecked())
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// clear drops the current time, so the result is exactly midnight UTC with zero
			// milliseconds.
			c.clear();
			// Calendar months start at 0 and MyDate months at 1.
			c.set(day.getYear(), day.getMonth() - 1, day.getDay());
			return c.getTimeInMillis();
		}
		// The time text is "HH:mm", written by the list picker or the wheel picker; both parts are
		// trimmed before parsing.
		String[] hm = time.getText().toString().split(":");
		return new MyDate(day.getDay(), day.getMonth(), day.getYear(), Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim())).getMillis();
	}

	/**
	 * Builds the rule from the form, always on a fresh RRule, because a built or parsed RRule
	 * keeps returning its first string.
	 */
	private String buildRule(long start)
	{
		RRule r = new RRule();
		r.setFrequency(rrule.getFrequency());
		// An interval of 1 is the rule's default, so it is written only when above 1.
		int interval = Integer.parseInt(btnInterval.getText().toString());
		if (interval > 1)
			r.setInterval(interval);
		// If occurrences is chosen but the number is empty, the other end choices are unchecked,
		// so the rule never ends.
		if (untilOccurrences.isChecked() && !TextUtils.isEmpty(untilNumber.getText()))
			r.setCount(Integer.parseInt(untilNumber.getText().toString()));
		else if (untilOnDate.isChecked())
			r.setUntil(new MyDate(btnUntilDate.getText().toString()));
		if (rrule.getFrequency() == Freqs.Weekly)
		{
			for (int i = 0; i < dayChecks.length; i++)
				if (dayChecks[i].isChecked())
					r.appendByDay(i);
		}
		else if (rrule.getFrequency() == Freqs.Monthly)
		{
			// The day comes from the start: its day of month, or its weekday and which one of
			// the month it is, e.g. the 3rd Monday
			Calendar c = Calendar.getInstance(checkAllDay.isChecked() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
			c.setTimeInMillis(start);
			if (dayOfWeek.isChecked())
			{
				// Which weekday of the month: day 7 gives (6)/7+1 = 1, day 8 gives 2, and day 15
				// gives 3, the 3rd. The weekday is 0 for Sunday.
				r.setMonthByDayNum((c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
				r.setMonthByDayWeekDay(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			}
			else
				r.setBymonthday(c.get(Calendar.DAY_OF_MONTH));
		}
		return r.getRRuleValue();
	}

	/**
	 * Checks the times, writes the event for the mode, then its silent mode and image, and
	 * refreshes the shown views.
	 */
	void save()
	{
		long start, end;
		try
		{
			start = getMillis(startDate, btnStartTime);
			// Without an end row the event has zero length.
			end = hasEnd ? getMillis(endDate, btnEndTime) : start;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		// The alert leaves the screen open so the times can be corrected.
		if (end < start)
		{
			new AlertDialog.Builder(this).setTitle(Strings.get(this, StringsNames.ERROR)).setMessage(Strings.get(this, StringsNames.END_TIME_BEFORE_START_TIME)).setPositiveButton(Strings.get(this, StringsNames.OK), null).show();
			return;
		}
		// An all-day event ends at the midnight after its last day
		if (checkAllDay.isChecked())
			end += DAY;

		long id = 0;
		try
		{
			// Edit all updates the loaded event in place, keeping its id for UpdateEvent; the
			// other modes build a new event.
			AEvent event = mode == MODE_EDIT_ALL ? eventToEdit : new AEvent();
			event.setTitle(txtTitle.getText().toString());
			event.setDescription(txtDescription.getText().toString());
			event.setEventLocation(txtPlace.getText().toString());
			event.setAllDay(checkAllDay.isChecked());
			event.setDtstart(start);
			// The zone is the edited event's own, or the chosen calendar's for a new event;
			// all-day overrides both with UTC, and the default zone fills in when none is found.
			TimeZone tz = eventToEdit != null ? eventToEdit.getTimezone() : null;
			if (mode == MODE_NEW && calendar != null)
			{
				event.setCalendarId(calendar.getId());
				tz = calendar.getTimezone();
			}
			// All-day events are kept in UTC
			if (checkAllDay.isChecked())
				tz = TimeZone.getTimeZone("UTC");
			event.setTimezone(tz != null ? tz : TimeZone.getDefault());

			if (mode == MODE_EDIT_SELECTED)
			{
				// A new exception event in place of the tapped occurrence
				event.setCalendarId(eventToEdit.getCalendarId());
				// The occurrence keeps a plain end, since it does not repeat.
				event.setDtend(end);
				// The original id and instance time tie the new event to the occurrence it
				// replaces in the series.
				event.setOriginal_id(EditHelper.getOrigID());
				event.setOriginalInstanceTime(EditHelper.getOrigBegin());
				event.setOriginalAllDay(EditHelper.getOrigAllDay() != null && EditHelper.getOrigAllDay() == 1);
				id = androCal.AddEvent(event, reminders, attendees);
			}
			else
			{
				if (hasRRule || keepRule)
				{
					// A repeating event has a duration instead of an end. A rule the form could
					// not show is kept as it was.
					Duration d = new Duration();
					// The duration is in whole minutes, with seconds dropped. 10:00 to 11:30 gives
					// 90, and a one-day all-day event gives 1440 after the day is added.
					d.setMinutes((int) ((end - start) / 60000L));
					event.setDuration(d.toString());
					if (!keepRule)
						event.setRrule(buildRule(start));
					// The end is cleared, because a repeating event carries its duration instead.
					event.setDtend(null);
				}
				else
				{
					// A single event stores its end, and any old duration is cleared.
					event.setDuration(null);
					event.setDtend(end);
				}
				if (mode == MODE_NEW)
					id = androCal.AddEvent(event, reminders, attendees);
				else
				{
					androCal.UpdateEvent(event, reminders, attendees);
					// UpdateEvent keeps the event's id, so the extras below are written under it.
					id = event.getId();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure the id stays 0, so the extras are skipped but the screen still closes.
			id = 0;
		}
		// AddEvent clears the edit state only on success
		EditHelper.clear();

		if (id > 0)
		{
			// Written every time, so unchecking the box also clears silent mode for the event.
			EventSilentMode.setEventSilentMode(this, id, checkSilent.isChecked());
			// The image is copied on every call, so only a new image, a new size or a new
			// occurrence is written
			if (!TextUtils.isEmpty(imagePath) && (imageChanged || mode != MODE_EDIT_ALL))
				EventImage.setEventImageSrc(this, id, imagePath, imageSize);
		}
		// The widget and Main are refreshed even when the save failed.
		MonthWidget.refreshWidget(this);
		Main.refresh();
		finish();
	}

	/**
	 * Leaves without saving, clearing the edit state so the next "+" opens a new event.
	 */
	void cancel()
	{
		EditHelper.clear();
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Going back also clears the edit state, just as cancel does.
		EditHelper.clear();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		// The pooled reminder and attendee row views are dropped together with this screen.
		ReminderView.clearPool();
		AttendeeView.clearPool();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Only a PICK_IMAGE result with a content uri is handled; the file path comes from the
			// media store, as EventImage needs a file
			if (requestCode == Main.PICK_IMAGE && data != null && data.getData() != null)
			{
				// The DATA column gives a file path, which EventImage needs. A null cursor throws,
				// and the catch below ignores it.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)))
				{
					// The image is only previewed here; save copies it for the event id.
					imagePath = cursor.getString(0);
					imageChanged = true;
					showImage(EventImage.loadTempImage(this, imagePath, imageSize));
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{

		}

		try
		{
			// Failures in the parent's handling are ignored as well.
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{

		}
	}
}
