package com.bravevio.easy.calendar.androcal;

import android.text.TextUtils;

/**
 * Attendee of an event, identified by its own id and the event it belongs to.
 */
public class AAttendee {
	private Long id = null;
	private Long event_id = null;
	private String attendeeName = null;
	private String attendeeEmail = null;
	/**
	 * Relationship, type and status default to 0; statusToString maps status 0 to an empty string.
	 */
	private Integer attendeeRelationship = 0;
	private Integer attendeeType = 0;
	private Integer attendeeStatus = 0;
	
	
	public AAttendee(Long id, Long event_id, String attendeeName, String attendeeEmail,
			Integer attendeeRelationship, Integer attendeeType, Integer attendeeStatus) {
		super();
		this.id = id;
		this.event_id = event_id;
		this.attendeeName = attendeeName;
		this.attendeeEmail = attendeeEmail;
		this.attendeeRelationship = attendeeRelationship;
		this.attendeeType = attendeeType;
		this.attendeeStatus = attendeeStatus;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getEvent_id() {
		return event_id;
	}
	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}
	public String getAttendeeName() {
		return attendeeName;
	}
	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}
	public String getAttendeeEmail() {
		return attendeeEmail;
	}
	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}
	public Integer getAttendeeRelationship() {
		return attendeeRelationship;
	}
	public void setAttendeeRelationship(Integer attendeeRelationship) {
		this.attendeeRelationship = attendeeRelationship;
	}
	public Integer getAttendeeType() {
		return attendeeType;
	}
	public void setAttendeeType(Integer attendeeType) {
		this.attendeeType = attendeeType;
	}
	public Integer getAttendeeStatus() {
		return attendeeStatus;
	}
	public void setAttendeeStatus(Integer attendeeStatus) {
		this.attendeeStatus = attendeeStatus;
	}
	/**
	 * Compares by id when both sides have one, otherwise by email, otherwise by name.
	 */
	public boolean equals(Object o) {
		boolean doesEqual = false;
		if (o instanceof AAttendee) {
			AAttendee ins = (AAttendee) o;
			if (id != null  && ins.id != null)
				doesEqual = id.equals(ins.id);
			else if (attendeeEmail != null && ins.attendeeEmail != null)
				doesEqual = attendeeEmail.equals(ins.attendeeEmail);
			else if (attendeeName != null && ins.attendeeName != null)
				doesEqual = attendeeName.equals(ins.attendeeName);
		}
		return doesEqual;
	}
	/**
	 * Constant, because equals matches by id, else by email, else by name, so no field gives a
	 * hash that agrees with it.
	 */
	public int hashCode() {
		return 0;
	}
	
	/**
	 * Builds "email, name, status", leaving out the name when it equals the email and the status
	 * when it is empty. Without an email it starts with the name.
	 */
	public String toString() {
		String str = TextUtils.isEmpty(attendeeEmail) ? attendeeName : attendeeEmail;
		
		// Add name if there is one and it is different from email
		if(!TextUtils.isEmpty(attendeeName) && !attendeeName.equals(str))
			str += ", " + attendeeName;
		
		// Add status if there is one
		String s = statusToString();
		if(!TextUtils.isEmpty(s))
			str += ", " + s;
		
		return str;
	}

	public String statusToString() {
		String str = "";
		
		// The Integer is unboxed here; values outside 0 to 4 leave the result empty.
		switch (attendeeStatus) {
		case 0:
			str = "";
			break;
		case 1:
			str = "Accepted";
			break;
		case 2:
			str = "Declined";
			break;
		case 3:
			str = "Invited";
			break;
		case 4:
			str = "Tentative";
			break;
		}
		
		return str;
	}

}
