/*
 * Builds and shows a help dialog that lists calendar and design tips from one inflated layout. The
 * constructor inflates the layout, looks up its views and tints them from the current style.
 * showDialog later builds a fresh AlertDialog around that same root view, fills each text from
 * localized strings and shows it. Because the root view is kept in a field and reused, it must be
 * detached from any earlier dialog before it is attached again. The screen size helpers read the
 * default display through the main activity rather than through the dialog's context.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

/**
 * Extends the builder rather than the dialog, so each showDialog call can create a new AlertDialog
 * from the same configured builder.
 */
public class InfoDialog  extends AlertDialog.Builder{

	/**
	 * Replaced on each showDialog call, and null until the first one.
	 */
	AlertDialog dialog = null;
	Context context = null;
	/**
	 * Root of the inflated info layout, created once in createView and shared by every dialog this
	 * builder shows.
	 */
	LinearLayout top = null;
	

	private LinearLayout layCalendar;
	private LinearLayout layDesign;
	private LinearLayout layEula;
	
	private Button btnCalendar;
	private Button btnDesign;
	private Button btnEula;




	private TextView txtAddEvent;
	private TextView txtDownButton;
	private TextView txtChangeViews;
	private TextView txtReturnToCurrDate;
	private TextView txtEventExpandByClicking;
	private TextView txtRestore;
	private TextView txtAlarms;
	private TextView txtWeekStart;
	private TextView txtChangeDesign;
	private TextView txtZoomDayView;
	private TextView txtMonthWidget;
	private TextView txtShareEvents ;
	private TextView txtAddPhotos ;
	private TextView txtDesignedCalculator ;
	private TextView txtSilentMode ;
	private TextView txtSearchEvents ;
	private TextView txtProThemes ;
	private TextView txtShareAsText ;

	
	private TextView txtInfoTitle;

	
	//Strings
	private String sInfo;
	private String sCalendar;
	private String sAddEvent;
	private String sDownButton;
	private String sChangeViews;
	private String sReturnToCurrDate;
	private String sEventExpandByClicking;
	private String sRestore;
	private String sAlarms;
	private String sWeekStart;
	private String sChangeDesign;
	private String sZoomDayView;
	private String sMonthWidget;
	private String sProThemes;
	private String sShareEvents;
	private String sAddPhotos;
	private String sDesignedCalculator;
	private String sSilentMode;
	private String sSearchEvents;
	private String sShareAsText;
	private String sDesign;
	private String sEulaTitle;
		
	
	
	
	
	//To be able to call inner classes
	InfoDialog self = null;
	
	DesignedButton myTitle = null;
	
	/**
	 * createView must run first, because setBackgrounds and setOnClicks use the views it looks up.
	 * Texts are not set here but in showDialog.
	 */
	public InfoDialog(Context context) {
		super(context);
		this.context = context;
		self = this;
	    
		createView();
    	setBackgrounds();
    	setOnClicks();
    	
    	
	}
	public void showDialog(){
		
		// On a second showDialog call, top is still inside the previous dialog's view tree. Adding
		// a view that already has a parent throws IllegalStateException, so it is removed first.
		if (top != null)
			if(top.getParent()!=null)
				((ViewGroup)top.getParent()).removeView(top);

		
		dialog = this.create();
		// Zero spacing on all four sides lets the layout fill the dialog frame without the default
		// inset.
		dialog.setView(top,0,0,0,0);

		// Strings are loaded on every show, after the view is attached, so the texts are resolved
		// again each time the dialog opens.
		loadStrings();
		dialog.show();
		
    }

	
	
/**
 * Only looks up views. Nothing is coloured or labelled until setBackgrounds and loadStrings run.
 */
private void createView() {
	final LayoutInflater inflater = LayoutInflater.from(context);
	float d = context.getResources().getDisplayMetrics().density;

	top = (LinearLayout) inflater.inflate(R.layout.info_layout, null);
	layCalendar = (LinearLayout) top.findViewById(R.id.info_calendar_layout);
	layDesign = (LinearLayout) top.findViewById(R.id.info_design_layout);
	layEula = (LinearLayout) top.findViewById(R.id.info_eula_layout);

	btnCalendar = (Button) top.findViewById(R.id.info_calendar_btn);
	btnDesign = (Button) top.findViewById(R.id.info_design_btn);
	btnEula = (Button) top.findViewById(R.id.info_eula_btn);
	
	txtAddEvent = (TextView) top.findViewById(R.id.info_txt_add_event);
	txtDownButton = (TextView) top.findViewById(R.id.info_txt_down_button);
	txtChangeViews = (TextView) top.findViewById(R.id.info_txt_change_views);
	txtReturnToCurrDate = (TextView) top.findViewById(R.id.info_txt_return_to_curr_date);
	txtEventExpandByClicking = (TextView) top.findViewById(R.id.info_txt_event_expand);
	txtRestore = (TextView) top.findViewById(R.id.info_txt_restore);
	txtAlarms = (TextView) top.findViewById(R.id.info_txt_alarms);
	txtWeekStart = (TextView) top.findViewById(R.id.info_txt_week_start);
	txtChangeDesign = (TextView) top.findViewById(R.id.info_txt_change_design);
	txtZoomDayView = (TextView) top.findViewById(R.id.info_txt_zoom_day_view);
	txtMonthWidget = (TextView) top.findViewById(R.id.info_txt_month_widget);
	txtShareEvents = (TextView) top.findViewById(R.id.info_txt_Share_Events_with_your_friends);
	txtAddPhotos = (TextView) top.findViewById(R.id.info_txt_Add_Photos_to_Events);
	txtDesignedCalculator = (TextView) top.findViewById(R.id.info_txt_pro_Designed_Calculator);
	txtSilentMode = (TextView) top.findViewById(R.id.info_txt_pro_Silent_Mode_for_Events);
	txtSearchEvents = (TextView) top.findViewById(R.id.info_txt_pro_Search_Events);
	txtProThemes = (TextView) top.findViewById(R.id.info_txt_pro_themes);
	txtShareAsText = (TextView) top.findViewById(R.id.info_txt_pro_Share_as_Text);
	
	txtInfoTitle =   (TextView) top.findViewById(R.id.info_title);
	
	// Hides the licence section, both its toggle button and its content layout, so it takes no
	// space. Its button still gets a colour and a text later.
	btnEula.setVisibility(View.GONE);
	top.findViewById(R.id.info_eula_layout).setVisibility(View.GONE);

	
}

/**
 * Uses two style colours: the AddTitle colour for the section buttons, and the AddSubTitle colour
 * for each tip line and the licence text. Styles.getColor returns a resource id, and
 * getResources().getColor turns it into the packed ARGB value that setBackgroundColor expects.
 */
public void setBackgrounds() {
	int color = context.getResources().getColor(Styles.getColor(context, StyleType.AddSubTitle));
	int colorBtn = context.getResources().getColor(Styles.getColor(context, StyleType.AddTitle));

	txtInfoTitle.setBackgroundColor(colorBtn);

	btnCalendar.setBackgroundColor(colorBtn);
	btnDesign.setBackgroundColor(colorBtn);
	btnEula.setBackgroundColor(colorBtn);

	txtAddEvent.setBackgroundColor(color);
	txtDownButton.setBackgroundColor(color);
	txtChangeViews.setBackgroundColor(color);
	txtReturnToCurrDate.setBackgroundColor(color);
	txtEventExpandByClicking.setBackgroundColor(color);
	txtRestore.setBackgroundColor(color);
	txtAlarms.setBackgroundColor(color);
	txtWeekStart.setBackgroundColor(color);
	txtChangeDesign.setBackgroundColor(color);
	txtZoomDayView.setBackgroundColor(color);
	txtMonthWidget.setBackgroundColor(color);
	txtShareEvents.setBackgroundColor(color);
	txtAddPhotos.setBackgroundColor(color);
	txtDesignedCalculator.setBackgroundColor(color);
	txtSilentMode.setBackgroundColor(color);
	txtSearchEvents.setBackgroundColor(color);
	txtProThemes.setBackgroundColor(color);
	txtShareAsText.setBackgroundColor(color);
	
	
	txtInfoTitle.setBackgroundColor(color);

	
	// The licence text view is not kept in a field, so it is looked up from top each time this
	// method runs.
	TextView txtEulaText = (TextView) top.findViewById(R.id.info_txt_eula);
	
	
	txtEulaText.setBackgroundColor(color);

}
public void setOnClicks(){
	
}

/**
 * Resolves each text through Strings.get with a StringsNames key, then writes it into its view.
 * The title, the section buttons and each tip line all get their text here.
 */
public void loadStrings(){
	sInfo = Strings.get(context, StringsNames.INFO);
	sCalendar = Strings.get(context, StringsNames.CALENDAR);
	sAddEvent = Strings.get(context, StringsNames.Add_Event_Task_by_clicking_the_Plus_button);
	sDownButton = Strings.get(context, StringsNames.Click_on_the_down_button_to_show_Calendar_and_Design_options);
	sChangeViews = Strings.get(context, StringsNames.Click_on_the_date_will_let_you_choose_between_views);
	sReturnToCurrDate = Strings.get(context, StringsNames.You_can_return_to_the_current_date_by_Long_Clicking_on_the_date);
	sEventExpandByClicking = Strings.get(context, StringsNames.Event_can_be_expanded_by_clicking_it);
	sRestore = Strings.get(context, StringsNames.Restore_last_deleted);
	sAlarms = Strings.get(context, StringsNames.Turn_off_alarms);
	sWeekStart = Strings.get(context, StringsNames.change_week_start);
	sShareEvents = Strings.get(context, StringsNames.Share_Events_with_your_friends);
	// Paid-only tips are built as the paid-version label, a spaced dash and the feature name, so a
	// label A and a feature B give "A - B".
	sDesignedCalculator = Strings.get(context, StringsNames.Paid_Version) + " - " + Strings.get(context, StringsNames.Designed_Calculator);
	sSilentMode = Strings.get(context, StringsNames.Paid_Version) + " - " + Strings.get(context, StringsNames.Silent_Mode_for_Events);
	sSearchEvents =  Strings.get(context, StringsNames.Paid_Version) + " - " + Strings.get(context, StringsNames.Search_Events);
	sShareAsText =  Strings.get(context, StringsNames.Paid_Version) + " - " + Strings.get(context, StringsNames.Share_as_Text);
	sDesign = Strings.get(context, StringsNames.STYLE);
	sChangeDesign = Strings.get(context, StringsNames.change_design);
	sZoomDayView = Strings.get(context, StringsNames.Zoom_DayView);
	sMonthWidget = Strings.get(context, StringsNames.Use_Month_Widget);
	sProThemes =  Strings.get(context, StringsNames.Paid_Version) + " - " + Strings.get(context, StringsNames.Professional_Themes);
	sAddPhotos = Strings.get(context, StringsNames.Add_Photos_to_Events);
	sEulaTitle = Strings.get(context, StringsNames.End_User_License_Agreement);
	
	
	txtInfoTitle.setText(sInfo);

	btnCalendar.setText(sCalendar);
	btnDesign.setText(sDesign);
	btnEula.setText(sEulaTitle);

	txtAddEvent.setText(sAddEvent);
	txtDownButton.setText(sDownButton);
	txtChangeViews.setText(sChangeViews);
	txtReturnToCurrDate.setText(sReturnToCurrDate);
	txtEventExpandByClicking.setText(sEventExpandByClicking);
	txtRestore.setText(sRestore);
	txtAlarms.setText(sAlarms);
	txtWeekStart.setText(sWeekStart);
	txtChangeDesign.setText(sChangeDesign);
	txtZoomDayView.setText(sZoomDayView);
	txtMonthWidget.setText(sMonthWidget);
	txtShareEvents.setText(sShareEvents);
	txtAddPhotos.setText(sAddPhotos);
	txtDesignedCalculator.setText(sDesignedCalculator);
	txtSilentMode.setText(sSilentMode);
	txtSearchEvents.setText(sSearchEvents);
	txtProThemes.setText(sProThemes);
	txtShareAsText.setText(sShareAsText);

}
/**
 * Returns the default display height in pixels. From API 13 (HONEYCOMB_MR2) on, Display.getSize
 * fills a Point; older releases lack that call and use getHeight instead. Fetches the window
 * service from Main.getMain(), so it needs the main activity to be available and not only the
 * dialog context.
 */
public int getScreenHeight(){
		
		Point size = new Point();
		WindowManager w = (WindowManager)(Main.getMain().getSystemService(Context.WINDOW_SERVICE));
		int Measuredheight = 0;		
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{	
			w.getDefaultDisplay().getSize(size);
		    Measuredheight = size.y;
		}
		else
		{   
			Display d = w.getDefaultDisplay(); 
		    Measuredheight = d.getHeight();
		}
		return 	Measuredheight;
	}
	/**
	 * Same approach as getScreenHeight, but takes the x value of the display size for the width.
	 */
	public int getScreenWidth(){
		
		Point size = new Point();
		WindowManager w = (WindowManager)(Main.getMain().getSystemService(Context.WINDOW_SERVICE));
		int Measuredwidth = 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{	
			w.getDefaultDisplay().getSize(size);
		    Measuredwidth = size.x;
		}
		else
		{   
			Display d = w.getDefaultDisplay(); 
		    Measuredwidth = d.getWidth();
		}
		return 	Measuredwidth;
	}

	
	
}
