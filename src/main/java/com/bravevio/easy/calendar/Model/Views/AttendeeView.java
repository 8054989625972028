package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AAttendee;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

/**
 * Describes attendee view. this view displays an attendee and his button.
 */
public class AttendeeView extends LinearLayout {
	// no initializing is needed at creation
	boolean isFree = false;
	AAttendee attnd = null;

	/**
	 * Set in loadAttendee so the click listener can reach this view; null until then.
	 */
	AttendeeView self = null;

	// top view
	final TextView title;

	final ImageView delete;

	/**
	 * Pool of the views of the open add screen. One is reused when its isFree is true, as after
	 * its delete button; the screen empties the pool when it closes.
	 */
	static Vector<AttendeeView> allocated = new Vector<AttendeeView>();

	public AttendeeView(Context context) {
		super(context);

		LayoutInflater.from(context);
		// Scales dp to pixels: at density 2, the 1dp margins become 2px and the 5dp padding 10px.
		float d = context.getResources().getDisplayMetrics().density;

		setOrientation(HORIZONTAL);
		// Weight 1 lets the row take the remaining width inside a TableRow.
		TableRow.LayoutParams allParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		setLayoutParams(allParams);
		int radius = Styles.getRadius();

		delete = new ImageView(context);
		DesignedButton.setStyledDrawable(delete,
				Styles.getColor(context, StyleType.AddSubTitle), 0,
				DesignedButton.CLICKABLE | radius | DesignedButton.STROKE
						| DesignedButton.NO_GRADIENT,
				DesignedButton.ORIENTATION_LEFT_RIGHT);
		delete.setImageResource(R.drawable.content_remove);
		TableRow.LayoutParams deleteParams = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		deleteParams.setMargins(0, 0, 0, (int) d);
		delete.setLayoutParams(deleteParams);
		// Needs a parent, since getParent() is cast and used directly. Detaches this view, marks it
		// free for the next getInstance and drops its attendee from EasyAdd.attendees.
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove view
				((ViewGroup) self.getParent()).removeView(self);
				isFree = true;
				// remove attendee
				if (attnd != null) {
					EasyAdd.attendees.remove(attnd);
				}
			}
		});

		// top view
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		DesignedButton.setStyledDrawable(title,
				Styles.getColor(context, StyleType.AddSubTitle), 0, radius
						| DesignedButton.STROKE | DesignedButton.NO_GRADIENT,
				DesignedButton.ORIENTATION_LEFT_RIGHT);
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		titleParams.setMargins((int) d, 0, 0, (int) d);
		title.setLayoutParams(titleParams);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setPadding((int) (5 * d), (int) (5 * d), (int) (5 * d),
				(int) (5 * d));

		// creating the view

		addView(delete);
		addView(title);
	}

	/**
	 * Takes the first free pooled view, or builds and appends a new one when none is free. Either
	 * way it is loaded with attnd and marked in use.
	 */
	public static AttendeeView getInstance(Context context, AAttendee attnd) {
		int i = 0;
		for (; i < allocated.size() && allocated.get(i).isFree == false; ++i)
			;
		if (allocated.size() == i) {
			AttendeeView view = new AttendeeView(context);
			view.loadAttendee(context, attnd);
			view.isFree = false;
			allocated.add(view);
			return view;
		}
		else {
			AttendeeView view = allocated.get(i);
			view.loadAttendee(context, attnd);
			view.isFree = false;
			return view;
		}

	}

	private void loadAttendee(Context context, AAttendee attnd) {
		this.attnd = attnd;
		// attnd must be non-null; its email is the only text shown.
		title.setText(attnd.getAttendeeEmail());
		self = this;
	}

	/**
	 * Drops every pooled view when the add screen closes, so neither the views nor the screen
	 * they were made for are kept.
	 */
	public static void clearPool() {
		allocated.clear();
	}

	public static String getString(AAttendee attnd) {
		return attnd.getAttendeeEmail();
	}

	public AAttendee getAttendee() {
		return attnd;
	}
}
