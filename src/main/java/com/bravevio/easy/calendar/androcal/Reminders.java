/*
 * Builds the reminders URI once, from AndroidCal.findPath, when the class loads.
 */
package com.bravevio.easy.calendar.androcal;

import android.net.Uri;

/**
 * URI and id column of the provider's reminders table.
 */
class Reminders {
	static Uri CONTENT_URI = Uri.parse(AndroidCal.findPath() + "/reminders");
	static String ID = "_id";
}
