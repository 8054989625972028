/*
 * Lists style targets as plain enum constants with no fields or methods; each ordinal follows its
 * position.
 */
package com.bravevio.easy.calendar.utils;

public enum StyleType {
	Background, MainTitle, MainChooser, MainAdd, MainDrop, WeekTitle, WeekUndo, WeekAdd, MonthTitle, MonthDay, TaskTitle, TaskTime, TaskInfo, TaskEdit, TaskDelete, TaskBackground, DayFree, DayTitle, BoldDay, AddTitle, AddSubTitle, AddEndTimeButton, SettingsLowerButtons, SettingsTopButtons, SettingsChoosersButtons, SettingsChoosersButtonsPressed, SettingsBackground, FullMonthTextColor
}
