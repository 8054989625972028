/*
 * Builds and runs a search dialog over the device calendar's events. The constructor builds the
 * view tree once, and each `show()` sizes it and wraps it in a fresh `AlertDialog`. The search
 * button does one of two things: for non-pro users it opens the store page, otherwise it calls
 * `search`. `search` matches the query case-insensitively against every event's title, description
 * and location from `AndroidCal`. It then gathers the matching events' instances, removes
 * duplicates, sorts them by time and lists one `InstanceView` per instance. The static
 * `lastSearch`, `isOpen` and `self` let `refresh()`, `dismissSelf()` and `deleteTask` rerun or
 * close the most recently built dialog from outside.
 */
package com.bravevio.easy.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.Model.Views.TaskViewHolder;
import com.bravevio.easy.calendar.androcal.AEvent;
import com.bravevio.easy.calendar.androcal.AInstance;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.androcal.EventsRecycler;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class SearchView extends AlertDialog.Builder implements TaskViewHolder {

    private static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";
    private Context context = null;
    private AlertDialog dialog = null;
    private LinearLayout view = null;
    private LinearLayout searchLay = null;
    LinearLayout top = null;
    private EditText searchTxt = null;
    private LinearLayout filtersLay = null;
    private ImageView btnSearch = null;
    private ScrollView scroll = null;
    private LinearLayout container = null;
    private Vector<AInstance> instances = null;
    /**
     * Static so it outlives a single dialog; only `search` sets it, and only for non-empty text,
     * so `refresh()` and `deleteTask` can rerun the same query later.
     */
    private static String lastSearch = null;
    private TextView title = null;
    /**
     * True from `show()` until the dialog is dismissed; `refresh()` and `dismissSelf()` do nothing
     * while it is false.
     */
    private static boolean isOpen = false;
    /**
     * The most recently constructed instance; the static `refresh()` and `dismissSelf()` act on
     * it, so building a second dialog redirects them.
     */
    private static SearchView self = null;

    /**
     * `Main.getMain()` replaces the passed context when it exists. `createView` must run first
     * because `loadStrings`, `setBackgrounds` and `setOnClicks` all dereference the views it
     * creates. `self` is assigned only after every step returns.
     */
    public SearchView(Context context) {
        super(context);
        try {
            this.context = context;
            if(Main.getMain() != null)
                this.context = Main.getMain();
            createView();
            loadStrings();
            setBackgrounds();
            setOnClicks();
            self = this;
        } catch (Exception e) {
        }
    }

    private void setOnClicks() {
        // Cancelling wipes both the typed text and the result list, so the next `show()` starts
        // empty.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clear();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In the non-pro build the button never searches; it only launches the store page,
                // and nothing happens when there is no main activity to start it from.
                if(!Main.isProVersion()) {
                    Activity activity = Main.getMain();
                    if(activity != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+PRO_APP_PNAME)));
                    }
                } else
                    search(searchTxt.getText().toString());
            }
        });
    }

    private void clear() {
        try {
            searchTxt.setText("");
            container.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * The corner radius is OR-ed into the same int as the flag bits passed to `setStyledDrawable`.
     * Only the button gets `CLICKABLE`, so the text field is drawn with the same frame but without
     * that flag.
     */
    public void setBackgrounds() {
    	if(Main.getMain() != null)
            context = Main.getMain();
    	int radius = Styles.getRadius();
        context.getResources().getColor(Styles.getColor(context, StyleType.AddSubTitle));
        int colorMain = context.getResources().getColor(Styles.getColor(context, StyleType.AddTitle));
        title.setBackgroundColor(colorMain);
        DesignedButton.setStyledDrawable(btnSearch,
        		Styles.getColor(context, StyleType.SettingsLowerButtons),
        		0,
        		DesignedButton.STROKE_COLOR |
                DesignedButton.STROKE | radius | 
                DesignedButton.CLICKABLE | DesignedButton.BUTTON,
                DesignedButton.ORIENTATION_TOP_BOTTOM);
        DesignedButton.setStyledDrawable(searchTxt,
        		Styles.getColor(context, StyleType.SettingsLowerButtons),
        		0,
        		DesignedButton.STROKE_COLOR |
                DesignedButton.STROKE | radius | 
                DesignedButton.BUTTON,
                DesignedButton.ORIENTATION_TOP_BOTTOM);
    }

    /**
     * Called again from outside so the title can follow a language change; re-reads
     * `Main.getMain()` for the same reason as the constructor.
     */
    public void loadStrings() {
    	if(Main.getMain() != null)
            context = Main.getMain();
        title.setText(Strings.get(context, StringsNames.Search));
    }

    @Override
    public AlertDialog show() {
        // Each `show()` creates a new `AlertDialog`, and a view already attached to the previous
        // one cannot be added to another parent, so it is detached first.
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        float d = context.getResources().getDisplayMetrics().density;
        // The size is 80% of the screen, capped at 500dp wide and 800dp tall. For example, a
        // 1080px-wide screen at density 3 gives min(864, 1500) = 864px.
        int w = (int) Math.min((int) (getScreenWidth() * 0.8), 500 * d);
        int h = (int) Math.min((int) (getScreenHeight() * 0.8), 800 * d);
        setSize(w, h);

        top.setBackgroundColor(context.getResources().getColor(Styles.getColor(context, StyleType.Background)));

        // The dismiss listener clears results and resets `isOpen`; `isOpen` is set before
        // `dialog.show()` so it is true as soon as the dialog appears.
        dialog = create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                clear();
                isOpen = false;
            }
        });
        isOpen = true;
        dialog.show();
        return dialog;
    }

    /**
     * Tree built here: `view` holds `top` (vertical), which holds `title`, `searchLay`, a
     * separator, `filtersLay` and `scroll`; `scroll` wraps `container`, where `search` puts result
     * rows.
     */
    private void createView() {
        float d = context.getResources().getDisplayMetrics().density;
        int padd = (int) (3 * d);
        int smallPadd = (int) (1 * d);
        TableRow.LayoutParams sepParms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (1 * d), 0);
        sepParms.setMargins(0, smallPadd, 0, 0);
        View sep1 = new View(context);
        View sep2 = new View(context);
        sep1.setLayoutParams(sepParms);
        sep2.setLayoutParams(sepParms);
        sep1.setBackgroundColor(Color.BLACK);
        sep2.setBackgroundColor(Color.BLACK);
        view = new LinearLayout(context);
        top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        searchLay = new LinearLayout(context);
        searchLay.setOrientation(LinearLayout.HORIZONTAL);
        filtersLay = new LinearLayout(context);
        filtersLay.setOrientation(LinearLayout.HORIZONTAL);
        scroll = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        LinearLayout.LayoutParams titleparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleparms.setMargins(smallPadd, smallPadd, smallPadd, 0);
        title.setPadding(padd, padd, padd, padd);
        title.setLayoutParams(titleparms);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        view.addView(top);
        top.addView(title);
        top.addView(searchLay);
        top.addView(sep1);
        top.addView(filtersLay);
        top.addView(scroll);
        scroll.addView(container);
        searchTxt = new EditText(context);
        btnSearch = new ImageView(context);
        btnSearch.setImageResource(R.drawable.action_search);
        btnSearch.setPadding(padd, padd, padd, padd);
        searchTxt.setPadding(padd, padd, padd, padd);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parms.setMargins(smallPadd, padd, smallPadd, padd);
        searchTxt.setLayoutParams(parms);
        LinearLayout.LayoutParams btnParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btnParms.setMargins(smallPadd, padd, smallPadd, padd);
        btnSearch.setLayoutParams(btnParms);
        // The button is added before the text field, so in this horizontal row it comes first and
        // the field takes the remaining width.
        searchLay.setGravity(Gravity.RIGHT);
        searchLay.addView(btnSearch);
        searchLay.addView(searchTxt);
        // In the non-pro build the field is prefilled with the upgrade text instead of starting
        // empty.
        if(!Main.isProVersion())
            searchTxt.setText(Strings.get(context, StringsNames.Upgrade));
    }

    /**
     * Empty text or a missing container only clears the results and leaves `lastSearch` unchanged.
     * Each field check runs only while `match` is false, so fields are tried in order: title,
     * description, location. For example, query "Dent" matches title "Dentist" through "dent" in
     * "dentist". For every matched event, all instances from `getEventInstances` are appended.
     */
    private void search(String str) {
        if (TextUtils.isEmpty(str) || container == null) {
            if (container != null)
                container.removeAllViews();
            return;
        }
        lastSearch = str;
        container.removeAllViews();
        String s = str.toLowerCase();
        instances = new Vector<AInstance>();
        final AndroidCal androcal = AndroidCal.getInstance(context);
        List<AEvent> events = androcal.getAllEvents();
        for (AEvent ev : events) {
            boolean match = false;
            if (ev.getTitle() != null && ev.getTitle().toLowerCase().contains(s))
                match = true;
            if (ev.getDescription() != null)
                if (!match && ev.getDescription().toLowerCase().contains(s))
                    match = true;
            if (ev.getEventLocation() != null)
                if (!match && ev.getEventLocation().toLowerCase().contains(s))
                    match = true;
            if (match)
                instances.addAll(androcal.getEventInstances(ev.getId().longValue()));
        }
        // Drop duplicate instances before sorting
        HashSet<AInstance> hs = new HashSet<AInstance>();
        // Duplicate removal depends on `AInstance`'s equals/hashCode; passing through the
        // `HashSet` also scrambles the order, which the sort below restores.
        hs.addAll(instances);
        instances.clear();
        instances.addAll(hs);
        // Orders by begin time, breaking ties by end time.
        Collections.sort(instances, (lhs, rhs) -> {
            int compareTo;
            try {
                compareTo = lhs.getBegin().compareTo(rhs.getBegin());
                if (compareTo == 0)
                    compareTo = lhs.getEnd().compareTo(rhs.getEnd());
            } catch (Exception e) {
                compareTo = -1;
            }
            return compareTo;
        });
        // `this` is passed as the `TaskViewHolder`, so deleting from a result row calls back into
        // `deleteTask` here.
        for (AInstance ins : instances)
            container.addView(InstanceView.getInstance(context, ins, this, null));
    }

    /**
     * Applied to `top` with weight 1; ignored if `createView` has not produced `top`.
     */
    public void setSize(int w, int h) {
        if (top != null) {
            LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(w, h, 1);
            top.setLayoutParams(lyParams);
        }
    }

    /**
     * On API 13 and newer this reads `Display.getSize` and falls back to the deprecated `getWidth`
     * if that throws.
     */
    @SuppressWarnings("deprecation")
	public int getScreenWidth() {
        int Measuredwidth = 0;
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                w.getDefaultDisplay().getSize(size);
                Measuredwidth = size.x;
            } catch (Exception e) {
                Display d = w.getDefaultDisplay();
                Measuredwidth = d.getWidth();
            }
        } else {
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
     * Same lookup as `getScreenWidth`, returning the y component or the deprecated `getHeight`.
     */
    @SuppressWarnings("deprecation")
	public int getScreenHeight() {
        int Measuredheight = 0;
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                w.getDefaultDisplay().getSize(size);
                Measuredheight = size.y;
            } catch (Exception e) {
                Display d = w.getDefaultDisplay();
                Measuredheight = d.getHeight();
            }
        } else {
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

    @Override
    public void deleteTask(InstanceView v) {
        // The date passed is built from the instance's begin time in millis. After deleting, the
        // last query is rerun so the removed instance disappears, and the main calendar is
        // refreshed too.
        EventsRecycler.getInstance(context).deleteEvent(v.getInstance(),
                new MyDate(v.getInstance().getBegin().longValue()));
        if (lastSearch != null)
            search(lastSearch);
        Main.refresh();
    }

    /**
     * Search results are not tied to one day, so no date is reported to the views.
     */
    @Override
    public MyDate getDate() {
        return null;
    }

    /**
     * Lets other screens update the results after a change to the calendar data, but only while
     * the dialog is shown and a query has been run.
     */
    public static void refresh() {
        if (isOpen && lastSearch != null && self != null)
            self.search(lastSearch);
    }

    public static void dismissSelf() {
        try {
            if (self != null && isOpen) {
                // Cleared before dismissing; the dismiss listener clears it again and also empties
                // the results.
                isOpen = false;
                self.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
