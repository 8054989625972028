/*
 * Shows a row of day columns that the user drags sideways to step one day at a time, or pinches to
 * show more or fewer days. The columns sit in an inner horizontal container that has one more
 * column on each side than is visible. That container is laid out one column width to the left, so
 * the extra columns stay off screen. The static views vector mirrors the container's children in
 * ascending position order. next and prev rotate one column from one end to the other, renumber
 * every position and reload only the moved column.
 */
package com.bravevio.easy.calendar.Model.Scroller;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bravevio.easy.calendar.CalendarView;
import com.bravevio.easy.calendar.DayView;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.OptionsView;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class HorizViewScroller extends LinearLayout implements CalendarView  {

	/**
	 * Shared by every instance and by the static refresh. It is kept in the same order as the
	 * container's children, which prev, next and changeSize rely on when they change both
	 * together.
	 */
	static Vector<HorizScrollable> views;
	/**
	 * Horizontal travel in pixels since the touch went down before dragging starts; setSwipe sets
	 * it to 15 dp, e.g. 30 px at density 2.
	 */
	private static int MIN_TO_MOVE = -1;
	/**
	 * Set once a move is judged vertical; while true, moves no longer drag the container, until an
	 * up, cancel or other action clears it.
	 */
	public static boolean 	 	inScroll = false;
    float 					    mPosX, mPosY;
    public static android.view.View.OnTouchListener touchListener;
	float minDis = 10f;
    public int					pos = 0;
    public float 				accumulator = 0;
    LinearLayout container = null;
    /**
     * True until the first onMeasure, which puts the container at its origin once the widths are
     * set.
     */
    boolean inOrig = true;
    private Context 			context;
    private boolean 		    onDrag = false;
    /**
     * Orders columns by ascending getPosition so that the vector can serve as the left-to-right
     * child order.
     */
    private Comparator<HorizScrollable> viewComp;
    /**
     * Running product of pinch factors; it is reset to 1 after each size step, so every further
     * step needs another 20% pinch.
     */
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Column count including the two off-screen columns, so the visible count is size minus 2.
     */
    int size;
    private OptionsView options;
	
	public HorizViewScroller(Context context, int size, HorizScrollable startView, OptionsView options) {
		
		super(context);
		
		// One extra view on each side of the visible ones
		this.size 		= size+2;
		
		
		{
			// Size 3 means one visible day; any more turns on DayView's static SELFTITLE flag.
			if (this.size > 3)
				DayView.SELFTITLE = true;
			else
				DayView.SELFTITLE = false;
		}
		
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.options = options;
		
		TableRow.LayoutParams lyTopParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
		this.setLayoutParams(lyTopParams);
		
		createViews(startView);
		
		this.setSwipe();
		
		// After the first global layout the container is put at its origin once. The listener
		// removes itself first so that later layouts don't run it again, and any exception is
		// swallowed.
		ViewTreeObserver vto = container.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		    @SuppressWarnings("deprecation")
			@Override
		    public void onGlobalLayout() {
		        try {
		       	 	container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		       	 	moveToOrigin();
		       	 	
		        }
		        catch (Exception e) {
				}
		    }

		});
		
	}
	
	private void createViews(HorizScrollable startView)
	{
		
		
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL); 

		TableRow.LayoutParams lyTopParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0.0f);
		container.setLayoutParams(lyTopParams);
		// The container is this layout's first child, and it is the view that touch and animation
		// code move.
		addView(container,0);
		container.setWeightSum(this.size);
		views = new Vector<HorizScrollable>(this.size);
		views.add(startView);

		boolean nowNext = true;
		
		HorizScrollable lastPrev = startView;
		
		HorizScrollable lastNext = startView;
		
		// Alternately add views after and before the start view
		for (int i=0; i<this.size-1; i++)
		{
			// Each new neighbour comes from the current end on its side, so size 5 collects start,
			// its next, its prev, the next's next and the prev's prev.
			if(nowNext)
			{
				lastNext = (HorizScrollable)lastNext.nextView();

				views.add(lastNext);
			}
			else
			{

				lastPrev = (HorizScrollable)lastPrev.prevView();
				
				views.add(lastPrev);
			}
			

			if(nowNext)
				nowNext=false;
			else
				nowNext=true;
		}
		
		viewComp = new Comparator<HorizScrollable>()
				{

					@Override
					public int compare(HorizScrollable lhs, HorizScrollable rhs) {
						
						return lhs.getPosition().compareTo(rhs.getPosition());
					}
			
				};
		
		// Sorting by position puts the vector into ascending position order, which reloadView then
		// uses as the container's child order.
		Collections.sort(views,viewComp);
		
		// Zero width until onMeasure gives each column its share of the screen; each view must
		// already have layout params here.
		for(HorizScrollable v: views)
		{
			((View)v).getLayoutParams().width=0;
		}
		
		reloadView();
		
		moveToOrigin();
		
	}
	
	/**
	 * newSize counts the two hidden columns like size does, e.g. 5 shows 3 days. Growing adds
	 * exactly one column at each end, built from the current end views, which matches onScale's
	 * steps of 2. Shrinking to 2 or fewer is ignored. Either way the visible count is stored and
	 * shown on the options button.
	 */
	public void changeSize(int newSize)
	{
		{
			if (newSize > 3)
				DayView.SELFTITLE = true;
			else
				DayView.SELFTITLE = false;
		}

		
		if(newSize > size)
		{
			
			views.add((HorizScrollable)views.get(views.size()-1).nextView());
			
			views.add(0,(HorizScrollable)views.get(0).prevView());
			
		}
		else if(newSize < size && newSize>2)
		{
			// views.size() stands in as the child count here, so the vector and the container must
			// still match when the two ends are removed.
			container.removeViewAt(views.size()-1);
			container.removeViewAt(0);

			views.remove(0);
			views.remove(views.size()-1);
			
		}
		
		size=newSize;
		
		container.setWeightSum(newSize);
		reloadView();
		requestLayout();
		container.requestLayout();

		moveToOrigin();

		// Stores the visible count, e.g. 3 for newSize 5.
		DBHandler.getInstance().changeDaysInDayView(newSize - 2);
		if(options!=null && options.getBtnDaysInDayView()!=null)
			options.getBtnDaysInDayView().setText(Strings.get(context,StringsNames.DAY_VIEW_SIZE)+": "+ (newSize -2));
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    
		// Sized so that the visible columns fill the screen: a 1080 px screen with size 5 gives
		// 1800 px, and 360 px per column, three of which are on screen.
		float disWidth = getScreenWidth()*((float)this.size/(this.size-2));
	    
		container.getLayoutParams().width = (int) disWidth;
		
		for(HorizScrollable v: views)
		{
			((View)v).getLayoutParams().width=(int) (disWidth/this.size);
			((View)v).forceLayout();
		}
		// Measured again, so the widths just set take effect in this pass and not only in the next.
		// moveToOrigin lays the container out by hand, which clears its and the columns' pending
		// layout; forceLayout makes them measure their reloaded days all the same.
		container.forceLayout();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(inOrig)
		{
			moveToOrigin();
			inOrig=false;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// LinearLayout's own layout puts the container back at left 0, so it is moved to origin
		// again unless a drag is in progress.
		super.onLayout(changed, l, t, r, b);
		if (!onDrag)
			moveToOrigin();
	}
	
	@Override
	public void free()
	{
		for (HorizScrollable v : views)
			((CalendarView)v).free();
	}

	/**
	 * Delegates to the middle column; views.size()/2 is already integer division, e.g. index 2 of
	 * 5.
	 */
	@Override
	public void undo() 
	{
		((CalendarView)views.get((int)Math.floor(views.size()/2))).undo();
	}
	
	/**
	 * Steps back a day: every position goes up by one, and the rightmost column moves to the front
	 * with the first position minus one. E.g. positions 0..4 become 1..5, then the moved column
	 * gets 1-1 = 0, so the set stays 0..4 and only that column reloads.
	 */
	@Override
	public void prev() {
		Main.date = Main.date.prevDay();
		refreshTitle();
		
		for(HorizScrollable view : views)
		{
			view.setPosition(view.getPosition()+1);
		}
		
		HorizScrollable vLast = (HorizScrollable)container.getChildAt(container.getChildCount()-1);
		
		container.removeViewAt(container.getChildCount()-1);
		container.addView((android.view.View) vLast, 0);
		vLast.setPosition(views.firstElement().getPosition()-1);
		views.remove(views.size()-1);
		views.add(0, vLast);

		vLast.reloadView();
		
	}

	/**
	 * Mirror of prev: positions 0..4 become -1..3, and the leftmost column moves to the end with
	 * 3+1 = 4.
	 */
	@Override
	public void next() {
		Main.date = Main.date.nextDay();
		refreshTitle();
		for(HorizScrollable view : views)
		{
			view.setPosition(view.getPosition()-1);
		}
		
		HorizScrollable vFirst = (HorizScrollable)container.getChildAt(0);
		
		container.removeViewAt(0);
		container.addView((android.view.View) vFirst, container.getChildCount());
		vFirst.setPosition(views.lastElement().getPosition()+1);
		views.remove(0);
		views.add(vFirst);
		
		vFirst.reloadView();
		
	}

	@Override
	public void add() {
		
		
		
	}

	/**
	 * Frees and reloads every column, then adds them to the container in vector order, so that
	 * order becomes the order on screen.
	 */
	@Override	
	public void reloadView() {
		
		free();
		CalendarView view = null;
		for(int i=0; i<views.size();i++)
		{
			view = (CalendarView)views.get(i);
			view.reloadView();
			container.addView((android.view.View) view);
		}
		
		moveToOrigin();

	}

	/**
	 * Date of the middle column, the same index that undo uses.
	 */
	@Override
	public MyDate getDate() {
		return ((CalendarView)views.get((int)Math.floor(views.size()/2))).getDate();
		
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus){ }

	public HorizViewScroller self() { return this; }
	
	/**
	 * Pinch handling fed from the touch listener. It steps size by two, between 3 and 13 (one to
	 * eleven visible days). E.g. at size 5, factors that multiply to 0.75 move it to 7. Exceptions
	 * are swallowed.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		try
		{
			mScaleFactor *= detector.getScaleFactor();
	
	        // Pinching in shows more days, pinching out shows fewer
	        if(mScaleFactor<0.8f && size<13)
	        {
	        	changeSize(size+2);
	        	mScaleFactor=1.0f;
	        }
	        else if(mScaleFactor>1.2f && size>3)
	        {
	        	changeSize(size-2);
	        	mScaleFactor=1.0f;
	        }
	        
	        invalidate();
		}
		catch (Exception e) { }
		return true;
	}
	}
	
	/**
	 * Passes every event, including those bound for the child columns, through the static listener
	 * set by the latest setSwipe. Returning false lets the children still receive them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{

		touchListener.onTouch(this, ev);
	    
	    return false;
	}
	
	private void setSwipe()
	{
		

		
		final float d = context.getResources().getDisplayMetrics().density;
		MIN_TO_MOVE = (int) (15 * d);
		
		
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		
		touchListener =  new OnTouchListener() {
	        // Last touch position, used to compute the move distance
	        private float mLastTouchX;
	        private float mLastTouchY;
	        private float yDown=0.0f;   
	        private float xDown=0.0f;
	        float alpha = 3f;

 
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	
	        	// Keeps the parent from taking over the gesture.
	        	if(self()!=null && self().getParent()!=null)
	    			self().getParent().requestDisallowInterceptTouchEvent(true);
	        	
	        	

	        	// Every event goes to the pinch detector first, whatever the branches below do.
	        	mScaleDetector.onTouchEvent(event);

	        
	        	if (event.getAction() == MotionEvent.ACTION_DOWN)
	            {

	        		float x = event.getRawX(); 
	    	    	float y = event.getRawY();  
	    	    	yDown = y;    // Y coordinate of down event
	    	    	xDown = x;    // X coordinate of down event
	            	
	                mLastTouchX = x;
	                mLastTouchY = y;
	
	                accumulator=0;
	                
	                // Returning true on down keeps the following moves coming to this listener.
	                return true;
	            }
	        	
	            // Pointer 1 moves.
	            else if (event.getAction() == MotionEvent.ACTION_MOVE)
	            {

	            	
	            	float x = event.getRawX();  
	        	    float y = event.getRawY();   
	            	

	                // Calculate the distance moved.
	                float moveX = x - mLastTouchX;
	                float moveY = y - mLastTouchY;


	                // Remember this touch state for the next touch event.
	                mLastTouchX = x;
	                mLastTouchY = y;
	                

	                // Drag the container horizontally.
	                
	                if(!inScroll){
		                float disWidth = getScreenWidth()*((float)size/(size-2));
		                int minSize = (int) (disWidth/size);
					    
					    // minSize is one column width. At origin the container's left is -minSize,
					    // so diff is 0. Dragged one column right, left is 0 and diff is -minSize,
					    // giving prev. Dragged one column left, diff is +minSize, giving next.
					    float diff = -minSize - container.getLeft();
					    
					   
					   
					    
					    // Once a full column is crossed, the step is taken and the container snaps
					    // back to origin without animation.
					    if(Math.abs((int) (diff))>=minSize)			    	
					    {
					    

					    	if (diff > 0)
					    		next();
					    	else if (diff < 0)
					    		prev();
					    	
					    	moveToOrigin();
					    	return true;
					    
					    }
					    
				    	// A move more than five times as far vertically as horizontally since the
				    	// down, e.g. 60 px down and 10 px across, counts as vertical: dragging
				    	// stops and the container slides back.
				    	if(Math.abs(yDown-y)>5*Math.abs(xDown-x))
			        	{
			       		  	inScroll =true; 
			       		  	finishSwipeAnim();
			        	}
				    	
					    // Only the left edge moves, by alpha times the finger's step, e.g. a 10 px
					    // move shifts it 30 px. Until the travel since the down exceeds
					    // MIN_TO_MOVE it stays still.
					    if(Math.abs(xDown-x)>MIN_TO_MOVE && !inScroll)
					    {	

				            container.layout
				            (
				            		(int) (container.getLeft() + alpha * moveX),  
				            		container.getTop(),
				            		container.getRight(),
				            		container.getBottom()
				            );
					    }
					    return false;
	                }
	                else 
	                {
		                return false;
	                }
	                
	            } 
	            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
	            {
	            	
	            	
	            	
	    		    {
	        			// Ending the gesture clears the vertical lock and slides the container
	        			// back to origin from wherever the drag left it.
	        			inScroll = false; 
	        			finishSwipeAnim();
	    		    }
	    		    
	            }
	            else
	            {
	            	// Any other action value, such as a second finger going down or up, ends the
	            	// drag the same way.
	            	inScroll=false;
	            	
	            	finishSwipeAnim();
	            }
	            
	            return false;
	        }
	        
	    };
	    this.setOnTouchListener(touchListener);
	    
		
	}
	

	/**
	 * Puts the container's left edge one column width left of this view, hiding the first column;
	 * top, right and bottom are kept. E.g. a 1080 px screen with size 5 gives left -360.
	 */
	public void moveToOrigin()
	{

		float disWidth = getScreenWidth()*((float)this.size/(this.size-2));

		container.layout((int) (-disWidth/this.size), 
			container.getTop(),
			container.getRight(),
			container.getBottom());	
	}
	
	 /**
	  * Full display width in pixels from the window manager: getSize on API 13 and later, the
	  * older getWidth before that, each falling back to the other if it throws.
	  */
	 public int getScreenWidth() {
     int Measuredwidth = 0;
     Point size = new Point();
     WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
     {
    	 try
    	 {
    		 w.getDefaultDisplay().getSize(size);
    		 Measuredwidth = size.x;
    	 }
    	 catch(Exception e)
    	 {
    		 Display d = w.getDefaultDisplay();
    		 Measuredwidth = d.getWidth();
    	 }
     }
     else
     {
    	 try
    	 {
    		 Display d = w.getDefaultDisplay();
    		 Measuredwidth = d.getWidth();
    	 }
    	 catch(Exception e)
    	 {
    		 w.getDefaultDisplay().getSize(size);
    		 Measuredwidth = size.x;
    	 }
     }
     
     return Measuredwidth;
	}  
	 
	 /**
	  * Same lookup as getScreenWidth, for the display height.
	  */
	 public int getScreenHeight(){
		 
	     int Measuredheight = 0;
	     Point size = new Point();
	     WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	     {
	    	 try
	    	 {
	    		 w.getDefaultDisplay().getSize(size);
	    		 Measuredheight = size.y;
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 Display d = w.getDefaultDisplay();
	    		 Measuredheight = d.getHeight(); 
	    	 }
	     }
	     else
	     {
	    	 try
	    	 {
	    		 Display d = w.getDefaultDisplay();
	    		 Measuredheight = d.getHeight(); 
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 w.getDefaultDisplay().getSize(size);
	    		 Measuredheight = size.y;
	    	 }
	     }
	     
	     return Measuredheight;
	 
	 }
	 
	 /**
	  * Animates the container's left edge from where it is to origin over 500 ms by laying it out
	  * again on each frame. E.g. from -100 to -360, at interpolated time 0.5 it sits at -230.
	  */
	 public void finishSwipeAnim()
	 {


	    	
	    	final int start = container.getLeft();
	    	float disWidth = getScreenWidth()*((float)size/(size-2));
	    	
	    

	    	int dest = (int) (-disWidth/size);
	    	
	    	final int distance = dest - start;
	        
	    	// Slide the container back to its origin
	    	Animation a = new Animation()
	    	{
	    	    @Override
	    	    protected void applyTransformation(float interpolatedTime, Transformation t) 
	    	    {
	    	        int newPlace = (int)(start + distance*interpolatedTime);

	    	        container.layout(newPlace, 
	    	        		container.getTop(), 
	    	        		container.getRight(),
	    	        		container.getBottom());
	    	    }

	    	    @Override
	    	    public boolean willChangeBounds()
	    	    {
	    	        return false;
	    	    }
	    	};
	    	a.setAnimationListener(new Animation.AnimationListener() {
		        @Override
		        public void onAnimationStart(Animation arg0) {
		        }
		        
				@Override
				public void onAnimationRepeat(Animation arg0) {
										
				}
				
		        @Override
		        public void onAnimationEnd(Animation arg0) {
		        }
		    });
	    	a.setDuration(500); // in ms
	    	container.startAnimation(a);
	    }

	/**
	 * This and the next two methods forward the event to every column.
	 */
	@Override
	public void updateMsgTextSize() {
		for(HorizScrollable view : views)
			view.updateMsgTextSize();
	}
	
	public void onStyleChanged() {
		for(HorizScrollable view : views)
			view.onStyleChanged();
	}
	
	public void onLanguageChange() {
		for(HorizScrollable view : views)
			view.onLanguageChange();
	}
	@Override
	public void refreshTitle()
	{
		 
		// Built from the shared Main.date, which prev and next move, as the weekday name, a comma,
		// then the date string.
		String strDate = Main.date.getStrDayOfWeek(context)+", "+ Main.date.getDateStr(); 
		DBHandler.getInstance().setTitle(strDate);
	}
	
	/**
	 * Includes the two hidden columns.
	 */
	public int getSize()
	{
		return size;
	}
	
	/**
	 * Reloads the columns of the shared vector once any scroller has built it; static, so it needs
	 * no instance.
	 */
	public static void refresh()
	{
		if (views != null)
			for (HorizScrollable v : views)
				v.reloadView();
	}

	
}
