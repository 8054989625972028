/*
 * Hosts one of four calendar displays (a horizontal day scroller, week, month and full month) in a
 * shared container, and routes swipes, title taps and chooser buttons to whichever is shown.
 * onCreate wires the DBHandler, AndroidCal and EventsRecycler singletons, builds the chooser and
 * options drop-down menus, styles the buttons, starts a background service and an hourly alarm,
 * then shows the stored default view through refreshView. The static fields currView, date,
 * buttons, container and self are shared with other classes, which reach the activity through
 * getMain and reload it through refresh. Style, language, text-size and day-count changes fan out
 * to every view created so far, then reload the shown one. create must run before
 * setOnClickListeners and setBackgrounds, because it assigns the buttons, btnDrop and title they
 * use.
 */
package com.bravevio.easy.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Scroller.HorizViewScroller;
import com.bravevio.easy.calendar.Model.Swipe.ActivitySwipeDetector;
import com.bravevio.easy.calendar.Model.Swipe.SwipeInterface;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownMenu;
import com.bravevio.easy.calendar.Model.Views.GridMonthView;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.Model.Views.OptionsView;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.EventsRecycler;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.remindermanager.ReminderBroadcastReceiver;
import com.bravevio.easy.calendar.services.CalendarService;
import com.bravevio.easy.calendar.utils.AppRater;
import com.bravevio.easy.calendar.utils.BitmapLoader;
import com.bravevio.easy.calendar.utils.SimpleEula;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;

public class Main extends Activity implements SwipeInterface
{
	static final int DEFAULTDATESELECTOR_ID = 0;
	public static ActivitySwipeDetector swipeDetector;
	/**
	 * Set in create to six times the system touch slop, so a slop of 8 px means a drag must cover
	 * 48 px to count as a swipe.
	 */
	public static int swipeMinDistance;
	/**
	 * These match the indices refreshView switches on and the order of DefaultViews and buttons: 0
	 * day, 1 week, 2 month; index 3, the full month, has no constant here.
	 */
	public static final int DEF_WEEK = 1 ;
	public static final int DEF_MONTH = 2 ;
	public static final int DEF_DAY = 0 ;
	public static int FREE = 0;
	public static int PRO = 1;
	public static int PRE_FREE = 2;
	/**
	 * isProVersion compares this with PRO, so with FREE assigned onCreate loads an ad instead of
	 * hiding the ad view.
	 */
	public static int VERSION = FREE;
	/**
	 * Localized view labels in refreshView index order, rebuilt in create and onLanguageChange;
	 * getDefaultViewStr indexes it, so it is null until create has run.
	 */
	public static String[] DefaultViews = null;
	/**
	 * Shared date the week, month and full-month views are opened on; a long press on the title
	 * resets it to today, and it is saved and restored with the instance state.
	 */
	public static MyDate date = MyDate.getCurrentDate();
	/**
	 * The week, month and full-month fields stay null until refreshView first selects that view,
	 * which is why every fan-out method checks them for null.
	 */
	DayView dayView = null;
	MonthView monthView = null;
	WeekView weekView = null;
	FullMonthView fullMonthView = null;
	OptionsView optionsView = null;
	boolean isClicked = false;
	/**
	 * The long-press reset on the title runs only while this is true; it starts true.
	 */
	boolean upperChooserExpand = true;
	DBHandler db;
	AndroidCal androCal;
	EventsRecycler eventRecycler;
	private DesignedButton btnday, btnweek, btnmonth, btnfullmonth;
	/**
	 * Chooser buttons in refreshView index order; onConfigurationChanged re-clicks
	 * buttons[clicked] to rebuild the shown view.
	 */
	static TextView[] buttons;
	/**
	 * Root layout that receives the app background colour or image; exposed through
	 * getAllMainView.
	 */
	private static TableLayout backLayout;
	/**
	 * Holds the shown calendar view; each refreshView case empties it before adding its view, so
	 * it has at most one child.
	 */
	static LinearLayout container;
	/**
	 * Target of swipes, reloads and goToAdd; reassigned by create and by every refreshView case.
	 */
	static CalendarView currView = null;
	protected boolean optionsExpand;
	protected LinearLayout chooserLayout;
	ImageView btnAdd;
	private ImageView btnDrop;
	private TableLayout optionsChooser;
	protected DropDownMenu calViewPopwin;
	private DropDownMenu optionsPopwin;
	private TextView title;
	private HorizViewScroller daysScroller;
	/**
	 * Captured once from the day button; being static, it keeps its first values across activity
	 * re-creation within the same process.
	 */
	static Integer[] padding = null;
	/**
	 * Reassigned in onCreate and in several lifecycle callbacks, so getMain returns whichever
	 * instance most recently passed one of them, or null before any onCreate.
	 */
	private static Main self = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If any setup step throws, the trace is printed and onCreate returns before the ad block,
		// leaving the screen only as far built as it got.
		try
		{
			setContentView(R.layout.activity_main);
			// Must be set before create, because the chooser buttons and style lookups there go
			// through self and getMain.
			self = this;
			// The context is handed to DBHandler before any of the getInstance calls below.
			DBHandler.setContext(getApplicationContext());
			androCal = AndroidCal.getInstance(this);
			eventRecycler = EventsRecycler.getInstance(getBaseContext());
			db = DBHandler.getInstance();
			db.setMain(this);

			// Border styles and the language are loaded before create, which reads styled colours
			// and localized labels.
			Styles.initBorderRadiusStyle();
			Strings.loadLanguage(this);

			create();
			setOnClickListeners();
			setBackgrounds();
			startBroadCastAndServices();
			SimpleEula eula = new SimpleEula(this);
			eula.show();
			AppRater.app_launched(this);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return;
		}
		// Ad setup has its own try so that a failure there is swallowed and cannot undo the setup
		// above.
		try
		{

			// Google Ads
			if (!isProVersion())
			{
				AdView adview = (AdView) findViewById(R.id.adView);
				AdRequest re = new AdRequest();
				adview.loadAd(re);
			}
			else
			{
				AdView adview = (AdView) findViewById(R.id.adView);
				adview.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Starts CalendarService on each onCreate and schedules a repeating broadcast to
	 * ReminderBroadcastReceiver.
	 */
	private void startBroadCastAndServices()
	{
		// Intent to start service
		Intent service = new Intent(getBaseContext(), CalendarService.class);
		getBaseContext().startService(service);
		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getBaseContext(), ReminderBroadcastReceiver.class);
		// Request code 0 and the same intent give a matching PendingIntent on every call, so
		// setRepeating replaces the earlier alarm instead of adding another; RTC alarms use
		// wall-clock time and do not wake a sleeping device.
		PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);

		// first run after 5 seconds, then every hour
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 5 * 1000, AlarmManager.INTERVAL_HOUR, pi);
	}

	private void create()
	{

		DefaultViews = new String[] { Strings.get(getMain(), StringsNames.DAY), Strings.get(getMain(), StringsNames.WEEK), Strings.get(getMain(), StringsNames.MONTH), Strings.get(getMain(), StringsNames.Full_Month) };

		backLayout = (TableLayout) findViewById(R.id.TableMenu);
		// Containers
		container = (LinearLayout) findViewById(R.id.mainContainer);

		// Buttons
		btnAdd = (ImageView) findViewById(R.id.mainAdd);
		buttons = new TextView[4];

		// Get Title
		title = (TextView) findViewById(R.id.mainTitle);

		// Chooser
		createChooserLayout();

		// Options
		createOptionsLayout();

		// Drop down menu

		calViewPopwin = new DropDownMenu(chooserLayout, (LinearLayout) findViewById(R.id.mainTitleLayout), -10, -30);
		// The chooser and options layouts must exist first, since these menus wrap chooserLayout
		// and optionsChooser, and btnDrop anchors the options menu.
		optionsPopwin = new DropDownMenu(optionsChooser, btnDrop, 350, 250);

		// buttons[0] is the day button filled in by createChooserLayout, so its padding is
		// available here.
		if (padding == null)
		{
			padding = new Integer[] { buttons[0].getPaddingLeft(), buttons[0].getPaddingTop(), buttons[0].getPaddingRight(), buttons[0].getPaddingBottom() };
		}

		if (date == null)
			date = MyDate.getCurrentDate();

		dayView = DayView.getInstance(this, date);
		// The scroller takes optionsView, so createOptionsLayout has to run before this.
		daysScroller = new HorizViewScroller(getApplicationContext(), DBHandler.getInstance().getDaysInDayView(), dayView, optionsView);
		container.addView(daysScroller);
		currView = daysScroller;
		clicked = 0;
		// Leaves the container empty so refreshView below adds the stored default view as its only
		// child; currView and clicked already point at the day scroller.
		container.removeAllViews();
		// For example, a touch slop of 10 px gives a 60 px minimum swipe.
		swipeMinDistance = ViewConfiguration.get(getBaseContext()).getScaledTouchSlop() * 6;
		swipeDetector = new ActivitySwipeDetector(this, swipeMinDistance);

		// A stored index outside 0 to 3 matches no case in refreshView, which leaves the container
		// empty.
		refreshView(DBHandler.getInstance().getDefView());

		DefaultViews = new String[] { Strings.get(getMain(), StringsNames.DAY), Strings.get(getMain(), StringsNames.WEEK), Strings.get(getMain(), StringsNames.MONTH), Strings.get(getMain(), StringsNames.Full_Month) };
	}

	private void createOptionsLayout()
	{
		btnDrop = (ImageView) findViewById(R.id.mainBtnDrop);
		optionsView = new OptionsView(getBaseContext(), this);
		optionsChooser = optionsView.getView();
	}

	/**
	 * Builds a vertical list of the four view buttons divided by thin black lines; container must
	 * already be assigned, since its context is used.
	 */
	private void createChooserLayout()
	{
		chooserLayout = new LinearLayout(container.getContext());
		chooserLayout.setOrientation(LinearLayout.VERTICAL);

		btnday = new DesignedButton(self, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);
		btnday.setText(Strings.get(getMain(), StringsNames.DAY));
		btnday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		btnweek = new DesignedButton(self, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);
		btnweek.setText(Strings.get(getMain(), StringsNames.WEEK));
		btnweek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		btnmonth = new DesignedButton(self, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);
		btnmonth.setText(Strings.get(getMain(), StringsNames.MONTH));
		btnmonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		
		btnfullmonth = new DesignedButton(self, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);
		btnfullmonth.setText(Strings.get(getMain(), StringsNames.Full_Month));
		btnfullmonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		float d = getResources().getDisplayMetrics().density;
		// One density-independent pixel: density 2.0 gives 2 px, and the int cast truncates
		// density 1.5 to 1 px; the last argument is the layout weight.
		TableRow.LayoutParams sepParms = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int) (1 * d), 0);
		View sep1 = new View(chooserLayout.getContext());
		View sep2 = new View(chooserLayout.getContext());
		View sep3 = new View(chooserLayout.getContext());

		sep1.setLayoutParams(sepParms);
		sep2.setLayoutParams(sepParms);
		sep3.setLayoutParams(sepParms);

		sep1.setBackgroundColor(chooserLayout.getContext().getResources().getColor(R.color.Black));

		sep2.setBackgroundColor(chooserLayout.getContext().getResources().getColor(R.color.Black));
		sep3.setBackgroundColor(chooserLayout.getContext().getResources().getColor(R.color.Black));

		chooserLayout.addView(btnday);
		chooserLayout.addView(sep1);
		chooserLayout.addView(btnweek);
		chooserLayout.addView(sep2);
		chooserLayout.addView(btnmonth);
		chooserLayout.addView(sep3);
		chooserLayout.addView(btnfullmonth);

		// This order must stay aligned with the refreshView indices, because each click handler
		// passes its own index.
		buttons[0] = btnday;
		buttons[1] = btnweek;
		buttons[2] = btnmonth;
		buttons[3] = btnfullmonth;
	}

	/**
	 * Hands the date of the shown view to DBHandler before starting EasyAdd, then plays the
	 * forward transition.
	 */
	public void goToAdd()
	{
		DBHandler.getInstance().setDate(currView.getDate());
		startActivity(new Intent(this, EasyAdd.class));
		overridePendingTransition(R.drawable.anim_next_screen_in, R.drawable.anim_next_screen_out);
	}

	private void setOnClickListeners()
	{
		// Looks up the same view id as the btnAdd field assigned in create.
		ImageView btnAdd = (ImageView) findViewById(R.id.mainAdd);
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToAdd();
			}
		});

		btnDrop.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				optionsPopwin.click();
			}
		});
		// Three density-independent pixels on each side, so 6 px at density 2.0.
		float d = container.getContext().getResources().getDisplayMetrics().density;
		title.setPadding((int) (3 * d), (int) (3 * d), (int) (3 * d), (int) (3 * d));

		title.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				calViewPopwin.click();
			}
		});

		title.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long press, so no ordinary click (which would open
				// the chooser menu) follows it.
				if (upperChooserExpand)
				{
					// reset to today
					date = MyDate.getCurrentDate();
					currView.reloadView();
				}
				return true;
			}
		});
		// Each chooser button switches to its own index, then closes the chooser menu.
		buttons[0].setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshView(0);
				calViewPopwin.dismiss();
			}
		});

		buttons[1].setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshView(1);
				calViewPopwin.dismiss();
			}
		});
		buttons[2].setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshView(2);
				calViewPopwin.dismiss();
			}
		});
		buttons[3].setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshView(3);
				calViewPopwin.dismiss();
			}
		});
	}

	/**
	 * Index of the shown view; saved in the instance state and used by onConfigurationChanged to
	 * re-click the matching button.
	 */
	int clicked;

	/**
	 * Every case empties the container and adds a single view; the day case reloads the scroller
	 * built in create, while the others fetch their view with the shared date, the week view using
	 * the start of that date's week. Only the week view hides the add button.
	 */
	protected void refreshView(int viewIndex)
	{
		switch (viewIndex)
		{
		case 0:
			btnAdd.setVisibility(View.VISIBLE);
			clicked = 0;
			container.removeAllViews();
			daysScroller.reloadView();
			container.addView(daysScroller);
			currView = daysScroller;
			break;
		case 1:
			btnAdd.setVisibility(View.GONE);
			clicked = 1;
			container.removeAllViews();
			weekView = WeekView.getInstance(this, this, date.getCurrentWeekStart());
			container.addView(weekView);
			currView = weekView;
			break;
		case 2:
			clicked = 2;
			container.removeAllViews();
			monthView = MonthView.getInstance(this, this, date);
			container.addView(monthView);
			currView = monthView;
			btnAdd.setVisibility(View.VISIBLE);
			break;
		case 3:
			clicked = 3;
			container.removeAllViews();
			fullMonthView = FullMonthView.getInstance(this, this, date);
			container.addView(fullMonthView);
			currView = fullMonthView;
			btnAdd.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The add and drop buttons combine the current border and radius flags with stroke and button
	 * flags; loadAppBackground then sets the root background and may restyle the title.
	 */
	private void setBackgrounds()
	{
		int radius = Styles.getRadius();
		int border = Styles.getBorder();

		DesignedButton.setStyledDrawable(btnAdd, Styles.getColor(self, StyleType.MainAdd), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | border | radius | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);

		DesignedButton.setStyledDrawable(btnDrop, Styles.getColor(self, StyleType.MainDrop), 0, DesignedButton.STROKE_COLOR | DesignedButton.CLICKABLE | border | radius | DesignedButton.BUTTON, DesignedButton.ORIENTATION_TOP_BOTTOM);

		DesignedButton.setStyledDrawable(title, Styles.getColor(self, StyleType.MainTitle), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);

		loadAppBackground();
	}

	/**
	 * A stored value other than NOBACKGROUND is treated as a file path. A missing file leaves the
	 * current background unchanged, an OutOfMemoryError while decoding is swallowed with the same
	 * result, and any other exception falls back to the plain colour.
	 */
	public void loadAppBackground()
	{

		if (DBHandler.getInstance().getBackground().equals(DBHandler.NOBACKGROUND))
		{
			backLayout.setBackgroundColor(getBaseContext().getResources().getColor(Styles.getColor(getBaseContext(), StyleType.Background)));
		}
		else
			try
			{
				try
				{
					File imgFile = new File(DBHandler.getInstance().getBackground());

					if (imgFile.exists())
					{
						System.gc();
						// Decoded against the screen size so that a large photo is not loaded at
						// full resolution.
						Bitmap bitmp = BitmapLoader.loadBitmap(imgFile.getAbsolutePath(), getScreenWidth(), getScreenHeight());
						Drawable backgroundDrawable = new BitmapDrawable(getBaseContext().getResources(), bitmp);
						// View.setBackground exists only from API 16, so older devices use the
						// deprecated setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							backLayout.setBackgroundDrawable(backgroundDrawable);
						else
							backLayout.setBackground(backgroundDrawable);

						// Over an image the title is restyled half-transparent so the picture
						// shows through it.
						DesignedButton.setStyledDrawable(title, Styles.getColor(self, StyleType.MainTitle), 0, DesignedButton.CLICKABLE | DesignedButton.BUTTON | DesignedButton.HALFTRANSPARENT, DesignedButton.ORIENTATION_TOP_BOTTOM);
						System.gc();
					}
				}
				catch(OutOfMemoryError e)
				{
					
				}
			}
			catch (Exception e)
			{
				backLayout.setBackgroundColor(getBaseContext().getResources().getColor(Styles.getColor(getBaseContext(), StyleType.Background)));
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * The horizontal scroller gets no extra animation; the other views play the slide-back
	 * animation after moving to the previous period.
	 */
	@Override
	public void leftToRight(View v)
	{
		DBHandler.getInstance().setMain(this);
		if (currView != null)
		{
			currView.prev();
			if (!(currView instanceof HorizViewScroller))
				((View) currView).startAnimation(AnimationUtils.loadAnimation(((View) currView).getContext(), R.drawable.anim_prev));
		}

	}

	@Override
	public void rightToLeft(View v)
	{
		if (currView != null)
		{
			currView.next();
			if (!(currView instanceof HorizViewScroller))
				((View) currView).startAnimation(AnimationUtils.loadAnimation(((View) currView).getContext(), R.drawable.anim_next));
		}

	}

	// Vertical swipes are not handled
	@Override
	public void bottomToTop(View v)
	{

	}

	@Override
	public void topToBottom(View v)
	{

	}

	/**
	 * Reloads the shown view so it picks up newly synced events.
	 */
	public void finishSync()
	{
		if (currView != null)
			currView.reloadView();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * When a configuration change is delivered here instead of recreating the activity,
	 * re-clicking the current button rebuilds the shown view, and the drop-down menus and search
	 * view are dismissed because their anchors may have moved.
	 */
	@Override
	public void onConfigurationChanged(Configuration myConfig)
	{
		super.onConfigurationChanged(myConfig);
		if (currView != null)
			buttons[clicked].performClick();
		if (monthView != null)
			monthView.updateOrientation();
		optionsPopwin.dismiss();
		calViewPopwin.dismiss();
		SearchView.dismissSelf();
	}

	public DayView getDayView()
	{
		return dayView;
	}

	public static TextView getDayButton()
	{
		if ((buttons != null) && (buttons[0] != null))
			return buttons[0];
		return null;

	}

	public static TextView[] getDropButtons()
	{
		if (buttons != null)
			return buttons;
		return null;

	}

	/**
	 * Returns the view's rectangle in screen coordinates, or null when the view is null or
	 * getLocationOnScreen throws; a 100×40 view at (10, 20) gives left 10, top 20, right 110 and
	 * bottom 60.
	 */
	public static Rect locateView(View v)
	{
		Rect location = null;

		int[] loc_int = new int[2];
		if (v != null)
		{
			try
			{
				v.getLocationOnScreen(loc_int);
			}
			catch (NullPointerException e)
			{
				return location;
			}

			location = new Rect();
			location.left = loc_int[0];
			location.top = loc_int[1];
			location.right = location.left + v.getWidth();
			location.bottom = location.top + v.getHeight();
		}
		return location;
	}

	/**
	 * From API 13, Display.getSize is tried first and getHeight is the fallback; before that the
	 * order is reversed. The result is in pixels, and 0 if both calls fail.
	 */
	public int getScreenHeight()
	{
		Point size = new Point();
		WindowManager w = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int Measuredheight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			try
			{
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			}
			catch (Exception e)
			{
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			}
		else
			try
			{
				Display d = w.getDefaultDisplay();
				Measuredheight = d.getHeight();
			}
			catch (Exception e)
			{
				w.getDefaultDisplay().getSize(size);
				Measuredheight = size.y;
			}
		return Measuredheight;
	}

	/**
	 * Same approach as getScreenHeight, reading the x size or getWidth.
	 */
	public int getScreenWidth()
	{
		Point size = new Point();
		WindowManager w = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int Measuredwidth = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			try
			{
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			}
			catch (Exception e)
			{
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}
		else
			try
			{
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}
			catch (Exception e)
			{
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			}
		return Measuredwidth;
	}

	/**
	 * Stores the size change, then asks each view created so far and the shared InstanceView state
	 * to re-measure their text.
	 */
	public void updateTextSize(int howMany)
	{

		DBHandler.getInstance().changeTextSize(howMany);
		if (monthView != null)
			monthView.updateMsgTextSize();
		if (weekView != null)
			weekView.updateMsgTextSize();
		if (fullMonthView != null)
			fullMonthView.updateMsgTextSize();
		if (daysScroller != null)
			daysScroller.updateMsgTextSize();
		InstanceView.updateAllSizes();
	}

	public static CalendarView getCurrView()
	{
		return currView;
	}

	/**
	 * Static entry point that lets other classes reload the shown view without holding the
	 * activity.
	 */
	public static void refresh()
	{
		if (currView != null)
			currView.reloadView();
	}

	/**
	 * Static style caches are refreshed before the views that read them, then the buttons, title
	 * and background are restyled.
	 */
	public void onStyleChanged(Context context)
	{
		InstanceView.onStyleChanged();
		GridMonthView.onStyleChanged();
		if (monthView != null)
			monthView.onStyleChanged();
		if (weekView != null)
			weekView.onStyleChanged();
		if (fullMonthView != null)
			fullMonthView.onStyleChanged();
		if (daysScroller != null)
			daysScroller.onStyleChanged();

		setBackgrounds();

		// The chooser buttons are restyled with the same arguments they were built with in
		// createChooserLayout.
		DesignedButton.setStyledDrawable(btnday, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);

		DesignedButton.setStyledDrawable(btnweek, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);

		DesignedButton.setStyledDrawable(btnmonth, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);
		
		DesignedButton.setStyledDrawable(btnfullmonth, Styles.getColor(self, StyleType.MainChooser), 0, DesignedButton.CLICKABLE, DesignedButton.ORIENTATION_LEFT_RIGHT);

		optionsView.setBackground();
		// The hidden views reloaded above each wrote the shared title; the shown view writes it back
		refresh();
		System.gc();
	}

	/**
	 * Like onStyleChanged, but uses the border-radius hook on InstanceView and leaves the chooser
	 * buttons alone, since they carry no border or radius flags.
	 */
	public void onBorderRadiusChanged(Context context)
	{
		InstanceView.onBorderRadiusStyleChanged();
		GridMonthView.onStyleChanged();
		if (monthView != null)
			monthView.onStyleChanged();
		if (weekView != null)
			weekView.onStyleChanged();
		if (fullMonthView != null)
			fullMonthView.onStyleChanged();
		if (daysScroller != null)
			daysScroller.onStyleChanged();

		setBackgrounds();
		optionsView.setBackground();
		refresh();
		System.gc();
	}

	/**
	 * Everything runs in one try, so an exception part way through silently skips the remaining
	 * label and view updates.
	 */
	public void onLanguageChange()
	{
		try
		{
			DefaultViews = new String[] { Strings.get(getMain(), StringsNames.DAY), Strings.get(getMain(), StringsNames.WEEK), Strings.get(getMain(), StringsNames.MONTH), Strings.get(getMain(), StringsNames.Full_Month) };

			Styles.onLanguageChange(getMain());

			optionsView.setStrings();
			InstanceView.onLanguageChange();
			GridMonthView.onLanguageChange();
			if (monthView != null)
				monthView.onLanguageChange();
			if (weekView != null)
				weekView.onLanguageChange();
			if (fullMonthView != null)
				fullMonthView.onLanguageChange();
			if (daysScroller != null)
				daysScroller.onLanguageChange();

			btnday.setText(Strings.get(getMain(), StringsNames.DAY));
			btnweek.setText(Strings.get(getMain(), StringsNames.WEEK));
			btnmonth.setText(Strings.get(getMain(), StringsNames.MONTH));
			btnfullmonth.setText(Strings.get(getMain(), StringsNames.Full_Month));

			// The hidden views reloaded above each wrote the shared title; the shown view writes it back
			refresh();
			// Rebuilds the five repeat choices shown by EasyAdd in the new language.
			EasyAdd.repeatList = new String[] { Strings.get(this, StringsNames.ONE_TIME_EVENT), Strings.get(this, StringsNames.DAILY), Strings.get(this, StringsNames.WEEKLY), Strings.get(this, StringsNames.MONTHLY), Strings.get(this, StringsNames.YEARLY) };

		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Throws if called before create has filled DefaultViews or if the stored index is outside 0
	 * to 3.
	 */
	public static String getDefaultViewStr()
	{
		return DefaultViews[DBHandler.getInstance().getDefView()];
	}

	/**
	 * Returns null until some instance has passed onCreate and set self.
	 */
	public static TableLayout getAllMainView()
	{
		if (self != null)
			return backLayout;
		return null;
	}

	/**
	 * Request code for the background image picker; onActivityResult only handles results that
	 * carry it.
	 */
	public static final int PICK_IMAGE = 1;

	/**
	 * Acts on any result with request code PICK_IMAGE that carries a data URI, whatever its
	 * resultCode; a null cursor from the query throws and is only printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (data != null)
				if (data.getData() != null)
					if (requestCode == PICK_IMAGE)
						if (data != null)
							if (data.getData() != null)
							{

								Uri _uri = null;
								Cursor cursor = null;
								if (data != null)
								{

									_uri = data.getData();
								}
								String imageFilePath;
								if (_uri != null)
								{
									// The MediaStore DATA column holds the image's file path,
									// which loadAppBackground later opens as a File.
									cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
									cursor.moveToFirst();
									try
									{
										imageFilePath = cursor.getString(0);
									}
									finally
									{
										cursor.close();
									}
									// An empty path resets the stored background to NOBACKGROUND,
									// so the plain colour is used.
									if (!TextUtils.isEmpty(imageFilePath))
									{
										DBHandler.getInstance().changeBackground(imageFilePath);
									}
									else
									{
										DBHandler.getInstance().changeBackground(DBHandler.NOBACKGROUND);

									}
									loadAppBackground();
									if (optionsView != null)
										optionsView.setBackgroungStr();
								}

							}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The super call has its own try so that a failure in the image handling does not skip it.
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Note the height-then-width parameter order: a 200×100 bitmap with newHeight 50 and newWidth
	 * 100 scales by 0.5 in both directions, and filtering is off, so pixels are sampled without
	 * smoothing.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * The scroller size is compared as the stored day count plus two; factor picks the direction,
	 * and each pass requests a size two away. With size 5 and newSize 7, 3 is not above 7, so
	 * factor stays 1 and the first request is for size 7.
	 */
	public void onDayScrollerSizeChanged()
	{
		if (daysScroller != null)
		{
			int newSize = DBHandler.getInstance().getDaysInDayView();
			int factor = 1;
			if (daysScroller.getSize() - 2 > newSize)
				factor = -1;
			while (newSize != daysScroller.getSize() - 2)
				daysScroller.changeSize(daysScroller.getSize() + (2 * factor));
			refresh();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	public static Main getMain()
	{
		
		return self;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		self = this;
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		self = this;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		self = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-pointing self here means getMain follows the instance that most recently resumed.
		self = this;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		self = this;
	}
	/**
	 * Each dismissal has its own try, so a failure closing the options menu does not stop the
	 * chooser menu from closing.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		try{
			optionsPopwin.dismiss();
			optionsView.dismissChilds();
		}catch(Exception e)
		{
			
		}
		try{
			calViewPopwin.dismiss();
		}catch(Exception e)
		{
		
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// Returning false keeps the options menu from being displayed.
		return false;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// remember what view are we on
		
		try{
			// Stores the view index and the date string that onRestoreInstanceState reads back.
			savedInstanceState.putInt("LastView", clicked);
			if (date != null)
				savedInstanceState.putString("Date", date.toString());
			else
				savedInstanceState.putString("Date", MyDate.getCurrentDate().toString());
			
		}catch (Exception e)
		{
			
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// This runs after onStart, so refreshView here replaces the default view built in
		// onCreate; a missing LastView reads as 0, the day view.
		super.onRestoreInstanceState(savedInstanceState);
		
		try{
			int lastView = savedInstanceState.getInt("LastView");
			String sDate = savedInstanceState.getString("Date");
			
			if (!TextUtils.isEmpty(sDate))
			{
				date = new MyDate(sDate);
			}
			else
			{
				date = MyDate.getCurrentDate();
			}
			refreshView(lastView);
		}catch(Exception e)
		{
			
		}
	}
	public static boolean isProVersion()
	{
		 return (VERSION == PRO);
	}

	public ImageView getBtnDrop()
	{
		return btnDrop;
	}


}
