/*
 * Holds the calendar edit in progress in static, process-wide fields: the event being edited, the
 * begin, end, id, sync id and all-day value of the occurrence it came from, and the edit scope in
 * opt. updateEdit replaces all of that state at once, and clear resets it to an empty helper with
 * MODIFY_ALL scope. Any code in the process can read or change the scope through the setters;
 * EventsRecycler sets opt and the original values just before re-adding a deleted event and resets
 * opt afterwards. canEditSelected asks the calendar provider whether the edited event carries an
 * original sync id.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class EditHelper {
	/**
	 * Null means no edit is in progress, and canEditSelected then returns false without querying.
	 */
	private static AEvent eventToEdit = null;
	private static Long origBegin = null;
	private static Long origEnd = null;
	private static Long origID = null;
	private static String origSyncID = null;
	private static Integer origAllDay = null;
	/**
	 * Expected to hold one of the three MODIFY_ constants; any other value makes isEditAll,
	 * isEditSelected and isEditAllFollowing all return false.
	 */
	private static int opt = 0;

	public final static int MODIFY_ALL = 0;
	public final static int MODIFY_SELECTED = 1;
	public final static int MODIFY_ALL_FOLLOWING = 2;

	public static void updateEdit(AEvent event, Long origBegin, Long origEnd, Long origID, String origSyncID, Integer origAllDay, int opt){
		clear();
		EditHelper.eventToEdit = event;
		EditHelper.origBegin = origBegin;
		EditHelper.origEnd = origEnd;
		EditHelper.origID = origID;
		EditHelper.origSyncID = origSyncID;
		EditHelper.origAllDay = origAllDay;
		EditHelper.opt = opt;
	}

	public static void clear(){
			eventToEdit = null;
			origBegin = null;
			origEnd = null;
			origID = null;
			origSyncID = null;
			origAllDay = null;
			// A cleared helper reports "edit all".
			opt = MODIFY_ALL;
	}
	
	/**
	 * Reads every row of Events with no selection and stops at the row whose id equals the edited
	 * event's id, keeping that row's ORIGINAL_SYNC_ID.
	 */
	public static boolean canEditSelected(Context c){
		boolean can = false;
		if (eventToEdit != null){
			ContentResolver cr = c.getContentResolver();
			Cursor cursor = cr.query(Events.CONTENT_URI,
	                  new String[] { Events.ID, Events.ORIGINAL_SYNC_ID },
	                  null, null,
	                  null);
			// An empty cursor skips the scan and leaves can false.
			if (cursor.moveToFirst()) {
				String syncId = null;
	 
				do {
					Long id = cursor.getLong(0);
					syncId = cursor.getString(1);
					if (id.equals(eventToEdit.getId())){
						break;
					} else {
						// A non-matching row resets syncId, so if no row matches, the last row's
						// value is discarded and the result is false.
						syncId = null;
					}
				} while (cursor.moveToNext());

				// Both null and an empty ORIGINAL_SYNC_ID give false.
				can = !TextUtils.isEmpty(syncId);
		   }
			cursor.close();
		}
	
		return can;
	}

	public static boolean isEditAll(){
		return opt==MODIFY_ALL;
	}

	public static boolean isEditSelected(){
		return opt==MODIFY_SELECTED;
	}

	public static boolean isEditAllFollowing(){
		return opt==MODIFY_ALL_FOLLOWING;
	}
	
	public static AEvent getEventToEdit() {
		return EditHelper.eventToEdit;
	}
	public static void setEventToEdit(AEvent event) {
		EditHelper.eventToEdit = event;
	}
	public static Long getOrigBegin() {
		return origBegin;
	}
	public static void setOrigBegin(Long origBegin) {
		EditHelper.origBegin = origBegin;
	}
	public static Long getOrigID() {
		return origID;
	}
	public static void setOrigID(Long origID) {
		EditHelper.origID = origID;
	}
	public static String getOrigSyncID() {
		return origSyncID;
	}
	public static void setOrigSyncID(String origSyncID) {
		EditHelper.origSyncID = origSyncID;
	}
	/**
	 * @return the origAllDay
	 */
	public static Integer getOrigAllDay() {
		return origAllDay;
	}
	/**
	 * @param origAllDay the origAllDay to set
	 */
	public static void setOrigAllDay(Integer origAllDay) {
		EditHelper.origAllDay = origAllDay;
	}
	/**
	 * @return the opt
	 */
	public static int getOpt() {
		return opt;
	}
	/**
	 * @param opt the opt to set
	 */
	public static void setOpt(int opt) {
		EditHelper.opt = opt;
	}

	public static Long getOrigEnd() {
		return origEnd;
	}

	public static void setOrigEnd(Long origEnd) {
		EditHelper.origEnd = origEnd;
	}


}
