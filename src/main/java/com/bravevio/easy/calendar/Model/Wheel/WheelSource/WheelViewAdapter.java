/*
 * Supplies a wheel with its item count and a View for each index or for an empty slot, each built
 * from a convertView and a parent. Observers can also register here to hear of data changes.
 */
package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	public int getItemsCount();
	
	public View getItem(int index, View convertView, ViewGroup parent);
	
	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
