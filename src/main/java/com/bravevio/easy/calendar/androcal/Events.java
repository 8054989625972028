/*
 * Holds the events and exception URIs, both built from AndroidCal.findPath when the class loads.
 * Also holds the id columns that link an exception row to its recurring original.
 */
package com.bravevio.easy.calendar.androcal;

import android.net.Uri;

/**
 * Column names and URI of the provider's events table. AndroidCal.findColumns switches some of
 * them to the legacy provider's names, so they are not final.
 */
class Events {
	static Uri CONTENT_URI = Uri.parse(AndroidCal.findPath() + "/events");
	static Uri CONTENT_EXCEPTION_URI = Uri.parse(AndroidCal.findPath() + "/exception");
	static String ID = "_id";
	static String ORIGINAL_ID = "original_id";
	static String ORIGINAL_SYNC_ID = "original_sync_id";
}
