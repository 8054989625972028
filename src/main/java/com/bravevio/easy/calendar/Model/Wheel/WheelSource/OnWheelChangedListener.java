/*
 * Callback that is given a wheel along with its old and new int values when a change is reported.
 */
package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
