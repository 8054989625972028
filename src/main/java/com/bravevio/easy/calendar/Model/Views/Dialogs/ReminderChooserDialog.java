/*
 * Builds the labels for a list of reminder offsets and a drop-menu callback that turns a chosen
 * index into a reminder. The callback adds that reminder to the shared EasyAdd.reminders list and
 * adds a ReminderView row to the layout passed in. The same index is used for the label array and
 * for the switch in createReminder, so the two must stay in the same order. Callers get the
 * callback from getOnChoose.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.Model.Views.ReminderView;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.Vector;

public class ReminderChooserDialog {
	/**
	 * Static and shared by all instances; it is null until the first constructor runs, and each
	 * new instance replaces it with labels for its own context.
	 */
	static String[] reminderList = null;

	public static String[] getReminderList() {
		return reminderList;
	}

	Context context = null;
	private OnDropChoose onChoose;

	public ReminderChooserDialog(final Context context,
			final LinearLayout toAdd) {
		this.context = context;

		// Eighteen labels, in the same order as cases 0 to 17 in createReminder.
		reminderList = new String[] {
				0 + " " + Strings.get(context, StringsNames.MINUTES),
				5 + " " + Strings.get(context, StringsNames.MINUTES),
				10 + " " + Strings.get(context, StringsNames.MINUTES),
				15 + " " + Strings.get(context, StringsNames.MINUTES),
				20 + " " + Strings.get(context, StringsNames.MINUTES),
				25 + " " + Strings.get(context, StringsNames.MINUTES),
				30 + " " + Strings.get(context, StringsNames.MINUTES),
				45 + " " + Strings.get(context, StringsNames.MINUTES),

				1 + " " + Strings.get(context, StringsNames.HOUR),
				2 + " " + Strings.get(context, StringsNames.HOURS),
				4 + " " + Strings.get(context, StringsNames.HOURS),
				12 + " " + Strings.get(context, StringsNames.HOURS),

				1 + " " + Strings.get(context, StringsNames.DAY),
				2 + " " + Strings.get(context, StringsNames.DAYS),

				1 + " " + Strings.get(context, StringsNames.WEEK),
				2 + " " + Strings.get(context, StringsNames.WEEKS),
				3 + " " + Strings.get(context, StringsNames.WEEKS),
				4 + " " + Strings.get(context, StringsNames.WEEKS) };
		// Creates the shared list if it does not exist yet, so the callback's add never runs on
		// null.
		if (EasyAdd.reminders == null)
			EasyAdd.reminders = new Vector<AReminder>();
		onChoose = new OnDropChoose() {

			@Override
			public void onChoose(int which) {
				AReminder reminder = createReminder(which);
				// An index outside 0 to 17 gives null, so neither the list nor the layout changes.
				if (reminder != null) {
					EasyAdd.reminders.add(reminder);
					toAdd.addView(ReminderView.getInstance(context, reminder,
							reminderList[which]));
				}
			}

		};
	}

	/**
	 * Turns a list index into an offset in minutes; for example, index 14 is "1 week", which is 7
	 * × 1440 = 10080 minutes.
	 */
	protected AReminder createReminder(int which) {
		AReminder reminder = new AReminder();
		reminder.setMethod(1);

		switch (which) {
		case 0:
			reminder.setMinutes(0);
			break;
		case 1:
			reminder.setMinutes(5);
			break;
		case 2:
			reminder.setMinutes(10);
			break;
		case 3:
			reminder.setMinutes(15);
			break;
		case 4:
			reminder.setMinutes(20);
			break;
		case 5:
			reminder.setMinutes(25);
			break;
		case 6:
			reminder.setMinutes(30);
			break;
		case 7:
			reminder.setMinutes(45);
			break;
		case 8:
			reminder.setMinutes(60);
			break;
		case 9:
			reminder.setMinutes(120);
			break;
		case 10:
			reminder.setMinutes(240);
			break;
		case 11:
			reminder.setMinutes(720);
			break;
		case 12:
			reminder.setMinutes(1440);
			break;
		case 13:
			reminder.setMinutes(2880);
			break;
		case 14:
			reminder.setMinutes(10080);
			break;
		case 15:
			reminder.setMinutes(20160);
			break;
		case 16:
			reminder.setMinutes(30240);
			break;
		case 17:
			reminder.setMinutes(40320);
			break;
		// Any index without a case gives null instead of a reminder.
		default:
			reminder = null;
			break;
		}
		return reminder;
	}

	public OnDropChoose getOnChoose() {
		return onChoose;
	}
}
