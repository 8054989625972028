/*
 * Queries occurrences in a time window by appending begin and end millis to the instances URI. A
 * visibility filter always applies, and an event filter can be added. Both entry points get their
 * argument list from args, which copies WHERE_CALENDARS_ARGS and drops nulls. They then hand that
 * list to the private query. There, an empty argument list and an empty sort order are both passed
 * as null, so a filter without placeholders still works.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The provider's instances of visible calendars between two times. findColumns switches the
 * visibility filter and sort order to the legacy provider's together.
 */
class Instances {
	static Uri CONTENT_URI = Uri.parse(AndroidCal.findPath() + "/instances/when");
	static String ID = "_id";
	static String WHERE_CALENDARS_SELECTED = "visible=?";
	static String[] WHERE_CALENDARS_ARGS = { "1" };
	static String DEFAULT_SORT_ORDER = "begin ASC";

	static Cursor query(ContentResolver cr, String[] projection, long begin, long end) {
		return query(cr, projection, begin, end, WHERE_CALENDARS_SELECTED, args());
	}

	static Cursor query(ContentResolver cr, String[] projection, long begin, long end, AEvent event) {
		List<String> args = args();
		// The event id follows the visibility arguments, matching the order of the placeholders in
		// the combined selection.
		args.add(String.valueOf(event.getId()));
		// The parentheses keep an OR inside the visibility filter from binding to the event_id
		// condition.
		return query(cr, projection, begin, end, "(" + WHERE_CALENDARS_SELECTED + ") AND event_id=?", args);
	}

	// The filter arguments without the nulls the legacy filter leaves.
	private static List<String> args() {
		List<String> args = new ArrayList<String>();
		Collections.addAll(args, WHERE_CALENDARS_ARGS);
		args.removeAll(Collections.singleton(null));
		return args;
	}

	private static Cursor query(ContentResolver cr, String[] projection, long begin, long end, String selection, List<String> args) {
		Uri.Builder builder = CONTENT_URI.buildUpon();
		// Begin must be appended before end. The path then reads begin then end after "when", the
		// same form the tests' own window queries use.
		ContentUris.appendId(builder, begin);
		ContentUris.appendId(builder, end);
		return cr.query(builder.build(), projection, selection, args.isEmpty() ? null : args.toArray(new String[0]),
				TextUtils.isEmpty(DEFAULT_SORT_ORDER) ? null : DEFAULT_SORT_ORDER);
	}
}
