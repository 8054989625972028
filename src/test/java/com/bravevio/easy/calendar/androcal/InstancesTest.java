/*
 * Checks what Instances.query sends to the provider: a Recorder registered at com.android.calendar
 * keeps the URI, selection, arguments and sort order of the last query. It then sets the static
 * filter and sort fields to the legacy form, checks the null arguments and sort that result, and
 * restores the fields.
 */
package com.bravevio.easy.calendar.androcal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstancesTest {

	/** Records the last query it is asked. */
	public static class Recorder extends ContentProvider {
		/**
		 * Static fields, because Robolectric creates the provider object and the test cannot reach
		 * it.
		 */
		static Uri uri;
		static String selection;
		static String[] args;
		static String sort;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			uri = u; selection = s; args = a; sort = o;
			// An empty cursor with the asked columns, so the caller's close() works.
			return new MatrixCursor(p);
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void queriesVisibleCalendarsInstancesBetweenTheTimes() {
		Robolectric.setupContentProvider(Recorder.class, "com.android.calendar");
		AEvent event = new AEvent();
		event.setId(42L);
		Instances.query(RuntimeEnvironment.getApplication().getContentResolver(), new String[] { "_id" }, 1000L, 2000L, event).close();
		// Begin and end go into the path of the instances/when URI.
		assertEquals("content://com.android.calendar/instances/when/1000/2000", Recorder.uri.toString());
		// Passing an event adds event_id=? after the calendar filter, which is bracketed so that
		// an OR in it could not widen the match.
		assertEquals("(visible=?) AND event_id=?", Recorder.selection);
		// 1 fills visible=?, and 42 is the event id.
		assertArrayEquals(new String[] { "1", "42" }, Recorder.args);
		assertEquals("begin ASC", Recorder.sort);

		// The legacy filter has no argument and no sort order.
		String[] args = Instances.WHERE_CALENDARS_ARGS.clone();
		Instances.WHERE_CALENDARS_SELECTED = "selected=1";
		// A null first argument means the filter takes none, so no argument array is sent at all.
		Instances.WHERE_CALENDARS_ARGS[0] = null;
		Instances.DEFAULT_SORT_ORDER = "";
		try {
			Instances.query(RuntimeEnvironment.getApplication().getContentResolver(), new String[] { "_id" }, 1000L, 2000L).close();
			assertEquals("selected=1", Recorder.selection);
			assertNull(Recorder.args);
			// An empty sort order reaches the provider as null.
			assertNull(Recorder.sort);
		} finally {
			Instances.WHERE_CALENDARS_SELECTED = "visible=?";
			Instances.WHERE_CALENDARS_ARGS[0] = args[0];
			Instances.DEFAULT_SORT_ORDER = "begin ASC";
		}
	}
}
