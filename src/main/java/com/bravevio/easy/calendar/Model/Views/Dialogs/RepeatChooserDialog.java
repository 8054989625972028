/*
 * Builds a dialog listing five repeat options. A choice writes its label to the toChange button
 * and updates the shared EasyAdd.hasRRule flag and EasyAdd.rrule frequency, and it shows or hides
 * the layout for the end date. setRRule(RRule) maps an existing rule's frequency to the same
 * index, which sets the button and state up front. The order of repeatList must match the switch
 * cases, and cases 1 to 4 need EasyAdd.rrule to be non-null already.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.androcal.RRule;
import com.bravevio.easy.calendar.androcal.RRule.Freqs;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

public class RepeatChooserDialog extends AlertDialog.Builder {
	/**
	 * Static and shared; each new instance rebuilds it from its own context.
	 */
	static String[] repeatList = null;
	Context context;
	final Button toChange;
	private LinearLayout untilLayout;
	private Button untilBtn;

	public RepeatChooserDialog(Context context,
			final Button toChange, Button untilBtn, LinearLayout untilLayout) {
		super(context);
		this.context = context;
		this.toChange = toChange;
		this.untilBtn = untilBtn;
		this.untilLayout = untilLayout;

		repeatList = new String[] { Strings.get(context,
				StringsNames.ONE_TIME_EVENT), Strings.get(context,
				StringsNames.DAILY), Strings.get(context, StringsNames.WEEKLY),
				Strings.get(context, StringsNames.MONTHLY),
				Strings.get(context, StringsNames.YEARLY) };
		this.setItems(repeatList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toChange.setText(repeatList[which]);
				setRRule(which);
			}
		});
		this.setTitle(Strings.get(context, StringsNames.REPEAT) + ":");
	}

	public void showChooserDialog() {
		this.show();
	}

	/**
	 * Index 0 turns repeating off, hides the end-date layout and resets the end button's text.
	 * Indexes 1 to 4 turn it on and set the frequency.
	 */
	protected void setRRule(int which) {
		switch (which) {
		case 0:
			EasyAdd.hasRRule = false;
			untilLayout.setVisibility(View.GONE);
			untilBtn.setText("Never Ending Event");
			break;
		case 1:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Daily);
			break;
		case 2:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Weekly);
			break;
		case 3:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Monthly);
			break;
		case 4:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Yearly);
			break;
		default:
			break;
		}
		// Only the four repeating choices show the end-date layout again.
		if (which > 0 && which < 5) {
			untilLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null rule leaves the button and the shared state as they are.
	 */
	public void setRRule(RRule rule) {
		if (rule == null)
			return;

		// A frequency that is not one of the four stays at 0 and is treated as a one-time event.
		int which = 0;
		Freqs freq = rule.getFrequency();
		if (freq.equals(Freqs.Daily))
			which = 1;
		else if (freq.equals(Freqs.Weekly))
			which = 2;
		else if (freq.equals(Freqs.Monthly))
			which = 3;
		else if (freq.equals(Freqs.Yearly))
			which = 4;

		toChange.setText(repeatList[which]);

		// Applies the same state changes as setRRule(int) for the index found.
		switch (which) {
		case 0:
			EasyAdd.hasRRule = false;
			untilLayout.setVisibility(View.GONE);
			untilBtn.setText("Never Ending Event");
			break;
		case 1:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Daily);
			break;
		case 2:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Weekly);
			break;
		case 3:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Monthly);
			break;
		case 4:
			EasyAdd.hasRRule = true;
			EasyAdd.rrule.setFrequency(Freqs.Yearly);
			break;
		default:
			break;
		}
		if (which > 0 && which < 5) {
			untilLayout.setVisibility(View.VISIBLE);
		}
	}
}
