/*
 * Contract letting a task view request a deletion and read its holder's date.
 */
package com.bravevio.easy.calendar.Model.Views;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;

public interface TaskViewHolder {

	public void deleteTask(InstanceView iv);
	public MyDate getDate();
}
