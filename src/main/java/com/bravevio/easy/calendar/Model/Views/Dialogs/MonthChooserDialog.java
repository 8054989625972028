/*
 * Lets the user pick a date from a month grid in a dialog, and writes the pick back into the
 * button that opened it. The starting date is parsed from that button's text, and the grid comes
 * from GridMonthView.getInstance. While the dialog is open, the grid cells carry this chooser's
 * click listener. After a pick, a cancel or an adjustment by a linked chooser, the cells get
 * MonthView's listener back. Two choosers can be linked as a start and end pair, so that a pick in
 * one keeps the other's date from crossing it.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.DayInMonthView;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.GridMonthView;
import com.bravevio.easy.calendar.MonthView;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

public class MonthChooserDialog extends android.app.AlertDialog.Builder{

	//Class members
	final Button toChange;
	MyDate origDate = null;
	GridMonthView monthView = null;
	/**
	 * Last date picked here or pushed in by a linked chooser. It starts as the same object as
	 * initDate.
	 */
	MyDate dateChoosed = null;
	MyDate initDate = null;
	AlertDialog dialog = null;
	LinearLayout top = null;
	Context context = null;
	
	private LinearLayout mainLayout;
	
	
	//Another DateChoosers that communicates with current chooser
	private MonthChooserDialog endChooser, startChooser;
	
	//To be able to call inner classes
	MonthChooserDialog self = null;
	
	TextView myTitle = null;
	
	/**
	 * toChange must hold text that MyDate can parse, since the initial date comes from it. The
	 * cancel listener is registered on the builder, so every dialog it creates shares it.
	 */
	public MonthChooserDialog(Context context,Button toChange) {
		super(context);
	    this.context = context;
	    self = this;
	    this.toChange = toChange;
	    initDate = new MyDate(toChange.getText().toString());
	    dateChoosed = initDate;
	    monthView = GridMonthView.getInstance(context, initDate,EasyAdd.monthView);
	    origDate = monthView.getDate();

	    createView();
	    
	    
	    this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
		    	Vector<DayInMonthView> cells = monthView.getViews();
		    	
		    	// A cancel leaves the cells wired to this chooser. Giving each cell back
		    	// MonthView's listener returns clicks to the main month view; nothing is restored
		    	// while that listener is null.
		    	for (TextView view : cells) {
					if (MonthView.getClickListener() != null)
						view.setOnClickListener(MonthView.getClickListener());
				}
			}
		});
	    
	    
	    myTitle.setText(initDate.getMonthStr(context) + ", " + initDate.getYear());
	    

		
	}

	
	public void showMonthChooserDialog(){
		// free() is called on the grid before the grid is placed back into mainLayout at index 0.
		monthView.free();
		// top is kept across openings, so it is taken out of the earlier dialog before the new one
		// adopts it.
		if (top != null){
			if(top.getParent()!=null)
				((ViewGroup)top.getParent()).removeView(top);
			
			mainLayout.addView(monthView, 0);
		}
		
		// Reopening moves the grid and the title to the last picked date, not to the month last
		// browsed to.
		if (dateChoosed != null){
			monthView.updateMonthSchedule(dateChoosed);
			myTitle.setText(dateChoosed.getMonthStr(context) + ", " + dateChoosed.getYear());
		}
		
		// Cells are rewired on every show, because a cancel, a pick or a linked chooser may have
		// handed them back to MonthView's listener.
		setViewOnClicks();

		
		dialog = this.create();
		dialog.setView(top,0,0,0,0);
		
		dialog.show();
		
		
	}

	
	
	private void createView() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		float d = context.getResources().getDisplayMetrics().density;

		top = new LinearLayout(context);
		top.setOrientation(LinearLayout.VERTICAL);
		top.setBackgroundResource(R.color.WhiteSmoke);
		
		myTitle = new TextView(context);
		TableRow.LayoutParams t_params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		myTitle.setTextAppearance(context,R.style.Title);

		myTitle.setGravity(Gravity.CENTER);
		myTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20F);
		 myTitle.setLayoutParams(t_params);
		
		 View seperator = inflater.inflate(R.layout.view_blank_separator, null);
        LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setWeightSum((float) 2);

		// The title has no weight, so it keeps its text width. The two arrow containers, with
		// weight 1 each against a sum of 2, split the rest of the row.
		TableRow.LayoutParams topSideParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        	ViewGroup.LayoutParams.WRAP_CONTENT,1);
        
        LinearLayout topRight = new LinearLayout(context);
        topRight.setOrientation(LinearLayout.HORIZONTAL);
        topRight.setLayoutParams(topSideParams);
        topRight.setGravity(Gravity.RIGHT);
		// topLeft holds the previous arrow and is added first, so it sits at the start. topRight,
		// holding the next arrow, sits at the end.
		LinearLayout topLeft = new LinearLayout(context);
		topLeft.setOrientation(LinearLayout.HORIZONTAL);
        topLeft.setLayoutParams(topSideParams);
        topLeft.setGravity(Gravity.LEFT);
		
		ImageView prevMonth = new ImageView(context);
		prevMonth.setImageResource(R.drawable.navigation_previous_item);
		// Sizes are in dp scaled by density, so at density 2.0 the 4dp padding is 8 px. The larger
		// padding faces the title.
		prevMonth.setPadding(0,(int)(2.0F*d), (int)(4.0F*d), (int)(2.0F*d));
		// t_params is rebuilt here and then shared by both arrows, so a change to it affects both.
		t_params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,0);
		t_params.setMargins((int)d, (int)(4.0F*d), (int)d, (int)d);
		prevMonth.setLayoutParams(t_params);
		prevMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title is read back from the grid after the update, so it shows whatever
				// month updateMonthSchedule settled on.
				monthView.updateMonthSchedule(monthView.getDate().prevMonth());
				
				self.myTitle.setText(monthView.getDate()
						.getMonthStr(context)
						+ ", " + monthView.getDate().getYear());
			}
		});

		ImageView nextMonth = new ImageView(context);
		nextMonth.setImageResource(R.drawable.navigation_next_item);
		nextMonth.setPadding((int)(4.0F*d), (int)(2.0F*d), 0	, (int)(2.0F*d));

		nextMonth.setLayoutParams(t_params);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				monthView.updateMonthSchedule(monthView.getDate().nextMonth());
				
				self.myTitle.setText(monthView.getDate()
						.getMonthStr(context)
						+ ", " + monthView.getDate().getYear());
			}
		});
		
		LinearLayout finishButtons = new LinearLayout(context);
		finishButtons.setOrientation(LinearLayout.HORIZONTAL);
		finishButtons.setWeightSum((float) 2);

		
		DesignedButton.setStyledDrawable(prevMonth, Styles.getColor(context, StyleType.AddTitle),0,DesignedButton.BUTTON | DesignedButton.CLICKABLE,DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(nextMonth, Styles.getColor(context, StyleType.AddTitle),0,DesignedButton.BUTTON | DesignedButton.CLICKABLE,DesignedButton.ORIENTATION_TOP_BOTTOM);
		
		monthView.free();
		
		ScrollView sl = new ScrollView(context);
		
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		mainLayout.addView(monthView);
		sl.addView(mainLayout);
		
		topLeft.addView(prevMonth);
		topRight.addView(nextMonth);
		
		bottom.addView(topLeft);
		bottom.addView(myTitle);
		bottom.addView(topRight);
		
		top.addView(bottom);
		top.addView(seperator);
		top.addView(sl);
		
		
		// Wires the cells during construction. Until showMonthChooserDialog sets dialog, a click
		// only calls clickItem.
		setViewOnClicks();
		
	}
	


	private void setViewOnClicks(){

		if (monthView != null){
	    	View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					monthView.clickItem(v);
					if (monthView.getLastClicked() != null) {
						if (dialog != null){
							dateChoosed = monthView.getLastClicked().getDate();

							// A start chooser is linked through endChooser, and an end chooser
							// through startChooser. If both are set, only the end side is
							// notified.
							if (endChooser != null){
								
								endChooser.responseToStartChange(dateChoosed);
							}else if (startChooser != null){
								
								
								startChooser.responseToEndChange(dateChoosed);
							}
							toChange.setText(dateChoosed.getDateStr());

							Vector<DayInMonthView> cells = monthView.getViews();
					    	
					    	for (TextView view : cells) {
								if (MonthView.getClickListener() != null)
									view.setOnClickListener(MonthView.getClickListener());
							}

							// dismiss() does not fire the cancel listener, so cell listeners are
							// restored by hand just above.
							dialog.dismiss();
							
						}
					}
				}
			};

	    	
	    	Vector<DayInMonthView> cells = monthView.getViews();
	    	
	    	for (TextView view : cells) {
				view.setOnClickListener(listener);
	    	}
		}
    }




	/**
	 * Called on a start chooser when its linked end chooser picks a date, and compares Julian day
	 * numbers. If the end is strictly earlier, for example day 100 against a start of day 105, the
	 * start moves to the end's date. An equal or later end leaves it as it is.
	 */
	protected void responseToEndChange(MyDate end) {
		if (end.toJulianDay() < dateChoosed.toJulianDay()){

			dateChoosed = new MyDate(end.getCDate());
			monthView.setDate(dateChoosed);
			toChange.setText(dateChoosed.getDateStr());

			Vector<DayInMonthView> cells = monthView.getViews();
	    	
	    	for (TextView view : cells) {
				if (MonthView.getClickListener() != null)
					view.setOnClickListener(MonthView.getClickListener());
			}
		} 
		
	}


	/**
	 * Mirror of responseToEndChange for an end chooser: a start date strictly later than this
	 * chooser's date pulls the end forward to it.
	 */
	protected void responseToStartChange(MyDate start) {
		if (start.toJulianDay() > dateChoosed.toJulianDay()){
			dateChoosed = new MyDate(start.getCDate());
			monthView.setDate(dateChoosed);
			toChange.setText(dateChoosed.getDateStr());

			Vector<DayInMonthView> cells = monthView.getViews();
	    	
	    	for (TextView view : cells) {
				if (MonthView.getClickListener() != null)
					view.setOnClickListener(MonthView.getClickListener());
			}
		}
		
	}


	/**
	 * Called on the start chooser with its end chooser. Together with setEndChooserListener on the
	 * other chooser, it links the pair both ways.
	 */
	public void setStartChooserListener(MonthChooserDialog end){
		endChooser = end;
	}
	
	/**
	 * Called on the end chooser with its start chooser.
	 */
	public void setEndChooserListener(MonthChooserDialog start){
		startChooser = start;
	}
}
