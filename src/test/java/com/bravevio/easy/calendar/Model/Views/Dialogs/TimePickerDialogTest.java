/*
 * Checks the wheel time picker dialog by driving its hour wheel with synthetic touches under
 * Robolectric. The dialog reads its first time from the button's text, and the test finds the
 * picker inside the dialog window, records every change the hour wheel reports, and renders frames
 * while dragging. After the looper settles the scroll, OK must write the new time back to the same
 * button.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravevio.easy.calendar.Model.Wheel.WheelSource.OnWheelChangedListener;
import com.bravevio.easy.calendar.Model.Wheel.WheelSource.WheelView;
import com.bravevio.easy.calendar.Model.Wheel.WheelTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest
{
	/**
	 * The wheels start at the button's time; dragging the hour wheel up by two items and a bit
	 * settles two hours later, reporting each step, and OK writes the time back to the button.
	 */
	@Test
	public void dragOnHourWheelIsWrittenToButtonOnOk()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button button = new Button(activity);
		button.setText("09:30");
		// The wheels start from the button's "09:30", so the hour wheel begins at item 9.
		new TimePickerDialog(activity, button).showDialog();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelTimePicker picker = find(dialog.getWindow().getDecorView());
		// The first child of the picker is the hour wheel.
		WheelView hours = (WheelView) picker.getChildAt(0);
		final List<String> changes = new ArrayList<String>();
		hours.addChangingListener(new OnWheelChangedListener()
		{
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				changes.add(oldValue + ">" + newValue);
			}
		});

		// Each frame draws the wheels again, before and during the drag
		draw(dialog);
		draw(dialog);

		// Five items are taken to fill the wheel's height; for example, a height of 250 gives a
		// step of 50.
		int step = hours.getHeight() / 5;
		// With y = 125 and step 50, to = 125 − 100 − 12 = 13, an upward drag of about 2.25 items;
		// the quarter item is less than half an item, so the wheel settles on +2.
		float x = hours.getWidth() / 2f, y = hours.getHeight() / 2f, to = y - 2 * step - step / 4;
		long t = SystemClock.uptimeMillis();
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Passing through the midpoint makes the wheel report the first step, 9>10, on its own.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
		draw(dialog);
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		// Holding still for 500 ms before lifting leaves no speed to carry into a fling, so the
		// wheel settles by position only.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, to, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, to, 0));
		// Advancing the clock by one second lets the settle scroll run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(11, hours.getCurrentItem());
		assertEquals("[9>10, 10>11]", changes.toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the hour changed; the minutes keep their 30.
		assertEquals("11:30", button.getText().toString());
	}

	private static void draw(AlertDialog dialog)
	{
		View view = dialog.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the dialog must already be laid out; a zero
		// size would make createBitmap throw.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static WheelTimePicker find(View view)
	{
		// Searches depth first and returns the first picker found, or null if there is none.
		if (view instanceof WheelTimePicker)
			return (WheelTimePicker) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				WheelTimePicker found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
