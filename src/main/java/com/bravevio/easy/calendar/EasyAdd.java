package com.bravevio.easy.calendar;

import android.app.Activity;

import com.bravevio.easy.calendar.androcal.AAttendee;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.RRule;

import java.util.Vector;

/**
 * The add and edit screen. Only the state other classes share is here so far.
 */
public class EasyAdd extends Activity
{
	public static final int PICKER_LIST = 0;
	public static Vector<AReminder> reminders;
	public static Vector<AAttendee> attendees;
	public static RRule rrule;
	public static boolean hasRRule;
	public static String[] repeatList;
	public static int monthView;
}
