// Stand-in for the device's calendar provider (android.provider.CalendarContract, authority
// com.android.calendar), which Robolectric does not have. It keeps the calendars, events, reminders
// and attendees tables in an in-memory SQLite database and computes instances/when/<begin>/<end> at
// query time, expanding recurring events with org.dmfs:lib-recur. It is registered with
// Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY).
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class CalendarProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.android.calendar";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders", "attendees");
	private static final String CALENDAR_COLUMNS = "account_name, account_type, name, calendar_displayName, calendar_color, "
			+ "calendar_access_level, visible, sync_events, ownerAccount, calendar_timezone";
	private static final String EVENT_COLUMNS = "calendar_id, title, description, eventLocation, eventStatus, dtstart, dtend, "
			+ "duration, eventTimezone, eventEndTimezone, allDay, hasAlarm, rrule, rdate, exrule, exdate, lastDate, "
			+ "hasAttendeeData, original_id, originalInstanceTime, originalAllDay, original_sync_id, _sync_id, accessLevel, "
			+ "availability, organizer, eventColor";
	private static final long DAY = 86400000L;
	// Julian day of 1970-01-01, as android.text.format.Time counts them.
	private static final int EPOCH_JULIAN_DAY = 2440588;
	// How many occurrences an open-ended rule may produce before the range end is reached.
	private static final int MAX_OCCURRENCES = 100000;

	private SQLiteDatabase db;

	public CalendarProvider()
	{
	}

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
				+ "name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, "
				+ "visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 1, ownerAccount TEXT, "
				+ "calendar_timezone TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, "
				+ "description TEXT, eventLocation TEXT, eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, duration TEXT, "
				+ "eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER NOT NULL DEFAULT 0, "
				+ "hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, lastDate INTEGER, "
				+ "hasAttendeeData INTEGER NOT NULL DEFAULT 0, original_id INTEGER, originalInstanceTime INTEGER, "
				+ "originalAllDay INTEGER, original_sync_id TEXT, _sync_id TEXT, accessLevel INTEGER, availability INTEGER, "
				+ "organizer TEXT, eventColor INTEGER)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, "
				+ "method INTEGER)");
		db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT, "
				+ "attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)");
		db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, "
				+ "end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");

		// One visible calendar of a synced account, owned by the user (access level 700).
		ContentValues cal = new ContentValues();
		cal.put("account_name", "user@example.com");
		cal.put("account_type", "com.google");
		cal.put("name", "user@example.com");
		cal.put("calendar_displayName", "Calendar");
		cal.put("calendar_color", 0xff4986e7);
		cal.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cal.put("visible", 1);
		cal.put("ownerAccount", "user@example.com");
		cal.put("calendar_timezone", TimeZone.getDefault().getID());
		db.insert("calendars", null, cal);
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// Null for every URI; the platform calendar provider gives a MIME type for each of its
		// known URIs.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		List<String> path = uri.getPathSegments();
		// Only instances/when/<begin>/<end> is expanded here. The platform also serves the by-day
		// and search instance URIs, which reach table() here and throw.
		if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when"))
		{
			return queryInstances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3)), projection, selection,
					selectionArgs, sortOrder);
		}
		String table = table(uri);
		String[] where = where(uri, selection, selectionArgs);
		return db.query(table, projection, where[0], args(where), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table = table(uri);
		ContentValues cv = new ContentValues(values);
		if (table.equals("events"))
		{
			// A synced calendar gives every event a sync id.
			if (TextUtils.isEmpty(cv.getAsString("_sync_id")))
				cv.put("_sync_id", UUID.randomUUID().toString());
			linkOriginal(cv);
		}
		long id = db.insertOrThrow(table, null, cv);
		if (table.equals("events"))
			updateLastDate("_id=?", new String[] { String.valueOf(id) });
		return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String table = table(uri);
		String[] where = where(uri, selection, selectionArgs);
		ContentValues cv = new ContentValues(values);
		if (table.equals("events"))
			linkOriginal(cv);
		int count = db.update(table, cv, where[0], args(where));
		if (table.equals("events"))
			updateLastDate(where[0], args(where));
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String table = table(uri);
		String[] where = where(uri, selection, selectionArgs);
		// Rows are removed at once for any caller. The platform provider, for a caller that is not
		// a sync adapter, only marks an event that has a sync id as deleted and dirty.
		if (table.equals("events"))
		{
			// An event takes its reminders, attendees and exceptions with it.
			for (long id : ids(where[0], args(where)))
			{
				String[] arg = new String[] { String.valueOf(id) };
				db.delete("reminders", "event_id=?", arg);
				db.delete("attendees", "event_id=?", arg);
				db.delete("events", "original_id=?", arg);
			}
		}
		return db.delete(table, where[0], args(where));
	}

	// The table named by the first path segment.
	private static String table(Uri uri)
	{
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || !TABLES.contains(path.get(0)) || path.size() > 2)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return path.get(0);
	}

	// The selection, limited to the row when the URI ends in an id, followed by its arguments.
	private static String[] where(Uri uri, String selection, String[] selectionArgs)
	{
		List<String> args = new ArrayList<String>();
		String where = selection;
		if (uri.getPathSegments().size() == 2)
		{
			args.add(String.valueOf(ContentUris.parseId(uri)));
			where = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
		}
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		args.add(0, where);
		return args.toArray(new String[0]);
	}

	private static String[] args(String[] where)
	{
		return where.length > 1 ? Arrays.copyOfRange(where, 1, where.length) : null;
	}

	private List<Long> ids(String selection, String[] args)
	{
		List<Long> ids = new ArrayList<Long>();
		Cursor c = db.query("events", new String[] { "_id" }, selection, args, null, null, null);
		while (c.moveToNext())
			ids.add(c.getLong(0));
		c.close();
		return ids;
	}

	// An exception names its original by id or by sync id; the provider fills in the other one.
	private void linkOriginal(ContentValues cv)
	{
		String origSyncId = cv.getAsString("original_sync_id");
		String origId = cv.getAsString("original_id");
		if (!TextUtils.isEmpty(origSyncId) && TextUtils.isEmpty(origId))
		{
			Cursor c = db.query("events", new String[] { "_id" }, "_sync_id=?", new String[] { origSyncId }, null, null, null);
			if (c.moveToFirst())
				cv.put("original_id", c.getLong(0));
			c.close();
		}
		else if (TextUtils.isEmpty(origSyncId) && !TextUtils.isEmpty(origId))
		{
			Cursor c = db.query("events", new String[] { "_sync_id" }, "_id=?", new String[] { origId }, null, null, null);
			if (c.moveToFirst() && !c.isNull(0))
				cv.put("original_sync_id", c.getString(0));
			c.close();
		}
	}

	// lastDate is the end of the last occurrence, or null for a rule without an end, as the
	// platform provider keeps it.
	private void updateLastDate(String selection, String[] args)
	{
		for (Event ev : events(selection, args))
		{
			ContentValues cv = new ContentValues();
			Long last = null;
			if (TextUtils.isEmpty(ev.rrule))
			{
				last = ev.end(ev.dtstart);
			}
			else
			{
				RecurrenceRuleIterator it = ev.iterator();
				if (it != null && !ev.rule.isInfinite())
				{
					long begin = ev.dtstart;
					while (it.hasNext())
						begin = it.nextMillis();
					last = ev.end(begin);
				}
			}
			cv.put("lastDate", last);
			db.update("events", cv, "_id=?", new String[] { String.valueOf(ev.id) });
		}
	}

	private List<Event> events(String selection, String[] args)
	{
		List<Event> list = new ArrayList<Event>();
		Cursor c = db.query("events", new String[] { "_id", "dtstart", "dtend", "duration", "eventTimezone", "allDay",
				"rrule", "exdate", "lastDate", "eventStatus", "original_id", "original_sync_id", "originalInstanceTime",
				"_sync_id" }, selection, args, null, null, null);
		while (c.moveToNext())
		{
			if (c.isNull(1))
				continue;
			Event ev = new Event();
			ev.id = c.getLong(0);
			ev.dtstart = c.getLong(1);
			ev.dtend = c.isNull(2) ? null : c.getLong(2);
			ev.duration = c.getString(3);
			ev.allDay = c.getInt(5) == 1;
			ev.tz = ev.allDay ? TimeZone.getTimeZone("UTC")
					: c.isNull(4) ? TimeZone.getDefault() : TimeZone.getTimeZone(c.getString(4));
			ev.rrule = c.getString(6);
			ev.exdate = c.getString(7);
			ev.lastDate = c.isNull(8) ? null : c.getLong(8);
			ev.canceled = c.getInt(9) == CalendarContract.Events.STATUS_CANCELED;
			ev.originalId = c.isNull(10) ? null : c.getLong(10);
			ev.originalSyncId = c.getString(11);
			ev.originalInstanceTime = c.isNull(12) ? null : c.getLong(12);
			ev.syncId = c.getString(13);
			list.add(ev);
		}
		c.close();
		return list;
	}

	/**
	 * Fills the instances table with the occurrences of every event that overlap the range, then
	 * selects from it joined with the event and its calendar, so the selection can name their
	 * columns (visible, calendar_id, title, ...). Occurrences replaced by an exception are left
	 * out; a canceled event has none.
	 */
	private synchronized Cursor queryInstances(long rangeBegin, long rangeEnd, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		List<Event> all = events(null, null);
		Map<String, Long> bySyncId = new HashMap<String, Long>();
		for (Event ev : all)
			if (!TextUtils.isEmpty(ev.syncId))
				bySyncId.put(ev.syncId, ev.id);
		Map<Long, Set<Long>> replaced = new HashMap<Long, Set<Long>>();
		for (Event ev : all)
		{
			Long orig = ev.originalId != null ? ev.originalId : bySyncId.get(ev.originalSyncId);
			if (orig != null && ev.originalInstanceTime != null)
			{
				if (replaced.get(orig) == null)
					replaced.put(orig, new HashSet<Long>());
				replaced.get(orig).add(ev.originalInstanceTime);
			}
		}

		db.beginTransaction();
		try
		{
			db.delete("instances", null, null);
			for (Event ev : all)
			{
				if (ev.canceled)
					continue;
				Set<Long> skip = replaced.get(ev.id) != null ? replaced.get(ev.id) : new HashSet<Long>();
				skip.addAll(ev.exdates());
				if (TextUtils.isEmpty(ev.rrule))
				{
					addInstance(ev, ev.dtstart, skip, rangeBegin, rangeEnd);
					continue;
				}
				RecurrenceRuleIterator it = ev.iterator();
				if (it == null)
					continue;
				for (int n = 0; it.hasNext() && n < MAX_OCCURRENCES; n++)
				{
					long begin = it.nextMillis();
					if (begin > rangeEnd || (ev.lastDate != null && begin > ev.lastDate))
						break;
					addInstance(ev, begin, skip, rangeBegin, rangeEnd);
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}

		String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
				+ " FROM (SELECT instances._id AS _id, event_id, begin, end, startDay, endDay, startMinute, endMinute, "
				+ EVENT_COLUMNS + ", " + CALENDAR_COLUMNS + " FROM instances JOIN events ON events._id = instances.event_id "
				+ "JOIN calendars ON calendars._id = events.calendar_id)"
				+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
				+ (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
		Cursor c = db.rawQuery(sql, selectionArgs);
		// Filled now, before another query refills the instances table.
		c.getCount();
		return c;
	}

	private void addInstance(Event ev, long begin, Set<Long> skip, long rangeBegin, long rangeEnd)
	{
		long end = ev.end(begin);
		if (skip.contains(begin) || begin > rangeEnd || end < rangeBegin)
			return;
		int startDay = julianDay(begin, ev.tz);
		int endDay = julianDay(end, ev.tz);
		int startMinute = minuteOfDay(begin, ev.tz);
		int endMinute = minuteOfDay(end, ev.tz);
		// An end at midnight closes the day before, as the platform provider counts it.
		if (endMinute == 0 && endDay > startDay)
		{
			endMinute = 24 * 60;
			endDay--;
		}
		ContentValues cv = new ContentValues();
		cv.put("event_id", ev.id);
		cv.put("begin", begin);
		cv.put("end", end);
		cv.put("startDay", startDay);
		cv.put("endDay", endDay);
		cv.put("startMinute", startMinute);
		cv.put("endMinute", endMinute);
		db.insert("instances", null, cv);
	}

	// The same number as android.text.format.Time.getJulianDay(millis, gmtoff).
	private static int julianDay(long millis, TimeZone tz)
	{
		return (int) Math.floorDiv(millis + tz.getOffset(millis), DAY) + EPOCH_JULIAN_DAY;
	}

	private static int minuteOfDay(long millis, TimeZone tz)
	{
		return (int) (Math.floorMod(millis + tz.getOffset(millis), DAY) / 60000);
	}

	/**
	 * One events row as the instance expansion needs it. All-day events are expanded in UTC.
	 */
	private static class Event
	{
		long id;
		long dtstart;
		Long dtend;
		String duration;
		TimeZone tz;
		boolean allDay;
		String rrule;
		RecurrenceRule rule;
		String exdate;
		Long lastDate;
		boolean canceled;
		Long originalId;
		String originalSyncId;
		Long originalInstanceTime;
		String syncId;

		// The occurrences of rrule from dtstart, or null when the rule does not parse.
		RecurrenceRuleIterator iterator()
		{
			try
			{
				rule = new RecurrenceRule(rrule);
				DateTime start = new DateTime(tz, dtstart);
				DateTime until = rule.getUntil();
				if (allDay)
				{
					start = start.toAllDay();
					if (until != null && !until.isAllDay())
						rule.setUntil(until.shiftTimeZone(tz).toAllDay());
				}
				else if (until != null && until.isAllDay())
				{
					// A date-only UNTIL takes in the whole of that day.
					rule.setUntil(new DateTime(tz, until.getYear(), until.getMonth(), until.getDayOfMonth(), 23, 59, 59));
				}
				else if (until != null && until.isFloating())
				{
					rule.setUntil(until.swapTimeZone(tz));
				}
				return rule.iterator(start);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		// The end of the occurrence that begins at begin: begin plus duration, or dtend for a
		// single event.
		long end(long begin)
		{
			if (!TextUtils.isEmpty(duration))
				return addDuration(begin, duration, tz);
			if (dtend != null)
				return TextUtils.isEmpty(rrule) ? dtend : begin + dtend - dtstart;
			return begin;
		}

		// EXDATE values, comma separated, each UTC ("...Z"), floating in the event's zone, or a
		// date; a leading "TZID;" names the zone of the floating ones.
		Set<Long> exdates()
		{
			Set<Long> set = new HashSet<Long>();
			if (TextUtils.isEmpty(exdate))
				return set;
			TimeZone zone = tz;
			String list = exdate;
			int semi = list.indexOf(';');
			if (semi >= 0)
			{
				zone = TimeZone.getTimeZone(list.substring(0, semi).replace("TZID=", ""));
				list = list.substring(semi + 1);
			}
			for (String value : list.split(","))
			{
				try
				{
					set.add(DateTime.parse(zone, value.trim()).getTimestamp());
				}
				catch (Exception e)
				{
				}
			}
			return set;
		}
	}

	/**
	 * Adds an RFC 2445 duration such as "PT1H", "P1D", "P1W" or the app's "P3600S" to a time.
	 * Weeks and days are calendar days in the zone; hours, minutes and seconds are exact.
	 */
	static long addDuration(long millis, String duration, TimeZone tz)
	{
		String s = duration.trim().toUpperCase();
		int sign = 1;
		if (s.startsWith("-") || s.startsWith("+"))
		{
			sign = s.startsWith("-") ? -1 : 1;
			s = s.substring(1);
		}
		int days = 0;
		long seconds = 0;
		long num = 0;
		for (char ch : s.toCharArray())
		{
			if (Character.isDigit(ch))
			{
				num = num * 10 + (ch - '0');
				continue;
			}
			switch (ch)
			{
			case 'W':
				days += 7 * num;
				break;
			case 'D':
				days += num;
				break;
			case 'H':
				seconds += 3600 * num;
				break;
			case 'M':
				seconds += 60 * num;
				break;
			case 'S':
				seconds += num;
				break;
			default:
				break;
			}
			num = 0;
		}
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(millis);
		cal.add(Calendar.DATE, sign * days);
		return cal.getTimeInMillis() + sign * seconds * 1000;
	}
}
