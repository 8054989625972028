/*
 * Turns raw touch events into horizontal swipe callbacks on a SwipeInterface. onTouch records the
 * screen position at ACTION_DOWN. At ACTION_UP it compares that position with where the finger
 * lifted, and a move longer than MIN_DISTANCE across but shorter than it vertically is passed on
 * through onLeftToRightSwipe or onRightToLeftSwipe.
 */
package com.bravevio.easy.calendar.Model.Swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives a calendar activity and notifies him of the swipe movements happening on the screen.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	private SwipeInterface activity;
	/**
	 * Static, so every detector shares one threshold and each constructor call overwrites it.
	 */
	static int MIN_DISTANCE;
	private float downX, downY, upX, upY;

	public ActivitySwipeDetector(SwipeInterface activity, int MIN_DISTANCE) {
		this.activity = activity;
		this.MIN_DISTANCE = MIN_DISTANCE;
	}

	public void onRightToLeftSwipe(View v) {
		activity.rightToLeft(v);
	}

	public void onLeftToRightSwipe(View v) {
		activity.leftToRight(v);
	}

	public void onTopToBottomSwipe(View v) {
		activity.topToBottom(v);
	}

	public void onBottomToTopSwipe(View v) {
		activity.bottomToTop(v);
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getRawX();
			upY = event.getRawY();
			// Positive when the finger moved left: down at 400 and up at 100 gives 300, a
			// right-to-left swipe if MIN_DISTANCE is below 300.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			float MoveX = Math.abs(deltaX);
			float MoveY = Math.abs(deltaY);
			// horizontal swipe detection
			if (MoveX > MIN_DISTANCE && MoveY < MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					// swipe left to right
					downX = event.getRawX();
					downY = event.getRawY();
					onLeftToRightSwipe(v);
					ret = true;
				}
				else if (deltaX > 0) {
					// swipe right to left
					downX = event.getRawX();
					downY = event.getRawY();
					onRightToLeftSwipe(v);
					ret = true;
				}
			}
			break;
		}
		}
		// True only when a swipe was reported; down events return false.
		return ret;
	}

}
