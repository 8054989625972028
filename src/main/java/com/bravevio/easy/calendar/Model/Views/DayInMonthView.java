/*
 * Draws one day cell of a month grid as a TextView, in one of two modes. In summary mode it shows
 * the day number followed by each event title, colored by its calendar's style. Otherwise it shows
 * the day number, in the bold-day color when the day has events, and optionally one dot per event
 * when the counter setting is on. Backgrounds are gradients derived from the MonthDay style color
 * by darkening its HSV value. They are cached in static maps keyed by key, so every cell with the
 * same key shares one drawable. Touches swap between the pressed and default looks, onStyleChanged
 * rebuilds both caches and reapplies them, and a long click hands the date to the day view.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.DayView;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.HashMap;
import java.util.List;

public class DayInMonthView extends TextView{

	MyDate date;
	Context context;
	public int id;
	/**
	 * Static caches shared by all cells, one default and one pressed drawable per key;
	 * onStyleChanged replaces the entries.
	 */
	private static HashMap<Integer,GradientDrawable> rectDefault = null;
	private static HashMap<Integer,GradientDrawable> rectPressed = null;
	private int key;
	/**
	 * While true, the touch listener leaves the background unchanged.
	 */
	public boolean clicked = false;
	private boolean showCounter = false;
	private SpannableStringBuilder SSB;
	private boolean showEventsSummary;
	private boolean neverShowCounter;

	public DayInMonthView(Context context, final MyDate date, final int id, int key,boolean showEventsSummary,boolean neverShowCounter) {
		super(context);
		this.context = context;
		this.showEventsSummary = showEventsSummary;
		this.neverShowCounter = neverShowCounter;
		// The counter shows only when the stored setting equals 1 and neither summary mode nor
		// neverShowCounter is set; setDate recomputes it so a changed setting applies on the next
		// call.
		this.showCounter = (DBHandler.getInstance().getShowCounter()==1) && (!showEventsSummary) && (!neverShowCounter);
		if (Main.getMain()!=null){
			this.context = Main.getMain();
		}
		if (rectDefault == null){
			rectDefault = new HashMap<Integer,GradientDrawable>();
		}
		if (rectPressed == null){
			rectPressed = new HashMap<Integer,GradientDrawable>();
		}

		this.key = key;

		this.date = date;

		this.id = id;
		
		// Summary mode allows up to 100 lines that scroll inside the cell. Counter mode packs the
		// dot line under the number using negative extra spacing: at density 2 that is -4 px, with
		// a 0.8 multiplier.
		if (showEventsSummary){
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setMaxLines(100);
			this.setMovementMethod(new ScrollingMovementMethod());
		}else if(showCounter) {
			float d = this.getContext().getResources().getDisplayMetrics().density;
			this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			this.setHorizontallyScrolling(true);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			this.setLineSpacing(0 - 2*d , (float)0.8);
		}

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				goToDayView();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		// Pressed look while touched or dragged, default look otherwise
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE show the pressed look, and any other action, such as UP or CANCEL,
				// restores the default one. Returning false lets long clicks and scrolling still
				// receive the event.
				if (event.getAction()==MotionEvent.ACTION_DOWN ||
						event.getAction()==MotionEvent.ACTION_MOVE){
					if (!clicked){
						click();
					}
				}else{
					if (!clicked){
						unclick();
					}
				}

				return false;
			}
		});

	}

	public MyDate getDate(){
		return date;
	}

	@SuppressLint("NewApi")
	public void setDate(MyDate date) {
		this.date = date;
		this.showCounter = (DBHandler.getInstance().getShowCounter()==1) && (!showEventsSummary) && (!neverShowCounter);
		// Styles.getColor yields a color resource id, which is resolved to an actual color here.
		int boldDayColor = context.getResources().getColor(Styles.getColor(context, StyleType.BoldDay));
		List<AInstance> instances = AndroidCal.getInstance(context).getInstancesInDay(date);
		if (!showEventsSummary) {
			if (instances.size()!=0){
				setTextColor(boldDayColor);
			}else {
				setTextColor(Color.BLACK);
			}
			if (showCounter) {
				SSB = new SpannableStringBuilder();
				// For example, day 7 with three events gives the text "7", a newline, then "...".
				SSB.append(date.getDay() + "\n");
				// One dot per event of the day
				for (int i=0;i<instances.size();i++){
					SSB.append(".");
				}
				this.setText(SSB,TextView.BufferType.SPANNABLE);
				float d = this.getContext().getResources().getDisplayMetrics().density;
				this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				this.setHorizontallyScrolling(true);
				this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				this.setLineSpacing(0 - 2*d , (float)0.8);
			} else {
				this.setText(date.getDay() + "");
				this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				this.setLineSpacing(0, 1);
				this.setHorizontallyScrolling(false);
			}
		} else {
			// Resets any earlier in-cell scrolling so that the new text starts at the top.
			this.scrollTo(0, 0);
			setTextColor(Color.BLACK);
			SSB = new SpannableStringBuilder();
			SSB.append(date.getDay() + "");

			if (instances!=null){
				for (AInstance ins : instances) {
					AEvent event = AndroidCal.getInstance(context).getEventFromInstance(ins);
					if (event!=null){
						String title = event.getTitle();
						if (!TextUtils.isEmpty(title)) {
							// Each title is wrapped in newlines, and the color span covers the
							// title together with those newlines.
							String toAdd = "\n" + title + "\n";
							int start = SSB.length();
							SSB.append(toAdd);
							// A style of -1 (no calendar id) or any negative value keeps the text
							// black; style 0 is treated as style 1 before the color lookup.
							int style = -1;
							if (event.getCalendarId()!=null) {
								style=DBHandler.getInstance().getCalendarStyle(context, event.getCalendarId());
							}
							int color = Color.BLACK;
							if (style >= 0) {
								if (style == 0){
									style = 1;
								}
								color = context.getResources().getColor(Styles.getColorByStyle(context, StyleType.FullMonthTextColor,style));
							}
							SSB.setSpan(new ForegroundColorSpan(color), start, start + toAdd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			setText(SSB,TextView.BufferType.SPANNABLE);

		}

		if (showEventsSummary){
			this.setGravity(Gravity.CENTER_HORIZONTAL);

			// The summary text size is the user text size plus 1 sp, converted to pixels and
			// applied in PX.
			int px =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DBHandler.getInstance().getTextSize()+1,
					context.getResources().getDisplayMetrics());

			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}

	}

	/**
	 * Builds the default drawable only once per key: a gradient from the MonthDay color down to
	 * its value ×0.80 (×0.95 in summary mode), with a stroke at value ×0.6. With value 1.0 that is
	 * 0.8 and 0.6. The first cell built for a key decides which variant is cached for that key.
	 */
	@SuppressLint("NewApi")
	public void unclick(){

		int color,sdk;
		if (rectDefault.get(key) == null){
			color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
			float d = getContext().getResources().getDisplayMetrics().density;
			float[] hsv = {(float)0,(float)0,(float)0};
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color),hsv);
			float[] hsv2 = {hsv[0],hsv[1],(float) (hsv[2]*0.80)};
			float[] hsv3 = {hsv[0],hsv[1],(float) (hsv[2]*0.95)};
			if (this.showEventsSummary) {
				hsv2 = hsv3;
			}
			int second = Color.HSVToColor(hsv2);
			int stroke_color;
			float[] hsv4 ={hsv[0],hsv[1],hsv[2]*0.6f};
			stroke_color = Color.HSVToColor(hsv4);

			GradientDrawable def =new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,new int[] {color,second});


			rectDefault.put(key, def);
			if (Styles.hasRadius()){
				// The corner radius is applied as given, while the stroke width below is
				// multiplied by density.
				def.setCornerRadius(DesignedButton.RADIUS_SIZE);
			}
			if (Styles.hasBorder() || this.showEventsSummary) {
				def.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
			}
		}

		// setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
		sdk = android.os.Build.VERSION.SDK_INT;
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)  {
			this.setBackgroundDrawable(rectDefault.get(key));
		}else  {
			this.setBackground(rectDefault.get(key));
		}
	}

	/**
	 * The pressed gradient runs from value ×0.80 to ×0.70 of the MonthDay color, with the same
	 * ×0.6 stroke as the default look.
	 */
	@SuppressLint("NewApi")
	public void click(){
		int sdk;

		if (rectPressed.get(key) == null){
			int color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));

			float d = getContext().getResources().getDisplayMetrics().density;
			float[] hsv = {(float)0,(float)0,(float)0};
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color),hsv);

			float[] hsv_stroke = {hsv[0],hsv[1],hsv[2]*0.6f};
			int stroke_color = Color.HSVToColor(hsv_stroke);
			
			float[] hsv_top = {hsv[0],hsv[1],(float) (hsv[2]*0.80)};
			int top_color = Color.HSVToColor(hsv_top);
			
			float[] hsv_bottom = {hsv[0],hsv[1],(float) (hsv[2]*0.70)};
			int bottom_color = Color.HSVToColor(hsv_bottom);

			GradientDrawable pres =new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,new int[] {top_color,bottom_color});

			rectPressed.put(key, pres);
			if (Styles.hasRadius()){
				pres.setCornerRadius(DesignedButton.RADIUS_SIZE);
			}
			if (Styles.hasBorder() || this.showEventsSummary){
				pres.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
			}
		}


		sdk = android.os.Build.VERSION.SDK_INT;
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)  {
			this.setBackgroundDrawable(rectPressed.get(key));
		}else  {
			this.setBackground(rectPressed.get(key));
		}
	}

	/**
	 * Stores the chosen date in Main.date and prepares DayView. The switch itself goes through the
	 * day button's click handler, so nothing happens if that button is missing.
	 */
	public void goToDayView(){
		Main.date = date;
		DayView.getInstance(context, date);
		TextView btn = Main.getDayButton();
		if (btn != null){
			btn.performClick();
		}
	}


	@SuppressLint("NewApi")
	public void onStyleChanged() {
		// Width 0 with weight 1 makes the cells split the row evenly. The 1 dp margins are added
		// when corners are rounded, or when there is a border outside summary mode; summary mode
		// with a border and no radius gets no margin.
		if (this.showEventsSummary || (Styles.hasBorder() || Styles.hasRadius())){
			float d = this.context.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1);
			if (Styles.hasRadius() || (Styles.hasBorder() && !(this.showEventsSummary))) {
				params.bottomMargin = (int)(1*d);
				params.topMargin = (int)(1*d);
				params.rightMargin = (int)(1*d);
				params.leftMargin = (int)(1*d);
			}
			this.setLayoutParams(params);
		} else {
			this.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		
		// Refreshes the text and colors before the drawables are rebuilt.
		this.setDate(date);
		
		int color;
		color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));
		
		float[] hsv = {(float)0,(float)0,(float)0};
		Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color),hsv);
		float[] hsv2 = {hsv[0],hsv[1],(float) (hsv[2]*0.80)};
		float[] hsv3 = {hsv[0],hsv[1],(float) (hsv[2]*0.95)};
		if (this.showEventsSummary) {
			hsv2 = hsv3;
		}
		int second = Color.HSVToColor(hsv2);
		int stroke_color;
		float[] hsv4 ={hsv[0],hsv[1],hsv[2]*0.6f};
		stroke_color = Color.HSVToColor(hsv4);
		float d = this.getContext().getResources().getDisplayMetrics().density;

		GradientDrawable def =new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,new int[] {color,second});

		// This overwrites the cached default for this key without checking, so other cells sharing
		// the key get the new style the next time they unclick.
		rectDefault.put(key, def);
		if (Styles.hasRadius()){
			def.setCornerRadius(DesignedButton.RADIUS_SIZE);
		}
		if (Styles.hasBorder() || this.showEventsSummary) {
			def.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
		}

		// rectPressed is non-null here once any cell has been constructed, so the pressed drawable
		// is rebuilt as well.
		if (rectPressed != null){
			color = context.getResources().getColor(Styles.getColor(context, StyleType.MonthDay));

			d = getContext().getResources().getDisplayMetrics().density;
			hsv = new float[] {(float)0,(float)0,(float)0};
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color),hsv);

			float[] hsv_stroke = {hsv[0],hsv[1],hsv[2]*0.6f};
			stroke_color = Color.HSVToColor(hsv_stroke);
			
			float[] hsv_top = {hsv[0],hsv[1],(float) (hsv[2]*0.80)};
			int top_color = Color.HSVToColor(hsv_top);
			
			float[] hsv_bottom = {hsv[0],hsv[1],(float) (hsv[2]*0.70)};
			int bottom_color = Color.HSVToColor(hsv_bottom);

			GradientDrawable pres =new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,new int[] {top_color,bottom_color});

			rectPressed.put(key, pres);
			if (Styles.hasRadius()){
				pres.setCornerRadius(DesignedButton.RADIUS_SIZE);
			}
			if (Styles.hasBorder() || this.showEventsSummary) {
				pres.setStroke((int)(DesignedButton.STROKE_SIZE*d), stroke_color);
			}
		}

		int sdk = android.os.Build.VERSION.SDK_INT;
		// The cell whose date equals Main.date keeps the pressed look, marking the selected day.
		if (date.equals(Main.date) && rectPressed != null){
			if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)  {
				this.setBackgroundDrawable(rectPressed.get(key));
			}else  {
				this.setBackground(rectPressed.get(key));
			}
		}else{
			if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)  {
				this.setBackgroundDrawable(rectDefault.get(key));
			}else  {
				this.setBackground(rectDefault.get(key));
			}
		}
	}

}
