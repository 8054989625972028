/*
 * Runs a home-screen month-calendar widget that shows a six-week grid, weekday headers, a title
 * for the selected date and up to five events for that day. Each click is a broadcast back to this
 * provider whose action string carries the target date or cell. onReceive parses that string and
 * updates the static selection and the shared RemoteViews. It then pushes the views to every
 * instance of the widget and drops them. The selection, the grid dates and the views live in
 * static fields, so each step reads what the previous one left there within the same process.
 */
package com.bravevio.easy.calendar.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.List;

public class MonthWidget extends AppWidgetProvider {
	/**
	 * Matched as a prefix: each cell's action appends its grid index, a semicolon and the cell's
	 * date string.
	 */
	public static String ACTION_CLICK = "ActionClick";
	public static String ACTION_REFRESH = "ACTION_REFRESH";
	public static String ACTION_PREV = "ACTION_PREV";
	public static String ACTION_NEXT = "ACTION_NEXT";
	public static String ACTION_TITLE_CLICK = "ACTION_TITLE_CLICK";
	public static String ACTION_START_MAIN = "ACTION_START_MAIN";

	/**
	 * The selected day, kept across broadcasts; refresh() falls back to today when it is null.
	 */
	private static MyDate date = null;
	/**
	 * Builder that every helper writes into before onReceive pushes it; each helper re-creates it
	 * when null.
	 */
	private static RemoteViews views = null;
	/**
	 * The 42 dates shown in the grid, index-aligned with cells; setOnClicks and the same-month
	 * title branch read it, so it must be filled first.
	 */
	private static MyDate[] dates = null;
	/**
	 * Six rows of seven day cells in grid order; index i here, in cellsClicked and in dates all
	 * refer to the same day.
	 */
	private static final Integer[] cells = { R.id.MonthRow1Item1,
			R.id.MonthRow1Item2, R.id.MonthRow1Item3, R.id.MonthRow1Item4,
			R.id.MonthRow1Item5, R.id.MonthRow1Item6, R.id.MonthRow1Item7,
			R.id.MonthRow2Item1, R.id.MonthRow2Item2, R.id.MonthRow2Item3,
			R.id.MonthRow2Item4, R.id.MonthRow2Item5, R.id.MonthRow2Item6,
			R.id.MonthRow2Item7, R.id.MonthRow3Item1, R.id.MonthRow3Item2,
			R.id.MonthRow3Item3, R.id.MonthRow3Item4, R.id.MonthRow3Item5,
			R.id.MonthRow3Item6, R.id.MonthRow3Item7, R.id.MonthRow4Item1,
			R.id.MonthRow4Item2, R.id.MonthRow4Item3, R.id.MonthRow4Item4,
			R.id.MonthRow4Item5, R.id.MonthRow4Item6, R.id.MonthRow4Item7,
			R.id.MonthRow5Item1, R.id.MonthRow5Item2, R.id.MonthRow5Item3,
			R.id.MonthRow5Item4, R.id.MonthRow5Item5, R.id.MonthRow5Item6,
			R.id.MonthRow5Item7, R.id.MonthRow6Item1, R.id.MonthRow6Item2,
			R.id.MonthRow6Item3, R.id.MonthRow6Item4, R.id.MonthRow6Item5,
			R.id.MonthRow6Item6, R.id.MonthRow6Item7 };
	/**
	 * Highlighted twin of each cell; for any index exactly one of the pair is VISIBLE and the
	 * other GONE.
	 */
	private static final Integer[] cellsClicked = { R.id.MonthRow1Item1Clicked,
			R.id.MonthRow1Item2Clicked, R.id.MonthRow1Item3Clicked,
			R.id.MonthRow1Item4Clicked, R.id.MonthRow1Item5Clicked,
			R.id.MonthRow1Item6Clicked, R.id.MonthRow1Item7Clicked,
			R.id.MonthRow2Item1Clicked, R.id.MonthRow2Item2Clicked,
			R.id.MonthRow2Item3Clicked, R.id.MonthRow2Item4Clicked,
			R.id.MonthRow2Item5Clicked, R.id.MonthRow2Item6Clicked,
			R.id.MonthRow2Item7Clicked, R.id.MonthRow3Item1Clicked,
			R.id.MonthRow3Item2Clicked, R.id.MonthRow3Item3Clicked,
			R.id.MonthRow3Item4Clicked, R.id.MonthRow3Item5Clicked,
			R.id.MonthRow3Item6Clicked, R.id.MonthRow3Item7Clicked,
			R.id.MonthRow4Item1Clicked, R.id.MonthRow4Item2Clicked,
			R.id.MonthRow4Item3Clicked, R.id.MonthRow4Item4Clicked,
			R.id.MonthRow4Item5Clicked, R.id.MonthRow4Item6Clicked,
			R.id.MonthRow4Item7Clicked, R.id.MonthRow5Item1Clicked,
			R.id.MonthRow5Item2Clicked, R.id.MonthRow5Item3Clicked,
			R.id.MonthRow5Item4Clicked, R.id.MonthRow5Item5Clicked,
			R.id.MonthRow5Item6Clicked, R.id.MonthRow5Item7Clicked,
			R.id.MonthRow6Item1Clicked, R.id.MonthRow6Item2Clicked,
			R.id.MonthRow6Item3Clicked, R.id.MonthRow6Item4Clicked,
			R.id.MonthRow6Item5Clicked, R.id.MonthRow6Item6Clicked,
			R.id.MonthRow6Item7Clicked };
	/**
	 * Seven weekday header views, filled in week-start order by createTitles.
	 */
	private static final Integer[] titleViewsIds = { R.id.MonthTitle1,
			R.id.MonthTitle2, R.id.MonthTitle3, R.id.MonthTitle4,
			R.id.MonthTitle5, R.id.MonthTitle6, R.id.MonthTitle7 };
	
	/**
	 * Five text slots for the selected day's events; later events beyond five are not shown.
	 */
	private static final Integer[] tasks = { R.id.monthWidgetTask1,
			R.id.monthWidgetTask2, R.id.monthWidgetTask3, R.id.monthWidgetTask4,
			R.id.monthWidgetTask5 };

	/**
	 * Intents are kept and re-pointed on each build; only their action strings change.
	 */
	private static Intent[] cellsIntents = null;
	private static Intent refreshIntent = null;
	private static Intent nextIntent = null;
	private static Intent prevIntent = null;
	private static Intent titleIntent = null;
	private static Intent tasksIntent = null;
	private static Intent addIntent = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			// Each widget id gets a freshly built view tree before it is pushed.
			final int N = appWidgetIds.length;

			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];

				Intent intent = new Intent(context, Main.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
				views = new RemoteViews(context.getPackageName(),
						R.layout.month_widget_view);
				refresh(context);
				// Tell the AppWidgetManager to perform an update on the current
				// app widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
				// Also triggers an ACTION_REFRESH broadcast, so onReceive rebuilds and pushes to
				// all instances again.
				refreshWidget(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refresh(Context context) {
		try {
			if (views == null) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.month_widget_view);
			}
			// DBHandler reads its context statically, so it is set before createTitles asks it for
			// the week start.
			if (DBHandler.context == null) {
				DBHandler.context = context;
			}


			Strings.loadLanguage(context);
			createTitles(views, context);
			if (date == null) {
				date = MyDate.getCurrentDate();
			}
			// Must run before setOnClicks, which reads the dates array this fills.
			updateMonthSchedule(context, date);
			setOnClicks(context);
			setAddOnclick(context);
			setTasksOnclick(context);
			setRefreshOnClick(context);
			setNextPrevOnClicks(context, date);
			setTitle(context, date);
			setTitleOnClick(context);
			// Runs last, after date may have been snapped by updateMonthSchedule to the
			// highlighted cell.
			loadDay(context, date);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTitles(RemoteViews views, Context context) {
		if (DBHandler.context == null) {
			DBHandler.context = context;
		}

		// The week-start day rotates the header; trace: first = 2 gives index (0+2-1)%7 = 1
		// (MONDAY_SHORT) for the first header and (6+1)%7 = 0 (SUNDAY_SHORT) for the last, while
		// first = 1 starts at Sunday.
		int first = DBHandler.getInstance().getWeekStartDay();
		String[] titles = {

		Strings.get(context, StringsNames.SUNDAY_SHORT),
				Strings.get(context, StringsNames.MONDAY_SHORT),
				Strings.get(context, StringsNames.TUESDAY_SHORT),
				Strings.get(context, StringsNames.WEDNESDAY_SHORT),
				Strings.get(context, StringsNames.THURSDAY_SHORT),
				Strings.get(context, StringsNames.FRIDAY_SHORT),
				Strings.get(context, StringsNames.SATURDAY_SHORT), };
		int i = 0;
		for (Integer title : titleViewsIds) {
			views.setTextViewText(title, titles[(i + first - 1) % 7]);
			i++;
		}
	}

	private void setTitle(Context context, MyDate date) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		views.setTextViewText(R.id.monthWidgetTitle,
				date.getDateStr());
	}

	/**
	 * Fills all 42 cells from the start of the week containing the month's first day, highlights
	 * the selected day and colours days that have events.
	 */
	private void updateMonthSchedule(Context context, MyDate newDate) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		dates = new MyDate[42];
		date = newDate;
		MyDate currDate = date.getCurrentMonthStart();
		// Offset of the month's first day within its week; it is also the default highlight index
		// when the selected date is not found in the grid.
		int daysBeginDiff = currDate.getDayOfWeek() - 1;
		int monthLen = currDate.getMonthLength();
		// Trace: a 31-day month whose first day has getDayOfWeek() 4 gives offset 3 and totalLen
		// 34.
		int totalLen = monthLen + daysBeginDiff;

		int toBeClicked = daysBeginDiff;
		currDate = currDate.getCurrentWeekStart();
		int i;
		// Runs past totalLen until i is a multiple of 7, so the month ends on a whole week; in the
		// trace it stops at 35.
		for (i = 0; ((i < totalLen) || (i % 7 != 0)); i++) {
			if (date.compareByDate(currDate) == 0) {
				toBeClicked = i;
			}
			dates[i] = currDate;
			views.setTextViewText(cells[i], "" + currDate.getDay());
			views.setTextViewText(cellsClicked[i], "" + currDate.getDay());
			currDate = currDate.nextDay();
		}

		// Fills the remaining cells up to 42 so the grid is always six full rows; in the trace
		// this covers indexes 35 to 41.
		for (; i < 42; i++) {
			if (date.compareByDate(currDate) == 0) {
				toBeClicked = i;
			}
			dates[i] = currDate;
			views.setTextViewText(cells[i], "" + currDate.getDay());
			views.setTextViewText(cellsClicked[i], "" + currDate.getDay());
			currDate = currDate.nextDay();
		}

		for (int j = 0; j < cells.length; j++) {
			if (j == toBeClicked) {
				views.setViewVisibility(cells[j], android.view.View.GONE);
				views.setViewVisibility(cellsClicked[j], android.view.View.VISIBLE);
			} else {
				views.setViewVisibility(cells[j], android.view.View.VISIBLE);
				views.setViewVisibility(cellsClicked[j], android.view.View.GONE);
			}
		}
		// Snaps the selection to the highlighted cell's date, which is the month start cell when
		// the original date was not in the grid.
		date = dates[toBeClicked];
		int green=context.getResources().getColor(R.color.DarkGreen);
		for (int j = 0; j < dates.length; j++) {
			// One calendar query per cell; a day with at least one instance is drawn in green in
			// both the normal and the highlighted view.
			if (AndroidCal.getInstance(context).getInstancesInDay(dates[j]).size() != 0) {
				views.setTextColor(cells[j], green);
				views.setTextColor(cellsClicked[j], green);
			} else {
				views.setTextColor(cells[j], Color.BLACK);
				views.setTextColor(cellsClicked[j], Color.BLACK);
			}
		}
		
	}

	private void setOnClicks(Context context) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (cellsIntents == null) {
			cellsIntents = new Intent[cells.length];
		}

		// Each cell gets its own request code (its view id), and its action encodes the index and
		// date, so a click tells onReceive both which cell to highlight and which day it is.
		for (int i = 0; i < dates.length; i++) {
			if (cellsIntents[i] == null) {
				cellsIntents[i] = new Intent(context, MonthWidget.class);
				cellsIntents[i].setAction(ACTION_CLICK + i + ";"
						+ dates[i].toString());
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, cells[i], cellsIntents[i], 0);
				views.setOnClickPendingIntent(cells[i], pendingIntent);				
			} else {
				cellsIntents[i].setAction(ACTION_CLICK + i + ";"
						+ dates[i].toString());
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, cells[i], cellsIntents[i],PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(cells[i], pendingIntent);				
			}
		}
	}

	private void setRefreshOnClick(Context context) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (refreshIntent == null) {
			refreshIntent = new Intent(context, MonthWidget.class);
		}
		refreshIntent.setAction(ACTION_REFRESH);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				R.id.monthWidgetRefresh, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetRefresh, pendingIntent);
	}

	private void setAddOnclick(Context context) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (addIntent == null) {
			// Unlike the other buttons, this starts the EasyAdd activity directly rather than
			// broadcasting back here.
			addIntent = new Intent(context, EasyAdd.class);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				R.id.monthWidgetAdd, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetAdd, pendingIntent);
	}

	private void setTasksOnclick(Context context) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (tasksIntent == null) {
			tasksIntent = new Intent(context, MonthWidget.class);
		}
		// The selected date rides in the action after a semicolon, so onReceive can hand it to
		// Main.
		if(date!=null)
			tasksIntent.setAction(ACTION_START_MAIN+";"+date.toString());
		else
			tasksIntent.setAction(ACTION_START_MAIN);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, R.id.monthWidgetLayoutTasks, tasksIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetLayoutTasks, pendingIntent);
	}

	private void setNextPrevOnClicks(Context context, MyDate currDate) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (nextIntent == null) {
			nextIntent = new Intent(context, MonthWidget.class);
		}
		// Action is ACTION_NEXT followed by the string of the start of nextMonth(); onReceive
		// parses that suffix back into the new selection.
		nextIntent.setAction(ACTION_NEXT
				+ currDate.nextMonth().getCurrentMonthStart().toString());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				R.id.monthWidgetNext, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetNext, pendingIntent);

		if (prevIntent == null) {
			prevIntent = new Intent(context, MonthWidget.class);
		}
		prevIntent.setAction(ACTION_PREV
				+ currDate.prevMonth().getCurrentMonthStart().toString());
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context,
				R.id.monthWidgetPrev, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetPrev, prevPendingIntent);
	}

	private void setTitleOnClick(Context context) {
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		if (titleIntent == null) {
			titleIntent = new Intent(context, MonthWidget.class);
		}
		titleIntent.setAction(ACTION_TITLE_CLICK);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				R.id.monthWidgetTitle, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.monthWidgetTitle, pendingIntent);
	}

	/**
	 * Lists up to five of the day's event instances as "time - title", clears unused slots and
	 * shows the free-day text when the day has none.
	 */
	private void loadDay(Context context, MyDate day) {
		if (DBHandler.context == null) {
			DBHandler.context = context;
		}
		Strings.loadLanguage(context);
		if (views == null) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.month_widget_view);
		}

		List<AInstance> list = AndroidCal.getInstance(context)
				.getInstancesInDay(day.getStartOfDate());
		int size = list.size();
		for (int i = 0; i < tasks.length; i++) {
			if (i < size) {
				AEvent event = AndroidCal.getInstance(context)
						.getEventFromInstance(list.get(i));
				String title = event.getTitle();
				// The time text is formatted against the Julian day of the static selected date.
				String time = list.get(i).toTimeString(context,
						date.toJulianDay());
				views.setTextViewText(tasks[i], time + " - " + title);
			} else {
				views.setTextViewText(tasks[i], "");
			}
		}

		if (size == 0) {
			views.setTextViewText(tasks[0],
					Strings.get(context, StringsNames.FREE_DAY));
		}

	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		// A new process, or the push that ended the last broadcast, leaves no views: they are built
		// in full first, so a branch that only moves the highlight has the grid, its dates and clicks.
		if (views == null)
			refresh(context);
		// The add button is bound before branching, so every pushed view has it whatever the
		// action.
		setAddOnclick(context);
		try {
			String action = intent.getAction();
			// Exact actions are tested before prefix ones; ACTION_START_MAIN matches even without
			// a date, while PREV, NEXT and CLICK need text after their prefix.
			if (action.equals(ACTION_REFRESH)) {
				refresh(context);
			}
			else if (action.length() >= ACTION_START_MAIN.length()
					&& action.substring(0, ACTION_START_MAIN.length()).equals(ACTION_START_MAIN)) {
				// Action form "ACTION_START_MAIN;<date>"; if the date part fails to parse, the
				// previous selection is kept.
				if(action.split(";").length>1){
					try {
						MonthWidget.date=new MyDate(action.split(";")[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent mainIntent = new Intent(context, Main.class);
				// Needed because the start comes from a broadcast receiver context, not from an
				// activity.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
				// Main's selection and view are synced to the widget's date after the activity
				// start is requested.
				if(MonthWidget.date!=null){
					Main.date=MonthWidget.date;
					Main.refresh();
				}
			}

			else if (action
					.equals(ACTION_TITLE_CLICK)) {
				boolean changeMonth = false;
				if (date != null) {
					if (date.getMonth() != (MyDate.getCurrentDate().getMonth()) || date.getYear() != MyDate.getCurrentDate().getYear()) {
						changeMonth = true;
					}
				}
				// A title click always jumps to today. The grid is rebuilt only when today's month
				// or year differs from the shown selection's.
				date = MyDate.getCurrentDate();

				if (views == null) {
					views = new RemoteViews(context.getPackageName(),
							R.layout.month_widget_view);
				}

				if (changeMonth) {
					updateMonthSchedule(context, date);
					setOnClicks(context);
					setNextPrevOnClicks(context, date);
				} else {
					for (int j = 0; j < cells.length; j++) {

						if (dates[j].compareByDate(date) == 0) {
							views.setViewVisibility(cells[j],
									android.view.View.GONE);
							views.setViewVisibility(cellsClicked[j],
									android.view.View.VISIBLE);
						} else {
							views.setViewVisibility(cells[j],
									android.view.View.VISIBLE);
							views.setViewVisibility(cellsClicked[j],
									android.view.View.GONE);
						}
					}
				}
				if (DBHandler.context == null) {
					DBHandler.context = context;
				}
				// The new selection is stored in the database and given to Main, as in the PREV,
				// NEXT and CLICK branches, so the app opens on it.
				DBHandler.getInstance().setDate(date);
				Main.date=date;

				setTitle(context, date);
				loadDay(context, date);

			}
			else if (action.length() > ACTION_PREV
					.length()
					&& action.substring(0, ACTION_PREV.length()).equals(
							ACTION_PREV)) {
				// The suffix is the month-start string written by setNextPrevOnClicks;
				// updateMonthSchedule then highlights the cell matching it.
				String sDate = action.substring(ACTION_PREV.length());
				date = new MyDate(sDate);
				updateMonthSchedule(context, date);
				setOnClicks(context);
				setNextPrevOnClicks(context, date);
				setTitle(context, date);
				DBHandler.getInstance().setDate(date);
				Main.date=date;

				loadDay(context, date);
			} else if (action.length() > ACTION_NEXT
					.length()
					&& action.substring(0, ACTION_NEXT.length()).equals(
							ACTION_NEXT)) {
				// Same handling as ACTION_PREV, with the following month's start date.
				String sDate = action.substring(ACTION_NEXT.length());
				date = new MyDate(sDate);
				updateMonthSchedule(context, date);
				setOnClicks(context);
				setNextPrevOnClicks(context, date);
				setTitle(context, date);
				DBHandler.getInstance().setDate(date);
				Main.date=date;

				loadDay(context, date);
			} else if (action.length() > ACTION_CLICK
					.length()
					&& action.substring(0, ACTION_CLICK.length()).equals(
							ACTION_CLICK)) {

				// Trace: action "ActionClick12;<date>" gives cell 12 and the date text after the
				// first semicolon.
				int cell = Integer.parseInt(action.substring(
						ACTION_CLICK.length(), action.indexOf(";")));
				String sDate = action.substring(action.indexOf(";") + 1);

				boolean changeMonth = false;
				MyDate newDate = new MyDate(sDate);
				if (date != null) {
					// With no earlier selection, changeMonth stays false and only the highlight
					// moves.
					if (date.getMonth() != (newDate.getMonth()) || date.getYear() != newDate.getYear()) {
						changeMonth = true;
					}
				}
				date = newDate;

				if (views == null) {
					views = new RemoteViews(context.getPackageName(),
							R.layout.month_widget_view);
				}

				// A click in another month or year rebuilds the whole grid. In the same month only the
				// highlight moves, which relies on dates and the click intents from the last
				// build.
				if (changeMonth) {
					updateMonthSchedule(context, date);
					setOnClicks(context);
					setNextPrevOnClicks(context, date);
				} else {
					for (int j = 0; j < cells.length; j++) {
						if (j == cell) {
							views.setViewVisibility(cells[j],
									android.view.View.GONE);
							views.setViewVisibility(cellsClicked[j],
									android.view.View.VISIBLE);
						} else {
							views.setViewVisibility(cells[j],
									android.view.View.VISIBLE);
							views.setViewVisibility(cellsClicked[j],
									android.view.View.GONE);
						}
					}
				}
				if (DBHandler.context == null) {
					DBHandler.context = context;
				}
				DBHandler.getInstance().setDate(date);
				Main.date=date;

				setTitle(context, date);
				loadDay(context, date);

			}

			// Re-pointed after the branch so the tasks area carries the newly selected date;
			// actions that match no branch still reach this push.
			setTasksOnclick(context);
			ComponentName widget = new ComponentName(context,
					MonthWidget.class);
			// Pushes to every instance of this provider, not only the one clicked.
			AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
			// The next broadcast starts from fresh views, so an update never carries earlier ones.
			views = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks this provider, through a broadcast, for a full rebuild; any failure to send is ignored.
	 */
	public static void refreshWidget(Context context) {
		try {
			Intent intent = new Intent(context, MonthWidget.class);
			intent.setAction(ACTION_REFRESH);
			context.sendBroadcast(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size, which createBitmap requires to be positive.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

}
