/*
 * Builds the attendees URI once, from AndroidCal.findPath, when the class loads.
 */
package com.bravevio.easy.calendar.androcal;

import android.net.Uri;

/**
 * URI and id column of the provider's attendees table.
 */
class Attendees {
	static Uri CONTENT_URI = Uri.parse(AndroidCal.findPath() + "/attendees");
	static String ID = "_id";
}
