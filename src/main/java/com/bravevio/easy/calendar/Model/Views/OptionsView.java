/*
 * Builds and runs the settings panel inflated from main_options_menu. The constructor inflates the
 * table, looks up its widgets, wires the click handlers, applies the theme drawables and then
 * fills in the localized labels, in that order, because each step uses widgets found by an earlier
 * one. Each setting button builds a DropDownList on its first click and keeps it in a field; a
 * choice writes the value through DBHandler, relabels that button and notifies main. setStrings
 * and setBackground can be rerun to relabel and restyle the widgets and any dropdowns or dialogs
 * already built, and dismissChilds closes the dropdowns.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Views.Dialogs.CalculatorDialog;
import com.bravevio.easy.calendar.Model.Views.Dialogs.CalendarsOptionsDialog;
import com.bravevio.easy.calendar.Model.Views.Dialogs.InfoDialog;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropAttributes;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownList;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownMenu;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.SearchView;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.remindermanager.ReminderExecuterReceiver;
import com.bravevio.easy.calendar.utils.ShareView;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.List;

/**
 * Holds the panel's widgets, its lazily built dropdowns and dialogs, and the flag that tracks
 * which of the two tabs (style or calendar) is showing.
 */
public class OptionsView {
	public static final int WIDTH = 350;
	public static final int HEIGHT = 250;
	// Options
	private ImageView btnUndo, btnInfo, btnShare, btnSearch, btnCalculator;
	private TextView btnLanguage, btnDefView, btnWeekStart, btnTheme, btnStyle, btnStyleClicked;
	private TextView btnCalendar, btnCalendarClicked, chkBorder, btnShowCounter;
	private TextView btnBackground, btnDaysInDayView, chkRadius;
	/**
	 * Static and rebuilt by setStrings in the current language; the week-start dropdown callback
	 * indexes weekStartDays directly, so it reads whichever array is current.
	 */
	public static String[] weekStartDays = null, backgroundOptions = null;
	private TableLayout optionsChooser;
	private TextView btnVisibleCalendars, btnHolydays, btnRate, btnUpgrade, btnReminder, btnTimePickerChooser;
	private AlertDialog visibleCalendarsDialog = null;
	private CalendarsOptionsDialog calendarsDialog;
	protected InfoDialog infoDialog;
	/**
	 * Each dropdown stays null until its button is first clicked, so every later use of these
	 * fields is guarded by a null check.
	 */
	protected DropDownList lanChooser, weekStartChooser, shareChooser;
	protected DropDownList reminderChooser, themeChooser, daysInDayChooser;
	protected DropDownList defViewChooser, backChooser, borderChooser, radiusChooser, dropShowCounter;
	protected DropDownList dropTimePicker;
	/**
	 * Package ids appended to the store links opened by rate, upgrade, the paid-only theme entries
	 * and shareApplication.
	 */
	private static final String FREE_APP_PNAME = "com.bravevio.easy.calendar";
	private static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";
 
	/**
	 * Replaced by Main.getMain() in the constructor and at the start of most click handlers
	 * whenever that returns non-null, so dropdowns and dialogs are built on the activity from
	 * Main.getMain() where it exists.
	 */
	Context context;
	private LinearLayout styleChooser, calendarChooser;
	private OnClickListener styleListener, calendarListener;
	private DropDownMenu stylePopwin;
	/**
	 * True while the style tab is showing and false while the calendar tab is showing; the two tab
	 * listeners act only when it holds the opposite value.
	 */
	private boolean styleExpand = false;
	private LinearLayout rowUpgradeRate, rowTop1;

	private TextView txtTextSize;

	private LinearLayout seekBarRow;

	private SeekBar dropTextSizeSeekBar;
	protected SearchView searchView;
	protected CalculatorDialog calculatorDialog = null;

	private int strokeColor = Color.WHITE;
	Main main = null;

	public OptionsView(Context context, Main main) {
		this.context = context;
		this.main = main;
		// Prefers the activity from Main.getMain() over the passed context when one is available.
		if (Main.getMain() != null)
			this.context = Main.getMain();
		// create must run first because the other three calls read widget fields it fills;
		// setStrings runs last so the labels reflect the stored settings.
		create();
		setOnClicks();
		setBackground();
		setStrings();
	}

	private void create() {
		// Built here as well as in setStrings so that the field is filled even before setStrings
		// runs; backChooser takes this array when it is first built.
		backgroundOptions = new String[] { Strings.get(Main.getMain(), StringsNames.THEME_COLOR),
				Strings.get(Main.getMain(), StringsNames.IMAGE) };

		LayoutInflater inflater = LayoutInflater.from(context);

		optionsChooser = (TableLayout) inflater.inflate(R.layout.main_options_menu, null);

		btnUndo = (ImageView) optionsChooser.findViewById(R.id.mainUndo);
		btnInfo = (ImageView) optionsChooser.findViewById(R.id.mainInfo);
		btnShare = (ImageView) optionsChooser.findViewById(R.id.mainShare);
		btnSearch = (ImageView) optionsChooser.findViewById(R.id.mainSearch);
		btnCalculator = (ImageView) optionsChooser.findViewById(R.id.mainCalculator);

		btnLanguage = (TextView) optionsChooser.findViewById(R.id.optionsLanguage);
		btnWeekStart = (TextView) optionsChooser.findViewById(R.id.settingsWeekStart);
		btnVisibleCalendars = (TextView) optionsChooser.findViewById(R.id.optionsCalendars);
		btnReminder = (TextView) optionsChooser.findViewById(R.id.optionsReminder);
		btnStyle = (TextView) optionsChooser.findViewById(R.id.optionsStyle);
		btnCalendar = (TextView) optionsChooser.findViewById(R.id.optionsCalendar);
		btnStyleClicked = (TextView) optionsChooser.findViewById(R.id.optionsStyleClicked);
		btnCalendarClicked = (TextView) optionsChooser.findViewById(R.id.optionsCalendarClicked);
		btnHolydays = (TextView) optionsChooser.findViewById(R.id.settingsHolidays);
		btnUpgrade = (TextView) optionsChooser.findViewById(R.id.settingsUpgrade);
		btnRate = (TextView) optionsChooser.findViewById(R.id.settingsRate);

		rowUpgradeRate = (LinearLayout) optionsChooser.findViewById(R.id.optionsRowRateUpgrade);
		rowTop1 = (LinearLayout) optionsChooser.findViewById(R.id.optionsTopRow1);
		calendarChooser = (LinearLayout) optionsChooser.findViewById(R.id.options_calendar_layout);
		
		// Looks up the style widgets inside optionsChooser, so it must run after the inflation
		// above.
		createStyleLayout();
		
		
		// Initial state is the calendar tab: the style panel is hidden. Each tab has a plain
		// button and a pressed-looking one, and exactly one of each pair is visible, here btnStyle
		// and btnCalendarClicked.
		styleChooser.setVisibility(View.GONE);
		btnStyleClicked.setVisibility(View.GONE);
		btnCalendar.setVisibility(View.GONE);

		btnStyle.setVisibility(View.VISIBLE);
		btnCalendarClicked.setVisibility(View.VISIBLE);

		// The pro build hides the upgrade button and gives the rate button the whole row by
		// setting weight sum 1 and weight 1.
		if (Main.VERSION == Main.PRO) {
			btnUpgrade.setVisibility(View.GONE);
			rowUpgradeRate.setWeightSum(1);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT, 1f);
			btnRate.setLayoutParams(params);
		} else if (Main.VERSION == Main.PRE_FREE) {

		}
	}

	public void createStyleLayout() {
		
		styleChooser = (LinearLayout) optionsChooser.findViewById(R.id.options_design_layout);
		txtTextSize = (TextView) styleChooser.findViewById(R.id.mainPopUpTextSize);

		seekBarRow = (LinearLayout) styleChooser.findViewById(R.id.mainRowSeekBar);

		dropTextSizeSeekBar = (SeekBar) styleChooser.findViewById(R.id.mainPopUpSeekBar);
		// The stored size is applied before setOnClicks attaches the seek bar listener, so
		// restoring it does not call main.updateTextSize during construction.
		dropTextSizeSeekBar.setProgress(DBHandler.getInstance().getTextSize());

		btnTheme = (TextView) styleChooser.findViewById(R.id.optionsTheme);
		btnBackground = (TextView) styleChooser.findViewById(R.id.optionsBackground);
		btnDefView = (TextView) styleChooser.findViewById(R.id.optionsDefView);
		btnDaysInDayView = (TextView) styleChooser.findViewById(R.id.optionsDaysInDayView);
		chkBorder = (TextView) styleChooser.findViewById(R.id.optionsBorder);
		chkRadius = (TextView) styleChooser.findViewById(R.id.optionsRadius);
		btnShowCounter = (TextView) styleChooser.findViewById(R.id.optionsShowCounter);
		btnTimePickerChooser = (TextView) styleChooser.findViewById(R.id.optionsTimePicker);

		// Prepares the border and radius state that hasRadius and hasBorder read later in
		// setStrings and setBackground.
		Styles.initBorderRadiusStyle();
	}

	/**
	 * Rewrites every label from the current language and stored settings, then pushes fresh item
	 * texts into each dialog and dropdown that already exists. It is meant to be called again
	 * after a language change.
	 */
	public void setStrings() {
		// The order Sunday to Saturday matters: the stored week start is a one-based index into
		// this array.
		weekStartDays = new String[] { Strings.get(Main.getMain(), StringsNames.SUNDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.MONDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.TUESDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.WEDNESDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.THURSDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.FRIDAY_FULL),
				Strings.get(Main.getMain(), StringsNames.SATURDAY_FULL) };
		backgroundOptions = new String[] { Strings.get(Main.getMain(), StringsNames.THEME_COLOR),
				Strings.get(Main.getMain(), StringsNames.IMAGE) };

		btnDaysInDayView.setText(Strings.get(Main.getMain(), StringsNames.DAY_VIEW_SIZE) + " - "
				+ DBHandler.getInstance().getDaysInDayView());
		btnStyleClicked.setText(Strings.get(Main.getMain(), StringsNames.STYLE));
		btnCalendar.setText(Strings.get(Main.getMain(), StringsNames.CALENDAR));
		btnStyle.setText(Strings.get(Main.getMain(), StringsNames.STYLE));
		btnCalendarClicked.setText(Strings.get(Main.getMain(), StringsNames.CALENDAR));
		btnVisibleCalendars.setText(Strings.get(Main.getMain(), StringsNames.CALENDARS));
		btnDefView.setText(Strings.get(Main.getMain(), StringsNames.DEFAULT_VIEW) + " - " + Main.getDefaultViewStr());
		btnTheme.setText(Strings.get(Main.getMain(), StringsNames.THEME) + " - " + Styles.getStyleStr(context));
		btnWeekStart.setText(Strings.get(Main.getMain(), StringsNames.WEEK_START) + " - "
				+ weekStartDays[DBHandler.getInstance().getWeekStartDay() - 1]);
		btnLanguage.setText(Strings.get(Main.getMain(), StringsNames.LANGUAGE_STR) + " - " + Strings.getLanguageStr());
		txtTextSize.setText(Strings.get(Main.getMain(), StringsNames.TEXT_SIZE));

		if (Styles.hasRadius())
			chkRadius.setText(Strings.get(Main.getMain(), StringsNames.ROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.Activated));
		else
			chkRadius.setText(Strings.get(Main.getMain(), StringsNames.ROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.OFF));

		if (Styles.hasBorder())
			chkBorder.setText(Strings.get(Main.getMain(), StringsNames.BORDER) + " - "
					+ Strings.get(Main.getMain(), StringsNames.Activated));
		else
			chkBorder.setText(Strings.get(Main.getMain(), StringsNames.BORDER) + " - "
					+ Strings.get(Main.getMain(), StringsNames.OFF));

		btnUpgrade.setText(Strings.get(Main.getMain(), StringsNames.Upgrade));
		btnRate.setText(Strings.get(Main.getMain(), StringsNames.Rate));

		if (DBHandler.getInstance().getShowCounter() == 1)
			btnShowCounter.setText(Strings.get(Main.getMain(), StringsNames.Show_Counter) + " - "
					+ Strings.get(Main.getMain(), StringsNames.Activated));
		else
			btnShowCounter.setText(Strings.get(Main.getMain(), StringsNames.Show_Counter) + " - "
					+ Strings.get(Main.getMain(), StringsNames.OFF));

		if (DBHandler.getInstance().getTimePicker() == 1)
			btnTimePickerChooser.setText(Strings.get(Main.getMain(), StringsNames.Time_Chooser) + " - "
					+ Strings.get(Main.getMain(), StringsNames.Wheel));
		else 
			btnTimePickerChooser.setText(Strings.get(Main.getMain(), StringsNames.Time_Chooser) + " - "
					+ Strings.get(Main.getMain(), StringsNames.List));
		
		// Any stored background other than NOBACKGROUND is shown as an image background.
		if (DBHandler.getInstance().getBackground().equals(DBHandler.NOBACKGROUND))
			btnBackground.setText(Strings.get(Main.getMain(), StringsNames.BACKGROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.THEME));
		else {
			btnBackground.setText(Strings.get(Main.getMain(), StringsNames.BACKGROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.IMAGE));
		}

		String[] onOffStrings = new String[] { Strings.get(Main.getMain(), StringsNames.ON),
				Strings.get(Main.getMain(), StringsNames.OFF) };
		// The label shows Activated only when the stored option equals REMINDER_ON; any other
		// value shows OFF.
		if (DBHandler.getInstance().getRemindersOpt() == ReminderExecuterReceiver.REMINDER_ON)
			btnReminder.setText(Strings.get(Main.getMain(), StringsNames.REMINDERS) + " - "
					+ Strings.get(Main.getMain(), StringsNames.Activated));
		else
			btnReminder.setText(Strings.get(Main.getMain(), StringsNames.REMINDERS) + " - "
					+ Strings.get(Main.getMain(), StringsNames.OFF));

		// The holidays label is set only when the build is not FREE.
		if (Main.VERSION != Main.FREE)
			btnHolydays.setText(Strings.get(Main.getMain(), StringsNames.HOLIDAYS));

		// In the pro build the upgrade button is relabeled as the calculator, matching its click
		// handler, which opens the calculator dialog there.
		if (Main.isProVersion())
			btnUpgrade.setText(Strings.get(Main.getMain(), StringsNames.CALCULATOR));
		// Dialogs and views built earlier keep their own text, so each existing one is asked to
		// reload its strings.
		if (infoDialog != null)
			infoDialog.loadStrings();
		if (searchView != null)
			searchView.loadStrings();
		// These items must match the list built in the btnShare handler, because the share
		// callback maps indexes 0, 1 and 2 to actions; the third item exists only in the pro
		// build.
		if (shareChooser != null) {
			String[] itms = null;
			if (Main.isProVersion()) {
				itms = new String[] { Strings.get(context, StringsNames.Share_This_Application),
						Strings.get(context, StringsNames.Share_View),
						Strings.get(context, StringsNames.Share_as_Text) };
			} else {
				itms = new String[] { Strings.get(context, StringsNames.Share_This_Application),
						Strings.get(context, StringsNames.Share_View) };
			}
			shareChooser.loadStrings(itms);
		}
		// Dropdowns not yet built need no update here, since they read the current strings when
		// their button is first clicked.
		if (weekStartChooser != null)
			weekStartChooser.loadStrings(weekStartDays);
		if (lanChooser != null)
			lanChooser.loadStrings(Strings.getLanguageList());
		if (reminderChooser != null)
			reminderChooser.loadStrings(new String[] { Strings.get(context, StringsNames.Activated),
					Strings.get(context, StringsNames.OFF) });
		if (themeChooser != null)
			themeChooser.loadStrings(Styles.getStyleNames(context));
		if (defViewChooser != null)
			defViewChooser.loadStrings(Main.DefaultViews);
		if (backChooser != null)
			backChooser.loadStrings(backgroundOptions);
		if (borderChooser != null)
			borderChooser.loadStrings(new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
					Strings.get(Main.getMain(), StringsNames.OFF) });
		if (radiusChooser != null)
			radiusChooser.loadStrings(new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
					Strings.get(Main.getMain(), StringsNames.OFF) });
		if (dropShowCounter != null)
			dropShowCounter.loadStrings(new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
					Strings.get(Main.getMain(), StringsNames.OFF) });
		if (dropTimePicker != null)
			dropTimePicker.loadStrings(new String[] { Strings.get(context, StringsNames.List),
					Strings.get(context, StringsNames.Wheel) });
	}

	private void setOnClicks() {
		// Shared by both style buttons. When the calendar tab is showing, it shows the style
		// panel, hides the calendar panel and swaps both button pairs so the style tab looks
		// pressed; when the style tab is already showing it does nothing.
		styleListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!styleExpand) {
					styleChooser.setVisibility(View.VISIBLE);

					calendarChooser.setVisibility(View.GONE);
					
					btnCalendarClicked.setVisibility(View.GONE);
					btnStyle.setVisibility(View.GONE);

					btnStyleClicked.setVisibility(View.VISIBLE);
					btnCalendar.setVisibility(View.VISIBLE);
					
					// Reached only when styleExpand is false, so this sets it to true.
					styleExpand = !styleExpand ? true : false;
				}
			}
		};
		btnStyle.setOnClickListener(styleListener);
		btnStyleClicked.setOnClickListener(styleListener);

		// Mirror of styleListener: when the style tab is showing, it brings back the calendar
		// panel and its pressed button, then clears styleExpand.
		calendarListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (styleExpand) {
					styleChooser.setVisibility(View.GONE);

					calendarChooser.setVisibility(View.VISIBLE);

					btnStyleClicked.setVisibility(View.GONE);
					btnCalendar.setVisibility(View.GONE);
					
					btnStyle.setVisibility(View.VISIBLE);
					btnCalendarClicked.setVisibility(View.VISIBLE);

					styleExpand = !styleExpand ? true : false;
				}
			}
		};
		btnCalendar.setOnClickListener(calendarListener);
		btnCalendarClicked.setOnClickListener(calendarListener);

		// Forwards undo to the current view and ignores the tap when there is none.
		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getCurrView() != null)
					Main.getCurrView().undo();
			}
		});

		// Like the other setting buttons: the first click builds the dropdown and every click
		// opens the cached one.
		btnTimePickerChooser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dropTimePicker == null) {
					if (Main.getMain() != null)
						context = Main.getMain();
					
					String[] itms = new String[] { Strings.get(context, StringsNames.List),
							Strings.get(context, StringsNames.Wheel) };
					DropAttributes da = DropAttributes.createDefaultAttrsWithSidePadding(context);
					dropTimePicker = new DropDownList(context, main.getBtnDrop(), btnTimePickerChooser, -30, -30,
							itms, da, new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									// Index 0 is List and index 1 is Wheel, and it is stored as
									// given; the label is then read back from DBHandler, where 1
									// means Wheel.
									DBHandler.getInstance().changeTimePicker(which);
									if (DBHandler.getInstance().getTimePicker() == 1)
										btnTimePickerChooser.setText(Strings.get(context, StringsNames.Time_Chooser) + " - "
												+ Strings.get(Main.getMain(), StringsNames.Wheel));
									else 
										btnTimePickerChooser.setText(Strings.get(context, StringsNames.Time_Chooser) + " - "
												+ Strings.get(Main.getMain(), StringsNames.List));
								}
							});
				}
				dropTimePicker.click();
			}
		});
		
		// Builds the share menu once; the pro build gets a third entry for sharing the day as
		// text.
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();

				if (shareChooser == null) {
					String[] itms = null;
					if (Main.isProVersion()) {
						itms = new String[] { Strings.get(context, StringsNames.Share_This_Application),
								Strings.get(context, StringsNames.Share_View),
								Strings.get(context, StringsNames.Share_as_Text) };
					} else {
						itms = new String[] { Strings.get(context, StringsNames.Share_This_Application),
								Strings.get(context, StringsNames.Share_View) };
					}
					shareChooser = new DropDownList(context, main.getBtnDrop(), btnShare, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									// Index 0 shares the store link, 1 shares the main view
									// through ShareView, and 2, present only in the pro list,
									// shares the current day's events as text.
									if (which == 0)
										shareApplication(context);
									else if (which == 1) {
										// Sharing the view needs both the main view and the main
										// reference; if either is null, nothing happens.
										if (Main.getAllMainView() != null)
											if (main != null)
												ShareView.share(Main.getAllMainView(), true);
									} else if (which == 2)
										shareSchedule(context);
								}
							});
				}
				shareChooser.click();
			}
		});

		// The search view is built once on the first tap and shown again on later taps.
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (searchView == null) {
					searchView = new SearchView(context);
				}
				searchView.show();
			}
		});

		// The info dialog is built once from main and reused.
		btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (infoDialog == null)
					infoDialog = new InfoDialog(main);
				infoDialog.showDialog();
			}
		});

		btnVisibleCalendars.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openVisibleCalendarsDialog();
			}
		});

		btnWeekStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (weekStartChooser == null) {
					// The dropdown lists weekStartDays; the chosen zero-based index goes through
					// changeWeekStart, which stores it one-based.
					weekStartChooser = new DropDownList(context, main.getBtnDrop(), btnWeekStart, -30, 200, weekStartDays,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									changeWeekStart(which);
									btnWeekStart.setText(Strings.get(Main.getMain(), StringsNames.WEEK_START) + " - "
											+ weekStartDays[which]);
								}
							});
				}
				weekStartChooser.click();
			}
		});

		btnLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (lanChooser == null) {
					// Kept final so the callback can turn the chosen index back into a language
					// entry; getLanguageIso converts that entry before it is stored.
					final String[] lanList = Strings.getLanguageList();
					lanChooser = new DropDownList(context, main.getBtnDrop(), btnLanguage, -30, 200, lanList,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									DBHandler.getInstance().changeLanguage(Strings.getLanguageIso(lanList[which]));
									// Strings are reloaded before the label is rebuilt so the
									// label already uses the new language; main.onLanguageChange
									// is called last, after that reload.
									Strings.loadLanguage(Main.getMain());
									btnLanguage.setText(Strings.get(Main.getMain(),
											StringsNames.LANGUAGE_STR) + " - " + Strings.getLanguageStr());
									main.onLanguageChange();
								}
							});
				}
				lanChooser.click();
			}
		});

		btnReminder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (reminderChooser == null) {
					final String[] itms = new String[] { Strings.get(context, StringsNames.Activated),
							Strings.get(context, StringsNames.OFF) };
					reminderChooser = new DropDownList(context, main.getBtnDrop(), btnReminder, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									DBHandler.getInstance().changeRemindersOpt(which);
									btnReminder.setText(Strings.get(Main.getMain(),
											StringsNames.REMINDERS) + " - " + Strings.get(Main.getMain(),
											which == 0 ? StringsNames.Activated : StringsNames.OFF));
								}
							});
				}
				reminderChooser.click();
			}
		});

		btnTheme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (themeChooser == null) {
					final String[] itms = Styles.getStyleNames(context);
					themeChooser = new DropDownList(context, main.getBtnDrop(), btnTheme, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									// Maps the list position to a stored style id: 0→1, 1→7, 2→2,
									// 3→3, 4→4, 5→5, 10→6, and in the pro build 6→8, 7→9, 8→10,
									// 9→11. For instance, which 1 stores 7. Without a match, the
									// current stored style is kept.
									int selectedStyle = DBHandler.getInstance().getStyle();
									if (which == 0)
										selectedStyle = 1;
									else if (which == 1)
										selectedStyle = 7;
									else if (which == 2)
										selectedStyle = 2;
									else if (which == 3)
										selectedStyle = 3;
									else if (which == 4)
										selectedStyle = 4;
									else if (which == 5)
										selectedStyle = 5;
									else if (which == 6 && Main.isProVersion())
										selectedStyle = 8;
									else if (which == 7 && Main.isProVersion())
										selectedStyle = 9;
									else if (which == 8 && Main.isProVersion())
										selectedStyle = 10;
									else if (which == 9 && Main.isProVersion())
										selectedStyle = 11;
									else if (which == 10)
										selectedStyle = 6;
									// In the free build, entries 6 to 9 open the pro app's store
									// page and change nothing; entry 10 is allowed in both builds.
									if (which > 5 && which!= 10 && !Main.isProVersion()) {
										context.startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id=" + PRO_APP_PNAME)));
									} else {
										// Stores the id first so that Styles.changeStyle and
										// getStyleStr read the new style; main.onStyleChanged is
										// then called.
										DBHandler.getInstance().changeStyle(selectedStyle);
										Styles.changeStyle(context);
										btnTheme.setText(Strings.get(Main.getMain(),
												StringsNames.THEME)
												+ " - " + Styles.getStyleStr(context));
										main.onStyleChanged(context);
									}
								}
							});
				}
				themeChooser.click();
			}
		});

		btnDefView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (defViewChooser == null) {
					final String[] itms = Main.DefaultViews;
					// When Main.DefaultViews is null, no dropdown is built and the tap does
					// nothing.
					if (itms != null) {
						defViewChooser = new DropDownList(context, main.getBtnDrop(), btnDefView, -30, -30, itms,
								DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
									@Override
									public void onChoose(int which) {
										DBHandler.getInstance().changeDefView(which);
										btnDefView.setText(Strings.get(Main.getMain(),
												StringsNames.DEFAULT_VIEW) + " - " + Main.getDefaultViewStr());
										// The chosen index also picks the matching drop button, so
										// DefaultViews and getDropButtons must list the views in
										// the same order.
										Main.getDropButtons()[which].performClick();
									}
								});
					}
				}if (defViewChooser != null)
					defViewChooser.click();
			}
		});

		btnDaysInDayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (daysInDayChooser == null) {
					// Only odd day counts are offered; position which stores which*2+1, so which 3
					// stores 7, matching the item text "7".
					final String[] itms = new String[] { "1", "3", "5", "7", "9", "11" };
					daysInDayChooser = new DropDownList(context, main.getBtnDrop(), btnDaysInDayView, -30, 200, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									DBHandler.getInstance().changeDaysInDayView((which * 2) + 1);
									btnDaysInDayView.setText(Strings.get(Main.getMain(),
											StringsNames.DAY_VIEW_SIZE) + " - " + ((which * 2) + 1));
									main.onDayScrollerSizeChanged();
								}
							});
				}
				daysInDayChooser.click();
			}
		});

		chkRadius.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (radiusChooser == null) {
					final String[] itms = new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
							Strings.get(Main.getMain(), StringsNames.OFF) };
					radiusChooser = new DropDownList(context, main.getBtnDrop(), chkRadius, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {

									// Radius and border share one combined style, so the new
									// radius choice is merged with the current border flag. For
									// example, choosing Activated while a border is present gives
									// ROUNDNBORDER, and choosing OFF with no border gives CLEAN.
									if (which == 0 && Styles.hasBorder())
										Styles.changeBorderRadiusStyle(Styles.ROUNDNBORDER);
									else if (which == 0 && !Styles.hasBorder())
										Styles.changeBorderRadiusStyle(Styles.ROUND);
									else if (which != 0 && Styles.hasBorder())
										Styles.changeBorderRadiusStyle(Styles.BORDER);
									else if (which != 0 && !Styles.hasBorder())
										Styles.changeBorderRadiusStyle(Styles.CLEAN);
									// main is notified of the new style, and the label is then
									// rebuilt from Styles, not from the chosen index.
									main.onBorderRadiusChanged(context);

									if (Styles.hasRadius())
										chkRadius.setText(Strings.get(Main.getMain(), StringsNames.ROUND) + " - "
												+ Strings.get(Main.getMain(), StringsNames.Activated));
									else
										chkRadius.setText(Strings.get(Main.getMain(), StringsNames.ROUND) + " - "
												+ Strings.get(Main.getMain(), StringsNames.OFF));
								}
							});
				}
				radiusChooser.click();
			}
		});

		chkBorder.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (borderChooser == null) {
					final String[] itms = new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
							Strings.get(Main.getMain(), StringsNames.OFF) };
					borderChooser = new DropDownList(context, main.getBtnDrop(), chkBorder, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									// Mirror of the radius handler, merging the new border choice
									// with the current radius flag.
									if (which == 0 && Styles.hasRadius())
										Styles.changeBorderRadiusStyle(Styles.ROUNDNBORDER);
									else if (which == 0 && !Styles.hasRadius())
										Styles.changeBorderRadiusStyle(Styles.BORDER);
									else if (which != 0 && Styles.hasRadius())
										Styles.changeBorderRadiusStyle(Styles.ROUND);
									else if (which != 0 && !Styles.hasRadius())
										Styles.changeBorderRadiusStyle(Styles.CLEAN);
									main.onBorderRadiusChanged(context);

									if (Styles.hasBorder())
										chkBorder.setText(Strings.get(Main.getMain(), StringsNames.BORDER) + " - "
												+ Strings.get(Main.getMain(), StringsNames.Activated));
									else
										chkBorder.setText(Strings.get(Main.getMain(), StringsNames.BORDER) + " - "
												+ Strings.get(Main.getMain(), StringsNames.OFF));
								}
							});
				}
				borderChooser.click();
			}
		});

		btnShowCounter.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (dropShowCounter == null) {
					final String[] itms = new String[] { Strings.get(Main.getMain(), StringsNames.Activated),
							Strings.get(Main.getMain(), StringsNames.OFF) };
					dropShowCounter = new DropDownList(context, main.getBtnDrop(), btnShowCounter, -30, -30, itms,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {

									// The list is Activated then OFF, so 1 - which stores 1 for
									// Activated (index 0) and 0 for OFF (index 1); the label
									// treats a stored 1 as on.
									DBHandler.getInstance().changeShowCounter(1 - which);
									// Main.refresh() is called after the store, before the label
									// is rebuilt.
									Main.refresh();

									if (DBHandler.getInstance().getShowCounter() == 1)
										btnShowCounter.setText(Strings.get(Main.getMain(), StringsNames.Show_Counter)
												+ " - " + Strings.get(Main.getMain(), StringsNames.Activated));
									else
										btnShowCounter.setText(Strings.get(Main.getMain(), StringsNames.Show_Counter)
												+ " - " + Strings.get(Main.getMain(), StringsNames.OFF));
								}
							});
				}
				dropShowCounter.click();
			}
		});

		btnBackground.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Main.getMain() != null)
					context = Main.getMain();
				if (backChooser == null) {
					backChooser = new DropDownList(context, main.getBtnDrop(), btnBackground, -30, -30, backgroundOptions,
							DropAttributes.createDefaultAttrsWithSidePadding(context), new OnDropChoose() {
								@Override
								public void onChoose(int which) {
									// Index 0 clears the background to NOBACKGROUND, reloads it
									// and relabels the button. Any other index only starts the
									// image picker and leaves the label alone; setBackgroungStr
									// relabels it from the stored value.
									if (which == 0) {
										DBHandler.getInstance().changeBackground(DBHandler.NOBACKGROUND);
										main.loadAppBackground();
										btnBackground.setText(Strings.get(Main.getMain(),
												StringsNames.BACKGROUND) + " - "
												+ Strings.get(Main.getMain(), StringsNames.THEME));
									} else
										OptionsView.this.chooseAndSetBackground();
								}
							});
				}
				backChooser.click();
			}
		});
		// Each progress change, from the user or from code, sends the raw progress value to
		// main.updateTextSize; start and stop of tracking are ignored.
		dropTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				main.updateTextSize(progress);
			}
		});

		// Shares the calculatorDialog field with the pro upgrade button, so both open the same
		// instance.
		btnCalculator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (calculatorDialog == null)
					calculatorDialog = new CalculatorDialog(context);
				calculatorDialog.showDialog();
			}
		});

		// ------------------------- RATE ---------------------------------------
		btnRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the store page of whichever build is running, using the clicked view's
				// context.
				if (Main.isProVersion())
					v.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_APP_PNAME)));
				else
					v.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FREE_APP_PNAME)));
			}
		});

		// ------------------------- UPGRADE ---------------------------------------
		btnUpgrade.setOnClickListener(new OnClickListener() {
			// In the pro build this button is the calculator; in the free build it opens the pro
			// app's store page.
			public void onClick(View v) {
				if (Main.isProVersion()) {
					if (calculatorDialog == null)
						calculatorDialog = new CalculatorDialog(context);
					calculatorDialog.showDialog();
				} else {
					v.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_APP_PNAME)));
				}
			}
		});
	}

	/**
	 * Applies flat theme colors to every button. Lower settings use one color, the tab buttons use
	 * plain or pressed colors, and the top row uses another. The last rows round their bottom
	 * corners, and info and undo round the top corners, each only when Styles.hasRadius() is true.
	 * It then restyles any dialog or dropdown already built.
	 */
	public void setBackground() {
		// The panel's own frame is drawn first; the button drawables below are set on its
		// children.
		setMainViewBackground();
		DesignedButton.setStyledDrawable(btnVisibleCalendars, Styles.getColor(context, StyleType.SettingsLowerButtons),
				0, DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);

		DesignedButton.setStyledDrawable(btnBackground, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnTheme, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnLanguage, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnDefView, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnDaysInDayView, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(chkBorder, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(chkRadius, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnReminder, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnHolydays, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnShowCounter, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnTimePickerChooser, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		// The seek bar row gets the same color but no CLICKABLE flag, since it is not tapped as a
		// button.
		DesignedButton.setStyledDrawable(seekBarRow, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM, DesignedButton.RADIUS_BOTTOM,
				Styles.hasRadius());
		
		// Week start is given rounded bottom corners like the seek bar row.
		DesignedButton.setStyledDrawable(btnWeekStart, Styles.getColor(context, StyleType.SettingsLowerButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_BOTTOM, Styles.hasRadius());

		// The pressed variants of the two tabs use the pressed color, so the visible pair always
		// shows which tab is active.
		DesignedButton.setStyledDrawable(btnCalendarClicked,
				Styles.getColor(context, StyleType.SettingsChoosersButtonsPressed), 0, DesignedButton.CLICKABLE
						| DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnStyleClicked,
				Styles.getColor(context, StyleType.SettingsChoosersButtonsPressed), 0, DesignedButton.CLICKABLE
						| DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnCalendar, Styles.getColor(context, StyleType.SettingsChoosersButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnStyle, Styles.getColor(context, StyleType.SettingsChoosersButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);

		DesignedButton.setStyledDrawable(btnShare, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnSearch, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnCalculator, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnRate, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnUpgrade, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		// Info takes the top-left rounded corner and undo the top-right.
		DesignedButton.setStyledDrawable(btnInfo, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_TL, Styles.hasRadius());
		DesignedButton.setStyledDrawable(btnUndo, Styles.getColor(context, StyleType.SettingsTopButtons), 0,
				DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_TR, Styles.hasRadius());

		if (infoDialog != null)
			infoDialog.setBackgrounds();
		if (calendarsDialog != null)
			calendarsDialog.updateBackgrounds();
		if (calculatorDialog != null)
			calculatorDialog.setBackgrounds();
		if (searchView != null)
			searchView.setBackgrounds();

		if (shareChooser != null)
			shareChooser.setBackgrounds();
		if (weekStartChooser != null)
			weekStartChooser.setBackgrounds();
		if (lanChooser != null)
			lanChooser.setBackgrounds();
		if (reminderChooser != null)
			reminderChooser.setBackgrounds();
		if (themeChooser != null)
			themeChooser.setBackgrounds();
		if (daysInDayChooser != null)
			daysInDayChooser.setBackgrounds();
		if (defViewChooser != null)
			defViewChooser.setBackgrounds();
		if (backChooser != null)
			backChooser.setBackgrounds();
		if (borderChooser != null)
			borderChooser.setBackgrounds();
		if (radiusChooser != null)
			radiusChooser.setBackgrounds();
		if (dropShowCounter != null)
			dropShowCounter.setBackgrounds();
		if (dropTimePicker != null)
			dropTimePicker.setBackgrounds();
	}

	/**
	 * Draws the panel frame as a solid rectangle in a darkened dropdown color, with a slightly
	 * lighter border. Its corners are rounded when radius is on, and its padding equals the border
	 * width.
	 */
	private void setMainViewBackground() {
		double density = context.getResources().getDisplayMetrics().density;
		DropAttributes attrs = DropAttributes.createDefaultAttrs(context);

		// The default dropdown background is darkened to 60% brightness for the panel fill.
		attrs.setBackColor(makeColorDarker(attrs.getBackColor()));

		// The stroke size is scaled to pixels and made half as wide again when corners are
		// rounded; for example, size 2 at density 2.0 gives 4 px, or 6 px with radius.
		int sStroke = (int) (attrs.getStrokeSize() * density);
		if (Styles.hasRadius())
			sStroke = (int) (sStroke * 1.5);

		// Two identical colors make the gradient a solid fill.
		GradientDrawable gd = new GradientDrawable(DesignedButton.ORIENTATION_BOTTOM_TOP, new int[] {
				attrs.getBackColor(), attrs.getBackColor() });
		if (Styles.hasRadius()) {
			gd.setCornerRadius((float) (attrs.getRadiusSize() * density));
		}
		// The border uses getStrokeColor on the already darkened fill, so it is 85% as bright as
		// the fill.
		gd.setStroke(sStroke, getStrokeColor(attrs.getBackColor()));

		// setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			optionsChooser.setBackgroundDrawable(gd);
		} else {
			optionsChooser.setBackground(gd);
		}
		// Padding of the stroke width on each side keeps child views from drawing over the border.
		optionsChooser.setPadding(sStroke, sStroke, sStroke, sStroke);
	}

	/**
	 * Keeps hue and saturation and multiplies the HSV value by 0.6; a color with value 1.0 comes
	 * back at 0.6.
	 */
	private int makeColorDarker(int color) {
		float brightness = 0.6f;
		float hsv[] = { 0, 0, 0 };
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

		float hsvDarker[] = { hsv[0], hsv[1], hsv[2] * brightness };
		return Color.HSVToColor(hsvDarker);
	}

	/**
	 * Stores the chosen first day of the week and reloads the current view.
	 * 
	 * @param day zero-based index of the chosen day
	 */
	public void changeWeekStart(int day) {
		// Stored one-based, which is the form setStrings reads back; the current view is reloaded
		// so it redraws with the new first weekday.
		DBHandler.getInstance().changeWeekStartDay(day + 1);
		if (Main.getCurrView() != null)
			Main.getCurrView().reloadView();
	}

	/**
	 * The calendars dialog is built once and reused; setBackground restyles it once it exists.
	 */
	private void openVisibleCalendarsDialog() {
		if (calendarsDialog == null)
			calendarsDialog = new CalendarsOptionsDialog(context);
		calendarsDialog.showDialog();
	}

	public TableLayout getView() {
		return optionsChooser;
	}

	/**
	 * Opens a system chooser for any image; the result reaches main's activity result handling
	 * under the request code Main.PICK_IMAGE.
	 */
	private void chooseAndSetBackground() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		main.startActivityForResult(
				Intent.createChooser(intent, Strings.get(Main.getMain(), StringsNames.SELECT_IMAGE)), Main.PICK_IMAGE);
	}

	public TextView getBtnDaysInDayView() {
		return btnDaysInDayView;
	}

	/**
	 * Same rule as in setStrings: NOBACKGROUND shows the theme label, and anything else shows the
	 * image label.
	 */
	public void setBackgroungStr() {
		if (DBHandler.getInstance().getBackground().equals(DBHandler.NOBACKGROUND))
			btnBackground.setText(Strings.get(Main.getMain(), StringsNames.BACKGROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.THEME));
		else {
			btnBackground.setText(Strings.get(Main.getMain(), StringsNames.BACKGROUND) + " - "
					+ Strings.get(Main.getMain(), StringsNames.IMAGE));
		}
	}

	/**
	 * Sends the store page link of the running build as plain text through a share chooser.
	 */
	public void shareApplication(Context context) {
		String path = "https://play.google.com/store/apps/details?id=";
		if (Main.isProVersion())
			path += PRO_APP_PNAME;
		else
			path += FREE_APP_PNAME;
		Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
		txtIntent.setType("text/plain");
		txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, path);
		context.startActivity(Intent.createChooser(txtIntent,
				Strings.get(context, StringsNames.Share_This_Application)));
	}

	/**
	 * Does nothing when Main.date is null. Otherwise it sends the day name and date, then each
	 * event's non-empty text, each preceded by "\n**\n", with a final separator when the instance
	 * list is non-null. For example, two events give header, separator, A, separator, B,
	 * separator.
	 */
	public void shareSchedule(Context context) {
		String str = "";
		if (Main.date != null) {
			str = Main.date.getStrDayOfWeek(context) + ", " + Main.date.getDateStr();
			List<AInstance> instances = AndroidCal.getInstance(context).getInstancesInDay(Main.date);
			if (instances != null) {
				for (AInstance ins : instances) {
					String repres = ins.asText(context, Main.date);
					// Events whose text form is empty are skipped, so they add no separator.
					if (!TextUtils.isEmpty(repres))
						str += "\n**\n" + repres;
				}
				str += "\n**\n";
			}
			Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
			txtIntent.setType("text/plain");
			txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
			context.startActivity(Intent.createChooser(txtIntent, Strings.get(context, StringsNames.Share)));
		}
	}

	/**
	 * Same HSV method as makeColorDarker but with a factor of 0.85; a value of 0.6 becomes 0.51.
	 */
	private int getStrokeColor(int color) {
		float brightness = 0.85f;
		float hsv[] = { 0, 0, 0 };
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

		float hsvStroke[] = { hsv[0], hsv[1], hsv[2] * brightness };
		return Color.HSVToColor(hsvStroke);
	}
 
	/**
	 * Closes every dropdown that has been built; ones never opened are null and are skipped.
	 */
	public void dismissChilds() {
		if (shareChooser != null)
			shareChooser.dismiss();
		if (weekStartChooser != null)
			weekStartChooser.dismiss();
		if (lanChooser != null)
			lanChooser.dismiss();
		if (reminderChooser != null)
			reminderChooser.dismiss();
		if (themeChooser != null)
			themeChooser.dismiss();
		if (daysInDayChooser != null)
			daysInDayChooser.dismiss();
		if (defViewChooser != null)
			defViewChooser.dismiss();
		if (backChooser != null)
			backChooser.dismiss();
		if (borderChooser != null)
			borderChooser.dismiss();
		if (radiusChooser != null)
			radiusChooser.dismiss();
		if (dropShowCounter != null)
			dropShowCounter.dismiss();
		if (dropTimePicker != null)
			dropTimePicker.dismiss();
	}
}
