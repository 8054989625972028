package com.bravevio.easy.calendar.Model.TaskModel;

/**
 * Describes a day in a week.
 */
public enum DayInWeek {
	/**
	 * Declaration order makes ordinal() Sunday 0 through Saturday 6.
	 */
	Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
}
