package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

/**
 * Singleton that owns one 6x7 month grid. monthView is static and shared through getInstance.
 */
public class CopyOfGridMonthView {
		

	private MyDate date;
	Vector<TextView> views = null;
	Vector<DayInMonthView> dayViews = null;
	static TableLayout monthView = null;
	private Context context;
	DayInMonthView lastClicked = null;
	private View.OnClickListener defaultClickListener;
	private static CopyOfGridMonthView self = null;
	private static boolean isCreated = false;


	// Ids of all day in schedule buttons
	private final static Integer[] dayViewsIds = {
		R.id.MonthRow1Item1,
		R.id.MonthRow1Item2,
		R.id.MonthRow1Item3,
		R.id.MonthRow1Item4,
		R.id.MonthRow1Item5,
		R.id.MonthRow1Item6,
		R.id.MonthRow1Item7,
		R.id.MonthRow2Item1,
		R.id.MonthRow2Item2,
		R.id.MonthRow2Item3,
		R.id.MonthRow2Item4,
		R.id.MonthRow2Item5,
		R.id.MonthRow2Item6,
		R.id.MonthRow2Item7,
		R.id.MonthRow3Item1,
		R.id.MonthRow3Item2,
		R.id.MonthRow3Item3,
		R.id.MonthRow3Item4,
		R.id.MonthRow3Item5,
		R.id.MonthRow3Item6,
		R.id.MonthRow3Item7,
		R.id.MonthRow4Item1,
		R.id.MonthRow4Item2,
		R.id.MonthRow4Item3,
		R.id.MonthRow4Item4,
		R.id.MonthRow4Item5,
		R.id.MonthRow4Item6,
		R.id.MonthRow4Item7,
		R.id.MonthRow5Item1,
		R.id.MonthRow5Item2,
		R.id.MonthRow5Item3,
		R.id.MonthRow5Item4,
		R.id.MonthRow5Item5,
		R.id.MonthRow5Item6,
		R.id.MonthRow5Item7,
		R.id.MonthRow6Item1,
		R.id.MonthRow6Item2,
		R.id.MonthRow6Item3,
		R.id.MonthRow6Item4,
		R.id.MonthRow6Item5,
		R.id.MonthRow6Item6,
		R.id.MonthRow6Item7
	};

	
	// Ids of titles at the top of the schedule
	private final static Integer[] titleViewsIds = {
		R.id.MonthTitle1,
		R.id.MonthTitle2,
		R.id.MonthTitle3,
		R.id.MonthTitle4,
		R.id.MonthTitle5,
		R.id.MonthTitle6,
		R.id.MonthTitle7
	};
	
	
	// Ids of the 7 rows of the schedule
	private final static Integer[] rows = {
		R.id.monthRow1,
		R.id.monthRow2,
		R.id.monthRow3,
		R.id.monthRow4,
		R.id.monthRow5,
		R.id.monthRow6,
		R.id.monthRow7
	};


	
	
	/**
	 * This class implements a Singleton design pattern.
	 */
	private CopyOfGridMonthView(Context context){
		this.context = context;
		createMonthSchedule();
		createTitles();
		updateTitlesText();
		updateOrientation();
	}
	
	
	private static void updateOrientation()
	{
		if(monthView==null)
			return;
		for(Integer row : rows)
		{
		}
	}
	
	
	private void createTitles()
	{
		double r = Styles.getRadius();
		double b = Styles.getBorder();
		for(int i =0; i<7; i++)
		{
		}
	}
	
	
	private static void updateTitlesText()
	{
		String[] titles = new String[]{
			Strings.get(Main.getMain(), StringsNames.SUNDAY_SHORT),
			Strings.get(Main.getMain(), StringsNames.MONDAY_SHORT),
			Strings.get(Main.getMain(), StringsNames.TUESDAY_SHORT),
			Strings.get(Main.getMain(), StringsNames.WEDNESDAY_SHORT),
			Strings.get(Main.getMain(), StringsNames.THURSDAY_SHORT),	
			Strings.get(Main.getMain(), StringsNames.FRIDAY_SHORT),
			Strings.get(Main.getMain(), StringsNames.SATURDAY_SHORT)
		};
		
		// Assumes first is 1-based. With first = 1 the titles start at Sunday; with first = 2, i =
		// 0 shows Monday and i = 6 wraps to Sunday.
		int first = DBHandler.getInstance().getWeekStartDay();
		
		for(int i=0; i<7; i++)
			((TextView)monthView.findViewById(titleViewsIds[i])).setText(titles[(i+first-1) % 7]);
	}
			
	
	
	/**
	 * Gets the schedule only to update its data.
	 * @param context The context to create the schedule with.
	 * @param date The date to display.
	 * @return The single instance of the schedule.
	 */
	public static synchronized CopyOfGridMonthView getInstance(Context context, MyDate date){
		if(self==null)
		{
			self = new CopyOfGridMonthView(context);
			isCreated = true;
		}
		// A view can have only one parent. Detaching here lets the caller add the same grid to a
		// new container.
		ViewGroup parent = (ViewGroup)monthView.getParent();
		if(parent!=null)
			parent.removeView(monthView);
		self.updateMonthSchedule(date);
		return self;	
	}
	
	
	/**
	 * Creates the month schedule views and their click listener.
	 */
	private void createMonthSchedule()
	{
		monthView  = (TableLayout)LayoutInflater.from(context).
				inflate(R.layout.month_view, null);
		
		views = new Vector<TextView>();
		dayViews = new Vector<DayInMonthView>();
		MyDate.getCurrentDate();
		
		defaultClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped cell becomes the current date. Taps outside the grid leave
				// lastClicked, and so the date, unchanged.
				clickItem(v);
				if(lastClicked != null)
					date = lastClicked.getDate();
			}
		};
		
		for(int i =0; i<dayViewsIds.length; i++){
			views.add((TextView)monthView.findViewById(dayViewsIds[i]));
			DayInMonthView day = null;
			day.unclick();
			dayViews.add(day);
			views.lastElement().setOnClickListener(defaultClickListener);
		}
	}
	
	

	/**
	 * Updates the month schedule to display the given date.
	 * @param date The day to display, that will be set to the focused item.
	 */
	public void updateMonthSchedule(MyDate date){
		
		updateTitlesText();
		this.date = date;
		// Day at start of month. 
		MyDate currDate = this.date.getCurrentMonthStart();
		
		// The start day of week is important
		int daysBeginDiff = currDate.getDayOfWeek()-1;
	 
		// If we are starting e.g Tuesday we have to start from the start of the week (Sunday)
		int monthLen = currDate.getMonthLength();
		int totalLen = monthLen + daysBeginDiff;
		
		// Defaults to the cell of the month's first day when the given date is not shown.
		int toBeClicked = daysBeginDiff;
		
		// Go back to the start of week
		currDate = currDate.getCurrentWeekStart();
		
		int i=0;
		
		// make sure a full month is shown
		for(; i<totalLen || i%7 != 0; i++){
			
			// If this day is start day than focus on it
			if(this.date.compareByDate( currDate) ==0)
				toBeClicked = i;
			
			// Make the box visible
			views.get(i).setVisibility(View.VISIBLE);
			
			// Set the date of this day to be displayed
			dayViews.get(i).setDate(currDate);
			currDate = currDate.nextDay();
		} 
		
		// Fill the remaining boxes up to 42
		for(; i<42; i++){
			if(this.date.compareByDate(currDate)==0)
				toBeClicked = i;
			views.get(i).setVisibility(View.VISIBLE);
			dayViews.get(i).setDate(currDate);
			currDate = currDate.nextDay();
		}
		
		clickItem(views.get(toBeClicked));
		// The date is taken back from the clicked cell so that it matches what is highlighted.
		this.date = lastClicked.getDate();
	}
	
	
	
	public void refreshView() {
		if(dayViews!=null){
			for(DayInMonthView day: dayViews){
				// Re-setting the same date recomputes the text colour from current calendar data.
				day.setDate(day.getDate());
			}
		}
	}
	
	
	public TableLayout getMonthView() {
		return monthView;
	}
	
	public MyDate getDate() {
		return date;
	}
	
	public void setDate(MyDate date) {
		this.date = date;
	}


	public Vector<TextView> getViews() {
		return views;
	}
	
	
	public DayInMonthView clickItem(View view) {
		int id = view.getId();
		// A view without an id cannot match any cell.
		if(id==View.NO_ID)
			return null;
		
		for(int i=0; i<views.size(); i++)
			if(dayViews.get(i).getId() == id){
				if(lastClicked!=null)
					lastClicked.unclick();
				lastClicked = dayViews.get(i);
				lastClicked.click();
				return lastClicked;
			}
		
		return null;
	}


	public DayInMonthView getLastClicked() {
		return lastClicked;
	}
	
	
	public View.OnClickListener getDefaultClickListener() {
		return defaultClickListener;
	}
	
	
	public static boolean isCreated(){
		return isCreated;
	}


	public void onStyleChanged()
	{
		createTitles();
		for(DayInMonthView v : dayViews)
			v.onStyleChanged();
	}
	
	/**
	 * Requires the grid to exist already; updateTitlesText uses monthView without a null check.
	 */
	public static void onLanguageChange()
	{
		updateTitlesText();
		updateOrientation();
	}
	
	
}
