/*
 * Holds one calendar's id, names, owner, access level, visibility and time zone. Equality, hashing
 * and ordering all go by id, and toString picks a display label. The two constructors handle the
 * time zone differently: the shorter one falls back to the device default, while the longer one
 * leaves it null.
 */
package com.bravevio.easy.calendar.androcal;

import android.text.TextUtils;

import java.util.TimeZone;

public class ACalendar implements Comparable<Object> {
	/**
	 * Named visibility codes; the constructors store their visibility argument without checking it
	 * against these.
	 */
	public static int VISIBLE = 1;
	public static int INVISIBLE = 0;
	
	private Long id = null;
	private String dispName = null;
	private String name = null;
	private TimeZone timezone = null;
	private String owner = null;
	private Integer accessLevel = -1;
	private Integer visibility = -1;

	/**
	 * Falls back to the device's default time zone when the string is null or empty, so this form
	 * always sets timezone; name and owner stay null.
	 */
	public ACalendar(Long id, String dispName, String timezone, Integer accessLevel,
			Integer visibility) {
		super();
		this.id = id;
		this.dispName = dispName;
		if (!TextUtils.isEmpty(timezone))
			this.timezone = TimeZone.getTimeZone(timezone);
		else
			// Get the default timezone for this device
			this.timezone = TimeZone.getDefault();
		this.accessLevel = accessLevel;
		this.visibility = visibility;
	}
	
	/**
	 * Unlike the shorter constructor, this one leaves timezone null when the string is null or
	 * empty.
	 */
	public ACalendar(Long id, String name, String dispName, String timezone, String owner,
			Integer accessLevel, Integer visibility) {
		super();
		this.id = id;
		this.name = name;
		this.dispName = dispName;
		this.owner = owner;
		this.accessLevel = accessLevel;
		this.visibility = visibility;
		if (!TextUtils.isEmpty(timezone))
			this.timezone = TimeZone.getTimeZone(timezone);
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getDispName() {
		return dispName;
	}
	public void setDispName(String dispName) {
		this.dispName = dispName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public TimeZone getTimezone() {
		return timezone;
	}
	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public Integer getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}
	public Integer getVisibility() {
		return visibility;
	}
	public void setVisibility(Integer visibility) {
		this.visibility = visibility;
	}
	/**
	 * Compares ids only, so two calendars with the same id are equal whatever their names; this
	 * calendar's id must be non-null.
	 */
	public boolean equals(Object o) {
		boolean doesEqual = false;
		if (o instanceof ACalendar) {
			ACalendar cal = (ACalendar) o;
			doesEqual = this.id.equals(cal.id);
		}
		return doesEqual;
	}
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
	/**
	 * Sorts by ascending id; an argument that is not an ACalendar returns 1.
	 */
	public int compareTo(Object arg0) {
		if (arg0 instanceof ACalendar)
			return this.id.compareTo(((ACalendar)arg0).id);
		return 1;
	}
	
	/**
	 * Example: an empty dispName with name "Work" gives "Work", and with both empty it gives
	 * "Unnamed Calendar".
	 */
	public String toString(){
		if (!TextUtils.isEmpty(dispName))
			return dispName;
		else if (!TextUtils.isEmpty(name))
			return name;
		else
			return "Unnamed Calendar";
	}

}
