/*
 * String-based source of wheel data: an item count, the text for each index, and a maximum length.
 */
package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

public interface WheelAdapter {
	
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
