/*
 * Counts app launches in shared preferences and, after enough launches and enough days since the
 * first launch, shows a rating dialog built in code. Its three buttons open the store page, close
 * the dialog, or set a flag that ends all further prompts. app_launched passes its preferences
 * editor to the dialog so the decline button can write that flag.
 */
package com.bravevio.easy.calendar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.R;

public class AppRater {
	private final static String APP_TITLE = "Easy Calendar";
	private final static String APP_PNAME = "com.bravevio.easy.calendar";

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context mContext) {
		// A user who declined returns here, so they are never counted or prompted again.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet. The current time is then recorded once
		// and kept from then on.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for enough launches and at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 3 * 24 * 60 * 60 * 1000 = 259200000 ms, which fits in an int. The seventh launch
			// four days after the first shows the dialog; a seventh launch on day one does not.
			// Every later launch checks again.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// Commits the launch count and first-launch date after the dialog is shown. A later
		// decline commits separately through the same editor.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog is created before its buttons so their listeners can dismiss it.
		final AlertDialog dialog = builder.create();
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(mContext);
		title.setText("Rate " + APP_TITLE);
		title.setPadding(4, 10, 4, 10);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(mContext.getResources().getColor(R.color.Black));
		ll.addView(title);

		TextView tv = new TextView(mContext);
		tv.setText("\nIf you enjoy using " + APP_TITLE + ", please take a moment to rate it.\nThanks for your support!\n");
		tv.setPadding(4, 0, 4, 10);
		tv.setTextColor(mContext.getResources().getColor(R.color.Black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		// Only dismisses. The launch count stays at or above the threshold, so the dialog returns
		// on the next launch.
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The editor can be null when another caller shows the dialog; then declining only
				// closes it.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		title.setBackgroundColor(mContext.getResources().getColor(R.color.LightGrey));
		ll.setBackgroundColor(mContext.getResources().getColor(R.color.WhiteSmoke));

		// Gives all three buttons the same stroked, clickable background.
		DesignedButton.setStyledDrawable(b1, R.color.WhiteSmoke, 0, DesignedButton.STROKE | DesignedButton.CLICKABLE
				| DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(b2, R.color.WhiteSmoke, 0, DesignedButton.STROKE | DesignedButton.CLICKABLE
				| DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(b3, R.color.WhiteSmoke, 0, DesignedButton.STROKE | DesignedButton.CLICKABLE
				| DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);

		ll.addView(b3);

		// Zero spacing lets the custom layout fill the dialog with no extra border.
		dialog.setView(ll, 0, 0, 0, 0);
		dialog.show();
	}
}
