package com.bravevio.easy.calendar.Model.Wheel;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The hour and minute wheels of the time chooser.
 */
public class WheelTimePicker extends LinearLayout
{
	public WheelTimePicker(Context context)
	{
		super(context);
	}
}
