/*
 * A full-screen month calendar built as one shared TableLayout that holds a GridMonthView grid
 * and, on a long press of a day, opens a dialog with that day's full view under a header bar
 * (previous or next day, jump to today, undo, add). All navigation goes through the static
 * Main.date: each path first changes it, then refreshes the grid, the day view and the title from
 * it. The grid, the click listener and the day view are static, so they are shared by every caller
 * of this class. getInstance creates the single instance once, then detaches it and loads the
 * requested month on every call. createMonthSchedule fetches the grid for Main.date and attaches
 * the day listeners only when they are first created.
 */
package com.bravevio.easy.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Swipe.SwipeInterface;
import com.bravevio.easy.calendar.Model.Views.DayInMonthFullView;
import com.bravevio.easy.calendar.Model.Views.DayInMonthView;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownMenu;
import com.bravevio.easy.calendar.Model.Views.GridMonthView;
import com.bravevio.easy.calendar.androcal.EventsRecycler;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

public class FullMonthView extends TableLayout implements CalendarView{
	/**
	 * The single instance handed out by getInstance; isCreated reports whether it exists.
	 */
	static FullMonthView self=null;
	/**
	 * Handle from GridMonthView.createInstance, passed back on every GridMonthView.getInstance
	 * call to fetch the same grid.
	 */
	int key;
	private TextView title;
	private LinearLayout container;
	private LinearLayout top;
	private ImageView add,undo,prev,next;
	private LinearLayout headerBar;
	private Context context;
	private DropDownMenu dropMenu;
	private AlertDialog.Builder fullDialog;
	private static GridMonthView monthView=null;
	private static View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Day detail view shown inside the dialog; it is created in create() and recreated by the
	 * long-click handler if it is null.
	 */
	protected static DayInMonthFullView currFullDayView = null;
	private AlertDialog dialog;
	/**
	 * inDialog is true from dialog.show() until the dialog's dismiss listener clears it.
	 */
	protected boolean inScroll,inDialog;

	private FullMonthView(Context context, final SwipeInterface main){
		super(context);
		this.context = context;
		try {


			self = this;

			// The key has to exist before create() and createMonthSchedule run, because both fetch
			// the grid with it.
			key = GridMonthView.createInstance(context, GridMonthView.TYPE_FULL,true);
			create(main);
			// Main.date starts at today, so the first createMonthSchedule builds the current
			// month.
			Main.date = MyDate.getCurrentDate();
			createMonthSchedule();
			TableRow.LayoutParams lyParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
			setLayoutParams(lyParams);
			// Replaces the touch listener set in create() with the swipe detector itself.
			setOnTouchListener(Main.swipeDetector);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void create(final SwipeInterface main){



		if(Main.getMain()!=null)
			context = Main.getMain();


		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return Main.swipeDetector.onTouch(v, event);
			}
		});
			monthView = GridMonthView.getInstance(context, Main.date, key);
			addView(monthView);

		currFullDayView =  new DayInMonthFullView(context);
		// Screen density turns dp into pixels; at density 2.0 the 2*d bottom margin is 4 px.
		double d = context.getResources().getDisplayMetrics().density;
		top = new LinearLayout(context);
		top.setOrientation(LinearLayout.VERTICAL);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		TableRow.LayoutParams topParms = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		top.setLayoutParams(topParms);
		container.setLayoutParams(topParms);


		headerBar = new LinearLayout(context);
		headerBar.setOrientation(LinearLayout.HORIZONTAL);
		TableRow.LayoutParams headerParms = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParms.bottomMargin = (int)(2*d);
		headerBar.setLayoutParams(headerParms);

		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 makes the title take all header space left over by the four icons.
		TableRow.LayoutParams titleParms = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		titleParms.bottomMargin = (int)(1*d);
		title.setLayoutParams(titleParms);



		add = new ImageView(context);
		undo = new ImageView(context);
		next = new ImageView(context);
		prev = new ImageView(context);

		add.setImageResource(R.drawable.content_new);
		undo.setImageResource(R.drawable.content_undo);
		next.setImageResource(R.drawable.navigation_forward);
		prev.setImageResource(R.drawable.navigation_back);
		TableRow.LayoutParams  imgParms = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imgParms.setMargins((int)(1*d),0,0,(int)(1*d));
		add.setLayoutParams(imgParms);
		undo.setLayoutParams(imgParms);
		TableRow.LayoutParams nextParms = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nextParms.setMargins((int)(1*d),0,(int)(1*d),(int)(1*d));
		next.setLayoutParams(nextParms);
		prev.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		// Weight 0 keeps the day view from growing by weight; its size inside the dialog comes
		// from the container's fixed width and height.
		currFullDayView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,0));

		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					undo();}
				catch (Exception e){}
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					add();}
				catch (Exception e){}
			}
		});
		// Steps by one day, not one month: the grid is moved to the new date, the day view reloads
		// and the header title is rewritten.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{ if(Main.date!=null&&currFullDayView!=null){
					Main.date = Main.date.nextDay();
					monthView.setDate(Main.date);
					currFullDayView.reloadView(Main.date, false);
					setTitle();
				}}catch (Exception e){}

			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{if(Main.date!=null&&currFullDayView!=null){
					Main.date = Main.date.prevDay();
					monthView.setDate(Main.date);
					currFullDayView.reloadView(Main.date, false);
					setTitle();
				}}catch (Exception e){}
			}
		});
		// Tapping the header title jumps the grid and the day view back to today.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(currFullDayView!=null) {
						Main.date = MyDate.getCurrentDate();
						monthView.setDate(Main.date);
						currFullDayView.reloadView(Main.date, false);

						setTitle();
					}
				}catch (Exception e){}
			}
		});


		// With a weight sum of 1 and the title's weight of 1, the title gets every pixel the icons
		// leave.
		headerBar.setWeightSum(1f);
		headerBar.addView(prev);
		headerBar.addView(next);
		headerBar.addView(title);
		headerBar.addView(undo);
		headerBar.addView(add);
		container.addView(headerBar);

		// top wraps container, which holds the header; showFullDayDialog later adds the day view
		// to container and shows top in the dialog.
		top.addView(container);

		setBackgrounds();
	}
	private void setBackgrounds() {
		try {

			// The header bar takes a darker shade of the title color, so the title stands out
			// against the bar around it.
			int color = context.getResources().getColor(Styles.getColor(context, StyleType.AddTitle));
			int backColor = makeColorDarker(color);
			headerBar.setBackgroundColor(backColor);
			title.setBackgroundColor(color);
			currFullDayView.setBackgroundColor(context.getResources().getColor(Styles.getColor(context, StyleType.Background)));
			DesignedButton.setStyledDrawable(add, Styles.getColor(context, StyleType.AddTitle), 0,
					DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
			DesignedButton.setStyledDrawable(undo, Styles.getColor(context, StyleType.AddTitle), 0,
					DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
			DesignedButton.setStyledDrawable(next, Styles.getColor(context, StyleType.AddTitle), 0,
					DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
			DesignedButton.setStyledDrawable(prev, Styles.getColor(context, StyleType.AddTitle), 0,
					DesignedButton.CLICKABLE | DesignedButton.NO_GRADIENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
		}catch (Exception e){}
	}


	private void loadMonth(MyDate date){
		Main.date = date;
		createMonthSchedule();
	}


	/**
	 * Detaches the dialog content and this view from their parents so both can be added again
	 * elsewhere, and lets the day view release its contents.
	 */
	@Override
	public void free() {
		ViewGroup parent = (ViewGroup) top.getParent();
		if (parent != null) {
			parent.removeView(top);
		}

		if(currFullDayView!=null){
			currFullDayView.free();
		}

		parent = (ViewGroup)getParent();
		if(parent!=null)
			parent.removeView(this);

	}




	public static FullMonthView getInstance(Context context,SwipeInterface main,MyDate date){
		if(self==null)
			self = new FullMonthView(context,main);
		// Every call, new or reused, detaches the instance and reloads it for the given date, so
		// the caller gets a view without a parent.
		self.free();

		ViewGroup parent = (ViewGroup)self.getParent();
		if(parent!=null)
			parent.removeView(self);
		self.loadMonth(date);

		return self;
	}
	/**
	 * Opens the add activity on the month view's current date.
	 */
	@Override
	public void add() {
		if(Main.getMain()!=null)
			context = Main.getMain();

		// The add screen receives the grid's date, not Main.date, through the shared DBHandler.
		DBHandler.getInstance().setDate(monthView.getDate());
		context.startActivity(new Intent(context, EasyAdd.class));
	}

	@Override
	public void reloadView() {
		if(Main.getMain()!=null)
			context = Main.getMain();
		createMonthSchedule();
	}



	/**
	 * Builds the page title as "<month name>, <year>" and stores it in DBHandler; any failure
	 * leaves the old title.
	 */
	private void setMonthTitle(){
		try {

			String title = Main.date.getMonthStr(context);
			title+=", ";
			title+=Main.date.getYear();
			DBHandler.getInstance().setTitle(title);
		} catch (Exception e) {
		}
	}

	@Override
	public void prev() {
		// Moves to the first day of the previous month, so a date on the 15th becomes the 1st of
		// the month before.
		Main.date = Main.date.prevMonth().getCurrentMonthStart();
		reloadView();

	}


	@Override
	public void next() {
		Main.date = Main.date.nextMonth().getCurrentMonthStart();
		reloadView();

	}


	//主要函数！！创建MonthSchedule
	private void createMonthSchedule(){
		if(Main.getMain()!=null)
			context = Main.getMain();
		monthView = GridMonthView.getInstance(context,Main.date,key);
		// The click listener is static and built once; only the day views the grid returns at that
		// moment get it attached here.
		if(clickListener==null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DayInMonthView clickRes = monthView.clickItem(v);
					if (clickRes != null) {
						// Tapping a day that belongs to another month (one of the grid's leading
						// or trailing days) switches Main.date to it and rebuilds the grid; a day
						// in the same month only updates Main.date.
						if (Main.date.getMonth() != clickRes.getDate().getMonth()) {
							Main.date = clickRes.getDate();
							reloadView();
						}
						else
							Main.date = clickRes.getDate();

						// The title text is built on a worker thread, and the DBHandler update is
						// posted back to the UI thread.
						Thread settitle = new Thread(new Runnable() {
							@Override
							public void run() {
								if (Main.getMain() != null) {
									try {
										final String strDate = Main.date.getStrDayOfWeek(context) + ", " + Main.date.getDateStr();
										Main.getMain().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DBHandler.getInstance().setTitle(strDate);
											}
										});
									} catch (Exception e) {

									}

								}
							}
						});
						settitle.start();
					}
				}
			};
			Vector<DayInMonthView> list = monthView.getViews();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setOnClickListener(clickListener);
			}
		}
		if(longClickListener==null) {
			longClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (Main.getMain() != null)
						context = Main.getMain();

					DayInMonthView clickRes = monthView.clickItem(v);
					if (clickRes != null) {
						// Makes sure a day view exists, then frees it before it is reloaded with
						// the chosen date.
						if(currFullDayView==null)
							currFullDayView = new DayInMonthFullView(context);
						if (currFullDayView != null)

							currFullDayView.free();

						// As with a tap, a day from another month rebuilds the grid first; in both
						// branches the day view is reloaded for the new date.
						if (Main.date.getMonth() != clickRes.getDate().getMonth()) {
							Main.date = clickRes.getDate();
							reloadView();
							currFullDayView.reloadView(Main.date);
						} else {
							Main.date = clickRes.getDate();
							currFullDayView.reloadView(Main.date);
						}

						monthView.setDate(Main.date);

						showFullDayDialog();
					}
					// Returning false leaves the long press unconsumed, so the view's click
					// handling can still run when the finger lifts.
					return false;
				}


			};
			Vector<DayInMonthView> list = monthView.getViews();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setOnLongClickListener(longClickListener);
			}
		}
		// The day view is reloaded from Main.date on every rebuild, so the dialog content follows
		// the grid.
		currFullDayView.reloadView(Main.date,false);
		setMonthTitle();
	}

	protected void showFullDayDialog(){

		if(currFullDayView!=null&&top!=null&&container!=null) {
			if (Main.getMain() != null)
				context = Main.getMain();
			// top may still be attached to an earlier dialog; it is removed first, because a view
			// can have only one parent.
			ViewGroup parent = (ViewGroup) top.getParent();
			if (parent != null) {
				parent.removeView(top);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			setTitle();
			fullDialog = new AlertDialog.Builder(context);
			if (dialog != null) {
				dialog.dismiss();
			}


			float d= context.getResources().getDisplayMetrics().density;
			// The dialog is 80% of the screen width, capped at 500 dp; on a 1080 px wide screen at
			// density 3 that is min(864, 1500) = 864 px. The height is 95% of the screen, capped
			// at 900 dp.
			int w = (int) Math.min((int) (getScreenWidth() * 0.8),500*d);
			int h = (int) Math.min ((int) (getScreenHeight() * 0.95),900*d);



			LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(w, h, 1);
			container.setLayoutParams(lyParams);
			container.setGravity(Gravity.CENTER);
			top.setGravity(Gravity.CENTER);
			currFullDayView.setBackgroundColor(context.getResources().getColor(Styles.getColor(context, StyleType.Background)));
			top.setBackgroundColor(context.getResources().getColor(Styles.getColor(context, StyleType.Background)));
			container.addView(currFullDayView);
			dialog = fullDialog.create();

			// Zero spacing lets top fill the dialog's content area edge to edge.
			dialog.setView(top, 0, 0, 0, 0);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					inDialog = false;
				}
			});
			dialog.show();
			inDialog = true;
		}
	}
	private void setTitle(){
		try {
			String str = Main.date.getStrDayOfWeek(context)+ ", "
					+ Main.date.getDateStrWithoutYear();
			if(title!=null){
				title.setText(str);
			}
		} catch (Exception e) {
		}

	}



	@Override
	public void undo() {
		// Only acts when EventsRecycler holds something for Main.date; it recycles it and rebuilds
		// the view.
		if(!EventsRecycler.getInstance(context).isEmpty(Main.date)){
			EventsRecycler.getInstance(context).recycle(Main.date);
			reloadView();
		}

	}

	@Override
	public MyDate getDate() {
		// Returns the grid's last clicked day, which can differ from Main.date.
		return monthView.getLastClicked().getDate();
	}

	@Override
	public void onFocusChanged(boolean gainFocus) {
		// On gaining focus the grid moves to Main.date; if Main.date is null, it takes the grid's
		// last clicked date instead.
		if(gainFocus){
			if(monthView!=null){
				if(Main.date!=null)
					monthView.setDate(Main.date);
				else {
					MyDate replace;
					replace = monthView.getLastClicked().getDate();
					if(replace!=null)
						Main.date = monthView.getLastClicked().getDate();
				}
			}
			reloadView();
		}

	}

	/**
	 * Static, so it can be called without the instance; it refreshes the shared grid and reloads
	 * the day view when a date is set.
	 */
	public static void refreshView() {
		if(monthView!=null)
			monthView.refreshView();
		if(currFullDayView!=null&&Main.date!=null){
			currFullDayView.reloadView(Main.date, false);
		}
	}

	public static boolean isCreated(){
		return self!=null;
	}
	public static View.OnClickListener getClickListener(){
		return clickListener;
	}

	@Override
	public void updateMsgTextSize() {
		if(currFullDayView!=null)
			currFullDayView.updateMsgTextSize();
		reloadView();
	}

	public void onStyleChanged() {
		if(currFullDayView!=null)
			currFullDayView.onStyleChanged();
		setBackgrounds();
		reloadView();
	}

	public void onLanguageChange() {
		if(currFullDayView!=null)
			currFullDayView.onLanguageChange();
		reloadView();

	}

	@Override
	public void refreshTitle() {
		final String strDate = Main.date.getStrDayOfWeek(context) + ", " + Main.date.getDateStr();
		DBHandler.getInstance().setTitle(strDate);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch on this layout goes to the swipe detector first; returning false means
		// children still receive the event, so day taps keep working.
		Main.swipeDetector.onTouch(this,ev);
		return false;
	}

	/**
	 * On API 13 and later it uses Display.getSize, and on older APIs the older getWidth; each
	 * branch falls back to the other call if the first throws.
	 */
	public int getScreenWidth() {
		Point size = new Point();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int Measuredwidth;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{

			try {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			} catch (Exception e) {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}

		}
		else
		{
			try {
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			} catch (Exception e) {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			}

		}
		return Measuredwidth;
	}
	/**
	 * Same version split and fallback as getScreenWidth, applied to the height.
	 */
	public int getScreenHeight() {
		Point size = new Point();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int Measuredheight;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			try {
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			} catch (Exception e) {
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			}

		}
		else
		{
			try {
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			} catch (Exception e) {
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			}

		}
		return Measuredheight;
	}
	/**
	 * Keeps hue and saturation and scales brightness by 0.6, so a value of 1.0 becomes 0.6;
	 * HSVToColor without an alpha value returns an opaque color.
	 */
	private int makeColorDarker(int color){
		float hsv[] = new float[]{0,0,0};
		Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color),hsv);
		float newHsv[] = new float[]{hsv[0],hsv[1],hsv[2]*0.6f};
		return Color.HSVToColor(newHsv);
	}
}
