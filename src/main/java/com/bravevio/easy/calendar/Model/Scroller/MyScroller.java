/*
 * Tracks, for each gesture, whether the view has scrolled, using onScrollChanged. onTouchEvent
 * then uses that flag to forward the later events to the static HorizViewScroller.touchListener.
 */
package com.bravevio.easy.calendar.Model.Scroller;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroller of a day column. Once it scrolls, the day pager no longer sees the
 * gesture, so the rest of it, the lift included, is passed on to the pager's touch listener.
 */
public class MyScroller extends ScrollView {

	private boolean scrolled = false;

	public MyScroller(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A new press clears the flag, and the press itself is never forwarded; only moves and the
		// lift after a scroll are.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			scrolled = false;
		else if (scrolled && HorizViewScroller.touchListener != null)
			HorizViewScroller.touchListener.onTouch(this, ev);
		// Exceptions from the ScrollView's own handling are swallowed, and the event is reported
		// as unhandled.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Set by any scroll change, programmatic ones included, and held until the next press.
		scrolled = true;
	}
}
