/*
 * Callbacks for the start and the end of a wheel's scrolling, each given the wheel.
 */
package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
