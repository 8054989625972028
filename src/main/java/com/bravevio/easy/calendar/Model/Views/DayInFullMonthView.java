/*
 * A month-grid day cell that shows its day number, coloured by whether the calendar has any
 * instances on that date. Its background switches between a default and a pressed gradient. Both
 * gradients are derived from the MonthDay style colour, built lazily and cached in static maps
 * under key, so every cell with the same key shares them. Touching a cell shows the pressed look,
 * and a long press makes the date current and opens the day view. onStyleChanged rebuilds both
 * gradients for the new colours.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravevio.easy.calendar.DayView;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.HashMap;

public class DayInFullMonthView extends TextView {
	
	Context context;
	/**
	 * Shared by all instances and created lazily by the first constructor; the entries stay until
	 * onStyleChanged replaces them.
	 */
	private static HashMap<Integer, GradientDrawable> rectDefault = null;
	private static HashMap<Integer, GradientDrawable> rectPressed = null;
	/**
	 * Public, and neither click() nor unclick() changes it; the touch listener reads it to decide
	 * whether to restore the default background.
	 */
	public boolean clicked = false;
	private int key;
	MyDate date;
	public int id;
	
	
	public DayInFullMonthView(Context context, MyDate date, int id, int key) {
		super(context);
		this.context = context;
		// Main's context, when present, is used for resources and calendar lookups in place of the
		// one passed in.
		if(Main.getMain()!=null)
			this.context = Main.getMain();
		if(rectDefault==null)
			rectDefault = new HashMap<Integer, GradientDrawable>();
		if(rectPressed==null)
			rectPressed = new HashMap<Integer, GradientDrawable>();	
		this.key = key;
		this.date = date;
		this.id = id;
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				goToDayView();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		setOnTouchListener(new OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down and move show the pressed background; any other action, such as up or
					// cancel, restores the default unless clicked is set. Returning false lets
					// normal click handling continue.
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
					{
						if(!clicked)
							click();
					}
					else if(!clicked)
						unclick();
					return false;
				}
			});

	}


	public MyDate getDate() {
		return date;
	}
	
	
	public void setDate(MyDate date)
	{
		this.date = date;
		// A day with at least one instance gets the BoldDay colour; any other day is black.
		if(AndroidCal.getInstance(context).getInstancesInDay(date).size()!=0)
			setTextColor(context.getResources().getColor(Styles.getColor(context, StyleType.BoldDay)));
		else
			setTextColor(Color.BLACK);
		setText(""+date.getDay());
	}
	
	
	public void unclick()
	{
		if(rectDefault.get(key)==null)
		{
			int color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
			float[] hsv = new float[3];
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
			// The gradient runs from the base colour to 80% of its brightness, and the stroke uses
			// 60%: a base value of 1.0 gives 0.8 at the bottom and a 0.6 border.
			float[] hsv1 = {hsv[0], hsv[1], (float)(hsv[2]*0.8)};
			int color2 = Color.HSVToColor(hsv1);
			float stroke_brightness = 0.6f;
			float[] hsvStroke = {hsv[0], hsv[1], hsv[2]*stroke_brightness};
			int stroke_color = Color.HSVToColor(hsvStroke);

			
			// The stroke width is scaled by screen density and truncated to int; the corner radius
			// is not scaled.
			float d = getContext().getResources().getDisplayMetrics().density;
			GradientDrawable def = new GradientDrawable(  
		              GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color,color2 });  
			rectDefault.put(key, def);
			if (Styles.hasRadius())
				def.setCornerRadius(DesignedButton.RADIUS_SIZE);
			if (Styles.hasBorder())
				def.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
			
		}
		
		// setBackground exists only from Jelly Bean onward, so older versions use
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(rectDefault.get(key));
		else
			setBackground(rectDefault.get(key));
	}
	
	
	public void click()
	{
		if(rectPressed.get(key)==null)
		{
			int color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
			float d = getContext().getResources().getDisplayMetrics().density;
			
			float[] hsv = new float[3];
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
			float stroke_brightness = 0.6f;
			float[] hsvStroke = {hsv[0], hsv[1], hsv[2]*stroke_brightness};
			int stroke_color = Color.HSVToColor(hsvStroke);
			// The pressed gradient is darker, running from 80% to 70% brightness with the same 60%
			// stroke.
			float[] hsv2 = {hsv[0], hsv[1], (float)(hsv[2]*0.8)};
			int color1 = Color.HSVToColor(hsv2);
			float[] hsv3 = {hsv[0], hsv[1], (float)(hsv[2]*0.7)};
			int color3 = Color.HSVToColor(hsv3);
			
			
			GradientDrawable pres = new GradientDrawable(  
		              GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color1,color3 });  
			
			rectPressed.put(key, pres);
			
			if (Styles.hasRadius())
				pres.setCornerRadius(DesignedButton.RADIUS_SIZE);
			if (Styles.hasBorder())
				pres.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
		}
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(rectPressed.get(key));
		else
			setBackground(rectPressed.get(key));
	}
	
	
	public void goToDayView(){
		// The date is stored and the day view is updated before the button is clicked, so the
		// handler sees the new date.
		Main.date = date;
		DayView.getInstance(context, date);
		// Navigation relies on the day button's own click handler. If the button is null, only
		// the date is updated.
		TextView btn = Main.getDayButton();
		if (btn != null)
			btn.performClick();
	}
	
	public void onStyleChanged()
	{
		// Reapplies the text colour, which may also depend on the style.
		setDate(date);
		int color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
		float[] hsv1 = {hsv[0], hsv[1], (float)(hsv[2]*0.8)};
		int color2 = Color.HSVToColor(hsv1);
		float stroke_brightness = 0.6f;
		float[] hsvStroke = {hsv[0], hsv[1], hsv[2]*stroke_brightness};
		int stroke_color = Color.HSVToColor(hsvStroke);

		
		float d = getContext().getResources().getDisplayMetrics().density;
		GradientDrawable def = new GradientDrawable(  
	              GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color,color2 });  
		// Overwrites the cached drawable for key so that the new colours take effect. Cells that
		// already hold the old drawable keep it until they set their background again.
		rectDefault.put(key, def);
		if (Styles.hasRadius())
			def.setCornerRadius(DesignedButton.RADIUS_SIZE);
		if (Styles.hasBorder())
			def.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
		
		
		if(rectPressed!=null)
		{
			color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
			d = getContext().getResources().getDisplayMetrics().density;
			
			hsv = new float[3];
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
			stroke_brightness = 0.6f;
			float[] hsvStroke1 = {hsv[0], hsv[1], hsv[2]*stroke_brightness};
			stroke_color = Color.HSVToColor(hsvStroke1);
			
			float[] hsv21 = {hsv[0], hsv[1], (float)(hsv[2]*0.8)};
			int color1 = Color.HSVToColor(hsv21);
			float[] hsv3 = {hsv[0], hsv[1], (float)(hsv[2]*0.7)};
			int color3 = Color.HSVToColor(hsv3);
			
			
			GradientDrawable pres = new GradientDrawable(  
		              GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color1,color3 });  
			
			rectPressed.put(key, pres);
			
			if (Styles.hasRadius())
				pres.setCornerRadius(DesignedButton.RADIUS_SIZE);
			if (Styles.hasBorder())
				pres.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
		}
		
		int sdk = Build.VERSION.SDK_INT;
		// The cell whose date equals Main.date shows the pressed look and every other cell shows
		// the default.
		if(date.equals(Main.date) && rectPressed!= null)
			if(sdk<Build.VERSION_CODES.JELLY_BEAN)
				setBackgroundDrawable(rectPressed.get(key));
			else
				setBackground(rectPressed.get(key));
			else
				if(sdk<Build.VERSION_CODES.JELLY_BEAN)
					setBackgroundDrawable(rectDefault.get(key));
				else
					setBackground(rectDefault.get(key));
	}

}
