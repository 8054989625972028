/*
 * Lays out one month as a vertical stack of a weekday title row and six week rows of seven
 * DayInMonthView cells, 42 cells in all. Grids are made only through createInstance and kept in a
 * static list whose index is the grid's key. getInstance refills a grid for a date before
 * returning it. updateMonthSchedule writes 42 consecutive dates starting at the week that holds
 * the first of the month, then selects one cell through clickItem, which keeps at most one cell
 * selected. Static onStyleChanged and onLanguageChange walk every stored grid to restyle it or
 * relabel its titles.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

/*****************************************************************
 * Grid of 6x7 day cells of a month, with a header row of weekday titles
 * indicating which weekday each column is.
 *****************************************************************
 */
public class GridMonthView extends LinearLayout {
	
	/**
	 * FULL uses a weight sum of 6 with a wrap-content title row, smaller padding, a forced title
	 * stroke, and cell margins only when the style has radius.
	 */
	public static int TYPE_REGULAR = 1, TYPE_FULL = 2;

	/**
	 * key is this grid's index in gridViews and is also passed to every cell.
	 */
	private int key, type;
	private DayInMonthView[][] cells;
	/**
	 * Row 0 holds the titles and rows 1 to 6 hold the weeks.
	 */
	private LinearLayout[] rows = new LinearLayout[7];
	Vector<DayInMonthView> views = null;
	private MyDate date;
	private View.OnClickListener defaultClickListener;
	private TextView[] titles;
	private Context context;
    private boolean neverShowCounter;
	/**
	 * Grids stay in this list once created; free only detaches a grid from its parent.
	 */
	private static Vector<GridMonthView> gridViews = null;
	DayInMonthView lastClicked = null;

	private GridMonthView(Context context, int key, int type, boolean neverShowCounter) {
		super(context);
		this.context = context;
		this.key = key;
		this.type = type;
        this.neverShowCounter = neverShowCounter;
		// createView must run first because updateTitlesText writes into the titles array that it
		// builds.
		createView();
        updateTitlesText();
        updateOrientation();
	}
	
	private void createView()
	{
        Context context = this.context;
        float d = context.getResources().getDisplayMetrics().density;

        setOrientation(VERTICAL);
        // Each row has weight 1, so seven rows fill the regular grid. In FULL the title row is
        // given weight 0 below, leaving the six week rows to share a sum of 6.
        if(type == TYPE_REGULAR)
		    setWeightSum(7);
        else
            setWeightSum(6);

        android.widget.LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
        setLayoutParams(params);
        int minWidth = (int)(300 * d);
        setMinimumWidth(minWidth);

        android.widget.LinearLayout.LayoutParams params1 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 1);
        for(int i = 0; i < 7; ++i)
        {
            rows[i] = new LinearLayout(context);
            rows[i].setOrientation(HORIZONTAL);
            rows[i].setWeightSum(7);
            rows[i].setLayoutParams(params1);
            addView(rows[i]);
        }

        // This single params object is passed to every title and every cell.
        params1 =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// Adds 1 dp gaps between cells for the regular type, or when the style rounds corners.
		if(type == TYPE_REGULAR || Styles.hasRadius()) {
			params1.bottomMargin = (int)(1 * d);
			params1.topMargin = (int)(1 * d);
			params1.rightMargin = (int)(1 * d);
			params1.leftMargin = (int)(1 * d);
		}

        int paddingLong = (int) (5 * d);
        int paddingShort = (int) (2 * d);
		if(type == TYPE_FULL) {
			paddingLong = (int) (2 * d);
            paddingShort = (int) (1 * d);
        }

		if(type == TYPE_FULL)
			rows[0].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0));

        titles = new TextView[7];

		int radius = Styles.getRadius();
		int border = Styles.getBorder();
        for(int i = 0; i < 7; ++i)
        {
            titles[i] = new TextView(context);
			// Styles.getRadius and getBorder return DesignedButton flag values that are ORed
			// together; FULL grids always stroke their titles.
			int defaultBorder = border;
			if(type == TYPE_FULL)
				defaultBorder = DesignedButton.STROKE;

            DesignedButton.setStyledDrawable(titles[i], Styles.getColor(context, StyleType.MonthTitle),
                    0, radius | defaultBorder | DesignedButton.STROKE_COLOR, DesignedButton.ORIENTATION_LEFT_RIGHT);
            titles[i].setLayoutParams(params1);
            titles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titles[i].setTextColor(Color.BLACK);
            titles[i].setGravity(Gravity.CENTER);
            titles[i].setPadding(paddingShort, paddingLong, paddingShort, paddingLong);
            rows[0].addView(titles[i]);
        }

        cells = new DayInMonthView[6][7];
        views = new Vector<>(42);
        MyDate init = MyDate.getCurrentDate();
        for(int i = 0; i < 6; ++i)
        {
            for(int j = 0; j < 7; ++j)
            {
                // The id encodes row and column as i*10+j, so row 2, column 3 gets 23. Every cell
                // starts on today's date until updateMonthSchedule assigns its real one.
                cells[i][j] = new DayInMonthView(context, init, i * 10 + j, key, type == TYPE_FULL, neverShowCounter);
                cells[i][j].unclick();
                cells[i][j].setLayoutParams(params1);
                cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                cells[i][j].setGravity(Gravity.CENTER);

				if(type == TYPE_FULL)
					cells[i][j].setPadding(paddingShort, paddingShort, paddingShort, paddingShort);
				else
                	cells[i][j].setPadding(paddingShort, paddingLong, paddingShort, paddingLong);

                rows[i + 1].addView(cells[i][j]);
                // views is filled row by row, so index = row*7 + column, which updateMonthSchedule
                // uses.
                views.add(cells[i][j]);
            }
        }

	}

    private void updateOrientation()
    {
    }

    private void updateTitlesText()
    {
        String[] titles = new String[]
                {
                        Strings.get(context, StringsNames.SUNDAY_SHORT),
                        Strings.get(context, StringsNames.MONDAY_SHORT),
                        Strings.get(context, StringsNames.TUESDAY_SHORT),
                        Strings.get(context, StringsNames.WEDNESDAY_SHORT),
                        Strings.get(context, StringsNames.THURSDAY_SHORT),
                        Strings.get(context, StringsNames.FRIDAY_SHORT),
                        Strings.get(context, StringsNames.SATURDAY_SHORT)
                };
        // The week-start day counts from 1 for Sunday. With first = 2, column 0 reads Monday and
        // column 6 reads (6+1)%7 = 0, Sunday.
        int first = DBHandler.getInstance().getWeekStartDay();
        for(int i = 0; i < 7; ++i)
            this.titles[i].setText(titles[(i + first - 1) % 7]);
    }

	/**
	 * The new grid's key equals its list position, and that position is returned for later
	 * getInstance calls.
	 */
	public static int createInstance(Context context, int type, boolean neverShowCounter) {
		if(gridViews == null)
			gridViews = new Vector<>();
		gridViews.add(new GridMonthView(context, gridViews.size(), type, neverShowCounter));

		return gridViews.size() - 1;
	}
	
	/**
	 * Returns null when the key is out of range; otherwise it refills the grid for startDate on
	 * each call.
	 */
	public static synchronized GridMonthView getInstance(Context context, MyDate startDate, int key)
	{
		GridMonthView gridView = null;

		if(gridViews == null)
			gridViews = new Vector<>();

		if(key < gridViews.size() && key >= 0) {
			gridViews.get(key).updateMonthSchedule(startDate);
			gridView = gridViews.get(key);
		}

		return gridView;
	}

	public void free()
	{
		ViewGroup parent = (ViewGroup)getParent();
		if(parent != null)
			parent.removeView(this);
	}

	/**
	 * Example: a 31-day month whose first day gives daysBeginDiff 3 has totalLen 34. The first
	 * loop stops at 35, the next multiple of 7, and the second loop fills cells up to 41. totalLen
	 * is at most 37, so indexes stay below 42. If no cell matches date, the cell at index
	 * daysBeginDiff is selected.
	 */
	public void updateMonthSchedule(MyDate newDate)
	{
        updateTitlesText();
		date = newDate;

		// set cells by weeks
		MyDate currDate = date.getCurrentMonthStart();
		int daysBeginDiff = currDate.getDayOfWeek() - 1; // the difference between beginning of the month to beginning of the week
		int monthLen = currDate.getMonthLength();
		int totalLen = monthLen + daysBeginDiff;
		int toBeClicked = daysBeginDiff;

		currDate = currDate.getCurrentWeekStart();
		int i = 0;
		for(; i < totalLen || i % 7 != 0; ++i)
		{
			if(date.compareByDate(currDate) == 0)
				toBeClicked = i;
			views.get(i).setVisibility(VISIBLE);
			views.get(i).setDate(currDate);
			currDate = currDate.nextDay();
		}

		for(; i < 42; ++i)
		{
			if(date.compareByDate(currDate) == 0)
				toBeClicked = i;
			views.get(i).setVisibility(VISIBLE);
			views.get(i).setDate(currDate);
			currDate = currDate.nextDay();
		}

		clickItem(views.get(toBeClicked));
		// date becomes the selected cell's date, which differs from newDate whenever newDate falls
		// outside the 42 cells.
		date = lastClicked.getDate();
	}

	/**
	 * Setting each cell's own date again makes it redraw with current data.
	 */
	public void refreshView()
	{
		if(views != null)
		{
			for(DayInMonthView day : views)
				day.setDate(day.getDate());
		}
	}

	public MyDate getDate() {
		return date;
	}

	public void setDate(MyDate date) {
		this.date = date;
	}

	public Vector<DayInMonthView> getViews() {
		return views;
	}
	
	/**
	 * A view that is not a DayInMonthView returns null and leaves the selection unchanged.
	 * Otherwise the previous cell is unclicked before the new one is clicked, so only one cell
	 * stays marked.
	 */
	public DayInMonthView clickItem(View cell)
	{
		DayInMonthView cellV = null;
		if(cell instanceof DayInMonthView)
	        cellV = (DayInMonthView)cell;
		else
			return null;
        if(lastClicked != null) {
        	lastClicked.unclick();
        	lastClicked.clicked = false;
        }
        lastClicked = cellV;
        lastClicked.click();
        lastClicked.clicked = true;
        return lastClicked;
	}
	
	public DayInMonthView getLastClicked() {
		return lastClicked;
	}

	public View.OnClickListener getDefaultClickListener() {
		return defaultClickListener;
	}

	/**
	 * Only the titles get new drawables and new params objects; each cell restyles itself through
	 * its own onStyleChanged.
	 */
	public static void onStyleChanged()
	{
		if(gridViews != null)
		{
			int radius = Styles.getRadius();
			int border = Styles.getBorder();
			for(GridMonthView grid : gridViews)
			{
				float d = grid.context.getResources().getDisplayMetrics().density;
				android.widget.LinearLayout.LayoutParams params1 =
						new android.widget.LinearLayout.LayoutParams(
								0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
				if((grid.type == TYPE_REGULAR) || Styles.hasRadius()) {
					params1.bottomMargin = (int)(1 * d);
					params1.topMargin = (int)(1 * d);
					params1.rightMargin = (int)(1 * d);
					params1.leftMargin = (int)(1 * d);
				}

				for(int j = 0; j < 7; ++j)
				{
					int defaultBorder = border;
					if(grid.type == TYPE_FULL)
						defaultBorder = DesignedButton.STROKE;

					DesignedButton.setStyledDrawable(grid.titles[j], Styles.getColor(grid.context, StyleType.MonthTitle),
							0, radius | defaultBorder | DesignedButton.STROKE_COLOR, DesignedButton.ORIENTATION_LEFT_RIGHT);
					grid.titles[j].setLayoutParams(params1);
				}

				for(DayInMonthView v : grid.views)
					v.onStyleChanged();
			}
		}
	}

	/**
	 * Also updates the title columns after a change of week-start day, since updateTitlesText
	 * reads it again.
	 */
	public static void onLanguageChange()
	{
		if(gridViews != null)
		{
			for(GridMonthView grid : gridViews) {
				grid.updateTitlesText();
				grid.updateOrientation();
			}
		}
	}
}
