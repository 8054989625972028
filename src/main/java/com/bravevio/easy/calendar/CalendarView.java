/*
 * Declares what a calendar page offers its host: stepping between dates, adding, undoing,
 * reloading, releasing its views, and reporting its date.
 */
package com.bravevio.easy.calendar;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;

public interface CalendarView {
	
	public void add();
	
	public void refreshTitle();
	
	public void undo();
	
	public void free();
	
	public void next();
	
	public void prev();
	
	public void reloadView();
	
	public void updateMsgTextSize();

	public void onFocusChanged(boolean has);
	
	public MyDate getDate();

}
