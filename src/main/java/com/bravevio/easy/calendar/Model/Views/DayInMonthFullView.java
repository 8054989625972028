/*
 * Shows one day's calendar instances as a scrollable vertical list with one InstanceView per
 * instance, or a single free-day message when the day has none. A single shared view is kept in
 * the static self: getInstance frees it, which detaches it from its parent, then loads the date.
 * Loading sets the screen title through DBHandler and rebuilds the list from AndroidCal. A delete
 * goes through EventsRecycler, then the list is rebuilt and MonthView and FullMonthView are
 * refreshed; undoLastDelete restores from the recycler for the same date. The style, language and
 * text-size handlers only touch the free-day message.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.FullMonthView;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Swipe.ActivitySwipeDetector;
import com.bravevio.easy.calendar.MonthView;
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
 * deleteTask and getDate are the TaskViewHolder overrides.
 */
public class DayInMonthFullView extends FrameLayout implements TaskViewHolder{

	private LinearLayout top;

	MyDate date;
	Vector<InstanceView> viewInstances;
	static int swipeMinDistance;
	static int clickMaxDistance;
	ActivitySwipeDetector swipeDetector;
	private LinearLayout container;
	private TextView freeDayMsg = null;

	Context context;

	/**
	 * Shared view reused by getInstance; it keeps the context it was first built with.
	 */
	static DayInMonthFullView self = null;
	
	/**
	 * Main.getMain() is preferred over the passed context whenever it is available.
	 */
	public DayInMonthFullView(Context context) {
		super(context);
		if (Main.getMain() != null){
			this.context = Main.getMain();	
		}else{
			this.context = context;
		}
		
		addView(createDayView());
		viewInstances = new Vector<InstanceView>();
	}

	/**
	 * Builds top (vertical) holding a ScrollView holding container; updateSchedule fills
	 * container, and setSize resizes top.
	 */
	private View createDayView(){
		top = new LinearLayout(context);

		TableRow.LayoutParams lyParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,0);
		top.setLayoutParams(lyParams);
		top.setOrientation(LinearLayout.VERTICAL);

		ScrollView sc = new ScrollView(context);

		sc.setLayoutParams(lyParams);
		top.addView(sc);

		container = new LinearLayout(context);

		float density = getResources().getDisplayMetrics().density;

		lyParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		container.setLayoutParams(lyParams);
		container.setOrientation(LinearLayout.VERTICAL);
		sc.addView(container);


		return top;
	}

	/**
	 * free() detaches this view from its parent, so the caller must add the returned view back
	 * into a layout.
	 */
	public DayInMonthFullView reloadView(MyDate date){
		free();
		loadDay(date);
		return this;
	}

	public void reloadView(MyDate date, boolean free){
		loadDay(date);
	}

	/**
	 * The context is refreshed on each load. The title is the day-of-week name, a comma and a
	 * space, then the date string.
	 */
	private void loadDay(MyDate date){
		if (Main.getMain() != null){
			context = Main.getMain();
		}
		this.date = date;

		String strDate = date.getStrDayOfWeek(context) + ", " + date.getDateStr();
		DBHandler.getInstance().setTitle(strDate);

		updateSchedule();
	}

	/**
	 * Frees each InstanceView but leaves the list itself; updateSchedule clears it on the next
	 * rebuild.
	 */
	public void free(){
		for (int i=0;i<viewInstances.size();i++){
			viewInstances.get(i).free();
		}
		ViewGroup parent = (ViewGroup)this.getParent();
		if (parent!=null){
			parent.removeView(this);
		}
	}

	/**
	 * A view is created on the first call only; later calls ignore the context argument and just
	 * free and reload the shared one.
	 */
	public static DayInMonthFullView getInstance(Context context,MyDate date){

		if (self==null){
			self = new DayInMonthFullView(context);
		}
		self.free();
		self.loadDay(date);


		return self;
	}


	public void refreshOpacity(){
		InstanceView task;
		for (int i=0;i<viewInstances.size();i++){
			task = viewInstances.get(i);
			if (!task.hasFocus()){
				task.setAlpha(255);
			}
		}
	}

	public void goToAdd(View view)
	{
		context.startActivity(new Intent(context, EasyAdd.class));
	}

	/**
	 * Rebuild order: free and clear the old entries, empty the container, then query the day's
	 * instances and add one view per instance in list order.
	 */
	public void updateSchedule(){
		for(int i=0;i<viewInstances.size();i++){
			viewInstances.get(i).free();
		}
		viewInstances.clear();

		container.removeAllViews();

		float density = context.getResources().getDisplayMetrics().density;

		InstanceView currTaskView;
		List<AInstance> instances = AndroidCal.getInstance(context).getInstancesInDay(date);
		
		// The free-day message is created lazily and reused across reloads, so the text-size,
		// style and language handlers affect it only after an empty day has been shown.
		if (instances.size()==0){
			if (freeDayMsg == null){
				freeDayMsg = InstanceView.freeDayMsg(context);
			}
			container.addView(freeDayMsg);
		}

		for(int i=0;i<instances.size();i++){
			currTaskView = InstanceView.getInstance(context, instances.get(i),this, date);
			viewInstances.add(currTaskView);
			container.addView(currTaskView);
		}

	}

	@Override
	public void deleteTask(InstanceView v){
		// The removed entry goes to EventsRecycler for this date, which is what lets
		// undoLastDelete bring it back.
		EventsRecycler.getInstance(context).deleteEvent(v.getInstance(), date);
		viewInstances.remove(v);
		updateSchedule();
		// The month views are refreshed after the rebuild so that their day cells reflect the
		// deletion.
		MonthView.refreshView();
		FullMonthView.refreshView();
	}



	public void undoLastDelete() {
		// Does nothing when the recycler holds no deleted entry for this date.
		if (!EventsRecycler.getInstance(context).isEmpty(date)){
			EventsRecycler.getInstance(context).recycle(date);
			updateSchedule();
		}
	}

	public void updateMsgTextSize(){
		if (freeDayMsg!=null){
			int size = DBHandler.getInstance().getTextSize();
			// The size is MINSIZE plus the user setting in dip, converted to pixels and applied in
			// PX so it is not scaled twice; for example, 20 dip at density 2 gives 40 px.
			int px =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, InstanceView.MINSIZE+size,
					context.getResources().getDisplayMetrics());

			freeDayMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}


	public void onStyleChanged(){
		if (freeDayMsg!=null){
			DesignedButton.setStyledDrawable(freeDayMsg, Styles.getColor(context, StyleType.DayFree),0,
					DesignedButton.STROKE_COLOR | Styles.getBorder() | Styles.getRadius(), DesignedButton.ORIENTATION_LEFT_RIGHT);
		}
	}

	public void onLanguageChange() {
		if (freeDayMsg!=null){
			freeDayMsg.setText(Strings.get(context, StringsNames.FREE_DAY), TextView.BufferType.SPANNABLE);		
		}
	}


	public void refreshTitle() {
		// Needs a prior loadDay, because date is null until then.
		String strDate = date.getStrDayOfWeek(context) + ", " + date.getDateStr();
		DBHandler.getInstance().setTitle(strDate);
	}

	@Override
	public MyDate getDate() {
		return date;
	}

	public void setSize(int w, int h) {
		if (top!=null){
			// Replaces top's layout params with fixed pixel width and height.
			FrameLayout.LayoutParams lyParams = new FrameLayout.LayoutParams(w, h, 1);
			top.setLayoutParams(lyParams);
		}
	}
}
