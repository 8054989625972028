/*
 * Reads a boolean in a private preferences file. While it is false, shows a dialog with the update
 * notes followed by the licence text. OK writes the flag with a synchronous commit, so the next
 * show returns at once. Cancel finishes the hosting activity without writing the flag, so the
 * dialog appears again on the next show.
 */
package com.bravevio.easy.calendar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bravevio.easy.calendar.R;

/**
 * Shows the end-user licence agreement until it is accepted. Accepting is stored in the
 * preferences; declining closes the activity.
 */
public class SimpleEula {
	private static final String PREFS = "eula";
	private static final String ACCEPTED = "eula_accepted";
	private Activity activity;

	public SimpleEula(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean(ACCEPTED, false))
			return;
		String message = activity.getString(R.string.updates) + "\n\n" + activity.getString(R.string.eula);
		// The dialog is not cancelable, so back presses and outside taps cannot dismiss it without
		// a choice.
		new AlertDialog.Builder(activity)
				.setTitle(Strings.get(activity, StringsNames.End_User_License_Agreement))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(ACCEPTED, true).commit();
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
