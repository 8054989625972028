/*
 * Builds one collapsible day row of the week screen and keeps it in step with the calendar data
 * for its date. The constructor builds the title and button row once, and loadDay sets the date
 * and rebuilds the content through updateSchedule, which refills the row with lyTitle and lyData.
 * Tapping the title, or calling expand, minimize or collapse, switches the buttons and lyData
 * between shown and hidden and mirrors the result into the shared WeekView.isDayOpen array at
 * index dayInWeek. Deletes and undos go through EventsRecycler, keyed by this row's date, then
 * rebuild the row and call WeekView.refresh. dayInWeek is only set by loadDay, so it stays 0 until
 * loadDay runs.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.DayView;
import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.WeekView;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.EventsRecycler;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.List;
import java.util.Vector;

/**
 * One weekday row of the week screen: a title row with undo and add buttons, and below it the
 * day's instance views, or a free-day message when there are none. isOpen is true while the row
 * is expanded.
 */
public class DayInWeekView extends LinearLayout implements TaskViewHolder{

	/**
	 * Set to the Main instance whenever one exists. It is used for resources, styles and starting
	 * activities, while getContext() keeps the constructor's context for inflating and building
	 * child views.
	 */
	Context context;
	/**
	 * Holds the instance views now shown in lyData, so free() can release each of them before they
	 * are dropped or hidden.
	 */
	Vector<InstanceView> viewInstances;
	TextView title;
	ImageView btnAddTask;
	ImageView btnUndo;
	LinearLayout lyData;
	LinearLayout lyTitle;
	int dayInWeek;
	/**
	 * Starts as the current date so the title has text before loadDay sets the real day.
	 */
	MyDate date;
	boolean isOpen = false;

	/**** Used to hold a view of a "FreeDay" msg****/
	private TextView freeDayMsg = null;
	
	public DayInWeekView(Context context){
		super(context);
		setOrientation(VERTICAL);
		this.context = context;
		if (Main.getMain() != null){
			this.context = Main.getMain();
		}
		viewInstances = new Vector<InstanceView>();
		date = MyDate.getCurrentDate();
		createTitleAndButtons();
	}
	
	public void loadDay(MyDate date){
		if (Main.getMain() != null){
			context = Main.getMain();
		}
		this.date = date;
		// Turns the date's day-of-week into an array index, so a day-of-week of 1 maps to
		// WeekView.isDayOpen[0].
		dayInWeek = date.getDayOfWeek()-1;
		viewInstances.clear();
		updateSchedule();
	}
	
	public void reload(){
		loadDay(date);
	}

	public void free(){
		// Only releases the instance views; the list and the layout keep them until updateSchedule
		// or deleteTask clears them.
		for (int i = 0; i < viewInstances.size(); i++ ){
			viewInstances.get(i).free();
		}
	}
	
	/**
	 * Hides the body and marks the day closed in WeekView. Unlike a title tap, it does not rebuild
	 * anything.
	 */
	public void collapse(){
		btnAddTask.setVisibility(View.GONE);
		btnUndo.setVisibility(View.GONE);
		lyData.setVisibility(View.GONE);
		WeekView.isDayOpen[dayInWeek] = false;
		free();
		isOpen = false;
	}
	
	public void goToDayView(){
		// Publishes this row's date through the static Main.date before the day screen is asked to
		// show it.
		Main.date = date;
		// If Main has no day button, only Main.date and the DayView instance are updated.
		DayView.getInstance(context, date);
		TextView btn = Main.getDayButton();
		if (btn != null){
			btn.performClick();
		}
	}
	
	private void createTitleAndButtons(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Screen density scales the pixel margins and padding below. At density 2.0, d is 2, so
		// margins are 2 px and pad is 12 px. Because 6*(int)d truncates first, density 1.5 gives a
		// pad of 6 px, not 9.
		float d = context.getResources().getDisplayMetrics().density;
		
		title = (TextView) (inflater.inflate(R.layout.text_view_week_day,null));
		DesignedButton.setStyledDrawable(title, Styles.getColor(context,
				StyleType.WeekTitle),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		title.setText(date.getStrDayOfWeek(context) + " - " + date.getDay() + "." + date.getMonth());
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,5.0f);
		titleParams.setMargins( (int)d, (int)d, (int)d, (int)d);
		title.setLayoutParams(titleParams);
		title.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between the two states. Opening rebuilds the schedule so the list
				// reflects current data, and closing only frees the instance views.
				isOpen = !isOpen;
				if (isOpen){
					btnAddTask.setVisibility(View.VISIBLE);
					btnUndo.setVisibility(View.VISIBLE);
					lyData.setVisibility(View.VISIBLE);
					WeekView.isDayOpen[dayInWeek] = true;
					updateSchedule();
				} else {
					btnAddTask.setVisibility(View.GONE);
					btnUndo.setVisibility(View.GONE);
					lyData.setVisibility(View.GONE);
					WeekView.isDayOpen[dayInWeek] = false;
					free();
				}
			}
		});
		title.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				goToDayView();
				// Returning true consumes the long press, so no click follows on release.
				return true;
			}
		});
		
		
		lyData = new LinearLayout(getContext());
		// lyData starts hidden and is shown only while the row is open.
		TableRow.LayoutParams lyDataParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,5.0f);
		lyDataParams.setMargins((int)d, 0, 0, 0);
		lyData.setLayoutParams(lyDataParams);
		lyData.setOrientation(LinearLayout.VERTICAL);
		lyData.setVisibility(View.GONE);
		lyTitle = new LinearLayout(getContext());
		TableRow.LayoutParams lyTitleParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,5.0f);
		lyTitleParams.setMargins((int)d, 0, 0, 0);
		lyTitle.setLayoutParams(lyTitleParams);
		lyTitle.setOrientation(LinearLayout.HORIZONTAL);
		// The padding set here replaces the horizontal padding set just before it on each button.
		int pad = 6*(int)d;
		btnAddTask = (ImageView) (inflater.inflate(R.layout.btn_add,null));
		btnAddTask.setPadding((int)(3*d), btnAddTask.getPaddingTop(), (int)(3*d), btnAddTask.getPaddingBottom());
		TableRow.LayoutParams btnAddParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT,0.0f);
		btnAddParams.setMargins( (int)d, (int)d, (int)d, (int)d);
		btnAddTask.setLayoutParams(btnAddParams);
		btnAddTask.setPadding(pad, pad, pad, pad);
		btnUndo = (ImageView) (inflater.inflate(R.layout.btn_undo,null));
		btnUndo.setPadding((int)(3*d), btnUndo.getPaddingTop(), (int)(3*d), btnUndo.getPaddingBottom());
		TableRow.LayoutParams btnUndoParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT,0.0f);
		btnUndoParams.setMargins((int)d, (int)d, (int)d, (int)d);
		btnUndo.setLayoutParams(btnUndoParams);
		btnUndo.setPadding(pad, pad, pad, pad);
		
		DesignedButton.setStyledDrawable(btnAddTask, Styles.getColor(context,
				StyleType.WeekAdd),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(btnUndo, Styles.getColor(context,
				StyleType.WeekUndo),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		btnAddTask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the date in DBHandler before starting EasyAdd, so the add screen sees
				// this row's day.
				DBHandler.getInstance().setDate(date);
				context.startActivity(new Intent(context,EasyAdd.class));
			}
		});
		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				undoLastDelete();
			}
		});
		lyTitle.addView(title);
		lyTitle.addView(btnUndo);
		lyTitle.addView(btnAddTask);
		// Both buttons start hidden and only appear while the row is open.
		btnAddTask.setVisibility(View.GONE);
		btnUndo.setVisibility(View.GONE);
	}
	
	public void goToAdd(View v){
		context.startActivity(new Intent(context,EasyAdd.class));
	}
	
	private void updateSchedule(){
		// Removes every child, frees and forgets the old instance views, and empties lyData, so
		// repeated calls never stack duplicate rows. The cached freeDayMsg is detached here too,
		// so it can be re-added below without already having a parent.
		free();
		removeAllViews();
		viewInstances.removeAllElements();
		lyData.removeAllViews();
		
		Context viewContext = this.getContext();
		float d = context.getResources().getDisplayMetrics().density;
		
		title.setText(date.getStrDayOfWeek(context) + " - " + date.getDay() + "." + date.getMonth());
		addView(lyTitle);
		
		// Builds one InstanceView per calendar instance on this date, in list order. Each one gets
		// a bottom margin of 4*(int)d, so 8 px at density 2.0.
		List<AInstance> instances = AndroidCal.getInstance(context).getInstancesInDay(date);
		InstanceView currTaskView;
		
		for (int i=0; i<instances.size(); i++){
			currTaskView = InstanceView.getInstance(viewContext,instances.get(i),this,date);
			TableRow.LayoutParams taskViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,5.0f);
			taskViewParams.setMargins((int)d, (int)d, (int)d, 4*(int)d);
			currTaskView.setLayoutParams(taskViewParams);
			viewInstances.add(currTaskView);
			lyData.addView(currTaskView);
		}
		// An empty day shows the single cached free-day message and a black title. Any instances
		// colour the title with the BoldDay style instead.
		if (instances.size() == 0){
			if (freeDayMsg == null){
				freeDayMsg  = InstanceView.freeDayMsg(context);
			}
			lyData.addView(freeDayMsg);
			title.setTextColor(Color.BLACK);
		}
		else{
			title.setTextColor(context.getResources().getColor(Styles.getColor(context,StyleType.BoldDay)));
		}
		// lyData is added even when hidden; its visibility alone decides whether the day's content
		// is seen.
		addView(lyData);
	}
	
	/**
	 * Same steps as collapse, with isOpen cleared first.
	 */
	public void minimize(){
		isOpen = false;
		btnAddTask.setVisibility(View.GONE);
		btnUndo.setVisibility(View.GONE);
		lyData.setVisibility(View.GONE);
		WeekView.isDayOpen[dayInWeek] = false;
		free();
	}

	/**
	 * Opens the row and always rebuilds the schedule, which loads this date's instances again.
	 */
	public void expand(){
		isOpen = true;
		btnAddTask.setVisibility(View.VISIBLE);
		btnUndo.setVisibility(View.VISIBLE);
		lyData.setVisibility(View.VISIBLE);
		WeekView.isDayOpen[dayInWeek] = true;
		updateSchedule();
	
	}

	@Override
	public void deleteTask(InstanceView v) {
		// Sends the instance to EventsRecycler under this row's date, which is where
		// undoLastDelete looks for it.
		EventsRecycler.getInstance(context).deleteEvent(v.getInstance(), date);
		viewInstances.remove(v);
		// Frees the remaining views before updateSchedule rebuilds them from the calendar.
		// WeekView.refresh then updates the rest of the week screen.
		for (int i = 0; i < viewInstances.size(); i++ )
			viewInstances.get(i).free();
		viewInstances.removeAllElements();
		updateSchedule();
		WeekView.refresh();
	}
	
	public void undoLastDelete(){
		// Does nothing when the recycler holds nothing for this date. Otherwise it restores the
		// entry, then rebuilds the row and the week.
		if (! EventsRecycler.getInstance(context).isEmpty(date)){
			EventsRecycler.getInstance(context).recycle(date);
			updateSchedule();
			WeekView.refresh();
		}
	}

	public void updateMsgTextSize(){
		if (freeDayMsg != null){
			int textSize = DBHandler.getInstance().getTextSize();
			// The size is MINSIZE plus the user's text size, taken as dp and converted to px for
			// the current screen. For example, a sum of 20 dp at density 2.0 gives 40 px.
			int actualTextSize= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, InstanceView.MINSIZE+textSize, context.getResources().getDisplayMetrics());
			freeDayMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualTextSize);
		}
	}

	/**
	 * Reapplies the style drawables to the title, both buttons and any cached free-day message. It
	 * then recolours the title the same way updateSchedule does, treating a null instance list as
	 * an empty day.
	 */
	public void onStyleChanged() {
		
		if (freeDayMsg != null){
			DesignedButton.setStyledDrawable(freeDayMsg, Styles.getColor(context,
					StyleType.DayFree),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius()
					, DesignedButton.ORIENTATION_LEFT_RIGHT);
		}
		
		DesignedButton.setStyledDrawable(title, Styles.getColor(context,
				StyleType.WeekTitle),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		DesignedButton.setStyledDrawable(btnAddTask, Styles.getColor(context,
				StyleType.WeekAdd),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		DesignedButton.setStyledDrawable(btnUndo, Styles.getColor(context,
				StyleType.WeekUndo),0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius() | DesignedButton.CLICKABLE | DesignedButton.BUTTON
				, DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		if (AndroidCal.getInstance(context).getInstancesInDay(date) != null){
			if (AndroidCal.getInstance(context).getInstancesInDay(date).size() > 0){
				title.setTextColor(context.getResources().getColor(Styles.getColor(context,StyleType.BoldDay)));
			} else {
				title.setTextColor(Color.BLACK);
			}
		} else {
			title.setTextColor(Color.BLACK);
		}
	}

	public void onLanguageChange(){
		// Rebuilds the "weekday - day.month" title in the current language, and refreshes the
		// free-day text if that view was ever created.
		title.setText(date.getStrDayOfWeek(context) + " - " + date.getDay() + "." + date.getMonth());
		if (freeDayMsg != null){
			freeDayMsg.setText(Strings.get(context, StringsNames.FREE_DAY), TextView.BufferType.SPANNABLE);
		}
	}
	
	@Override
	public MyDate getDate() {
		return date;
	}
}
