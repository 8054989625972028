/*
 * Holds one calendar event: its times as Long values, time zones, recurrence strings and flags,
 * and, in the richest constructor, links to an original event plus sync ids. The three
 * constructors differ in how they treat blank input. The first copies every value as given. The
 * other two keep dtend, lastDate, duration, rrule and exrule null when they are zero or empty, and
 * never set rdate or exdate. Equality, hashing and ordering go by id only, and the remaining
 * methods are plain getters and setters.
 */
package com.bravevio.easy.calendar.androcal;

import android.text.TextUtils;

import java.util.TimeZone;

public class AEvent implements Comparable<Object> {
	/**
	 * Null when the time zone string given to a constructor is null or empty, because
	 * TimeZone.getTimeZone is called only for non-empty input.
	 */
	private TimeZone timezone = null;
	private TimeZone endtimezone = null;
	private Long dtstart = null;
	private Long dtend = null;
	/**
	 * The second and third constructors set this only when it is positive, so a lastDate of 0
	 * stays null.
	 */
	private Long lastDate = null;
	private Long id = null;
	private Long original_id = null;
	private String original_sync_id = null;
	private String sync_id = null;
	/**
	 * Public, unlike the other fields, so callers can reach it directly as well as through its
	 * getter and setter.
	 */
	public Long originalInstanceTime = null;
	private Boolean originalAllDay = null;
	private Long calendarId = null;
	private Integer status = null;
	private Integer accessLevel = null;
	private Boolean allDay = null;
	private Boolean hasAlarm = null;
	private String title = null;
	private String description = null;
	private String eventLocation = null;
	private String duration = null;
	private String rrule = null;
	private String rdate = null;
	private String exrule = null;
	private String exdate = null;
	private Boolean hasAttendeesData;
	/**
	 * Leaves every field null; values then come only from the setters.
	 */
	public AEvent(){}
	
	/**
	 * Copies each argument as given, nulls included. Only the two time zone strings are converted,
	 * and an empty one leaves its TimeZone null.
	 */
	public AEvent(Long id, Long calendarId, String title,
			String description, String eventLocation, Integer status,
			Long dtstart, Long dtend, String timezone, String endtimezone, Boolean allDay,
			Integer accessLevel, Boolean hasAlarm, String rrule, String rdate,
			String exrule, String exdate, String duration, Long lastDate, Boolean hasAttendeesData) {
		super();
		this.id = id;
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.eventLocation = eventLocation;
		this.status = status;
		this.dtstart = dtstart;
		this.dtend = dtend;
		if (!TextUtils.isEmpty(timezone))
			this.timezone = TimeZone.getTimeZone(timezone);
		if (!TextUtils.isEmpty(endtimezone))
			this.endtimezone = TimeZone.getTimeZone(endtimezone);
		this.allDay = allDay;
		this.accessLevel = accessLevel;
		this.hasAlarm = hasAlarm;
		this.rrule = rrule;
		this.rdate = rdate;
		this.exrule = exrule;
		this.exdate = exdate;
		this.lastDate = lastDate;
		this.duration = duration;
		this.hasAttendeesData = hasAttendeesData;
	}
	
	/**
	 * Unlike the first constructor, this one treats zero and empty values as absent and never sets
	 * rdate, exdate, the original-event links or the sync ids. The > 0 tests unbox dtend and
	 * lastDate, so both must be non-null.
	 */
	public AEvent(Long id, Long calendarId, String title,
			String description, String location, Integer status,
			Long dtstart, Long dtend, String duration, String timezone, String endtimezone,
			Boolean allDay, Integer accessLevel, Boolean hasAlarm, String rrule,
			String exrule, Long lastDate, Boolean hasAttendeeData) {
		super();
		this.id = id;
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.eventLocation = location;
		this.status = status;
		this.dtstart = dtstart;
		// Example: a dtend of 0 or -1 leaves the field null, while 1700 is stored; lastDate below
		// follows the same rule.
		if (dtend > 0)
			this.dtend = dtend;
		// An empty duration stays null rather than being stored as "", and rrule and exrule below
		// are treated the same way.
		if (!TextUtils.isEmpty(duration))
			this.duration = duration;
		if (!TextUtils.isEmpty(timezone))
			this.timezone = TimeZone.getTimeZone(timezone);
		if (!TextUtils.isEmpty(endtimezone))
			this.endtimezone = TimeZone.getTimeZone(endtimezone);
		this.allDay = allDay;
		this.accessLevel = accessLevel;
		this.hasAlarm = hasAlarm;
		if (!TextUtils.isEmpty(rrule))
			this.rrule = rrule;
		if (!TextUtils.isEmpty(exrule))
			this.exrule = exrule;
		if (lastDate > 0)
			this.lastDate = lastDate;
		this.hasAttendeesData = hasAttendeeData;
	}

	/**
	 * Does everything the second constructor does, then also records the original event's id,
	 * instance time, all-day flag and sync id, plus this event's own sync id. dtend and lastDate
	 * again must be non-null.
	 */
	public AEvent(Long id, Long calendarId, String title,
			String description, String location, Integer status,
			Long dtstart, Long dtend, String duration, String timezone, String endtimezone,
			Boolean allDay, Integer accessLevel, Boolean hasAlarm, String rrule,
			String exrule, Long lastDate, Boolean hasAttendeeData, Long origEventId, Long origInstTime,
				Boolean origAllDay, String origEventSyncId, String eventSyncId) {
		super();
		this.id = id;
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.eventLocation = location;
		this.status = status;
		this.dtstart = dtstart;
		if (dtend > 0)
			this.dtend = dtend;
		if (!TextUtils.isEmpty(duration))
			this.duration = duration;
		if (!TextUtils.isEmpty(timezone))
			this.timezone = TimeZone.getTimeZone(timezone);
		if (!TextUtils.isEmpty(endtimezone))
			this.endtimezone = TimeZone.getTimeZone(endtimezone);
		this.allDay = allDay;
		this.accessLevel = accessLevel;
		this.hasAlarm = hasAlarm;
		if (!TextUtils.isEmpty(rrule))
			this.rrule = rrule;
		if (!TextUtils.isEmpty(exrule))
			this.exrule = exrule;
		if (lastDate > 0)
			this.lastDate = lastDate;
		this.hasAttendeesData = hasAttendeeData;
		// These five values are copied as given, nulls included, without the zero or empty checks
		// applied above.
		this.original_id = origEventId;
		this.originalInstanceTime = origInstTime;
		this.originalAllDay = origAllDay;
		this.original_sync_id = origEventSyncId;
		this.sync_id = eventSyncId;
	}

	public TimeZone getTimezone() {
		return timezone;
	}
	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}
	public TimeZone getEndtimezone() {
		return endtimezone;
	}
	public void setEndtimezone(TimeZone endtimezone) {
		this.endtimezone = endtimezone;
	}
	public Long getDtstart() {
		return dtstart;
	}
	public void setDtstart(Long dtstart) {
		this.dtstart = dtstart;
	}
	public Long getDtend() {
		return dtend;
	}
	public void setDtend(Long dtend) {
		this.dtend = dtend;
	}
	public Long getLastDate() {
		return lastDate;
	}
	public void setLastDate(Long lastDate) {
		this.lastDate = lastDate;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getCalendarId() {
		return calendarId;
	}
	public void setCalendarId(Long calendarId) {
		this.calendarId = calendarId;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}
	public Boolean getAllDay() {
		return allDay;
	}
	public void setAllDay(Boolean allDay) {
		this.allDay = allDay;
	}
	public Boolean getHasAlarm() {
		return hasAlarm;
	}
	public void setHasAlarm(Boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEventLocation() {
		return eventLocation;
	}
	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}
	public String getRrule() {
		return rrule;
	}
	public void setRrule(String rrule) {
		this.rrule = rrule;
	}
	public String getRdate() {
		return rdate;
	}
	public void setRdate(String rdate) {
		this.rdate = rdate;
	}
	public String getExrule() {
		return exrule;
	}
	public void setExrule(String exrule) {
		this.exrule = exrule;
	}
	public String getExdate() {
		return exdate;
	}
	public void setExdate(String exdate) {
		this.exdate = exdate;
	}

	/**
	 * The first constructor stores duration as given; the other two store it only when it is
	 * non-empty.
	 */
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Long getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(Long original_id) {
		this.original_id = original_id;
	}

	public Boolean getHasAttendeesData() {
		return hasAttendeesData;
	}

	public void setHasAttendeesData(Boolean hasAttendeesData) {
		this.hasAttendeesData = hasAttendeesData;
	}

	public Long getOriginalInstanceTime() {
		return originalInstanceTime;
	}

	public void setOriginalInstanceTime(Long originalInstanceTime) {
		this.originalInstanceTime = originalInstanceTime;
	}

	public Boolean getOriginalAllDay() {
		return originalAllDay;
	}

	public void setOriginalAllDay(Boolean originalAllDay) {
		this.originalAllDay = originalAllDay;
	}

	/**
	 * Two events are equal when their ids are equal, and every other field is ignored; this
	 * event's id must be non-null.
	 */
	public boolean equals(Object o) {
		boolean doesEqual = false;
		if (o instanceof AEvent) {
			AEvent event = (AEvent) o;
			doesEqual = this.id.equals(event.id);
		}
		return doesEqual;
	}
	/**
	 * Uses id just as equals does, so equal events hash alike; a null id hashes to 0.
	 */
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
	/**
	 * Sorts by ascending id, and both ids must be non-null. Any argument that is not an AEvent
	 * yields 1, which places this event after it.
	 */
	public int compareTo(Object arg0) {
		if (arg0 instanceof AEvent)
			return this.id.compareTo(((AEvent)arg0).id);
		return 1;
	}

	/**
	 * Only the third constructor or this setter fills sync_id.
	 */
	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	/**
	 * Only the third constructor or the setter below fills original_sync_id.
	 */
	public String getOriginal_sync_id() {
		return original_sync_id;
	}

	public void setOriginal_sync_id(String original_sync_id) {
		this.original_sync_id = original_sync_id;
	}


}
