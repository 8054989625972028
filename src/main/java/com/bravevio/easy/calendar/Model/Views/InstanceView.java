/*
 * Builds and pools the card views that each show one calendar event instance: a time strip above a
 * title, and, after the first expand, an info-and-image area plus delete, edit and share buttons.
 * Views come from a static pool, allocatedByStyle, whose slot is the style minus one. getInstance
 * reuses a view whose isFree flag was set by free(), or builds a new one, and then loadTask fills
 * it from the calendar wrapper. The static methods updateAllSizes, onStyleChanged,
 * onBorderRadiusStyleChanged and onLanguageChange walk every pooled view, free or not, to resize,
 * restyle or refill it. Clicks toggle between expand and minimize, and each switch also changes
 * the title's corner radii.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bravevio.easy.calendar.EasyAdd;
import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropAttributes;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownList;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.AAttendee;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AReminder;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.EditHelper;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.database.events_parms.EventImage;
import com.bravevio.easy.calendar.utils.ShareView;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;
import com.bravevio.easy.calendar.widgets.MonthWidget;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Ordering is delegated to AInstance.compareTo, so a sorted list of these views follows the order
 * of their instances. compareTo casts its argument, so comparing with anything but an InstanceView
 * throws ClassCastException.
 */
public class InstanceView extends LinearLayout implements Comparable<Object> {

	private static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";

	/**
	 * One inner Vector per theme, at index style minus one, so every style value used must lie in
	 * 1..Styles.THEMES_SIZE. free() does not remove a view from the pool; it only marks it
	 * reusable. The only times the pool is rebuilt are the restyle methods, and they keep the same
	 * views.
	 */
	static Vector<Vector<InstanceView>> allocatedByStyle = null;
	LinearLayout lyMiddle;
	/**
	 * Set by free() and cleared by getInstance when the view is handed out again; only views with
	 * this true are picked for reuse.
	 */
	boolean isFree = false;
	/**
	 * Becomes true once addExpandView has run. Until then info, image, edit, delete, share and
	 * layInfoAndImage are null, which minimize and the restyle methods test for.
	 */
	boolean isFullLoaded = false;
	public boolean isLongClicked = false;
	/**
	 * Toggled by the click listeners. free() resets it, and updateTitleBackRadius reads it to
	 * choose square or rounded title corners.
	 */
	boolean isExpand = false;
	DesignedButton title, time;
	Context context;

	LinearLayout lyTop, lyBottom;
	TextView info = null;
	private ImageView image = null;
	private LinearLayout layInfoAndImage;

	ImageView edit = null;
	ImageView delete = null;
	private ImageView share = null;
	/**
	 * The title button's background drawables. Only entries 0 and 1 get new corners, and the
	 * restyle methods replace the whole array with the one setStyledDrawable returns.
	 */
	GradientDrawable[] titleBacks = null;
	/**
	 * Rebuilt by every loadTask and shown by expand and onLanguageChange; when no section was
	 * added it is empty and NO_INFO is shown instead.
	 */
	SpannableStringBuilder SSB = null;
	/**
	 * Added to the stored text size before the sp conversion, so a stored size of 14 renders at 17
	 * sp.
	 */
	public static int MINSIZE = 3;
	AInstance instance;
	/**
	 * Theme index used for every colour lookup; it is also the pool slot plus one.
	 */
	int style = 1;
	/**
	 * Image path seen by the last expand; expand compares it with the current path to decide
	 * whether to fetch the bitmap again.
	 */
	private String imageSrc;
	private Long eventID;
	/**
	 * True when loadTask received a null date; the time strip then shows absolute begin and end
	 * instead of a time for one day.
	 */
	private boolean allRange;
	private MyDate date;
	/**
	 * Width the image was last scaled to; -1 until the first load, and a different getWidth() in
	 * expand forces a reload.
	 */
	private int viewWidth = -1;

	/**
	 * Builds the collapsed card: a vertical layout with a themed background and border padding,
	 * lyTop holding time above title, and an empty lyBottom for the buttons. holder is not stored
	 * here; loadTask stores it. The card ends minimized, and one toggle listener is set on the
	 * card, the title and the time strip, so a tap on any of them expands or collapses it.
	 */
	private InstanceView(Context context, TaskViewHolder holder, int style) {
		super(context);
		this.style = style;
		// Whenever Main.getMain() is non-null it replaces the passed context; the same swap is
		// repeated before later dialogs and activity starts.
		if (Main.getMain() != null) {
			this.context = Main.getMain();
		} else {
			this.context = context;
		}
		int radius = Styles.getRadius();
		int border = Styles.getBorder();
		float d = this.context.getResources().getDisplayMetrics().density;
		this.setOrientation(VERTICAL);
		TableRow.LayoutParams viewParams = new TableRow.LayoutParams();
		// The casts apply to d before the multiply, so at a density of 1.5 the sides get 1 px and
		// the bottom gets 4 px.
		viewParams.setMargins((int) d, (int) d, (int) d, (int) d * 4);
		this.setLayoutParams(viewParams);
		DesignedButton.setStyledDrawable(this, Styles.getColorByStyle(
				this.context, StyleType.TaskBackground, style), 0,
				DesignedButton.THICK_STROKE | DesignedButton.STROKE_COLOR
						| radius | border, DesignedButton.ORIENTATION_TL_BR);
		// With a bordered theme the padding equals the thick stroke width in pixels, e.g. a width
		// of 2 at density 3 gives 6 px; without a border it is zero.
		if (Styles.hasBorder()) {
			int padd = (int) (DesignedButton.THICK_STROKE_SIZE * d);
			this.setPadding(padd, padd, padd, padd);
		} else
			this.setPadding(0, 0, 0, 0);
		lyTop = new LinearLayout(this.context);
		lyTop.setOrientation(VERTICAL);
		LinearLayout.LayoutParams lyTopParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		lyTop.setLayoutParams(lyTopParams);
		lyBottom = new LinearLayout(this.context);
		lyBottom.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams lyBottomParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		lyBottom.setLayoutParams(lyBottomParams);
		// Only the time strip gets top-corner rounding, and only when the theme radius equals
		// DesignedButton.RADIUS, as the last argument passes.
		time = new DesignedButton(this.context, Styles.getColorByStyle(
				this.context, StyleType.TaskTime, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.SOFTBUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_TOP, radius == DesignedButton.RADIUS);
		TableRow.LayoutParams timeParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		time.setLayoutParams(timeParams);
		time.setGravity(Gravity.CENTER);
		time.setPadding(0, (int) (2 * d), 0, (int) (2 * d));
		title = new DesignedButton(this.context, Styles.getColorByStyle(
				this.context, StyleType.TaskTitle, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.SOFTBUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		// Kept so updateTitleBackRadius can later change the corners without making new drawables.
		titleBacks = title.getBacks();
		TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		title.setLayoutParams(titleParams);
		title.setGravity(Gravity.CENTER);
		// info does not exist yet, so only title and time are sized here; addExpandView calls this
		// again once info is built.
		updateTextSize(DBHandler.getInstance().getTextSize());
		lyTop.addView(time);
		lyTop.addView(title);
		this.addView(lyTop);
		this.addView(lyBottom);
		minimize();

		OnClickListener onClick = new OnClickListener() {

			public void onClick(View v) {
				// Toggles the state first, then applies it, so every tap flips between expanded
				// and collapsed.
				isExpand = !isExpand;
				if (isExpand)
					expand();
				else
					minimize();

			}
		};
		this.setOnClickListener(onClick);
		title.setOnClickListener(onClick);
		time.setOnClickListener(onClick);
	}

	/**
	 * Fills the pool with THEMES_SIZE empty lists only when it is missing or empty; an existing
	 * pool is left untouched.
	 */
	private static void createAllocatedVector() {
		if (allocatedByStyle == null || allocatedByStyle.size() == 0) {
			allocatedByStyle = new Vector<Vector<InstanceView>>(Styles.THEMES_SIZE);
			for (int i = 0; i < Styles.THEMES_SIZE; i++)
				allocatedByStyle.add(new Vector<InstanceView>());
		} else
			return;
	}

	/**
	 * Calls to this method are serialized on the class. The style comes from the event's calendar,
	 * falling back to the global style when the calendar gives 0. The first free view in that
	 * style's list is reloaded with the new instance and marked busy; when none is free, a new
	 * view is built, loaded and appended. Example: with [busy, free, busy] the second view is
	 * reused; with [busy, busy] a third is created.
	 */
	public static synchronized InstanceView getInstance(Context context,
			AInstance instance, TaskViewHolder holder, MyDate date) {
		InstanceView iv;
		createAllocatedVector();
		long calID = AndroidCal.getInstance(context)
				.getEventFromInstance(instance).getCalendarId();
		int calStyle = DBHandler.getInstance().getCalendarStyle(context, calID);
		if (calStyle == 0)
			calStyle = DBHandler.getInstance().getStyle();
		// calStyle - 1 must be a valid pool index; a style outside 1..THEMES_SIZE makes get throw
		// ArrayIndexOutOfBoundsException.
		Vector<InstanceView> allocated = allocatedByStyle.get(calStyle - 1);
		if (allocated == null) {
			allocated = new Vector<InstanceView>();
			allocatedByStyle.add(calStyle - 1, allocated);
		}
		int i = 0;
		// Linear scan that stops at the first free view; i equals size when every view is busy.
		while (i < allocated.size() && !allocated.get(i).isFree)
			++i;
		if (allocated.size() == i) {
			iv = new InstanceView(context, holder, calStyle);
			iv.loadTask(context, instance, holder, date);
			iv.isFree = false;
			allocated.add(iv);
		} else {
			iv = allocated.get(i);
			iv.loadTask(context, instance, holder, date);
			iv.isFree = false;
		}
		return iv;
	}

	/**
	 * Hands the view back to the pool: it is marked free, detached from any parent, and collapsed
	 * if open, so the next user gets a minimized card. The instance and text stay until the next
	 * loadTask.
	 */
	public void free() {
		isFree = true;
		ViewGroup parent = (ViewGroup) this.getParent();
		if (parent != null)
			parent.removeView(this);
		if (isExpand) {
			isExpand = false;
			minimize();
		}
	}

	/**
	 * Refills from the stored instance, holder and date. loadTask already replaced a null date
	 * with a concrete one, so a view first loaded in range mode comes back as a single-day view.
	 */
	public void reload() {
		loadTask(context, instance, holder, date);
	}

	/**
	 * Binds the view to an instance: stores it, settles date and allRange, sets the title and time
	 * texts, and builds SSB from description, location, attendees and reminders. A section is
	 * added only when its text is non-empty, and a bold span covers just its heading. Example: if
	 * INFO reads "Info" and the description is "Lunch", SSB gets "Info:\nLunch\n" with the first 6
	 * characters bold.
	 */
	private void loadTask(Context context, AInstance instance,
			TaskViewHolder holder, MyDate date) {
		this.instance = instance;
		this.holder = holder;
		this.allRange = false;
		if (Main.getMain() != null) {
			this.context = Main.getMain();
		} else {
			this.context = context;
		}
		this.date = date;
		if (date == null)
			allRange = true;
		// A null date falls back to the instance begin, then to today, so this.date is always set
		// after this block.
		if ((date == null) && (instance.getBegin() != null)) {
			this.date = new MyDate(instance.getBegin().longValue());
		} else {
			if (date != null)
				this.date = date;
			else
				this.date = MyDate.getCurrentDate();
		}
		AEvent event = AndroidCal.getInstance(this.context).getEventFromInstance(
				instance);
		this.eventID = event.getId();
		title.setText(event.getTitle());

		// In range mode the strip shows the begin date and time; when end falls on another day, "
		// - " and the end date and time are appended.
		if (allRange) {
			MyDate begin = new MyDate(instance.getBegin().longValue());
			MyDate end = new MyDate(instance.getEnd().longValue());
			String selfTitle = begin.getDateStr() + ", "
					+ begin.getHourMinuteStr();
			if (begin.compareByDate(end) != 0)
				selfTitle += " - " + end.getDateStr() + ", "
						+ end.getHourMinuteStr();
			time.setText(selfTitle);
		} else
			time.setText(instance.toTimeString(this.context,
					this.date.toJulianDay().intValue()));
		// Bold for range mode or when the text equals the localized ALL_DAY string; every other
		// case resets the strip to normal weight.
		if (allRange
				|| time.getText().toString()
						.equals(Strings.get(this.context, StringsNames.ALL_DAY)))
			time.setTypeface(null, Typeface.BOLD);
		else
			time.setTypeface(null, Typeface.NORMAL);
		String infoTitle = Strings.get(this.context, StringsNames.INFO)
				+ ":\n";
		String infoTxt = event.getDescription() + "\n";
		String placeTitle = Strings.get(this.context, StringsNames.PLACE)
				+ ":\n";
		String placeTxt = event.getEventLocation() + "\n";
		String attendeesTitle = Strings.get(this.context, StringsNames.ATTENDEES)
				+ ":\n";
		String attendeesTxt = "";
		List<AAttendee> attendees = AndroidCal.getInstance(this.context).getEventAttendees(
				event);
		// Attendees whose relationship code is 2 are left out; each remaining one gets its own
		// line.
		if (attendees != null)
			for (AAttendee attendee : attendees)
				if (attendee.getAttendeeRelationship() != 2)
					attendeesTxt += attendee.toString() + "\n";
		String remindersTitle = Strings.get(this.context, StringsNames.REMINDERS)
				+ ":\n";
		String remindersTxt = "";
		List<AReminder> reminders = AndroidCal.getInstance(this.context).getEventReminders(
				event);
		if (reminders != null)
			for (AReminder reminder : reminders)
				remindersTxt += reminder.toString(this.context) + "\n";
		// A new builder on each load, so spans from an earlier instance never carry over.
		SSB = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(event.getDescription())) {
			int start = SSB.length();
			SSB.append(infoTitle + infoTxt);
			// start is the length before the append, so the span covers only the heading and its
			// colon, not the text after it.
			SSB.setSpan(new StyleSpan(Typeface.BOLD), start, start
					+ infoTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(event.getEventLocation())) {
			int start = SSB.length();
			SSB.append(placeTitle + placeTxt);
			SSB.setSpan(new StyleSpan(Typeface.BOLD), start, start
					+ placeTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(attendeesTxt)) {
			int start = SSB.length();
			SSB.append(attendeesTitle + attendeesTxt);
			SSB.setSpan(new StyleSpan(Typeface.BOLD), start, start
					+ attendeesTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(remindersTxt)) {
			int start = SSB.length();
			SSB.append(remindersTitle + remindersTxt);
			SSB.setSpan(new StyleSpan(Typeface.BOLD), start, start
					+ remindersTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Built once, on the first expand. Edit and delete are inflated from layouts, share is created
	 * in code, and a vertical layInfoAndImage holds the info text above the image. Delete, edit
	 * and share go into lyBottom in that order with weight 1 each out of 3, so each takes a third.
	 * Delete rounds its bottom-left corner and share its bottom-right, when the theme radius
	 * equals DesignedButton.RADIUS.
	 */
	private void addExpandView() {
		int radius = Styles.getRadius();
		Styles.getBorder();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		float d = this.context.getResources().getDisplayMetrics().density;
		edit = (ImageView) inflater.inflate(R.layout.btn_edit, null);
		DesignedButton.setStyledDrawable(edit, Styles.getColorByStyle(
				this.context, StyleType.TaskTitle, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		TableRow.LayoutParams editParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		edit.setLayoutParams(editParams);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToEdit();

			}
		});
		delete = (ImageView) inflater.inflate(R.layout.btn_delete, null);
		DesignedButton.setStyledDrawable(delete, Styles.getColorByStyle(
				this.context, StyleType.TaskTitle, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_BL, radius == DesignedButton.RADIUS);
		TableRow.LayoutParams deleteParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		deleteParams.setMargins(0, 0, (int) d, 0);
		delete.setLayoutParams(deleteParams);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToDelete();

			}
		});
		share = new ImageView(this.context);
		share.setImageResource(R.drawable.social_share);
		
		DesignedButton.setStyledDrawable(share, Styles.getColorByStyle(
				this.context, StyleType.TaskTitle, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM,
				DesignedButton.RADIUS_BR, radius == DesignedButton.RADIUS);
		TableRow.LayoutParams shareParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		shareParams.setMargins((int) d, 0, 0, 0);
		share.setLayoutParams(shareParams);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Offers two choices. When Main.isProVersion() is false, the text option carries
				// an Upgrade suffix and leads to the market page instead.
				if (Main.getMain() != null) {
					context = Main.getMain();
				}
				String[] choises;
				if (Main.isProVersion()) {
					choises = new String[] {
							Strings.get(context, StringsNames.Share_View),
							Strings.get(context, StringsNames.Share_as_Text) };
				} else {
					choises = new String[] {
							Strings.get(context, StringsNames.Share_View),
							Strings.get(context, StringsNames.Share_as_Text)
									+ " - "
									+ Strings.get(context,
											StringsNames.Upgrade) };
				}
				DropDownList list = new DropDownList(context, InstanceView.this.share, -30, -30,
						choises, DropAttributes.createDefaultAttrs(context),
						new OnDropChoose() {

							public void onChoose(int which) {
								// Choice 0 shares the card itself through ShareView. Choice 1 in
								// the pro build sends a plain-text ACTION_SEND: the day of week
								// and date, then the instance text. Any choice other than 0
								// outside the pro build opens the market URI for PRO_APP_PNAME.
								if (which == 0) {
									ShareView.share(self(), false);
								} else if (which == 1 && Main.isProVersion()) {
									// Uses the date resolved in loadTask, so in range mode this is
									// the instance's begin day.
									String str = date.getStrDayOfWeek(context)
											+ ", " + date.getDateStr();
									str += "\n"
											+ instance.asText(context,
													InstanceView.this.date);
									// applying intent send:
									Intent intent = new Intent(
											android.content.Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											str);
									context.startActivity(Intent
											.createChooser(
													intent,
													Strings.get(context,
															StringsNames.Share)));
								} else if (!Main.isProVersion()) {
									context.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ PRO_APP_PNAME)));
								}
							}
						});
				list.click();
			}
		});
		layInfoAndImage = new LinearLayout(this.context);
		layInfoAndImage.setOrientation(VERTICAL);
		DesignedButton.setStyledDrawable(layInfoAndImage, Styles
				.getColorByStyle(this.context, StyleType.TaskInfo, style), 0,
				DesignedButton.CLICKABLE | DesignedButton.SOFTBUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		TableRow.LayoutParams infoParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		infoParams.setMargins(0, 0, 0, (int) d);
		layInfoAndImage.setLayoutParams(infoParams);
		// Same toggle as on the card, so a tap on the info area also collapses it.
		OnClickListener onClick = new OnClickListener() {
			public void onClick(View v) {
				isExpand = !isExpand;
				if (isExpand)
					expand();
				else
					minimize();
			}
		};
		layInfoAndImage.setOnClickListener(onClick);
		info = new TextView(this.context);
		info.setTextColor(this.context.getResources().getColor(R.color.Black));
		info.setGravity(Gravity.CENTER);
		TableRow.LayoutParams infoParams1 = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		infoParams1.setMargins(0, (int) (4 * d), 0, (int) (2 * d));
		info.setLayoutParams(infoParams1);
		image = new ImageView(this.context);
		TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		imageParams.setMargins(0, (int) (3 * d), 0, (int) (4 * d));
		image.setLayoutParams(imageParams);
		layInfoAndImage.addView(info);
		layInfoAndImage.addView(image);
		// With a weight sum of 3 and weight 1 on each of the three buttons, each fills a third of
		// the row.
		lyBottom.setWeightSum(3);
		lyBottom.addView(delete);
		lyBottom.addView(edit);
		lyBottom.addView(share);
		// Index 1 places the info area between lyTop (index 0) and lyBottom.
		this.addView(layInfoAndImage, 1);
		int size = DBHandler.getInstance().getTextSize();
		// Runs again now that info exists, so it gets the same pixel size as the title.
		updateTextSize(size);
	}

	/**
	 * Set by loadTask. It performs the task deletion, and its date is the day used when only one
	 * instance is deleted.
	 */
	TaskViewHolder holder;

	/**
	 * Builds the expanded parts once, fills info from SSB, refreshes the event image when needed,
	 * shows the bottom parts and squares the title's bottom corners. The image is fetched again
	 * unless both the stored and current paths are equal and non-empty and the width is unchanged.
	 */
	private void expand() {
		if (!isFullLoaded) {
			addExpandView();
			isFullLoaded = true;
		}
		// An empty builder means no section had content, so the localized NO_INFO text is shown
		// instead.
		if (SSB != null)
			if (SSB.length() == 0)
				info.setText(Strings.get(context, StringsNames.NO_INFO));
			else
				info.setText(SSB);
		if (eventID != null) {
			boolean load = false;
			String path = EventImage.getEventImagePath(context, eventID);
			if (!TextUtils.isEmpty(imageSrc)) {
				if (!TextUtils.isEmpty(path))
					if (!imageSrc.equals(path) || getWidth() != viewWidth)
						load = true;
					else
						;
				else
					load = true;
				imageSrc = path;
			} else {
				if (!TextUtils.isEmpty(path))
					load = true;
				else
					load = true;
				imageSrc = path;
			}
			// getWidth() is 0 before the first layout pass, so an image loaded then records width
			// 0, and a later expand at the real width loads it again.
			if (load && image != null) {
				Bitmap bmap = EventImage.getEventImage(context, eventID,
						EventImage.SIZE_LOAD_SIZE);
				int imsize = EventImage.getImageDefSize(context, eventID);
				viewWidth = this.getWidth();
				EventImage.setImageViewBitmapWithDimensions(context, image,
						imsize, bmap, viewWidth);
			}
		}
		lyBottom.setVisibility(View.VISIBLE);
		layInfoAndImage.setVisibility(View.VISIBLE);
		// The cast throws ClassCastException if the title background is not a GradientDrawable;
		// zero radius squares all four corners.
		if (title != null && Styles.hasRadius()
				&& title.getBackground() != null)
			((GradientDrawable) title.getBackground()).setCornerRadius(0);
		updateTitleBackRadius();
	}

	/**
	 * Hides the buttons, hides the info area once it exists, and rounds the title's bottom corners
	 * again. The constructor calls this before addExpandView has run, so layInfoAndImage can still
	 * be null, hence the isFullLoaded check.
	 */
	private void minimize() {
		lyBottom.setVisibility(View.GONE);
		if (isFullLoaded)
			layInfoAndImage.setVisibility(View.GONE);
		if (title != null && Styles.hasRadius()
				&& title.getBackground() != null)
			((GradientDrawable) title.getBackground())
					.setCornerRadii(DesignedButton.RADIUS_BOTTOM);
		updateTitleBackRadius();
	}

	/**
	 * A recurring event (non-empty RRULE) gets a menu for deleting all instances or just this one;
	 * without a sync id only the first option appears. Choice 0 leads to the confirmation in
	 * deleteMsgAndExeq. Choice 1 asks OK or CANCEL, then deletes this instance alone from the
	 * holder's date, falling back to the instance begin and then today. Non-recurring events go
	 * straight to deleteMsgAndExeq. Exceptions thrown in the first menu's handler are caught and
	 * ignored.
	 */
	public void goToDelete() {
		if (Main.getMain() != null)
			context = Main.getMain();
		AEvent event = AndroidCal.getInstance(context).getEventFromInstance(
				instance);
		if (!TextUtils.isEmpty(event.getRrule())) {
			final AEvent orevent = AndroidCal.getInstance(context)
					.getEventFromInstance(instance);
			String[] options = {
					Strings.get(context, StringsNames.Delete_all_instances),
					Strings.get(context, StringsNames.Delete_this_instance) };
			String[] optnotsync = { Strings.get(context,
					StringsNames.Delete_all_instances) };
			// With no sync id the menu shrinks to one entry, so which can only be 0.
			if (TextUtils.isEmpty(orevent.getSync_id())) {
				options = optnotsync;
			}
			DropDownList list = new DropDownList(context, delete, -30, -30, options,
					DropAttributes.createDefaultAttrs(context),
					new OnDropChoose() {
						public void onChoose(int which) {
							try {
								if (which == 0) {
									deleteMsgAndExeq();
								} else {
									if (Main.getMain() != null)
										context = Main.getMain();
									DropAttributes da = DropAttributes
											.createDefaultAttrs(context);
									da.setTitle(Strings.get(context,
											StringsNames.DELETE_INSTANCE));
									String[] itms = new String[] {
											Strings.get(context,
													StringsNames.OK),
											Strings.get(context,
													StringsNames.CANCEL) };
									DropDownList list = new DropDownList(context,
											delete, -30, -30, itms, da,
											new OnDropChoose() {
												public void onChoose(int which) {
													if (which == 0) {
														// Day for the single-instance delete: the holder's
														// date, else the instance begin, else today.
														MyDate fromDate = holder.getDate();
														if (fromDate == null
																&& instance
																		.getBegin() != null) {
															fromDate = new MyDate(
																	instance.getBegin()
																			.longValue());
														}
														if (fromDate == null)
															fromDate = MyDate
																	.getCurrentDate();
														AndroidCal
																.getInstance(context)
																.deleteInstanceOnly(
																		instance,
																		fromDate);
														// After the delete, the widget and the main screen
														// are refreshed so both drop the instance.
														MonthWidget
																.refreshWidget(context);
														Main.refresh();
													}
												}
											});
									list.click();
								}
							} catch (Exception e) {
							}
						}
					});
			list.click();
		} else {
			deleteMsgAndExeq();
		}

	}

	/**
	 * Shows an OK or CANCEL prompt anchored to the delete button, which exists only after the
	 * first expand. On OK the holder deletes the task behind this view, and then the widget and
	 * the main screen refresh. CANCEL does nothing.
	 */
	public void deleteMsgAndExeq() {
		if (Main.getMain() != null)
			context = Main.getMain();
		DropAttributes da = DropAttributes.createDefaultAttrs(context);
		da.setTitle(Strings.get(context, StringsNames.DELETE_INSTANCE));
		String[] itms = new String[] { Strings.get(context, StringsNames.OK),
				Strings.get(context, StringsNames.CANCEL), };
		DropDownList list = new DropDownList(context, delete, -30, -30, itms, da,
				new OnDropChoose() {
					public void onChoose(int which) {
						if (which == 0) {
							if (Main.getMain() != null)
								context = Main.getMain();
							holder.deleteTask(self());
							MonthWidget.refreshWidget(context);
							Main.refresh();
						}
					}
				});
		list.click();
	}

	/**
	 * Fills the shared EditHelper state and starts EasyAdd. For a recurring event, choice 0 sets
	 * MODIFY_ALL and choice 1 sets MODIFY_SELECTED. Either choice also records the instance's
	 * begin and end, the all-day flag as 1 or 0, and the event id. Without a sync id only the all
	 * option appears. A non-recurring event goes straight to MODIFY_ALL and sets only the event.
	 */
	public void goToEdit() {
		if (Main.getMain() != null)
			context = Main.getMain();
		AEvent event = AndroidCal.getInstance(context).getEventFromInstance(
				instance);
		if (!TextUtils.isEmpty(event.getRrule())) {
			final AEvent orevent = AndroidCal.getInstance(context)
					.getEventFromInstance(instance);
			String[] options = { Strings.get(context, StringsNames.EDIT_ALL_INSTANCES),
					Strings.get(context, StringsNames.EDIT_THIS_INSTANCE_ONLY) };

			String[] optnotsync = { Strings.get(context,
					StringsNames.EDIT_ALL_INSTANCES) };
			if (TextUtils.isEmpty(orevent.getSync_id())) {
				options = optnotsync;
			}

			DropDownList list = new DropDownList(context, edit, -30, -30, options,
					DropAttributes.createDefaultAttrs(context),
					new OnDropChoose() {

						public void onChoose(int which) {
							AEvent event = AndroidCal.getInstance(context)
									.getEventFromInstance(instance);
							if (which == 0) {
								EditHelper.setOpt(EditHelper.MODIFY_ALL);
							} else {
								EditHelper.setOpt(EditHelper.MODIFY_SELECTED);
							}
							EditHelper.setOrigBegin(instance.getBegin());
							EditHelper.setOrigEnd(instance.getEnd());
							EditHelper.setOrigAllDay(event
									.getAllDay() ? 1 : 0);
							EditHelper.setOrigID(event.getId());
							EditHelper.setEventToEdit(AndroidCal.getInstance(context)
									.getEventFromInstance(instance));
							// The intent carries no extras; the edit state travels only through
							// the EditHelper values set above.
							getContext().startActivity(
									new Intent(context, EasyAdd.class));
						}
					});
			list.click();
		} else {
			EditHelper.setOpt(EditHelper.MODIFY_ALL);
			EditHelper.setEventToEdit(AndroidCal.getInstance(context)
					.getEventFromInstance(instance));
			getContext().startActivity(new Intent(context, EasyAdd.class));
		}
	}

	public AInstance getInstance() {
		return instance;
	}

	/**
	 * Casts without a check, so another is assumed to be an InstanceView; the result is whatever
	 * AInstance.compareTo gives.
	 */
	public int compareTo(Object another) {
		return instance.compareTo(((InstanceView) another).instance);
	}

	/**
	 * Needs the expanded views: info and edit stay null until the first expand. The info text has
	 * no background of its own; its area's is faded. This takes an int and overloads, not
	 * overrides, View.setAlpha(float).
	 */
	public void setAlpha(int alpha) {
		title.getBackground().setAlpha(alpha);
		title.setTextColor(Color.argb(alpha, 0, 0, 0));
		layInfoAndImage.getBackground().setAlpha(alpha);
		info.setTextColor(Color.argb(alpha, 0, 0, 0));
		time.getBackground().setAlpha(alpha);
		time.setTextColor(Color.argb(alpha, 0, 0, 0));
		edit.getBackground().setAlpha(alpha);

	}

	/**
	 * Builds a separate, unpooled label for a day with no tasks, in the DayFree colour with the
	 * theme's border and radius.
	 */
	public static TextView freeDayMsg(Context ctx) {
		int radius = Styles.getRadius();
		int border = Styles.getBorder();
		float d = ctx.getResources().getDisplayMetrics().density;
		TextView msg = (TextView) LayoutInflater.from(ctx).inflate(
				R.layout.text_view_day_info, null);
		DesignedButton.setStyledDrawable(msg,
				Styles.getColor(ctx, StyleType.DayFree), 0,
				DesignedButton.STROKE_COLOR | border | radius,
				DesignedButton.ORIENTATION_LEFT_RIGHT);
		msg.setText(Strings.get(ctx, StringsNames.FREE_DAY), BufferType.SPANNABLE);
		TableRow.LayoutParams msgParams = new TableRow.LayoutParams();
		msgParams.setMargins((int) d, (int) d, (int) d, (int) d);
		msg.setLayoutParams(msgParams);
		msg.setGravity(Gravity.CENTER);
		// The stored text size plus 3 is converted from sp by the display metrics before being
		// passed on, so a stored 14 becomes 17 sp, or 34 px at a scaled density of 2.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP,
				DBHandler.getInstance().getTextSize() + MINSIZE, ctx
						.getResources().getDisplayMetrics());
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		return msg;
	}

	/**
	 * Applies the stored text size to every pooled view, free ones included, so reused views come
	 * back at the new size.
	 */
	public static void updateAllSizes() {
		if (allocatedByStyle != null) {
			Iterator<Vector<InstanceView>> iterator = allocatedByStyle
					.iterator();
			int size = DBHandler.getInstance().getTextSize();
			while (iterator.hasNext()) {
				Vector<InstanceView> allocated = iterator.next();
				Iterator<InstanceView> iter = allocated.iterator();
				while (iter.hasNext()) {
					iter.next().updateTextSize(size);
				}
			}
		} else
			return;
	}

	/**
	 * Converts MINSIZE + size from sp to whole pixels; the title and info use that value, and the
	 * time strip uses it divided by 1.2. Example: size 12 at a scaled density of 2 gives 15 sp =
	 * 30 px, so the time gets 25 px. Each text is set again as SPANNABLE after the size change.
	 */
	private void updateTextSize(int size) {
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, MINSIZE + size,
				context.getResources().getDisplayMetrics());
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		title.setText(title.getText(), BufferType.SPANNABLE);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) px / 1.2f);
		time.setText(time.getText(), BufferType.SPANNABLE);
		if (info != null) {
			info.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
			info.setText(info.getText(), BufferType.SPANNABLE);
		}
	}

	/**
	 * For each pooled view, works out the style again from its calendar, or from the global style,
	 * and repaints the card, the time strip and the title. The buttons and the info area are
	 * repainted too, when they exist. Views are collected into a fresh pool at their new slots
	 * rather than moved in place, so the old pool is never changed while it is being iterated.
	 */
	public static void onStyleChanged() {
		int radius = Styles.getRadius();
		int border = Styles.getBorder();
		Vector<Vector<InstanceView>> newAllocByStyle = new Vector<Vector<InstanceView>>(
				Styles.THEMES_SIZE);
		for (int i = 0; i < Styles.THEMES_SIZE; i++)
			newAllocByStyle.add(new Vector<InstanceView>());

		if (allocatedByStyle != null) {
			Iterator<Vector<InstanceView>> iterator = allocatedByStyle
					.iterator();
			while (iterator.hasNext()) {
				Vector<InstanceView> allocated = iterator.next();
				Iterator<InstanceView> iter = allocated.iterator();
				while (iter.hasNext()) {
					InstanceView iv = iter.next();
					float d = iv.context.getResources().getDisplayMetrics().density;
					if (Styles.hasBorder()) {
						int padd = (int) (DesignedButton.THICK_STROKE_SIZE * d);
						iv.setPadding(padd, padd, padd, padd);
					} else
						iv.setPadding(0, 0, 0, 0);
					long calID = AndroidCal.getInstance(iv.context)
							.getEventFromInstance(iv.instance).getCalendarId();
					int style = DBHandler.getInstance().getCalendarStyle(
							iv.context, calID);
					if (style == 0)
						style = DBHandler.getInstance().getStyle();
					iv.style = style;
					DesignedButton.setStyledDrawable(iv, Styles
							.getColorByStyle(iv.context,
									StyleType.TaskBackground, style), 0,
							DesignedButton.THICK_STROKE
									| DesignedButton.STROKE_COLOR | radius
									| border,
							DesignedButton.ORIENTATION_TL_BR);

					DesignedButton.setStyledDrawable(iv.time,
							Styles.getColorByStyle(iv.context,
									StyleType.TaskTime, style), 0,
							DesignedButton.CLICKABLE
									| DesignedButton.SOFTBUTTON,
							DesignedButton.ORIENTATION_TOP_BOTTOM,
							DesignedButton.RADIUS_TOP,
							radius == DesignedButton.RADIUS);
					// The title gets new drawables, so titleBacks is replaced and the corners are
					// set again from isExpand.
					iv.titleBacks = DesignedButton.setStyledDrawable(iv.title,
							Styles.getColorByStyle(iv.context,
									StyleType.TaskTitle, style), 0,
							DesignedButton.CLICKABLE
									| DesignedButton.SOFTBUTTON,
							DesignedButton.ORIENTATION_TOP_BOTTOM);
					iv.updateTitleBackRadius();

					// Only views that were expanded at least once have these parts.
					if (iv.delete != null && iv.edit != null
							&& iv.layInfoAndImage != null
							&& iv.share != null) {
						DesignedButton.setStyledDrawable(iv.delete,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM,
								DesignedButton.RADIUS_BL,
								radius == DesignedButton.RADIUS);
						DesignedButton.setStyledDrawable(iv.edit,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM);
						DesignedButton.setStyledDrawable(iv.layInfoAndImage,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskInfo, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.SOFTBUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM);
						DesignedButton.setStyledDrawable(iv.share,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM,
								DesignedButton.RADIUS_BR,
								radius == DesignedButton.RADIUS);
					}
					// A view whose calendar style changed moves to its new slot here.
					newAllocByStyle.get(style - 1).add(iv);
				}
			}
			allocatedByStyle = newAllocByStyle;
		} else
			return;
	}

	/**
	 * Runs the same per-view restyle and regrouping as onStyleChanged, reading the radius and
	 * border settings afresh.
	 */
	public static void onBorderRadiusStyleChanged() {
		int radius = Styles.getRadius();
		int border = Styles.getBorder();
		Vector<Vector<InstanceView>> newAllocByStyle = new Vector<Vector<InstanceView>>(
				Styles.THEMES_SIZE);
		for (int i = 0; i < Styles.THEMES_SIZE; i++)
			newAllocByStyle.add(new Vector<InstanceView>());

		if (allocatedByStyle != null) {
			Iterator<Vector<InstanceView>> iterator = allocatedByStyle
					.iterator();
			while (iterator.hasNext()) {
				Vector<InstanceView> allocated = iterator.next();
				Iterator<InstanceView> iter = allocated.iterator();
				while (iter.hasNext()) {
					InstanceView iv = iter.next();
					float d = iv.context.getResources().getDisplayMetrics().density;
					if (Styles.hasBorder()) {
						int padd = (int) (DesignedButton.THICK_STROKE_SIZE * d);
						iv.setPadding(padd, padd, padd, padd);
					} else
						iv.setPadding(0, 0, 0, 0);
					long calID = AndroidCal.getInstance(iv.context)
							.getEventFromInstance(iv.instance).getCalendarId();
					int style = DBHandler.getInstance().getCalendarStyle(
							iv.context, calID);
					if (style == 0)
						style = DBHandler.getInstance().getStyle();
					iv.style = style;
					DesignedButton.setStyledDrawable(iv, Styles
							.getColorByStyle(iv.context,
									StyleType.TaskBackground, style), 0,
							DesignedButton.THICK_STROKE
									| DesignedButton.STROKE_COLOR | radius
									| border,
							DesignedButton.ORIENTATION_TL_BR);

					DesignedButton.setStyledDrawable(iv.time,
							Styles.getColorByStyle(iv.context,
									StyleType.TaskTime, style), 0,
							DesignedButton.CLICKABLE
									| DesignedButton.SOFTBUTTON,
							DesignedButton.ORIENTATION_TOP_BOTTOM,
							DesignedButton.RADIUS_TOP,
							radius == DesignedButton.RADIUS);
					iv.titleBacks = DesignedButton.setStyledDrawable(iv.title,
							Styles.getColorByStyle(iv.context,
									StyleType.TaskTitle, style), 0,
							DesignedButton.CLICKABLE
									| DesignedButton.SOFTBUTTON,
							DesignedButton.ORIENTATION_TOP_BOTTOM);
					iv.updateTitleBackRadius();

					if (iv.delete != null && iv.edit != null
							&& iv.layInfoAndImage != null
							&& iv.share != null) {
						DesignedButton.setStyledDrawable(iv.delete,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM,
								DesignedButton.RADIUS_BL,
								radius == DesignedButton.RADIUS);
						DesignedButton.setStyledDrawable(iv.edit,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM);
						DesignedButton.setStyledDrawable(iv.layInfoAndImage,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskInfo, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.SOFTBUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM);
						DesignedButton.setStyledDrawable(iv.share,
								Styles.getColorByStyle(iv.context,
										StyleType.TaskTitle, style), 0,
								DesignedButton.CLICKABLE
										| DesignedButton.BUTTON,
								DesignedButton.ORIENTATION_TOP_BOTTOM,
								DesignedButton.RADIUS_BR,
								radius == DesignedButton.RADIUS);
					}
					newAllocByStyle.get(style - 1).add(iv);
				}
			}
			allocatedByStyle = newAllocByStyle;
		} else
			return;
	}

	/**
	 * Reloads every pooled view so headings, ALL_DAY and the other localized strings are fetched
	 * again. For views that were expanded once, it also pushes the new SSB, or NO_INFO, into info.
	 */
	public static void onLanguageChange() {
		if (allocatedByStyle != null) {
			Iterator<Vector<InstanceView>> iterator = allocatedByStyle
					.iterator();
			while (iterator.hasNext()) {
				Vector<InstanceView> allocated = iterator.next();
				Iterator<InstanceView> iter = allocated.iterator();
				while (iter.hasNext()) {
					InstanceView iv = iter.next();
					iv.reload();
					if (iv.info != null && iv.SSB != null)
						if (iv.SSB.length() == 0)
							iv.info.setText(Strings.get(iv.context,
									StringsNames.NO_INFO));
						else
							iv.info.setText(iv.SSB);
				}
			}
		} else
			return;
	}

	/**
	 * Lets the nested anonymous handlers pass the enclosing view to ShareView and the holder.
	 */
	private InstanceView self() {
		return this;
	}

	/**
	 * Sets both title drawables to corner radius 0 when expanded or RADIUS_BOTTOM when collapsed,
	 * and only when the theme has radius. titleBacks must be non-null and have at least two
	 * entries.
	 */
	private void updateTitleBackRadius() {
		if (title != null && Styles.hasRadius() && titleBacks[0] != null
				&& titleBacks[1] != null)
			if (isExpand) {
				titleBacks[0].setCornerRadius(0);
				titleBacks[1].setCornerRadius(0);
			} else {
				titleBacks[0].setCornerRadii(DesignedButton.RADIUS_BOTTOM);
				titleBacks[1].setCornerRadii(DesignedButton.RADIUS_BOTTOM);
			}
	}

}
