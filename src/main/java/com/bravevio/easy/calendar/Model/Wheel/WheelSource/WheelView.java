package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

import android.content.Context;
import android.view.View;

/**
 * A vertical wheel of items.
 */
public class WheelView extends View
{
	public WheelView(Context context)
	{
		super(context);
	}
}
