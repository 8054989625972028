/*
 * Builds a dialog holding one wheel time picker, sized from the screen density. The picker starts
 * from the time already shown on the button, and OK writes the chosen time back as zero-padded
 * "HH:mm". The view tree is built once in the constructor. Each showDialog call detaches that tree
 * from any earlier parent and wraps it in a new AlertDialog, so the same builder can be shown
 * again. When Main.getMain() is non-null, it replaces the context for building views and reading
 * the screen size.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Wheel.WheelTimePicker;

import java.util.Locale;

public class TimePickerDialog extends AlertDialog.Builder {

	private Context context;
	private WheelTimePicker endTimePicker;
	private LinearLayout slidePickerLay;
	private LinearLayout conPickerLay;
	private Button toChange;
	private LinearLayout timePicker;
	private LinearLayout bottomLay;
	private AlertDialog dialog;
	private WheelTimePicker startTimePicker;
	private LinearLayout navigLay;
	private TimePickerDialog self;

	public TimePickerDialog(Context context, final Button toChange) {
		super(context);
		this.context = context;
		this.toChange = toChange;
		self = this;
		createView();
	}

	/**
	 * An Android view can have only one parent, so a picker still attached to an earlier dialog is
	 * removed first; otherwise setView would fail when the dialog is shown a second time.
	 */
	public void showDialog() {
		if (timePicker != null
				&& timePicker.getParent() != null) {
			((ViewGroup) timePicker.getParent()).removeView(timePicker);
		}
		dialog = this.create();
		// Zero spacing on all sides, so the picker fills the dialog's content area.
		dialog.setView(timePicker, 0, 0, 0, 0);
		dialog.show();
	}

	public void setBackgrounds() {
	}

	/**
	 * The size is 150 × 200 dp scaled by density; at density 2 that is 300 × 400 px. A side that
	 * reaches the screen size is cut to 70% of it, so a 350 px screen height gives h = 245.
	 */
	private void createView() {
		if (Main.getMain() != null)
			context = Main.getMain();
		float d = context.getResources().getDisplayMetrics().density;
		int w = (int) (150 * d);
		int h = (int) (200 * d);
		int sw = getScreenWidth();
		int sh = getScreenHeight();
		if (h >= sh)
			h = (int) (sh * 0.7);
		if (w >= sw)
			w = (int) (sw * 0.7);
		// Tree: timePicker (vertical) holds navigLay and bottomLay, bottomLay holds
		// slidePickerLay, and slidePickerLay holds the wheel.
		timePicker = new LinearLayout(context);
		timePicker.setOrientation(LinearLayout.VERTICAL);
		navigLay = new LinearLayout(context);
		navigLay.setOrientation(LinearLayout.HORIZONTAL);

		bottomLay = new LinearLayout(context);
		bottomLay.setOrientation(LinearLayout.HORIZONTAL);
		slidePickerLay = new LinearLayout(context);
		slidePickerLay.setOrientation(LinearLayout.HORIZONTAL);
		conPickerLay = new LinearLayout(context);
		conPickerLay.setOrientation(LinearLayout.HORIZONTAL);
		timePicker.addView(navigLay);
		timePicker.addView(bottomLay);
		bottomLay.addView(slidePickerLay);
		LayoutParams params = new TableRow.LayoutParams(w, h);
		timePicker.setLayoutParams(params);
		params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		navigLay.setLayoutParams(params);
		params = new TableRow.LayoutParams(w, h);
		bottomLay.setLayoutParams(params);
		bottomLay.setWeightSum(1);
		params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		slidePickerLay.setLayoutParams(params);
		conPickerLay.setLayoutParams(params);
		slidePickerLay.setWeightSum(1);
		startTimePicker = new WheelTimePicker(context);
		// Zero width with weight 1 makes the wheel take the whole width of slidePickerLay.
		params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		startTimePicker.setLayoutParams(params);
		slidePickerLay.addView(startTimePicker);
		// The wheels start at the button's time when it holds one, else at now.
		String[] hm = toChange.getText().toString().trim().split(":");
		// Accepts text such as "9:30" or "09:30", which calls setTime(9, 30). Text such as "9:5"
		// or a label with no colon leaves the picker's own starting time.
		if (hm.length == 2 && hm[0].matches("\\d{1,2}") && hm[1].matches("\\d{2}"))
			startTimePicker.setTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
		// OK writes the picked time into toChange as "HH:mm", the add screen's time format.
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				// Locale.US keeps ASCII digits, and the %02d padding turns hour 7, minute 5 into
				// "07:05".
				toChange.setText(String.format(Locale.US, "%02d:%02d", startTimePicker.getHour(), startTimePicker.getMinute()));
			}
		});
		// Cancel only closes the dialog, and the button's text stays as it was.
		setNegativeButton(android.R.string.cancel, null);
	}

	/**
	 * On API 13 and later this uses Display.getSize and falls back to getHeight if that throws; on
	 * older versions it tries them in the reverse order.
	 */
	public int getScreenHeight() {
		if (Main.getMain() != null)
			context = Main.getMain();
		int Measuredheight = 0;
		Point size = new Point();
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			} catch (Exception e) {
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			}
		} else {
			try {
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			} catch (Exception e) {
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			}
		}
		return Measuredheight;
	}

	/**
	 * Follows the same order and fallback as getScreenHeight, but reads the width.
	 */
	public int getScreenWidth() {
		if (Main.getMain() != null)
			context = Main.getMain();
		int Measuredwidth = 0;
		Point size = new Point();
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			} catch (Exception e) {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}
		} else {
			try {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			} catch (Exception e) {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			}
		}
		return Measuredwidth;
	}
}
