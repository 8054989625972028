/*
 * Keeps an in-memory copy of the Android calendar provider's calendars, events, attendees,
 * reminders and occurrences, and writes changes back through the ContentResolver. A single shared
 * instance is built by getInstance, which resolves provider URIs and column names by reflection
 * and then runs loadCalendar to fill every map in a fixed order. Occurrences are indexed two ways,
 * by event id and by Julian day, and a day lookup widens the loaded date range on a background
 * thread when the date nears an edge of that range. Add, update and delete calls write to the
 * provider, patch the local maps and rebuild the affected event's occurrences. Single-occurrence
 * edits read static state held in EditHelper, which must be set before AddEvent runs.
 */
package com.bravevio.easy.calendar.androcal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.database.DBHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AndroidCal {

    /**
     * The one shared object; it is assigned only in getInstance while still null, so it is never
     * replaced afterwards.
     */
    static AndroidCal instance = null;
    private Context context = null;
    /**
     * Content URI string of the calendar provider as resolved by findPath; stays null if no
     * provider field could be read, and once set findPath skips the lookup.
     */
    public static String AUTHORITY = null;
    static Uri calendarUri;

    /**
     * Chosen by loadCalendars; getCalendarFromEvent returns it as the fallback, and
     * deleteInstanceOnly uses its id when the original event has no calendar id.
     */
    private ACalendar defaultCalendar = null;
    Vector<ACalendar> calendars = null;
    /**
     * Every event row from the provider keyed by its event id, exception events included.
     */
    HashMap<Long, AEvent> events = null;
    /**
     * Exception events keyed first by the original event's id, then by the original occurrence's
     * start time in milliseconds; loadInstancesFromCursor uses it to drop occurrences that an
     * exception replaces.
     */
    HashMap<Long, HashMap<Long, AEvent>> exceptions = null;

    /**
     * Reminders and attendees grouped by event id in cursor order; lists are created only when a
     * row arrives, so an event with none has no key and lookups return null.
     */
    HashMap<Long, List<AReminder>> reminders;
    HashMap<Long, List<AAttendee>> attendees;
    /**
     * Occurrences indexed by event id and by Julian day; a multi-day occurrence sits in the list
     * of each day it spans, and the same AInstance object is shared between both maps.
     */
    HashMap<Long, List<AInstance>> instancesByEvent;
    HashMap<Integer, List<AInstance>> instancesByDay;

    /**
     * Set only after every load in loadCalendar succeeds; the background loader in
     * getInstancesInDay checks it to choose between a range reload and a full load.
     */
    protected boolean loaded = false;

    /**
     * Window of dates whose occurrences are loaded; it starts one week either side of today and
     * only grows, a year at a time, in getInstancesInDay.
     */
    private MyDate rangeStart;
    private MyDate rangeEnd;

    /**
     * Resolves the provider URI and column names before anything queries the provider; the first
     * load is started separately by getInstance.
     */
    private AndroidCal(Context iContext) {
        this.context = iContext;
        this.loaded = false;
        findPath();
        findColumns();
        this.rangeStart = MyDate.getCurrentDate().prevWeek();
        this.rangeEnd = MyDate.getCurrentDate().nextWeek();
    }

    // Finds the calendar provider URI, trying CalendarContract first and the legacy Calendar provider second.
    public static String findPath() {
        // The lookup runs once per process; after it succeeds AUTHORITY and calendarUri are
        // reused. CONTENT_URI is a static field, hence get(null).
        if (AUTHORITY == null) {
            try {
                calendarUri = (Uri) Class.forName("android.provider.CalendarContract").getField("CONTENT_URI").get(null);
                AUTHORITY = calendarUri.toString();
            } catch (ClassNotFoundException e) {
                try {
                    calendarUri = (Uri) Class.forName("android.provider.Calendar").getField("CONTENT_URI").get(null);
                    AUTHORITY = calendarUri.toString();
                } catch (ClassNotFoundException e2) {
                    e2.printStackTrace();
                } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
                    e1.printStackTrace();
                }


            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return AUTHORITY;
    }

    // Resolves provider-specific column names, falling back to the legacy Calendar provider names.
    public static void findColumns() {
        // Each lookup below sets a static field that later queries and inserts read, so this must
        // run before loadCalendars and loadEvents.
        try {
            Events.CONTENT_EXCEPTION_URI = (Uri) Class.forName("android.provider.CalendarContract$Events").getField("CONTENT_EXCEPTION_URI").get(null);
        } catch (Exception e) {
            try {
                Events.CONTENT_EXCEPTION_URI = (Uri) Class.forName("android.provider.Calendar$Events").getField("CONTENT_EXCEPTION_URI").get(null);
            } catch (Exception e1) {
                // With neither field available, exception events are written to the plain events
                // URI.
                Events.CONTENT_EXCEPTION_URI = Events.CONTENT_URI;
            }

        }

        try {
            Events.ORIGINAL_ID = (String) Class.forName("android.provider.CalendarContract$Events").getField("ORIGINAL_ID").get(null);
        } catch (Exception e) {
            try {
                // The legacy provider names this column ORIGINAL_EVENT; if both lookups fail,
                // Events.ORIGINAL_ID keeps whatever value it already held.
                Events.ORIGINAL_ID = (String) Class.forName("android.provider.Calendar$Events").getField("ORIGINAL_EVENT").get(null);
            } catch (Exception e1) {

            }
        }

        try {
            Calendars.CALENDAR_DISPLAY_NAME = (String) Class.forName("android.provider.CalendarContract$Calendars").getField("DISPLAY_NAME").get(null);
        } catch (Exception e) {

            // Only when the modern display-name field is missing does the code switch the rest of
            // its columns to the legacy provider: the visibility column becomes the legacy HIDDEN
            // column, instance queries select on selected=1 with a null argument, and the sort
            // order becomes empty.
            try {
                Calendars.CALENDAR_DISPLAY_NAME = (String) Class.forName("android.provider.Calendar$Calendars").getField("DISPLAY_NAME").get(null);
                Calendars.VISIBLE = (String) Class.forName("android.provider.Calendar$Calendars").getField("HIDDEN").get(null);
                Instances.WHERE_CALENDARS_SELECTED = "selected=1";
                Instances.WHERE_CALENDARS_ARGS[0] = null;
                Instances.DEFAULT_SORT_ORDER = "";
                Calendars.CALENDAR_ACCESS_LEVEL = (String) Class.forName("android.provider.Calendar$CalendarsColumns").getField("ACCESS_LEVEL").get(null);

            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

    }


    /**
     * Synchronized so that concurrent first calls build one instance. Later calls ignore the
     * context argument and return the existing object; a null context returns null only while no
     * instance exists yet.
     */
    public synchronized static AndroidCal getInstance(Context iContext) {
        if (instance == null) {
            if (iContext != null) {
                instance = new AndroidCal(iContext);
                // A failed load is only printed inside loadCalendar, so the instance is still
                // returned, with loaded false and whatever maps were filled.
                instance.loadCalendar();
            } else {
                return null;
            }
        }
        return instance;
    }

    /**
     * The order matters. Instance loading needs calendars and events to find visibility and the
     * all-day flag, and it needs the exceptions that loadEvents builds. Any exception stops the
     * chain, is printed, leaves loaded false and keeps whatever maps were already filled.
     */
    public synchronized void loadCalendar() {
        try {
            loadCalendars();
            loadEvents();
            loadAttendees();
            loadReminders();
            loadInstances(this.rangeStart, this.rangeEnd);
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // Calendars
    //
    public void loadCalendars() {
        // The list is replaced on each call; getEditableCalendars keeps its own cached list built
        // from whichever list existed at its first call.
        calendars = new Vector<ACalendar>(); // Start from scratch

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                Calendars.CONTENT_URI,
                new String[]
                        {
                                Calendars.ID,                        // 0
                                Calendars.CALENDAR_DISPLAY_NAME,            // 1
                                Calendars.CALENDAR_ACCESS_LEVEL,
                                Calendars.VISIBLE
                        },
                null, // No selection
                null, // No selection arguments
                null); // Default sorting

        // An empty cursor leaves calendars empty and the default calendar unchanged.
        if (cursor.moveToFirst()) {
            do {
                // Get the field values
                Long _id = cursor.getLong(0);
                String dispName = cursor.getString(1);
                Integer accessLevel = cursor.getInt(2);
                Integer visible = cursor.getInt(3);
                // A stored value other than -1 in the app's own database overrides the provider's
                // visibility column for that calendar.
                if (DBHandler.getInstance().getCalendarVisiblity(context, _id) != -1) {
                    visible = DBHandler.getInstance().getCalendarVisiblity(context, _id);
                }
                // Add the item to the list
                calendars.add(new ACalendar(_id, dispName, null, accessLevel, visible));

            } while (cursor.moveToNext());
            cursor.close();


            ACalendar ownerCal = null;
            ACalendar editCal = null;
            // The loop stops at the first calendar with access level 700; for 600, 500 or 800 it
            // keeps overwriting editCal, so the last such calendar wins. For example levels [500,
            // 200, 800] pick the third calendar, [600, 700, 500] pick the second, and [200, 100]
            // fall through to the first.
            for (ACalendar cal : calendars) {
                if (cal.getAccessLevel() == 700) {
                    ownerCal = cal;
                    break;
                } else if (cal.getAccessLevel() == 600 || cal.getAccessLevel() == 500 || cal.getAccessLevel() == 800) {
                    editCal = cal;
                }
            }
            if (ownerCal != null) {
                setDefaultCalendar(ownerCal);
                return;
            } else if (editCal != null) {
                setDefaultCalendar(editCal);
                return;
            } else {
                // calendars has at least one entry here, because this branch runs only after
                // moveToFirst found a row.
                setDefaultCalendar(calendars.get(0));
            }

        } else {
            cursor.close();
        }


    }

    //
    // Events
    //
    public void loadEvents() {
        // Both maps are replaced before querying, so a failed query leaves them empty rather than
        // holding the previous load.
        events = new HashMap<Long, AEvent>();
        exceptions = new HashMap<Long, HashMap<Long, AEvent>>();

        Uri eventsUri = Events.CONTENT_URI;

        String selection = null;
        String[] selectionArgs = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor;
        // Column 19 uses Events.ORIGINAL_SYNC_ID on the first attempt; if the provider throws on
        // that projection, the query is repeated with the name originalEvent in that slot.
        try {
            cursor = contentResolver.query(eventsUri, new String[]
                    {
                            Events.ID,                            // 0	_id
                            "calendar_id",                        // 1	calendar_id
                            "title",                        // 2	title
                            "description",                        // 3	description
                            "eventLocation",                    // 4	eventLocation
                            "eventStatus",                        // 5	eventStatus
                            "dtstart",                        // 6	dtstart
                            "dtend",                        // 7	dtend
                            "duration",                        // 8	duration
                            "eventTimezone",                    // 9	eventTimezone
                            "allDay",                        // 10	allDay
                            "hasAlarm",                        // 11	hasAlarm
                            "rrule",                        // 12	rrule
                            "exrule",                        // 13	exrule
                            "lastDate",                        // 14	lastDate
                            "hasAttendeeData",                    // 15	hasAttendeeData
                            Events.ORIGINAL_ID,            // 16	original_id
                            "originalInstanceTime",            // 17
                            "originalAllDay",            // 18
                            Events.ORIGINAL_SYNC_ID,            // 19
                            "_sync_id"            // 20
                    },
                    selection,
                    selectionArgs,
                    null); // Default sorting
        } catch (Exception e) {

            try {
                cursor = contentResolver.query(eventsUri, new String[]
                        {
                                Events.ID,                            // 0	_id
                                "calendar_id",                        // 1	calendar_id
                                "title",                        // 2	title
                                "description",                        // 3	description
                                "eventLocation",                    // 4	eventLocation
                                "eventStatus",                        // 5	eventStatus
                                "dtstart",                        // 6	dtstart
                                "dtend",                        // 7	dtend
                                "duration",                        // 8	duration
                                "eventTimezone",                    // 9	eventTimezone
                                "allDay",                        // 10	allDay
                                "hasAlarm",                        // 11	hasAlarm
                                "rrule",                        // 12	rrule
                                "exrule",                        // 13	exrule
                                "lastDate",                        // 14	lastDate
                                "hasAttendeeData",                    // 15	hasAttendeeData
                                Events.ORIGINAL_ID,            // 16	original_id
                                "originalInstanceTime",            // 17
                                "originalAllDay",            // 18
                                "originalEvent",            // 19
                                "_sync_id"            // 20
                        },
                        selection,
                        selectionArgs,
                        null); // Default sorting
                // The switch is stored in the static field, so later writes in AddEvent use the
                // same column name.
                Events.ORIGINAL_SYNC_ID = "originalEvent";
            } catch (Exception e1) {
                // With both queries failing the method returns with empty events and exceptions
                // maps, and later loads see no events.
                return;
            }

        }

        if (cursor.moveToFirst()) {
            do {
                // Get the field values
                Long id = cursor.getLong(0);
                Long calendarId = cursor.getLong(1);
                String title = cursor.getString(2);
                String description = cursor.getString(3);
                String location = cursor.getString(4);
                Integer status = cursor.getInt(5);
                Long dtstart = cursor.getLong(6);
                Long dtend = cursor.getLong(7);
                String duration = cursor.getString(8);
                String timezone = cursor.getString(9);
                Boolean allDay = cursor.getInt(10) == 1;
                Boolean hasAlarm = cursor.getInt(11) == 1;
                String rrule = cursor.getString(12);
                String exrule = cursor.getString(13);
                Long lastDate = cursor.getLong(14);
                Boolean hasAttendeeData = cursor.getInt(15) == 1;
                Long origEventId = null;
                // The original id is read as text and parsed; an empty or non-numeric value leaves
                // origEventId null and the row is treated as an ordinary event.
                if (!TextUtils.isEmpty(cursor.getString(16))) {
                    try {
                        origEventId = Long.parseLong(cursor.getString(16));
                    } catch (Exception e) {
                    }
                }
                Long origInstanceTime = cursor.getLong(17);
                Boolean originalAllDay = cursor.getInt(18) == 1;
                String original_sync_id = cursor.getString(19);
                String sync_id = cursor.getString(20);

                // Add the item to the list
                AEvent event = new AEvent(id, calendarId, title, description, location, status, dtstart, dtend, duration, timezone, null, allDay, null, hasAlarm, rrule, exrule, lastDate, hasAttendeeData, origEventId, origInstanceTime, originalAllDay, original_sync_id, sync_id);
                events.put(id, event);
                // origInstanceTime is boxed from getLong, so it is never null and the check
                // reduces to having a parsed original id. A row with id 42, original id 10 and
                // original instance time 1000 becomes exceptions[10][1000] = event 42, and the
                // occurrence of event 10 beginning at 1000 is later skipped.
                if (origEventId != null && origInstanceTime != null) {
                    if (exceptions.get(origEventId) == null) {
                        exceptions.put(origEventId, new HashMap<Long, AEvent>());
                    }
                    exceptions.get(origEventId).put(origInstanceTime, event);
                }
            } while (cursor.moveToNext());


        }
        cursor.close();
    }


    //
    // Attendees
    //
    private void loadAttendeesFromCursor(Cursor cursor) {
        // Column positions follow the projection in loadAttendees; rows are appended per event id
        // in cursor order.
        if (cursor.moveToFirst()) {
            do {
                // Get the field values
                Long _id = cursor.getLong(0);
                Long event_id = cursor.getLong(1);
                String attendeeName = cursor.getString(2);
                String attendeeEmail = cursor.getString(3);
                Integer attendeeRelationship = cursor.getInt(4);
                Integer attendeeType = cursor.getInt(5);
                Integer attendeeStatus = cursor.getInt(6);

                // Add the item to the list
                AAttendee attnd = new AAttendee(_id, event_id, attendeeName, attendeeEmail, attendeeRelationship, attendeeType, attendeeStatus);
                List<AAttendee> attendeesInEvent = attendees.get(event_id);
                if (attendeesInEvent == null) {
                    attendeesInEvent = new Vector<AAttendee>();
                    attendees.put(event_id, attendeesInEvent);
                }
                attendeesInEvent.add(attnd);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Rebuilds the whole attendee map from every attendee row, with no selection.
     */
    public void loadAttendees() {
        attendees = new HashMap<Long, List<AAttendee>>();

        Uri attendeesUri = Attendees.CONTENT_URI;

        String selection = null;
        String[] selectionArgs = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(attendeesUri, new String[]
                {
                        Attendees.ID,                            // 0  _id
                        "event_id",                        // 1  event_id
                        "attendeeName",                        // 2  attendeeName
                        "attendeeEmail",                    // 3  attendeeEmail
                        "attendeeRelationship",            // 4  attendeeRelationship
                        "attendeeType",                        // 5  attendeeType
                        "attendeeStatus",                        // 6  attendeeStatus
                },
                selection,
                selectionArgs,
                null); // Default sorting

        loadAttendeesFromCursor(cursor);
        cursor.close();
    }

    //
    // Reminders
    //
    private void loadRemindersFromCursor(Cursor cursor) {
        // Column positions follow the projection in loadReminders, with the same grouping by event
        // id as for attendees.
        if (cursor.moveToFirst()) {
            do {
                // Get the field values
                Long _id = cursor.getLong(0);
                Long event_id = cursor.getLong(1);
                Integer minutes = cursor.getInt(2);
                Integer method = cursor.getInt(3);

                // Add the item to the list
                AReminder reminder = new AReminder(_id, event_id, minutes, method);
                List<AReminder> remindersInEvent = reminders.get(event_id);
                if (remindersInEvent == null) {
                    remindersInEvent = new Vector<AReminder>();
                    reminders.put(event_id, remindersInEvent);
                }
                remindersInEvent.add(reminder);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Rebuilds the whole reminder map; AddEvent calls it after its own inserts, replacing the
     * lists that addReminder had appended to.
     */
    public void loadReminders() {
        reminders = new HashMap<Long, List<AReminder>>();

        Uri remindersUri = Reminders.CONTENT_URI;

        String selection = null;
        String[] selectionArgs = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(remindersUri, new String[]
                {
                        Reminders.ID,                            // 0  _id
                        "event_id",                        // 1  event_id
                        "minutes",                        // 2  minutes
                        "method",                        // 3  method
                },
                selection,
                selectionArgs,
                null); // Default sorting

        loadRemindersFromCursor(cursor);
        cursor.close();
    }

    //
    // Instances
    //
    @SuppressLint("UseSparseArrays")
    private synchronized void loadInstancesFromCursor(Cursor cursor) {


        // Maps are created only when missing and never cleared here, so repeated loads add to
        // them; the no-argument loadInstances clears them first, while the ranged loadInstances
        // relies on the duplicate check below.
        if (instancesByDay == null) {
            instancesByDay = new HashMap<Integer, List<AInstance>>();
        }
        if (instancesByEvent == null) {
            instancesByEvent = new HashMap<Long, List<AInstance>>();
        }
        if (exceptions == null) {
            exceptions = new HashMap<Long, HashMap<Long, AEvent>>();
        }

        if (cursor.moveToFirst()) {
            do {
                // Get the field values

                Long _id = cursor.getLong(0);
                Long event_id = cursor.getLong(1);
                // getCalendarFromEvent falls back to the default calendar when the event or its
                // calendar is not found, so such an occurrence is skipped whenever the default
                // calendar is invisible.
                ACalendar srcCal = this.getCalendarFromEvent(event_id);
                // Skip instances of hidden calendars
                if (srcCal != null && srcCal.getVisibility() == ACalendar.INVISIBLE) {
                    continue;
                }
                Integer startDay = cursor.getInt(2);
                Integer endDay = cursor.getInt(3);
                Integer startMinute = cursor.getInt(4);
                Integer endMinute = cursor.getInt(5);
                Long begin = cursor.getLong(6);
                Long end = cursor.getLong(7);

                // Add the item to the list
                AInstance instance = new AInstance(_id, event_id, startDay, endDay, startMinute, endMinute, begin, end);

                // The cast holds because every list placed in instancesByDay is created as a
                // Vector in this method. contains uses AInstance equality and only the start day's
                // list is checked; a match skips the whole occurrence, its event index entry
                // included.
                Vector<AInstance> instancesInADay = (Vector<AInstance>) instancesByDay.get(startDay);
                if (instancesInADay != null) {
                    if (instancesInADay.contains(instance) == true) {
                        continue;
                    }
                }


                AEvent excpEvent = null;
                // The lookup uses the occurrence's begin time in milliseconds, the same value
                // loadEvents used as the inner key.
                if (exceptions.get(event_id) != null) {
                    excpEvent = exceptions.get(event_id).get(begin);
                }
                // Instances replaced by an exception event are not added
                if (excpEvent == null) {


                    // The all-day flag comes from the owning event, since the instance projection
                    // does not carry it.
                    AEvent eventIns = this.getEventFromInstance(instance);
                    if (eventIns != null) {
                        instance.setAllDay(eventIns.getAllDay());
                    }
                    // endDay is inclusive: startDay 100 and endDay 102 put the same instance into
                    // the lists for days 100, 101 and 102, and removeEventInstances walks the same
                    // span to take it out.
                    for (int currDay = startDay; currDay < (endDay + 1); currDay++) {
                        List<AInstance> instancesInDay = instancesByDay.get(currDay);
                        if (instancesInDay == null) {
                            instancesInDay = new Vector<AInstance>();
                            instancesByDay.put(currDay, instancesInDay);
                        }
                        instancesInDay.add(instance);
                    }
                    List<AInstance> instancesInEvent = instancesByEvent.get(event_id);
                    if (instancesInEvent == null) {
                        instancesInEvent = new Vector<AInstance>();
                        instancesByEvent.put(event_id, instancesInEvent);
                    }
                    instancesInEvent.add(instance);
                }


            } while (cursor.moveToNext());
        }
    }

    /**
     * Adds occurrences between the two dates to the existing maps without clearing them;
     * getInstancesInDay calls it with a widened range from a background thread.
     */
    public synchronized void loadInstances(MyDate start, MyDate end) {

        ContentResolver contentResolver = context.getContentResolver();
        if (context == null) {
            contentResolver = Main.getMain().getContentResolver();
        }

        // The range is passed in milliseconds, and the column order must match the indexes read in
        // loadInstancesFromCursor.
        Cursor cursor = Instances.query(contentResolver, new String[]
                        {
                                Instances.ID,                            // 0  _id
                                "event_id",                        // 1  event_id
                                "startDay",                        // 2  startDay
                                "endDay",                        // 3  endDay
                                "startMinute",                    // 4  startMinute
                                "endMinute",                        // 5  endMinute
                                "begin",                        // 6  begin
                                "end",                            // 7  end
                        },
                start.getMillis(), end.getMillis());

        loadInstancesFromCursor(cursor);
        cursor.close();
    }

    /**
     * Loads like loadInstances, with the event also passed to Instances.query; callers remove the
     * event's old occurrences first so only its entries change.
     */
    public synchronized void loadEventInstances(MyDate start, MyDate end, AEvent event) {

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = Instances.query(contentResolver, new String[]
                        {
                                Instances.ID,                            // 0  _id
                                "event_id",                        // 1  event_id
                                "startDay",                        // 2  startDay
                                "endDay",                        // 3  endDay
                                "startMinute",                    // 4  startMinute
                                "endMinute",                        // 5  endMinute
                                "begin",                        // 6  begin
                                "end",                            // 7  end
                        },
                start.getMillis(), end.getMillis(), event);

        loadInstancesFromCursor(cursor);
        cursor.close();
    }

    //
    // Add/update/delete events
    //
    public synchronized long AddEvent(final AEvent event, final List<AReminder> eReminders, final List<AAttendee> eAttendees) {

        // fillCVFromAEvent reads EditHelper, so the edit mode must be set before this call; the id
        // is then removed so the provider assigns a new one.
        ContentValues cv = fillCVFromAEvent(event);
        Uri addTo;
        Uri uri;
        cv.remove(Events.ID);
        // This branch stores a single changed occurrence as a new exception event. It is tied to
        // the original through the original's id, its sync id when it has one, and the original
        // instance time.
        if (EditHelper.isEditSelected() == true) //Handle a single occurrence
        {

            // The sync id comes from the original event in the events map, not from the event
            // being added.
            String sync_id = null;
            if (event.getOriginal_id() != null) {
                AEvent originalEvent = this.getEventById(event.getOriginal_id());
                if (originalEvent != null) {
                    sync_id = originalEvent.getSync_id();
                }
            }
            try {
                cv.remove("rrule"); //rrule must not exist when you change a single event.
                cv.remove("duration"); //duration must not exist when you change a single event.
                cv.put("dtend", event.getDtend());

                // The column name may be "originalEvent" when loadEvents switched to it. An original
                // without a sync id, as on a local calendar, is linked by its original id alone.
                if (!TextUtils.isEmpty(sync_id)) cv.put(Events.ORIGINAL_SYNC_ID, sync_id);
                cv.put("calendar_id", event.getCalendarId());
                cv.put("originalAllDay", EditHelper.getOrigAllDay());
                cv.put("originalInstanceTime", EditHelper.getOrigBegin());
                cv.put("eventStatus", 0);
                addTo = Events.CONTENT_URI;
                uri = context.getContentResolver().insert(addTo, cv);

                // A null URI means the provider refused the row; the retry keeps the values and
                // adds the original id and the event's own originalAllDay flag in place of the
                // value from EditHelper.
                if (uri == null) {
                    addTo = Events.CONTENT_URI;
                    event.getCalendarId();
                    cv.remove("rrule"); //rrule must not exist when you change a single event.
                    cv.remove("duration"); //duration must not exist when you change a single event.
                    cv.put("dtend", event.getDtend());
                    cv.put(Events.ORIGINAL_ID, event.getOriginal_id());
                    cv.put("originalAllDay", event.getOriginalAllDay());
                    uri = context.getContentResolver().insert(addTo, cv);

                }


            } catch (Exception e) {
                // Runs when an insert throws; it drops the original sync id column and links the
                // exception by original id alone.
                try {
                    e.printStackTrace();
                    if (event.getCalendarId() != null) cv.put("calendar_id", event.getCalendarId());
                    cv.remove("rrule"); //rrule must not exist when you change a single event.
                    cv.remove("duration"); //duration must not exist when you change a single event.
                    cv.remove(Events.ORIGINAL_SYNC_ID);
                    cv.put("dtend", event.getDtend());
                    cv.put(Events.ORIGINAL_ID, event.getOriginal_id());
                    cv.put("calendar_id", event.getCalendarId());
                    cv.put("originalAllDay", event.getOriginalAllDay());
                    addTo = Events.CONTENT_URI;

                    uri = context.getContentResolver().insert(addTo, cv);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return 0;
                }


            }
            // Every path leaves uri null when no insert succeeded, and 0 is returned before any
            // local map changes.
            if (uri == null) return 0;


            // The exception is keyed by EditHelper's original id and begin, the keys
            // loadInstancesFromCursor looks up; the stored object is this event, which gets its
            // new id further down.
            long origEventId = EditHelper.getOrigID();
            long origInstanceTime = EditHelper.getOrigBegin();
            if (exceptions.get(origEventId) == null) {
                exceptions.put(origEventId, new HashMap<Long, AEvent>());
            }
            exceptions.get(origEventId).put(origInstanceTime, event);

            // Rebuilding the original's occurrences after registering the exception makes the
            // replaced occurrence drop out of the day lists.
            AEvent origEvent = getEventById(origEventId);
            removeEventInstances(origEvent);
            loadEventInstances(this.rangeStart, this.rangeEnd, origEvent);


        } else {
            uri = context.getContentResolver().insert(Events.CONTENT_URI, cv);
            if (uri == null) {
                // Second attempt without dtend, leaving duration, if present, to give the end.
                cv.remove("dtend");
                uri = context.getContentResolver().insert(Events.CONTENT_URI, cv);
            }
            // A provider that rejects both inserts, as for a read-only calendar, leaves 0.
            if (uri == null) return 0;
        }

        // The provider returns the new row's URI, whose last segment is the numeric event id.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        event.setId(eventID);
        events.put(eventID, event);

        // Reminders and attendees are inserted only once the event id is known, since each row
        // points to it.
        if (eReminders != null) {
            for (AReminder reminder : eReminders) {
                reminder.setEvent_id(eventID);
                addReminder(reminder);
            }
        }

        if (eAttendees != null) {
            for (AAttendee attnd : eAttendees) {
                attnd.setEvent_id(eventID);
                addAttendee(attnd);
            }
        }

        // EditHelper is cleared before reloading, so later fillCVFromAEvent calls no longer see
        // this edit's mode.
        EditHelper.clear();
        // The new event's occurrences are loaded for the current range, then reminders and
        // attendees are reloaded wholesale from the provider.
        loadEventInstances(this.rangeStart, this.rangeEnd, event);
        loadReminders();
        loadAttendees();

        return eventID;
    }

    /**
     * Writes the event's fields, then diffs reminders and attendees against the copies held
     * locally, and finally rebuilds the event's occurrences.
     */
    public synchronized void UpdateEvent(final AEvent event, final List<AReminder> eReminders, final List<AAttendee> eAttendees) {

        ContentValues cv = fillCVFromAEvent(event);

        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, event.getId());
        context.getContentResolver().update(updateUri, cv, null, null);

        // Copies are taken because deleteReminder and deleteAttendee remove from the live lists
        // while the loops below iterate.
        List<AReminder> oldReminders = new Vector<AReminder>();
        if (reminders.get(event.getId()) != null) oldReminders.addAll(reminders.get(event.getId()));
        List<AAttendee> oldAttendees = new Vector<AAttendee>();
        if (attendees.get(event.getId()) != null) oldAttendees.addAll(attendees.get(event.getId()));

        long eventID = event.getId();
        // A null list leaves the event's reminders untouched; an empty list deletes every old
        // reminder that has an id. With old {A, B} and new {B, C}, toAddReminders starts as {B,
        // C}, B is dropped as already present, A is deleted, and only C is inserted.
        if (eReminders != null) {
            Vector<AReminder> toAddReminders = new Vector<AReminder>();
            toAddReminders.addAll(eReminders);
            if (oldReminders != null) {
                for (AReminder reminder : eReminders) {
                    if (oldReminders.contains(reminder)) toAddReminders.remove(reminder);
                }
                for (AReminder reminder : oldReminders) {
                    if (eReminders.contains(reminder)) toAddReminders.remove(reminder);
                    else {
                        if (reminder.getId() != null) {
                            deleteReminder(reminder);
                            reminders.get(event.getId()).remove(reminder);
                        }
                    }
                }
            }
            for (AReminder reminder : toAddReminders) {
                reminder.setEvent_id(eventID);
                addReminder(reminder);
            }
        }
        // Attendees follow the same diff as reminders, using AAttendee equality through contains.
        if (eAttendees != null) {
            Vector<AAttendee> toAddAttendees = new Vector<AAttendee>();
            toAddAttendees.addAll(eAttendees);
            if (oldAttendees != null) {
                for (AAttendee attnd : eAttendees) {
                    if (oldAttendees.contains(attnd)) toAddAttendees.remove(attnd);
                }
                for (AAttendee attnd : oldAttendees) {
                    if (eAttendees.contains(attnd)) toAddAttendees.remove(attnd);
                    else {
                        if (attnd.getId() != null) {
                            deleteAttendee(attnd);
                            attendees.get(event.getId()).remove(attnd);
                        }
                    }

                }
            }
            for (AAttendee attnd : toAddAttendees) {
                attnd.setEvent_id(eventID);
                addAttendee(attnd);
            }
        }
        // Old occurrences must be removed first; otherwise entries at the event's earlier times
        // would stay in the day lists.
        removeEventInstances(event);
        loadEventInstances(this.rangeStart, this.rangeEnd, event);


    }

    public synchronized void DeleteEvent(final AEvent event) {

        // The local maps are cleared first and the delete's row count is not checked, so local
        // removal happens however many rows the provider deleted.
        events.remove(event.getId());
        removeEventInstances(event);
        reminders.remove(event.getId());
        attendees.remove(event.getId());


        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, event.getId());
        context.getContentResolver().delete(deleteUri, null, null);
        // For an exception event the whole exceptions entry of its original is dropped, not just
        // this one, and the original's occurrences are rebuilt so the occurrence it replaced can
        // appear again.
        if (event.getOriginal_id() != null) {
            exceptions.remove(event.getOriginal_id());
            AEvent origEvent = getEventById(event.getOriginal_id());
            removeEventInstances(origEvent);
            loadEventInstances(this.rangeStart, this.rangeEnd, origEvent);
        }
    }


    //
    // Add/update/delete reminders
    //
    public void addReminder(AReminder reminder) {
        // Inserts the reminder, takes its provider id from the returned URI, and appends it to the
        // event's list, creating the list if missing.
        ContentValues cv = new ContentValues();
        cv.put("event_id", reminder.getEvent_id());
        cv.put("minutes", reminder.getMinutes());
        cv.put("method", reminder.getMethod());

        Uri uri = context.getContentResolver().insert(Reminders.CONTENT_URI, cv);

        long id = Long.parseLong(uri.getLastPathSegment());
        reminder.setId(id);

        List<AReminder> eReminders = reminders.get(reminder.getEvent_id());
        if (eReminders == null) {
            eReminders = new Vector<AReminder>();
        }
        eReminders.add(reminder);
        reminders.put(reminder.getEvent_id(), eReminders);
    }

    /**
     * Writes to the provider only; the local reminder lists are left as they are.
     */
    public void updateReminder(AReminder reminder) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", reminder.getEvent_id());
        cv.put("minutes", reminder.getMinutes());
        cv.put("method", reminder.getMethod());

        Uri updateUri = ContentUris.withAppendedId(Reminders.CONTENT_URI, reminder.getId());
        context.getContentResolver().update(updateUri, cv, null, null);
    }

    /**
     * Removes from the local list before the provider delete; the event must already have a list
     * in reminders.
     */
    public void deleteReminder(AReminder reminder) {
        reminders.get(reminder.getEvent_id()).remove(reminder);

        Uri deleteUri = ContentUris.withAppendedId(Reminders.CONTENT_URI, reminder.getId());
        context.getContentResolver().delete(deleteUri, null, null);
    }

    //
    // Add/update/delete attendees
    //
    public void addAttendee(AAttendee attendee) {
        // Only non-null fields are sent, and the name only when non-empty, so absent fields are
        // simply not written.
        ContentValues cv = new ContentValues();
        if (attendee.getEvent_id() != null) cv.put("event_id", attendee.getEvent_id());
        if (attendee.getAttendeeEmail() != null) cv.put("attendeeEmail", attendee.getAttendeeEmail());
        if (attendee.getAttendeeRelationship() != null) cv.put("attendeeRelationship", attendee.getAttendeeRelationship());
        if (attendee.getAttendeeStatus() != null) cv.put("attendeeStatus", attendee.getAttendeeStatus());
        if (attendee.getAttendeeType() != null) cv.put("attendeeType", attendee.getAttendeeType());
        if (!TextUtils.isEmpty(attendee.getAttendeeName()))
            cv.put("attendeeName", attendee.getAttendeeName());

        Uri uri = context.getContentResolver().insert(Attendees.CONTENT_URI, cv);

        long id = Long.parseLong(uri.getLastPathSegment());
        attendee.setId(id);

        List<AAttendee> eAttnds = attendees.get(attendee.getEvent_id());
        if (eAttnds == null) {
            eAttnds = new Vector<AAttendee>();
        }
        eAttnds.add(attendee);
        attendees.put(attendee.getEvent_id(), eAttnds);
    }

    /**
     * Same field rules as addAttendee; only the provider row changes, not the local lists.
     */
    public void updateAttendee(AAttendee attendee) {
        ContentValues cv = new ContentValues();
        if (attendee.getEvent_id() != null) cv.put("event_id", attendee.getEvent_id());
        if (attendee.getAttendeeEmail() != null) cv.put("attendeeEmail", attendee.getAttendeeEmail());
        if (attendee.getAttendeeRelationship() != null) cv.put("attendeeRelationship", attendee.getAttendeeRelationship());
        if (attendee.getAttendeeStatus() != null) cv.put("attendeeStatus", attendee.getAttendeeStatus());
        if (attendee.getAttendeeType() != null) cv.put("attendeeType", attendee.getAttendeeType());
        if (!TextUtils.isEmpty(attendee.getAttendeeName()))
            cv.put("attendeeName", attendee.getAttendeeName());

        Uri updateUri = ContentUris.withAppendedId(Attendees.CONTENT_URI, attendee.getId());
        context.getContentResolver().update(updateUri, cv, null, null);
    }

    /**
     * Removes from the local list first; the event must already have a list in attendees.
     */
    public void deleteAttendee(AAttendee attendee) {
        attendees.get(attendee.getEvent_id()).remove(attendee);

        Uri deleteUri = ContentUris.withAppendedId(Attendees.CONTENT_URI, attendee.getId());
        context.getContentResolver().delete(deleteUri, null, null);
    }


    /**
     * Builds column values for inserts and updates; each field is written only when set, and the
     * mode in EditHelper decides whether the id and a null dtend are included.
     */
    private ContentValues fillCVFromAEvent(AEvent event) {
        ContentValues cv = new ContentValues();
        if (event.getAllDay() != null) {
            if (event.getAllDay()) cv.put("allDay", 1);
            else cv.put("allDay", 0);
        }
        if (event.getAccessLevel() != null) cv.put("accessLevel", event.getAccessLevel());
        if (event.getCalendarId() != null) cv.put("calendar_id", event.getCalendarId());
        if (event.getDescription() != null) cv.put("description", event.getDescription());
        if (event.getDtstart() != null) cv.put("dtstart", event.getDtstart());
        // duration and dtend are kept exclusive. An event with duration P1H under edit-all gets
        // duration P1H and dtend null; an event with dtend 5000 and no duration gets dtend 5000
        // and duration null. Outside edit-all a duration event leaves dtend out.
        if (!TextUtils.isEmpty(event.getDuration())) {
            if (EditHelper.isEditAll() == true) {
                cv.put("dtend", (Long) null);
            }
            cv.put("duration", event.getDuration());
        }
        if (event.getDtend() != null && TextUtils.isEmpty(event.getDuration())) {
            cv.put("duration", (String) null);
            cv.put("dtend", event.getDtend());
        }
        // Time zones are written as the string from getID().
        if (event.getEndtimezone() != null)
            cv.put("eventEndTimezone", event.getEndtimezone().getID());
        if (event.getEventLocation() != null)
            cv.put("eventLocation", event.getEventLocation());
        if (!TextUtils.isEmpty(event.getExdate())) cv.put("exdate", event.getExdate());
        if (!TextUtils.isEmpty(event.getExrule())) cv.put("exrule", event.getExrule());
        if (event.getHasAlarm() != null) {
            if (event.getHasAlarm()) cv.put("hasAlarm", 1);
            else cv.put("hasAlarm", 0);
        }
        // The id is included only under edit-all; AddEvent removes it anyway before inserting.
        if (event.getId() != null && EditHelper.isEditAll() == true) cv.put(Events.ID, event.getId());
        if (event.getLastDate() != null) cv.put("lastDate", event.getLastDate());
        if (!TextUtils.isEmpty(event.getRdate())) cv.put("rdate", event.getRdate());
        if (!TextUtils.isEmpty(event.getRrule())) cv.put("rrule", event.getRrule());
        if (event.getStatus() != null) cv.put("eventStatus", event.getStatus());
        if (event.getTimezone() != null) cv.put("eventTimezone", event.getTimezone().getID());
        if (event.getTitle() != null) cv.put("title", event.getTitle());
        if (event.getHasAttendeesData() != null) {
            if (event.getHasAttendeesData()) cv.put("hasAttendeeData", 1);
            else cv.put("hasAttendeeData", 0);
        }
        if (event.getOriginalInstanceTime() != null)
            cv.put("originalInstanceTime", event.getOriginalInstanceTime());
        // The original id is written as text, matching how loadEvents reads it back as a string.
        if (event.getOriginal_id() != null) cv.put(Events.ORIGINAL_ID, event.getOriginal_id().toString());
        if (event.getOriginalAllDay() != null) {
            if (event.getOriginalAllDay()) cv.put("originalAllDay", 1);
            else cv.put("originalAllDay", 0);
        }

        return cv;
    }

    /**
     * Each occurrence is taken out of every day list in its start-to-end span, then the event's
     * entry is dropped; those day lists exist because loadInstancesFromCursor created them for the
     * same span.
     */
    private synchronized void removeEventInstances(AEvent event) {

        List<AInstance> eventInstances = instancesByEvent.get(event.getId());
        if (eventInstances != null) {
            for (AInstance ins : eventInstances) {
                for (int day = ins.getStartDay(); day < (ins.getEndDay() + 1); day++) {
                    instancesByDay.get(day).remove(ins);
                }
            }
        }
        instancesByEvent.remove(event.getId());


    }


    /**
     * Looks up the owning event by the instance's event id; null when the event is not in the map.
     */
    public AEvent getEventFromInstance(AInstance instance) {
        return events.get(instance.getEvent_id());
    }

    public List<AReminder> getEventReminders(AEvent event) {
        return reminders.get(event.getId());
    }

    /**
     * Reminders belong to the event, so every occurrence of one event shares the same list; null
     * when the event has none.
     */
    public List<AReminder> getInstanceReminders(AInstance ins) {

        return reminders.get(ins.getEvent_id());
    }

    public List<AAttendee> getEventAttendees(AEvent event) {
        return attendees.get(event.getId());
    }

    /**
     * Returns the stored list for the day itself, sorted in place, so callers share it with the
     * index; a new empty Vector is returned for a day with nothing or on any error.
     */
    public synchronized List<AInstance> getInstancesInDay(MyDate date) {

        List<AInstance> instanceList;

        try {
            boolean toLoad = false;
            // Extend the loaded range by a year when the date comes within 180 days of its edge
            if (MyDate.getDistanceBetweenDates(date, rangeEnd) < 180) {
                this.rangeEnd = rangeEnd.nextYear();
                toLoad = true;
            }
            if (MyDate.getDistanceBetweenDates(rangeStart, date) < 180) {
                this.rangeStart = rangeStart.prevYear();
                toLoad = true;
            }
            if (toLoad == true) {

                // The reload runs off the calling thread, so this call returns the occurrences
                // loaded so far and widened days fill in later. If loading has not finished, it
                // waits 100 ms once and then either reloads the range or runs the full
                // loadCalendar.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loaded) loadInstances(rangeStart, rangeEnd);
                            else {
                                try {
                                    Thread.sleep(100);
                                    if (loaded)
                                        loadInstances(rangeStart, rangeEnd);
                                    else
                                        loadCalendar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                new Thread(runnable).start();
            }

            // Day lists are keyed by Julian day number, matching the startDay and endDay values
            // from the instance cursor.
            int julian = date.toJulianDay();

            instanceList = instancesByDay.get(julian);
            // If no instances in day this returns an empty list
            if (instanceList == null) {
                instanceList = new Vector<AInstance>();
            }

            Collections.sort(instanceList, new AInstanceDayComparator(julian));
        } catch (Exception e) {
            e.printStackTrace();
            instanceList = new Vector<AInstance>();
        }
        return instanceList;
    }

    /**
     * Full rebuild for the current range: both indexes are emptied first, so nothing from an
     * earlier load remains.
     */
    public void loadInstances() {
        if (instancesByDay != null) instancesByDay.clear();
        if (instancesByEvent != null) instancesByEvent.clear();

        this.loadInstances(this.rangeStart, this.rangeEnd);
    }


    /**
     * Writes name, owner and visibility only when set; Calendars.VISIBLE may name the legacy
     * hidden column chosen in findColumns. The local calendars list is not changed.
     */
    public void updateCalendar(ACalendar cal) {
        ContentValues cv = new ContentValues();
        cv.put(Calendars.ID, cal.getId());
        if (cal.getDispName() != null) cv.put(Calendars.CALENDAR_DISPLAY_NAME, cal.getDispName());
        if (cal.getName() != null) cv.put("name", cal.getName());
        if (cal.getOwner() != null) cv.put("ownerAccount", cal.getOwner());
        if (cal.getVisibility() != null) cv.put(Calendars.VISIBLE, cal.getVisibility());

        Uri updateUri = ContentUris.withAppendedId(Calendars.CONTENT_URI, cal.getId());
        context.getContentResolver().update(updateUri, cv, null, null);
    }

    public ACalendar getDefaultCalendar() {
        return defaultCalendar;
    }

    public void setDefaultCalendar(ACalendar defaultCalendar) {
        this.defaultCalendar = defaultCalendar;
    }

    public Vector<ACalendar> getCalendars() {
        return calendars;
    }

    private Vector<ACalendar> editCals = null;

    /**
     * Built once at the first call from the calendars list, keeping calendars with access level
     * 700, 600, 500 or 800, and then returned as the same Vector on every later call.
     */
    public Vector<ACalendar> getEditableCalendars() {
        if (editCals == null) {
            editCals = new Vector<ACalendar>();
            for (ACalendar cal : calendars) {
                if (cal.getAccessLevel() == 700 ||
                        cal.getAccessLevel() == 600 ||
                        cal.getAccessLevel() == 500 ||
                        cal.getAccessLevel() == 800) {
                    editCals.add(cal);
                }
            }
        }
        return editCals;

    }

    /**
     * Returns the calendar whose id equals the event's calendar id, otherwise the default
     * calendar, which is null if loadCalendars never found a row.
     */
    public ACalendar getCalendarFromEvent(Long eventID) {


        if (calendars != null) {
            AEvent event = this.getEventById(eventID);
            if (event != null) {
                if (event.getCalendarId() != null) {
                    for (ACalendar cal : calendars) {
                        if (cal.getId() != null && cal.getId().equals(event.getCalendarId())) {
                            return cal;
                        }
                    }
                }
            }
        }
        return this.getDefaultCalendar();
    }

    /**
     * Takes a primitive long, so a Long argument is unboxed at the call; returns null for an id
     * not in events.
     */
    public AEvent getEventById(long eventID) {

        return events.get(eventID);
    }

    /**
     * One name per calendar in list order, from each calendar's toString; an empty array before
     * calendars are loaded.
     */
    public String[] getCalendarsNames() {
        String[] scalendars;
        if (calendars == null) {
            scalendars = new String[]{};
        } else {
            scalendars = new String[calendars.size()];
            int i = 0;
            for (ACalendar cal : calendars) {
                scalendars[i] = cal.toString();
                i++;
            }
        }
        return scalendars;

    }

    /**
     * Same as getCalendarsNames for the editable subset, in the order getEditableCalendars holds.
     */
    public String[] getEditableCalendarsNames() {
        String[] scalendars;
        if (this.getEditableCalendars() == null) {
            scalendars = new String[]{};
        } else {

            scalendars = new String[this.getEditableCalendars().size()];
            int i = 0;
            for (ACalendar cal : this.getEditableCalendars()) {
                scalendars[i] = cal.toString();
                i++;
            }
        }
        return scalendars;

    }

    /**
     * Adds caller_is_syncadapter=true, the query parameter the calendar provider reads to treat
     * the caller as a sync adapter.
     */
    static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .build();
    }

    /**
     * Hides one occurrence by adding a placeholder exception event with blank text, zero start and
     * end and status 2, tied to the original by its id and the occurrence's begin time.
     */
    public void deleteInstanceOnly(AInstance instance, MyDate from) {
        AEvent orig = this.getEventFromInstance(instance);
        AEvent exceptionEvent = new AEvent();
        if (orig.getCalendarId() != null)
            exceptionEvent.setCalendarId(orig.getCalendarId());
        else
            exceptionEvent.setCalendarId(this.getDefaultCalendar().getId());
        exceptionEvent.setTitle("");
        exceptionEvent.setDescription("");

        exceptionEvent.setEventLocation("");
        exceptionEvent.setDtstart(0L);
        exceptionEvent.setDtend(0L);
        exceptionEvent.setTimezone(orig.getTimezone());


        exceptionEvent.setOriginal_id(orig.getId());
        exceptionEvent.setOriginalInstanceTime(instance.getBegin());
        exceptionEvent.setOriginalAllDay(orig.getAllDay());

        exceptionEvent.setStatus(2);

        // EditHelper is set to the selected-occurrence mode with the original's id, begin and end
        // before AddEvent, because AddEvent chooses its single-occurrence branch and its exception
        // keys from these values.
        EditHelper.clear();
        EditHelper.setEventToEdit(orig);
        EditHelper.setOpt(EditHelper.MODIFY_SELECTED);
        EditHelper.setOrigAllDay(orig.getAllDay() == true ? 1 : 0);
        EditHelper.setOrigBegin(instance.getBegin());
        EditHelper.setOrigID(orig.getId());
        EditHelper.setOrigEnd(instance.getEnd());
        this.AddEvent(exceptionEvent, null, null);
        // Afterwards the mode is set back to MODIFY_ALL and cleared, so later edits take the
        // whole-series path.
        EditHelper.setOpt(EditHelper.MODIFY_ALL);
        EditHelper.clear();
        // EventsRecycler then receives the exception event and the date.
        EventsRecycler.getInstance(context).deleteSelectedInstance(exceptionEvent, from);
    }

    /**
     * Returns the live list from the index when present, so changes by the caller affect it;
     * otherwise a new empty Vector.
     */
    public List<AInstance> getEventInstances(long eventid) {
        if (instancesByEvent != null) {
            List<AInstance> ret = instancesByEvent.get(eventid);
            if (ret != null) return instancesByEvent.get(eventid);
            else return new Vector<AInstance>();
        }
        return new Vector<AInstance>();
    }

    /**
     * Returns a new Vector filled from the map, so changing it does not change events; its order
     * follows HashMap iteration and is unspecified.
     */
    public List<AEvent> getAllEvents() {
        List<AEvent> ret;
        if (events != null) {
            ret = new Vector<AEvent>();
            Set<Long> ids = events.keySet();
            for (Long id : ids) {
                AEvent ev = events.get(id);
                if (ev != null)
                    ret.add(ev);
            }
            return ret;
        }

        return new Vector<AEvent>();
    }
}
