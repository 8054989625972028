/*
 * Keeps an undo history of deleted calendar events, grouped per day, inside one process-wide
 * instance. deleteEvent saves the event with its reminders, attendees, silent-mode flag and image
 * path, then deletes it from the calendar. deleteSelectedInstance only pushes an event marked with
 * the DELETE_SELECTED status. recycle pops the newest entry for a day and either deletes a marked
 * entry or re-adds the event, restoring silent mode and image under the new id. isEmpty tells
 * whether a day still has anything to undo.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.Context;
import android.text.TextUtils;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.database.events_parms.EventImage;
import com.bravevio.easy.calendar.database.events_parms.EventSilentMode;
import com.bravevio.easy.calendar.widgets.MonthWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class EventsRecycler {
	public static int MODE_DELETE_ALL = 1;
	public static int MODE_DELETE_SELECTED = 2;
	
	/**
	 * Status value that marks entries from deleteSelectedInstance, so recycle deletes them instead
	 * of re-adding them.
	 */
	private static int DELETE_SELECTED = -10;
	
	/**
	 * Keyed by the Julian day of the date the deletion came from; each stack gives the most recent
	 * deletion for that day first.
	 */
	HashMap<Integer, Stack<AEvent> > deletedEvents;
	/**
	 * Keyed by the deleted event's old id; recycle removes the entry after re-adding the event.
	 */
	HashMap<Long, List<AReminder> > deletedReminders;
	HashMap<Long, List<AAttendee> > deletedAttendees;
	Vector<Long> silents = null;
	HashMap <Long, String> imageSrcs = null;
	/**
	 * Only the first caller's context is stored; later getInstance calls ignore their argument.
	 */
	static EventsRecycler self = null;
	Context context;

	private EventsRecycler(Context context){
		this.context = context;
		deletedEvents = new HashMap<Integer, Stack <AEvent> >(); 
		deletedReminders = new HashMap<Long, List<AReminder> >(); 
		deletedAttendees= new HashMap<Long, List<AAttendee> >();
		imageSrcs = new HashMap <Long, String>();
	}

	public static EventsRecycler getInstance(Context c) {
		if (EventsRecycler.self == null){
			return self = new EventsRecycler (c);
		} else {
			return EventsRecycler.self;
		}

	}

	private void clear(){
		deletedEvents.clear();
		deletedReminders.clear();
		deletedAttendees.clear();
	}

	public void deleteEvent(AInstance ins, MyDate origDate){
		AEvent event = AndroidCal.getInstance(context).getEventFromInstance(ins);
		if (event != null){
			// The sync id is cleared on the event object before it is stored and later passed to
			// AddEvent.
			event.setSync_id(null);
			int key = origDate.toJulianDay();
			if (deletedEvents.get(key) == null){
				deletedEvents.put(key, new Stack <AEvent> ());
			}
			deletedEvents.get(key).push(event);
			// Reminders and attendees are read here, before DeleteEvent at the end runs, while the
			// event still exists in the calendar.
			deletedReminders.put(event.getId(), AndroidCal.getInstance(context).getEventReminders(event));
			deletedAttendees.put(event.getId(), AndroidCal.getInstance(context).getEventAttendees(event));
			
			// remember silent mode and image of the deleted event
						if (event.getId() != null) {
							boolean wasSilent = EventSilentMode.isEventSilentMode(context, event.getId());
							if (wasSilent) {
								if (silents == null)
									silents = new Vector<Long>();
								silents.add(event.getId());
							}

							String imgsrc = EventImage.getEventImagePath(context, event.getId());
							if (imageSrcs == null)
								imageSrcs = new HashMap<Long, String>();
							// Only a non-empty image path is kept, and the event's image record is
							// then deleted.
							if (!TextUtils.isEmpty(imgsrc)) {
								imageSrcs.put(event.getId(), imgsrc);
								EventImage.deleteEventImage(context, event.getId());
							}
						}
			
			AndroidCal.getInstance(context).DeleteEvent(event);
		}
	}
	
	public void deleteSelectedInstance(AEvent evt, MyDate origDate){
		int key = origDate.toJulianDay();
		if (deletedEvents.get(key) == null){
			deletedEvents.put(key, new Stack <AEvent> ());
		}
		// Makes no calendar change; the status mark tells recycle to delete this event when the
		// day is undone.
		evt.setStatus(DELETE_SELECTED);
		deletedEvents.get(key).push(evt);
	}

	public void recycle(MyDate origDate){
		try {
			// -1 stands for an event without an id; silent mode and image are restored only when
			// eventID is above 0.
			Long eventID = -1l;
			if (context==null){
				context = Main.getMain();
			}
			if (!deletedEvents.isEmpty() && origDate!=null){
				int key = origDate.toJulianDay();
				if (deletedEvents.get(key) != null && !deletedEvents.get(key).isEmpty()){
					AEvent event = deletedEvents.get(key).pop();
					if (event != null){
						eventID = event.getId();
						if (event.getId()==null){
							eventID=-1l;
						}
						// Marked entries are deleted with status 2 instead of being re-added.
						if (event.getStatus()!=null && event.getStatus().equals(DELETE_SELECTED)){
							event.setStatus(2);
							AndroidCal.getInstance(context).DeleteEvent(event);
						} else {
							// The scope stays MODIFY_ALL unless the event has an original id; then
							// MODIFY_SELECTED and the original begin, id and all-day flag (1 or 0)
							// are placed in EditHelper before AddEvent is called.
							EditHelper.setOpt(EditHelper.MODIFY_ALL);
							if (event.getOriginal_id() != null){
								EditHelper.setOrigAllDay(event.getOriginalAllDay() ?1 :0);
								EditHelper.setOpt(EditHelper.MODIFY_SELECTED);
								EditHelper.setOrigBegin(event.getOriginalInstanceTime());
								EditHelper.setOrigID(event.getOriginal_id());
							}
							long newId = AndroidCal.getInstance(context)
									.AddEvent(event, deletedReminders.get(event.getId()), deletedAttendees.get(event.getId()));
							// restore silent mode and image of the recycled event
							if (context != null && eventID > 0) {
								if (silents != null) {
									for (Long l : silents){
										if (l.equals(eventID)) {
											EventSilentMode.setEventSilentMode(context, newId, true);
											break;
										}
									}
								}
						
							if (imageSrcs != null && imageSrcs.get(eventID) != null) {
								EventImage.setEventImageSrc(context, newId, imageSrcs.get(eventID), -1);
								}
							}
							// Puts the shared scope back to MODIFY_ALL so later edits do not
							// inherit the scope used for this undo.
							EditHelper.setOpt(EditHelper.MODIFY_ALL);
							deletedEvents.remove(deletedEvents.size()-1);
							deletedReminders.remove(event.getId());
							deletedAttendees.remove(event.getId());
							MonthWidget.refreshWidget(context.getApplicationContext());
						}
						
					}
				}
			}
		} catch (Exception e){
			// Any exception is printed and swallowed; the entry already popped is not pushed back.
			e.printStackTrace();
		}
	}
	
	/**
	 * A day with no stack at all yields true.
	 */
	public boolean isEmpty(MyDate origDate){
		Stack<AEvent> stack = deletedEvents.get(origDate.toJulianDay());
		if (stack!=null){
			return deletedEvents.get(origDate.toJulianDay()).isEmpty();
		} 
		return true;
	}

}
