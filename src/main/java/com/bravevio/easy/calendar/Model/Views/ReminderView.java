/*
 * Builds a horizontal row with a delete button and a centred label for one reminder, and keeps
 * these rows in a static pool. getInstance hands out the first free row or makes a new one, then
 * loads its reminder and label. The delete button detaches the row, marks it free for reuse and
 * drops its reminder from EasyAdd.reminders.
 */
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
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

public class ReminderView extends LinearLayout {

	final ImageView delete;
	final TextView title;

	/**
	 * Pool of the views of the open add screen; a view is free again after its delete button, and
	 * the screen empties the pool when it closes.
	 */
	static Vector<ReminderView> allocated = new Vector<ReminderView>();
	
	/**
	 * Set once the delete button is clicked; getInstance reuses only rows with this set.
	 */
	boolean isFree = false;
	
	AReminder reminder = null;
	
	/**
	 * Set by loadReminder rather than by the constructor, so the delete handler needs the row to
	 * have come from getInstance.
	 */
	ReminderView self = null;
	
	public ReminderView(Context context) {
		super(context);
		
		LayoutInflater.from(context);
		// Pixels per density-independent pixel; at density 2.0 the 1dp margins become 2px and the
		// 5dp padding becomes 10px.
		float density = context.getResources().getDisplayMetrics().density;

		
		setOrientation(LinearLayout.HORIZONTAL);
		
		TableRow.LayoutParams allParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		this.setLayoutParams(allParams);
		
		int radius = Styles.getRadius();
		
		delete = new ImageView(context);
		DesignedButton.setStyledDrawable(delete, Styles.getColor(context, StyleType.AddSubTitle), 0, DesignedButton.CLICKABLE | radius | 
				DesignedButton.STROKE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_LEFT_RIGHT);
		delete.setImageResource(R.drawable.content_remove);
		
		TableRow.LayoutParams deleteParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);
		deleteParams.setMargins(0, 0, 0, (int)density);
		delete.setLayoutParams(deleteParams);
		
		// The row leaves its parent before being marked free, so a reused row has no parent when
		// it is added again.
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ViewGroup)self.getParent()).removeView(self);
				isFree = true;
				// A row loaded with a null reminder frees itself without touching the reminders
				// list.
				if (reminder != null)
					EasyAdd.reminders.remove(reminder);
			}
		});
		
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		DesignedButton.setStyledDrawable(title, Styles.getColor(context, StyleType.AddSubTitle), 0, DesignedButton.STROKE | radius | 
				DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_LEFT_RIGHT);
		
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
		titleParams.setMargins((int)density, 0, 0, (int)density);
		title.setLayoutParams(titleParams);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setPadding((int)(5 * density), (int)(5 * density), (int)(5 * density), (int)(5 * density));
		
		addView(delete);
		addView(title);
	}
	
	
	// Reuses the first free pooled view, or allocates a new one when none is free.
	public static ReminderView getInstance(Context context, AReminder reminder, String timeString) {
		int i;
		// Stops at the first free row: with rows busy, free, free, i ends at 1; with every row
		// busy, i ends equal to the pool size.
		for (i = 0; i < allocated.size() && !allocated.get(i).isFree; i++) {}
		
		ReminderView v;
		// No free row was found, so a new one is made and added to the pool.
		if (allocated.size() == i) {
			v = new ReminderView(context);
			v.loadReminder(context, reminder, timeString);
			v.isFree = false;
			allocated.add(v);
		} else {
			v = allocated.get(i);
			v.loadReminder(context, reminder, timeString);
			v.isFree = false;
		}
		return v;
	}
	
	
	/**
	 * Rebinds the row, replacing any earlier reminder and label.
	 */
	private void loadReminder(Context context, AReminder reminder, String timeString) {
		this.reminder = reminder;
		title.setText(timeString);
		self = this;
	}


	/**
	 * Drops every pooled view when the add screen closes, so neither the views nor the screen
	 * they were made for are kept.
	 */
	public static void clearPool() {
		allocated.clear();
	}


	/**
	 * Turns the reminder's minute count into display text through MyDate.timeToString.
	 */
	public static String getString(Context context, AReminder reminder) {
		return MyDate.timeToString(context, reminder.getMinutes());
	}
}
