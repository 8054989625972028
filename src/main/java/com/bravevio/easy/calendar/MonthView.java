/*
 * Shows one month as a grid together with a detail panel for a single selected day, stacked in
 * portrait and side by side in landscape, as one shared instance of a TableLayout. getInstance
 * builds the instance once, then on every call frees it and loads the requested month.
 * createMonthSchedule is the one rebuild path that loadMonth, reloadView, prev and next all reach:
 * it reads the date from Main.date, fetches the grid, wires a click listener to each day cell and
 * fills the day panel. Static monthView and clickListener are replaced on each rebuild and read by
 * the static refreshView and getClickListener. Touches go to Main.swipeDetector, and onMeasure and
 * finishSwipeAnim move the grid container horizontally to carry out swipes.
 */
package com.bravevio.easy.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Swipe.SwipeInterface;
import com.bravevio.easy.calendar.Model.Views.DayInMonthFullView;
import com.bravevio.easy.calendar.Model.Views.DayInMonthView;
import com.bravevio.easy.calendar.Model.Views.GridMonthView;
import com.bravevio.easy.calendar.database.DBHandler;

import java.util.Vector;

public class MonthView extends TableLayout implements CalendarView
{
	/**
	 * The single shared instance, assigned in the constructor before the build starts and checked
	 * by getInstance and isCreated.
	 */
	static MonthView self = null; 	
	
	/**
	 * Handle returned by GridMonthView.createInstance and passed back to GridMonthView.getInstance
	 * on every rebuild.
	 */
	int key;
	/**
	 * Aliases for monthDaysContainer and monthSubDay, set at the end of create; the rest of the
	 * class uses these names.
	 */
	LinearLayout container;
	FrameLayout subDay;
	
	/**
	 * Replaced on every rebuild and null until the first one, which is why refreshView checks it.
	 */
	private static GridMonthView monthView = null;
	private static View.OnClickListener clickListener;
	
	private Context context;
	
	private ScrollView monthScrollView;
	private LinearLayout monthSubScroll;
	private ScrollView gridScrollView, dayScrollView;
	private LinearLayout monthDaysContainer;
	private FrameLayout monthSubDay;
	private View monthMiddleLineHoriz, monthMiddleLineVert;
	
	/**
	 * The day panel currently inside subDay; it is freed before each replacement.
	 */
	protected DayInMonthFullView currFullDayView = null;
	
	protected boolean inScroll;
	
	/**
	 * The steps run in a required order: key must exist and create must have set container and
	 * subDay before createMonthSchedule runs, and putMonthViewBelowOthers reads the monthView that
	 * the rebuild assigns. Any exception is printed and not rethrown.
	 */
	private MonthView(Context context, SwipeInterface main)
	{
		super(context);
		this.context = context; 
		
		try
		{	
			self = this;
			key = GridMonthView.createInstance(context, GridMonthView.TYPE_REGULAR, false); 
			
			create(main);
			Main.date = MyDate.getCurrentDate();
			createMonthSchedule();
			putMonthViewBelowOthers();
			this.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
			
			this.setOnTouchListener(Main.swipeDetector);
		}
		catch (Exception e)	{ e.printStackTrace(); }	
	}
	
    /**
     * Builds this -> monthScrollView -> monthSubScroll (weight sum 10), which holds gridScrollView
     * (weight 5), the two dividers (weight 0) and dayScrollView (weight 5), so the grid and the
     * day panel split the space in half. Sizes are in dp multiplied by density; at density 2 the
     * horizontal divider is 12px tall with 6px margins above and below.
     */
    private void create(SwipeInterface main)
    {
    	this.setOnTouchListener(new OnTouchListener() 
		{ @Override public boolean onTouch(View v, MotionEvent event) { return Main.swipeDetector.onTouch(v, event); } });
    	
		float density = context.getResources().getDisplayMetrics().density;
		
		monthScrollView = new ScrollView(context);
		monthScrollView.setOnTouchListener(Main.swipeDetector);
		monthSubScroll = new LinearLayout(context);
		monthSubScroll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams subScrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		monthSubScroll.setLayoutParams(subScrollParams);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		monthScrollView.setLayoutParams(scrollParams);
		monthSubScroll.setWeightSum(10f);
		monthScrollView.addView(monthSubScroll);
		this.addView(monthScrollView);
		
		gridScrollView = new ScrollView(context);
		gridScrollView.setOnTouchListener(Main.swipeDetector);
		LinearLayout.LayoutParams daysScrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 5);
		gridScrollView.setLayoutParams(daysScrollParams);
		
			monthDaysContainer = new LinearLayout(context);
			monthDaysContainer.setOrientation(LinearLayout.VERTICAL);
			monthDaysContainer.setLayoutParams(daysScrollParams);
		
		monthSubScroll.addView(gridScrollView);
		gridScrollView.addView(monthDaysContainer);
		
		// Both dividers are added, and updateOrientation shows one of them and hides the other.
		monthMiddleLineHoriz = new View(context);
		LinearLayout.LayoutParams horizLineParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (6*density), 0);
		horizLineParams.bottomMargin = (int) (3*density);
		horizLineParams.topMargin = (int) (3*density);
		horizLineParams.rightMargin = (int) (1*density);
		horizLineParams.leftMargin = (int) (1*density);
		monthMiddleLineHoriz.setLayoutParams(horizLineParams);
		
		monthMiddleLineVert = new View(context);
		LinearLayout.LayoutParams vertLineParams = new LinearLayout.LayoutParams((int) (3*density), LayoutParams.FILL_PARENT, 0);
		vertLineParams.bottomMargin = (int) (1*density);
		vertLineParams.topMargin = (int) (1*density);
		vertLineParams.rightMargin = (int) (2*density);
		vertLineParams.leftMargin = (int) (2*density);
		monthMiddleLineVert.setLayoutParams(vertLineParams);
		
		monthMiddleLineHoriz.setBackgroundColor(context.getResources().getColor(R.color.Silver));
		monthMiddleLineVert.setBackgroundColor(context.getResources().getColor(R.color.Silver));
		
		monthSubScroll.addView(monthMiddleLineHoriz);
		monthSubScroll.addView(monthMiddleLineVert);
		
		dayScrollView = new ScrollView(context);
		dayScrollView.setOnTouchListener(Main.swipeDetector);
		LinearLayout.LayoutParams daySubScrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 5);
		dayScrollView.setLayoutParams(daySubScrollParams);
		
			monthSubDay = new FrameLayout(context);
			LinearLayout.LayoutParams subDayParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0);
			monthSubDay.setLayoutParams(subDayParams);
		
		dayScrollView.addView(monthSubDay);
		monthSubScroll.addView(dayScrollView);
		
		container = monthDaysContainer;
		subDay = monthSubDay;
    }
	
	/**
	 * Updates the shared date, rebuilds, then places monthSubScroll to suit the current
	 * orientation.
	 */
	private void loadMonth(MyDate date)
	{
		Main.date = date;
		this.createMonthSchedule();
		updateOrientation();
	}
	
	/**
	 * Empties the day panel and the grid container and detaches this view from its parent, so
	 * getInstance can give the same instance to a new parent. The scroll views built by create
	 * stay in place for reuse.
	 */
	@Override
	public void free()
	{
		if (currFullDayView != null)
			this.currFullDayView.free();
		
		if (subDay != null)
			this.subDay.removeAllViews();
		
		if (this.container != null)
			this.container.removeAllViews();
		
		ViewGroup parent = (ViewGroup) this.getParent();
		if (parent != null)
		{
			parent.removeView(this);
		}	
	}
	
	/**
	 * context and main are used only on the first call; every call then frees the instance and
	 * loads date.
	 */
	public static MonthView getInstance(Context context, SwipeInterface main, MyDate date)
	{
		if (self == null)
			self = new MonthView(context, main); 
		
		self.free();
		self.loadMonth(date);
		return self;
	}
	
	/**
	 * Stores the grid's current date in DBHandler and then opens EasyAdd; monthView must already
	 * be set.
	 */
	@Override
	public void add()
	{
		final Context context = this.context;
		DBHandler.getInstance().setDate(monthView.getDate());
		context.startActivity(new Intent(context, EasyAdd.class));
	}
	
	/**
	 * Rebuilds for the unchanged Main.date, in the same way as loadMonth.
	 */
	@Override
	public void reloadView()
	{
		if (currFullDayView != null)
			currFullDayView.free();
		
		subDay.removeAllViews();
		this.container.removeAllViews();
		createMonthSchedule();
		updateOrientation();
	}
	
	/**
	 * The title is the month string, ", " and the year; any exception is ignored, so the title is
	 * left unchanged.
	 */
	private void setMonthTitle()
	{
		try{
			String title = Main.date.getMonthStr(context);
			title += ", " + Main.date.getYear();
			DBHandler.getInstance().setTitle(title);
		}catch (Exception e) { }
	}
	
	/**
	 * Moves to the previous month and snaps to its first day before rebuilding.
	 */
	@Override
	public void prev()
	{
		Main.date = Main.date.prevMonth().getCurrentMonthStart();
		reloadView();
	}
	
	/**
	 * Moves to the next month and snaps to its first day before rebuilding.
	 */
	@Override
	public void next()
	{
		Main.date = Main.date.nextMonth().getCurrentMonthStart();
		reloadView();
	}
	
	/**
	 * Clears both containers first so a rebuild never stacks a second grid or day panel.
	 */
	private void createMonthSchedule()
	{
		this.container.removeAllViews();
		this.subDay.removeAllViews();
		
		monthView = GridMonthView.getInstance(this.container.getContext(), Main.date, key);
	
		// If the clicked cell's month differs from Main.date's month, for example a leading day
		// from the previous month, the date moves and the whole view is rebuilt so the grid shows
		// that month. Otherwise only the day panel is swapped. The rebuild creates its own day
		// panel for the new date anyway.
		clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				DayInMonthView clickRes = monthView.clickItem(v);
				if (clickRes != null)
				{
					subDay.removeAllViews();
					if (currFullDayView != null)
						currFullDayView.free();
					
					if (Main.date.getMonth() != clickRes.getDate().getMonth())
					{
						Main.date = clickRes.getDate();
						currFullDayView = DayInMonthFullView.getInstance(subDay.getContext(), clickRes.getDate());
						subDay.addView(currFullDayView);
						reloadView();
					}
					else
					{
						Main.date = clickRes.getDate();
						currFullDayView = DayInMonthFullView.getInstance(subDay.getContext(), clickRes.getDate());
						subDay.addView(currFullDayView);
					}
				}
			}
		};
		
		// Every cell gets the same listener instance, which getClickListener also returns.
		Vector<DayInMonthView> list = monthView.getViews();
		for (int i = 0; i < list.size(); i++)
			list.get(i).setOnClickListener(clickListener);
		
        monthView.free();
        container.addView(monthView);

        subDay.removeAllViews();
        if (currFullDayView != null)
        	currFullDayView.free();
        
        // After a rebuild the day panel always shows Main.date.
        currFullDayView = DayInMonthFullView.getInstance(subDay.getContext(), Main.date); 
        subDay.addView(currFullDayView);
        setMonthTitle();
	}
	
	/**
	 * Restores the last deletion in the day panel, then rebuilds so the grid shows the restored
	 * entry.
	 */
	@Override
	public void undo()
	{
		if (currFullDayView != null)
			currFullDayView.undoLastDelete();
		reloadView();
	}
	
	/**
	 * Returns the last clicked cell's date, which can differ from Main.date.
	 */
	@Override
	public MyDate getDate()
	{
		return monthView.getLastClicked().getDate();
	}

	/**
	 * On gaining focus the grid is synced to Main.date, or when Main.date is null it is taken back
	 * from the last clicked cell; the view is rebuilt in either case.
	 */
	@Override
	public void onFocusChanged(boolean gainFocus) 
	{
		if (gainFocus)
		{
			if (monthView != null)
			{
				if (Main.date != null)
					monthView.setDate(Main.date);
				else
				{
					MyDate replace = monthView.getLastClicked().getDate();
					if (replace != null)
						Main.date = monthView.getLastClicked().getDate();
				}
					
			}
			
			reloadView();
		}
	}
	
	public static void refreshView()
	{
		if (monthView != null)
			monthView.refreshView();
	}
	
	/**
	 * @return true if static instance of this class was created
	 */
	public static boolean isCreated()
	{
		return self != null;
	}
	
	/**
	 * In portrait monthSubScroll goes back inside the vertical scroll view with the horizontal
	 * divider. In landscape it is added straight to this table, outside the scroll view, with the
	 * vertical divider. It is first removed from its current parent because a view with a parent
	 * cannot be added again. Other orientation values leave the layout unchanged.
	 */
	public void updateOrientation()
    {
    	if (this.monthSubScroll != null)
        {
	    	int orient = getResources().getConfiguration().orientation;
	    	
	    	switch(orient)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					this.monthSubScroll.setOrientation(LinearLayout.VERTICAL); 
					if (monthSubScroll.getParent() != null)
						((ViewGroup)monthSubScroll.getParent()).removeView(monthSubScroll);
					this.monthScrollView.addView(monthSubScroll, 0);
					
					monthMiddleLineVert.setVisibility(View.GONE); monthMiddleLineHoriz.setVisibility(View.VISIBLE);
					break;
					
				case Configuration.ORIENTATION_LANDSCAPE:
					
					this.monthSubScroll.setOrientation(LinearLayout.HORIZONTAL);
					if (monthSubScroll.getParent() != null)
						((ViewGroup)monthSubScroll.getParent()).removeView(monthSubScroll);
					this.addView(monthSubScroll, 0);
					
					monthMiddleLineVert.setVisibility(View.VISIBLE); monthMiddleLineHoriz.setVisibility(View.GONE);

					break;
	    	}
        }
    }
	
	public static View.OnClickListener getClickListener()
	{
		return clickListener;
	}

	@Override
	public void updateMsgTextSize() 
	{
		if (this.currFullDayView != null)
			this.currFullDayView.updateMsgTextSize(); 
	}
	
	public void onStyleChanged()
	{
		if (this.currFullDayView != null)
			this.currFullDayView.onStyleChanged();
		this.reloadView();
	}

	public void onLanguageChange()
	{
		if (this.currFullDayView != null)
			this.currFullDayView.onLanguageChange();
		this.reloadView();
	}

	@Override
	public void refreshTitle() 
	{
		if (this.currFullDayView != null)
			this.currFullDayView.refreshTitle();
	}

	
	/**
	 * Every touch reaches the swipe detector, but returning false lets the children still receive
	 * the events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Main.swipeDetector.onTouch(this, ev);
		return false;
	}
	
	/**
	 * Gives the grid full-size RelativeLayout parameters with a BELOW rule set to subDay's id.
	 */
	private void putMonthViewBelowOthers()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.addRule (RelativeLayout.BELOW, subDay.getId());
		monthView.setLayoutParams(params);
	}
	
	/**
	 * width is the screen width, halved in landscape where the grid takes half the screen. A
	 * container dragged a full width off one side is moved to the other side: in portrait at width
	 * 1080, a left of 1100 becomes -1080.
	 */
	@Override	
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getScreenWidth();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			width /= 2;
		
    	if (container.getLeft() >= width)
    	{
    		container.layout(-width, container.getTop(), container.getRight(), container.getBottom());
    	}
    	else if (container.getLeft() <= -width)
    	{
    		container.layout(width, container.getTop(), container.getRight(), container.getBottom());
    	}
    }
	
	/**
	 * Puts the container's left edge back at 0 at once, with no animation.
	 */
	public void moveToOrigin()
	{
		container.layout(0, container.getTop(), container.getRight(), container.getBottom());
	}
	
	public void finishSwipeAnim(final Runnable toDo)
	{
		final int start = container.getLeft();
		final int distance = 0 - start;
		
    	Animation swipeAnim = new Animation()
    	{
			@Override
			protected void applyTransformation(float interpolatedTime,	Transformation t) 
			{
    			int newPlace = (int) (start + distance*interpolatedTime);
    			container.layout(newPlace, container.getTop(), container.getRight(), container.getBottom());
			}
			
			@Override
			public boolean willChangeBounds() {
			    return false;
			}
    	};
    	
    	swipeAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override	public void onAnimationStart(Animation animation) { }
			@Override	public void onAnimationRepeat(Animation animation) { }
			@Override	public void onAnimationEnd(Animation animation) 
			{ 
				if (toDo != null)
					toDo.run();
			}
		});
    	
    	swipeAnim.setDuration(500);
    	
    	monthView.startAnimation(swipeAnim);
	}

	/**
	 * On API 13 and later Display.getSize is tried first and getWidth is the fallback if it
	 * throws; on older APIs the order is reversed.
	 */
	public int getScreenWidth()
	{
		Point size = new Point();
		WindowManager windowManager =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		int Measuredwidth = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			try
			{
				Display display = windowManager.getDefaultDisplay();
				display.getSize(size);
		        Measuredwidth = size.x;
			}
			catch (Exception e)
			{
				Display display = windowManager.getDefaultDisplay(); 
				Measuredwidth = display.getWidth();
			}
		}
		else
		{
			try
			{
				Display display = windowManager.getDefaultDisplay(); 
				Measuredwidth = display.getWidth(); 
			}
			catch (Exception e){
				Display display = windowManager.getDefaultDisplay();
				display.getSize(size);
		        Measuredwidth = size.x;
			}	
		}
		
		return Measuredwidth;
	}
	
	/**
	 * Uses the same API-level order and fallback as getScreenWidth, but for the height.
	 */
	public int getScreenHeight()
	{
		Point size = new Point();
		WindowManager windowManager =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		int Measuredheight = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			try
			{
				Display display = windowManager.getDefaultDisplay();
				display.getSize(size);
		        Measuredheight = size.y;
			}
			catch (Exception e)
			{
				Display display = windowManager.getDefaultDisplay(); 
				Measuredheight = display.getHeight();
			}
		}
		else
		{
			try
			{
				Display display = windowManager.getDefaultDisplay(); 
				Measuredheight = display.getHeight(); 
			}
			catch (Exception e){
				Display display = windowManager.getDefaultDisplay();
				display.getSize(size);
		        Measuredheight = size.y;
			}	
		}
		
		return Measuredheight;
	}

}
