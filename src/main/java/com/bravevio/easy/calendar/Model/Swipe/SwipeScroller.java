package com.bravevio.easy.calendar.Model.Swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.bravevio.easy.calendar.Main;

/**
 * This scroller class enables usage of left-right horizontal swipe events with easycalendar.
 * Intercepted touch events are forwarded to the main swipe detector.
 */
public class SwipeScroller extends ScrollView {

	private SwipeInterface activity;
	private int MIN_DISTANCE;
	private static float downX, downY, upX, upY;
	private static long lastSwipe = 0;
	
	private static long MIN_SPACE = 1;
	
	public SwipeScroller(Context context) {
		super(context);
		
	}

	/**
	 * Lets ScrollView scroll, swallows its exceptions and always reports the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Every intercepted event both scrolls and reaches Main.swipeDetector. Returning false keeps
	 * children receiving touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		onTouchEvent(ev);
		
		if (Main.swipeDetector != null) {
			Main.swipeDetector.onTouch(this, ev);
		}

		return false;
	}
}
