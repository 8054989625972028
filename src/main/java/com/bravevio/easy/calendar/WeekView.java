/*
 * Shows one week as seven `DayInWeekView` rows in a vertical scroll, with the week taken from the
 * shared `Main.date`. A single instance is reused: `getInstance` creates it on first use, then
 * frees and detaches it, and loads the requested date. `prev`/`next` shift `Main.date` by a week
 * and rebuild through `reloadView`, which sets the title and calls `updateSchedule`. The static
 * `viewDays`, `isDayOpen` and `self` let the static `refresh()` reload every day row. Touches on
 * the scroll, the container and the table go to `Main.swipeDetector`.
 */
package com.bravevio.easy.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Swipe.SwipeInterface;
import com.bravevio.easy.calendar.Model.Views.DayInWeekView;
import com.bravevio.easy.calendar.database.DBHandler;

import java.util.Vector;

public class WeekView extends TableLayout implements CalendarView{

	DayInWeekView weekView = null;
	Context context = null;
	LinearLayout container = null;
	private ScrollView sc;
	/**
	 * One flag per row, indexed 0–6 from the week start; while a flag is true, `updateSchedule`
	 * reopens that row with `performClick`. Each reload path here resets all seven flags to false.
	 */
	public static boolean[] isDayOpen = new boolean[7];
	/**
	 * Seven day views created once in the constructor and reused for every week; only their
	 * contents are reloaded.
	 */
	static Vector<DayInWeekView> viewDays;
	private static WeekView self = null;
	private WeekView(Context context,SwipeInterface main) {
		super(context);
		this.context  = context;
		sc = new ScrollView(context);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT,1);
		container.setLayoutParams(cParms);
		
		LinearLayout.LayoutParams scrollParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT,1);
		sc.setLayoutParams(scrollParms);
		this.setLayoutParams(scrollParms);
		
		sc.addView(container);
		this.addView(sc);
		
		sc.setOnTouchListener(Main.swipeDetector);
		this.setOnTouchListener(Main.swipeDetector);
		container.setOnTouchListener(Main.swipeDetector);
		
		// Points `Main.date` at today so the first title and schedule have a date; `getInstance`
		// then replaces it with the requested date.
		Main.date = MyDate.getCurrentDate();

		setTitle();

		// Must be filled before `updateSchedule`, which indexes positions 0–6 directly.
		viewDays = new Vector<DayInWeekView>();
		for(int i=0;i<7;i++)
			viewDays.add(new DayInWeekView(context));
		updateSchedule();

		// These table-row params replace the linear-layout params set earlier on this view.
		android.widget.TableRow.LayoutParams lyParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
			    LayoutParams.MATCH_PARENT, 0);
	    this.setLayoutParams(lyParams);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch reaching this view first goes to the swipe detector, whose return value
		// decides whether the children still receive it.
		return Main.swipeDetector.onTouch(this, ev);
	}
	
	public static WeekView getInstance(Context context,SwipeInterface main,MyDate date){
		if(self == null)
			self = new WeekView(context, main);
		// Detaching from any old parent lets the caller add the reused view to a new container
		// without an already-has-parent error.
		self.free();
		self.loadWeek(date);
		return self;
	}
	
	private void loadWeek(MyDate date) {
		Main.date = date;
		reloadView();
	}

	private void setTitle() {
		// Spans from the week start to one day before the next week's start, i.e. the seventh day
		// of the week.
		String title = ""+Main.date.getCurrentWeekStart().getDateStr();
		title += " - "+
		Main.date.getCurrentWeekStart().nextWeek().prevDay().getDateStr();
		DBHandler.getInstance().setTitle(title);
	}
	
	@Override
	public void reloadView() {
		for (int i = 0; i < viewDays.size(); i++)
			viewDays.get(i).collapse();
		container.removeAllViews();
		for (int i = 0; i < 7; i++)
			isDayOpen[i] = false;
		setTitle();
		updateSchedule();

	}
	@Override
	public void prev() {
		Main.date = Main.date.prevWeek();
		for(int i=0;i<viewDays.size();i++)
			viewDays.get(i).minimize();
		for(int i=0;i<7;i++)
			isDayOpen[i] = false;
		reloadView();
	}
	@Override
	public void next() {
		Main.date = Main.date.nextWeek();
		for(int i=0;i<viewDays.size();i++)
			viewDays.get(i).minimize();
		for(int i=0;i<7;i++)
			isDayOpen[i] = false;
		reloadView();
	}
	
	/**
	 * Loads seven consecutive days starting from the week that contains `Main.date`, re-adding
	 * each row in order.
	 */
	private void updateSchedule()
	{
		for(int i=0;i<viewDays.size();i++)
			viewDays.get(i).free();
		container.removeAllViews();
		MyDate currDate = Main.date.getCurrentWeekStart();
		DayInWeekView currViewDay;
		for(int i=0;i<7;i++)
		{
			currViewDay = viewDays.get(i);
			currViewDay.loadDay(currDate);
			if(isDayOpen[i])
				currViewDay.performClick();
			container.addView(currViewDay);
			currDate = currDate.nextDay();
		}
	}
	
	@Override
	public void free()
	{
		for(int i=0;i<viewDays.size();i++)
			viewDays.get(i).free();
		container.removeAllViews();
		for(int i=0;i<7;i++)
			isDayOpen[i] = false;
		// Detached here so `getInstance` can hand the same object to a new parent.
		ViewGroup parent = ((ViewGroup)this.getParent());
		if(parent != null)
			parent.removeView(this);
	}

	@Override
	public void undo()
	{

	}

	@Override
	public void add()
	{

	}

	@Override
	public MyDate getDate() {
		return Main.date;

	}

	@Override
	public void onFocusChanged(boolean gainFocus) {
		// Regaining focus reloads the day rows so changes made elsewhere show up.
		if(gainFocus)
			refresh();
	}
	public static boolean isCreated() {
		return self != null;
	}
	@Override
	public void updateMsgTextSize() {
		for (DayInWeekView view : viewDays) {
			view.updateMsgTextSize();
        }
	}

	public void onStyleChanged() {
		for (DayInWeekView view : viewDays) {
            view.onStyleChanged();
        }
	}

	public void onLanguageChange() {
		for (DayInWeekView view : viewDays) {
            view.onLanguageChange();
        }
	}

	@Override
	public void refreshTitle() {
		setTitle();
	}
	
	/**
	 * Reloads each day's contents in place without changing the week shown; it does nothing until
	 * an instance exists.
	 */
	public static void refresh() {
		if(self != null) {
			for (DayInWeekView dview : viewDays) {
				dview.reload();
			}
		}
	}

}
