/*
 * Holds the calendars URI and column names as mutable statics for queries elsewhere. The URI is
 * built once, from AndroidCal.findPath, when the class loads.
 */
package com.bravevio.easy.calendar.androcal;

import android.net.Uri;

/**
 * Column names and URI of the provider's calendars table; findColumns may switch them to the
 * legacy provider's names.
 */
class Calendars {
	static Uri CONTENT_URI = Uri.parse(AndroidCal.findPath() + "/calendars");
	static String ID = "_id";
	static String CALENDAR_DISPLAY_NAME = "calendar_displayName";
	static String CALENDAR_ACCESS_LEVEL = "calendar_access_level";
	static String VISIBLE = "visible";
}
