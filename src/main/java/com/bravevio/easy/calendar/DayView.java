/*
 * Shows one day's calendar instances as a vertically scrolling list. A shared singleton serves as
 * the main page, and new pages are built as swipe neighbours. Each page shows Main.date shifted by
 * its position in days. Every rebuild goes through updateSchedule, which frees the old
 * InstanceView children, optionally adds a day title button, and loads that day's instances from
 * AndroidCal. Navigation, deletion and undo change Main.date or position and then rebuild, while
 * the header title is written through DBHandler.
 */
package com.bravevio.easy.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Scroller.HorizScrollable;
import com.bravevio.easy.calendar.Model.Scroller.HorizViewScroller;
import com.bravevio.easy.calendar.Model.Scroller.MyScroller;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropAttributes;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownList;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.Model.Views.TaskViewHolder;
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
 * Serves as the holder that InstanceView reports deletions to, as a CalendarView driven by its
 * host, and as a horizontally scrollable page whose neighbours are created on demand.
 */
public class DayView extends LinearLayout implements TaskViewHolder, CalendarView, HorizScrollable {
	
	/**
	 * Placeholder for a day with no instances; it is created once and re-added on every empty
	 * rebuild.
	 */
	private TextView freeDayMsg = null;
	
	Context context;
	
	
	private LinearLayout container;

	private DesignedButton title;
	
	/**
	 * Views for the instances now shown; each one is freed before the container is cleared.
	 */
	Vector<InstanceView> viewInstances;
	
	/**
	 * Offset in days from Main.date, so 0 is the page that drives the header title and its
	 * neighbours carry -1, +1 and so on.
	 */
	int position;
	
	/**
	 * Page handed out by getInstance; nextView and prevView build separate pages instead.
	 */
	static DayView self = null;

	/**
	 * When true, each rebuild puts a per-day title button at the top of this view, above the
	 * scroller.
	 */
	public static boolean SELFTITLE = false;
	
	private DayView(Context context){
		super(context);
		this.context = context;
		// The Main activity replaces the given context whenever it exists; loadDay, onFocusChanged
		// and the title click repeat this substitution.
		if (Main.getMain() != null )
			this.context = Main.getMain();
		
		viewInstances = new Vector<InstanceView>();
		// The same match-parent, weight-1 params are reused for this view, the scroller and the
		// inner container.
		TableRow.LayoutParams lyParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		setLayoutParams(lyParams);
		setOrientation(VERTICAL);
		
		
		ScrollView sc = new MyScroller(context);
		
		sc.setLayoutParams(lyParams);
		
		addView(sc);
		
	// Instance views go into this container, which sits inside the scroller so long days scroll.
	container = new LinearLayout(context);
		
		container.setLayoutParams(lyParams);
		
		container.setOrientation(LinearLayout.VERTICAL);
		
		sc.addView(container);
	}
	
	public void loadDay(MyDate date){
		if (Main.getMain() != null )
			context = Main.getMain();
		
		// Only the page at offset 0 overwrites the shared date and header; side pages leave
		// Main.date as it is and show it shifted by position.
		if (position == 0) {
			Main.date = date;
			setTitle();
		}
		updateSchedule();
	}
	
	public void free(){
		for ( int i = 0 ; i < viewInstances.size() ; i++){
			viewInstances.get(i).free();
		}
		viewInstances.removeAllElements();
		container.removeAllViews();
		// The page also detaches from its parent, so the reused singleton can be placed into a new
		// layout.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null)
			parent.removeView(this);
	}
	
	public static DayView getInstance(Context context, MyDate date){
		if (self == null){
			self = new DayView(context);
		}
			// The singleton is always cleared and detached before reuse, even right after it is
			// created.
			self.free();
		self.loadDay(date);
		return self;
	}
	
	public void refreshOpacity() {
		for ( int i = 0; i < viewInstances.size(); i++ ){
			InstanceView currTask = viewInstances.get(i);
			// A view that holds focus keeps its alpha, and every other view is reset to fully
			// opaque.
			if (! currTask.hasFocus())
				currTask.setAlpha(255);
		}
	}

	public void add() {
		// The add screen starts with Main.date stored in DBHandler; the title menu first sets
		// Main.date to this page's day.
		DBHandler.getInstance().setDate(Main.date);
		context.startActivity(new Intent(context, EasyAdd.class));
	}
	
	public void reloadView() {
	
		for (int i = 0; i < viewInstances.size();i++){
			viewInstances.get(i).free();
		}
	
		viewInstances.removeAllElements();
		container.removeAllViews();
		// Only the page at offset 0 writes the header title.
		if (position == 0)
			setTitle();
		updateSchedule();

	}
	
	private void setTitle(){
		String strDate = Main.date.getStrDayOfWeek(context)+ ", " + Main.date.getDateStr();
		DBHandler.getInstance().setTitle(strDate);
	}

	
	public void prev(){
		// This moves the shared date rather than position, so a page at offset k then shows the
		// day k after the new date.
		Main.date = Main.date.prevDay();
		reloadView();
	}
	
	public void next(){
		Main.date = Main.date.nextDay();
		reloadView();
	}
	
	public void updateSchedule() {
		
		for ( int i = 0 ; i < viewInstances.size() ; i++){
			viewInstances.get(i).free();
		}
		
		container.removeAllViews();
		viewInstances.removeAllElements();
		// The title button is taken off before the rebuild and comes back at index 0 only while
		// SELFTITLE is set.
		if (title != null && title.getParent() != null)
			((ViewGroup)(title.getParent())).removeView(title);
		if (SELFTITLE)
			createSelfTitle();
		
		// For example, with Main.date on the 10th and position -1, the instances for the 9th are
		// loaded.
		List<AInstance> instances = AndroidCal.getInstance(context).getInstancesInDay(Main.date.addDays(position));
		

		// An empty day shows only the reusable free-day message.
		if (instances.size() == 0){
			if (freeDayMsg == null)
				freeDayMsg = InstanceView.freeDayMsg(context);
			container.addView(freeDayMsg);
		}
		
		for (int i = 0; i < instances.size();i++){
			// Each view gets this page as its holder, so its delete action calls back into
			// deleteTask.
			InstanceView currTaskView = InstanceView.getInstance(context, instances.get(i), this, Main.date.addDays(position));
			viewInstances.add(currTaskView);
			container.addView(currTaskView);
		}
		
	}

	@Override
	public void deleteTask(InstanceView v) {
		// The deleted event goes to EventsRecycler under this page's date, so that undo for the
		// same date can restore it.
		EventsRecycler.getInstance(context).deleteEvent(v.getInstance(), Main.date.addDays(position));
		// Because v is removed first, the loop below frees only the remaining views.
		viewInstances.remove(v);
		
		for ( int i = 0 ; i < viewInstances.size() ; i++){
			viewInstances.get(i).free();
		}
		
		viewInstances.removeAllElements();
		container.removeAllViews();
		// Unlike reloadView, this writes the header title whatever the position is.
		setTitle();
		updateSchedule();
		Main.refresh();
	}
	
	@Override
	public void undo(){
		// Nothing happens when the recycler holds no deleted events for this date; otherwise the
		// restored event shows after the rebuild.
		if (! EventsRecycler.getInstance(context).isEmpty(getDate())){
			EventsRecycler.getInstance(context).recycle(getDate());
			updateSchedule();
			HorizViewScroller.refresh();
		}
	}

	@Override
	public void onFocusChanged(boolean has) {
		// Losing focus does nothing, while gaining focus resolves the context again and rebuilds
		// the list.
		if (has) {
			if (Main.getMain() != null )
				context = Main.getMain();
		reloadView();
		}
	}

	public MyDate getDate() {
		// The date is computed on each call, so it follows any change to Main.date or position.
		return Main.date.addDays(position);
	}
	
	public static boolean isCreated(){
		return self != null;
	}

	@Override
	public void moveSelfForward() {
		// Raising position rebuilds the page one day later without touching Main.date.
		position++;
		reloadView();
	}

	
	@Override
	public void setPosition(int pos) {
		position = pos;
	}
	
	@Override
	public void moveSelfBackward() {
		position--;
		reloadView();
	}

	@Override
	public View self() {
		return this;
	}

	@Override
	public View nextView() {
		// The new page shows the day after this one; loadDay changes Main.date and the header only
		// if the new position comes out as 0.
		DayView v = new DayView(context);
		v.position = position + 1;
		v.free();
		v.loadDay(Main.date);
		return v;
	}

	@Override
	public View prevView() {
		// This mirrors nextView for the day before this page.
		DayView v = new DayView(context);
		v.position = position - 1;
		v.free();
		v.loadDay(Main.date);
		return v;
	}

	@Override
	public Integer getPosition() {
		return new Integer(position);
	}

	@Override
	public void setPositionAndDate(int pos) {
		// Only the offset is stored here, and the date still comes from Main.date.
		position = pos;		
	}


	public int getScreenHeight(){
		
		int Measuredheight = 0;
		Point size = new Point();
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    // Newer platforms use Display.getSize and older ones fall back to getHeight.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        w.getDefaultDisplay().getSize(size);
	        Measuredheight = size.y;
	    }
	    else 
	       {
	        Display d = w.getDefaultDisplay();
	        Measuredheight = d.getHeight();
	      }
	    return Measuredheight;
	    
	}
	
	public void createSelfTitle(){
		// The button is built once and then reused, with only its text set again on each rebuild.
		if (title == null) {
			float d = context.getResources().getDisplayMetrics().density;
			title = new DesignedButton(context, Styles.getColor(context, StyleType.DayTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | Styles.getBorder() | Styles.getRadius() | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
			
			TableRow.LayoutParams titleParams = new TableRow.LayoutParams();
			
			
			// Each margin is one density unit truncated to whole pixels, so density 2.0 gives 2 px
			// on every side.
			titleParams.setMargins((int)d, (int)d, (int)d, (int)d);
			
			title.setLayoutParams(titleParams);
			
			title.setGravity(Gravity.CENTER);
			
			title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Menu index 0 adds an event and index 1 undoes a deletion, matching the which
					// values handled below.
					String[] choises = {Strings.get(v.getContext(), StringsNames.ADD), Strings.get(v.getContext(), StringsNames.UNDELETE)};
					
					
					if (Main.getMain() != null )
						DayView.this.context = Main.getMain();
					
					DropDownList list;
						list = new DropDownList(DayView.this.context, title, -30 , -30, choises, DropAttributes.createDefaultAttrs(DayView.this.context), new OnDropChoose(){
															
							@Override
							public void onChoose(int which) 
							{
								if (which == 0)
								{
									
									// This page's day becomes the shared date before adding, so a
									// side page adds to its own day.
									Main.date = getDate();
									Main.refresh();
									add();
								}
								else if (which == 1)
								{
									undo();
									Main.refresh();
								}
								
								
							}});
					
					list.click();
										
												}
		});
			title.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					
					Main.date = getDate();
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			
		}
		
		// The text shows the day and then the month, so day 9 and month 3 read "9.3".
		title.setText(getDate().getDayOfMonth() +"." + getDate().getMonth());
		
		// Index 0 places the title above the scroller in this vertical layout.
		addView(title,0);
		
		
	}

	
	@Override
	public void updateMsgTextSize() {
		if (freeDayMsg != null) {
			int size = DBHandler.getInstance().getTextSize();
			// The stored size plus InstanceView.MINSIZE is taken as dp and converted to pixels, so
			// a sum of 14 at density 2.0 gives 28 px.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	        		size + InstanceView.MINSIZE,
	                this.context.getResources().getDisplayMetrics());
			
	        freeDayMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	@Override
	public void onStyleChanged() {
		// Only views that already exist are restyled; views built later get the current style when
		// they are created.
		if (freeDayMsg != null)
			DesignedButton.setStyledDrawable(freeDayMsg, Styles.getColor(context, StyleType.DayFree), 0, DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius(), DesignedButton.ORIENTATION_LEFT_RIGHT);
		if (title != null) {
			DesignedButton.setStyledDrawable(title, Styles.getColor(context, StyleType.DayTitle), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | Styles.getBorder() | Styles.getRadius() | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		}		
	}

	@Override
	public void onLanguageChange() {
		// Only the free-day message carries language-dependent text, since the title shows
		// numbers.
		if (freeDayMsg != null)
			freeDayMsg.setText(Strings.get(context, StringsNames.FREE_DAY), TextView.BufferType.SPANNABLE);
	}

	@Override
	public void refreshTitle() {
		// This writes the header from Main.date even when called on a side page.
		setTitle();
	}
	
	

}
