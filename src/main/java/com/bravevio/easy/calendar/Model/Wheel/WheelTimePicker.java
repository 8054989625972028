/*
 * Builds a horizontal row of two WheelViews, each fed by a NumberAdapter, with a colon TextView
 * between them. The time is read straight from the wheels' current items. setTime jumps without
 * animation, while tapping a value animates its wheel to it through the clicking listener.
 */
package com.bravevio.easy.calendar.Model.Wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Wheel.WheelSource.OnWheelClickedListener;
import com.bravevio.easy.calendar.Model.Wheel.WheelSource.WheelView;
import com.bravevio.easy.calendar.Model.Wheel.WheelSource.WheelViewAdapter;

import java.util.Calendar;

/**
 * An hour wheel (0-23) and a minute wheel (0-59) side by side, both cyclic. It starts at the
 * current time; setTime moves it, and getHour and getMinute read the chosen time.
 */
public class WheelTimePicker extends LinearLayout
{
	private final WheelView hourWheel;
	private final WheelView minuteWheel;

	public WheelTimePicker(Context context)
	{
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		hourWheel = addWheel(context, 24);
		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextColor(Color.WHITE);
		colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// The padding is in pixels, not dp.
		colon.setPadding(4, 0, 4, 0);
		addView(colon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		minuteWheel = addWheel(context, 60);
		Calendar now = Calendar.getInstance();
		// Runs after both wheels exist, since setTime moves both of them.
		setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	public void setTime(int hour, int minute)
	{
		// Out of range values wrap, because the wheels are cyclic and setCurrentItem wraps: hour
		// 25 shows 1.
		hourWheel.setCurrentItem(hour, false);
		minuteWheel.setCurrentItem(minute, false);
	}

	public int getHour()
	{
		return hourWheel.getCurrentItem();
	}

	public int getMinute()
	{
		return minuteWheel.getCurrentItem();
	}

	// A tapped value rolls to the centre.
	private WheelView addWheel(Context context, int count)
	{
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(new NumberAdapter(context, count));
		wheel.setCyclic(true);
		wheel.addClickingListener(new OnWheelClickedListener()
		{
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex)
			{
				// itemIndex is already an adapter index, so the wheel rolls the short way there.
				wheel.setCurrentItem(itemIndex, true);
			}
		});
		// A width of 0 with weight 1 lets the two wheels split the leftover width equally.
		addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return wheel;
	}

	/**
	 * Items 0 to count-1 as zero padded two digit TextViews.
	 */
	private static class NumberAdapter implements WheelViewAdapter
	{
		private final Context context;
		private final int count;
		/**
		 * Holds the wheel's observer; this adapter never calls notifyChanged, because its count is
		 * fixed.
		 */
		private final DataSetObservable observers = new DataSetObservable();

		NumberAdapter(Context context, int count)
		{
			this.context = context;
			this.count = count;
		}

		@Override
		public int getItemsCount()
		{
			return count;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent)
		{
			// Reuses or builds the TextView through getEmptyItem, then sets the number, so 7 shows
			// as "07".
			TextView text = (TextView) getEmptyItem(convertView, parent);
			text.setText(String.format("%02d", index));
			return text;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent)
		{
			TextView text = convertView instanceof TextView ? (TextView) convertView : null;
			if (text == null)
			{
				text = new TextView(context);
				// Items are drawn outside any parent; setText on a laid out TextView reads its params.
				text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			// Cleared so a reused view shows nothing when it serves as an empty item.
			text.setText("");
			return text;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			observers.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			observers.unregisterObserver(observer);
		}
	}
}
