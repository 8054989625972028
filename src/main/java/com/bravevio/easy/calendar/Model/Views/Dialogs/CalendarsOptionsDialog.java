/*
 * Builds and runs a dialog that lists every calendar returned by AndroidCal, letting the user
 * switch each one between visible and invisible and pick a color style for it. The outer builder
 * assembles a fixed view tree once in its constructor. On each showDialog it refills that tree
 * with one CalendarRow per calendar, reusing rows from earlier showings. Each row keeps its
 * pending choices only in its own state: which of two toggle buttons is shown, and its style
 * field. The OK button writes those choices to the calendar objects and DBHandler, reloads
 * instances and refreshes the main screen; Cancel and back discard them by reloading each row from
 * its calendar.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropAttributes;
import com.bravevio.easy.calendar.Model.Views.DropMenu.DropDownList;
import com.bravevio.easy.calendar.Model.Views.DropMenu.OnDropChoose;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.androcal.ACalendar;
import com.bravevio.easy.calendar.androcal.AndroidCal;
import com.bravevio.easy.calendar.database.DBHandler;
import com.bravevio.easy.calendar.utils.EasyColors;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Vector;

public class CalendarsOptionsDialog extends AlertDialog.Builder{

    /**
     * Package name put into a market: URI to open the store page when a user without the pro
     * version picks a style marked for upgrade.
     */
    private static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";

    /**
     * Replaced by a fresh AlertDialog on every showDialog call; the OK, Cancel and cancel
     * listeners dismiss whichever one is current.
     */
    private AlertDialog dialog;
    private ImageView ok , cancel;
    private Context context;
    /**
     * Root view set into each created dialog. It outlives those dialogs, which is why showDialog
     * detaches it from its old parent first.
     */
    private LinearLayout mainLay;
    private TextView myTitle;
    /**
     * Container that holds only the calendar rows; updateCalendarRows empties and refills it.
     */
    private LinearLayout bottom;
    /**
     * Reference to this builder for use inside the anonymous OK listener, where this names the
     * listener instead.
     */
    private CalendarsOptionsDialog self;

    /**
     * Null until the first showDialog; afterwards kept across showings so rows are reused. It is
     * read by the button handlers, setStrings and updateBackgrounds.
     */
    Vector<CalendarRow> calsRows = null;

    /**
     * The view tree must exist before setBackgrounds, setOnClicks and setStrings run, since they
     * all touch ok, cancel, myTitle or mainLay. No rows exist yet, so setStrings only sets the
     * title here.
     */
    public CalendarsOptionsDialog(Context c) {
        super(c);
        this.context = c;
        this.self = this;

        createView();
        setBackgrounds();
        setOnClicks();
        setStrings();
    }

    public void showDialog() {

        // A view can have only one parent, and mainLay stays attached to the previous dialog after
        // an earlier showing. Adding it to a new dialog would throw, so it is removed first.
        if (mainLay != null ){
            if ( mainLay.getParent() != null )
            ((ViewGroup)mainLay.getParent()).removeView(mainLay);
        }

        // Strings are refreshed for rows that already exist, and then the rows are synced to the
        // current calendar list. Only after that is a new dialog created from the builder and
        // given the root view with zero spacing.
        setStrings();
        updateCalendarRows();
        this.dialog = create();
        dialog.setView(mainLay, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Sets the title and relabels each existing row in the current language. Any exception while
     * relabelling rows is swallowed.
     */
    private void setStrings () {
        myTitle.setText(Strings.get(context, StringsNames.CALENDARS));
        try {
            if (calsRows != null) {
                for (CalendarRow calr : this.calsRows) {
                    calr.updateStrings();
                }
            }
        } catch (Exception excp) {}
    }

    private void setOnClicks () {
        this.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Visibility is applied per row both to the calendar object and to DBHandler, and
                // AndroidCal.updateCalendar is called per calendar. loadInstances runs once, after
                // every calendar has been updated.
                AndroidCal androCal = AndroidCal.getInstance(Main.getMain());
                for ( CalendarRow cal : calsRows ) {

                    // isVisible reads which toggle button is shown, so the row's pending choice,
                    // not the calendar's current value, decides what is stored.
                    if ( cal.isVisible() ) {
                        cal.cal.setVisibility(ACalendar.VISIBLE);
                        DBHandler.getInstance().changeCalendarVisiblity(cal.cal.getId(), ACalendar.VISIBLE);
                    } else {
                        cal.cal.setVisibility(ACalendar.INVISIBLE);
                        DBHandler.getInstance().changeCalendarVisiblity(cal.cal.getId(), ACalendar.INVISIBLE);
                    }

                    androCal.updateCalendar(cal.cal);
                }
                androCal.loadInstances();

                // Styles are stored in a second pass, before InstanceView.onStyleChanged and
                // Main.refresh run.
                for ( CalendarRow cal : calsRows ) {
                    DBHandler.getInstance().changeCalendarStyle(cal.cal.getId(), cal.style);
                }

                // If any of these calls throws, the stack trace is printed and dismiss is skipped,
                // so the dialog stays open with its edits.
                try {
                    InstanceView.onStyleChanged();
                    Main.refresh();

                    self.dialog.dismiss();
                } catch ( Exception excp ) {excp.printStackTrace();}
            }
        });

        // Cancel drops pending edits. clear reloads every row from its calendar object, whose
        // visibility the OK handler last set, and reloads the style from DBHandler.
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clear();
                    dialog.dismiss();
                } catch (Exception excp) {}
            }
        });

        // Set on the builder, so each dialog produced by create in showDialog carries it.
        // Cancelling, for example with the back key, resets the rows the same way Cancel does.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    clear();
                    dialog.dismiss();
                } catch (Exception excp) {}
            }
        });

    }

    /**
     * Applies the current theme colors to the buttons, title and root. Styles.getColor yields a
     * color resource id, which is resolved here through getResources. Public so updateBackgrounds
     * can reapply it.
     */
    @SuppressLint("NewApi")
    public void setBackgrounds () {

        DesignedButton.setStyledDrawable(
                this.ok,
                Styles.getColor(context, StyleType.AddTitle),
                0,
                DesignedButton.BUTTON | DesignedButton.CLICKABLE,
                DesignedButton.ORIENTATION_TOP_BOTTOM);

        DesignedButton.setStyledDrawable(
                this.cancel,
                Styles.getColor(context, StyleType.AddTitle),
                0,
                DesignedButton.BUTTON | DesignedButton.CLICKABLE,
                DesignedButton.ORIENTATION_TOP_BOTTOM);

        myTitle.setBackgroundColor(
                context.getResources().getColor(
                        Styles.getColor(context, StyleType.AddTitle)));

        mainLay.setBackgroundColor(Color.WHITE);
    }

    /**
     * Restyles the builder's own views and then every existing row. Row restyling is skipped while
     * calsRows is still null.
     */
    public void updateBackgrounds () {
        setBackgrounds();

        if ( calsRows != null) {
            for (CalendarRow cl : calsRows)
                cl.setBackgrounds();
        }
    }

    private void createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // padd is two density-independent pixels converted to device pixels. On a density of 3.0
        // it is 6 px, so a button's top margin of padd*2 is 12 px.
        float d = this.context.getResources().getDisplayMetrics().density;
        int padd = (int )(2 * d);


        // Main

        mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);


        // Title

        myTitle = new TextView(context);

        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so these params, including the
        // weights below, work inside plain LinearLayouts.
        TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        myTitle.setGravity(Gravity.CENTER);
        myTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        myTitle.setLayoutParams(titleParams);
        myTitle.setTextColor(Color.BLACK);
        myTitle.setPadding(padd, padd, padd, padd);


        inflater.inflate(R.layout.view_blank_separator, null);

        bottom = new LinearLayout(context);
        TableRow.LayoutParams bottomParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setLayoutParams(bottomParams);

        ok = new ImageView(context);
        ok.setImageResource(R.drawable.navigation_accept);
        ok.setPadding(padd, padd, padd, padd);
        // Width 0 with weight 1, in a parent whose weight sum is 2, gives each of the two buttons
        // half the row width.
        TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT, 1);
        buttonParams.leftMargin = (int)d;
        buttonParams.topMargin = padd*2;
        ok.setLayoutParams(buttonParams);

        cancel = new ImageView(context);
        cancel.setImageResource(R.drawable.content_remove);
        cancel.setPadding(padd, padd, padd, padd);
        TableRow.LayoutParams buttonParams1 = new TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.WRAP_CONTENT, 1);
        buttonParams1.rightMargin = (int)d;
        buttonParams1.topMargin = padd*2;
        cancel.setLayoutParams(buttonParams1);

        LinearLayout finishButtons = new LinearLayout(context);
        finishButtons.setOrientation(LinearLayout.HORIZONTAL);
        finishButtons.setWeightSum(2);

        LinearLayout layButtons = new LinearLayout(context);
        layButtons.setOrientation(LinearLayout.HORIZONTAL);
        layButtons.setWeightSum(2);


        // Cancel is added first and so sits on the left. Its right margin and OK's left margin
        // form the gap between the two.
        layButtons.addView(cancel);
        layButtons.addView(ok);

        // Title, calendar rows and buttons all live inside the ScrollView, so a long calendar list
        // scrolls together with the buttons below it.
        ScrollView sl = new ScrollView(context);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);

        sl.addView(top);
        top.addView(myTitle);
        top.addView(bottom);
        top.addView(layButtons);

        mainLay.addView(sl);
    }

    /**
     * Brings calsRows in line with the calendars AndroidCal reports right now, then shows them in
     * bottom.
     */
    private void updateCalendarRows () {

        if (  calsRows == null )
            this.calsRows = new Vector<CalendarRow>();

        // Emptying bottom first detaches reused rows, so re-adding them below neither duplicates
        // them nor breaks the one-parent rule.
        bottom.removeAllViews();
        Vector<ACalendar> calendars =
                AndroidCal.getInstance(Main.getMain()).getCalendars();

        // Reuse existing rows where possible, create new ones for the rest
        int i = 0;
        // Rows are reused by index, appended for new calendars and cut for removed ones. For
        // example, 3 existing rows and 5 calendars update rows 0 to 2 and add 2 new ones; 5 rows
        // and 3 calendars update rows 0 to 2 and drop the last 2. i advances only in the reuse
        // branch, so once it reaches initSize every later calendar is appended.
        int initSize = calsRows.size();
        for ( ACalendar cal : calendars ) {

            if ( i < initSize ) {
                calsRows.get(i).updateWithCalendar(cal);
                i++;
            } else {
                // New rows get Main.getMain() as their context. Their constructor already loads
                // the calendar, so no update call follows.
                calsRows.add(new CalendarRow(Main.getMain(), cal));
            }
        }
        calsRows.setSize(calendars.size());

        for ( CalendarRow calr : this.calsRows )
            bottom.addView(calr);
    }

    /**
     * Resets each row from the calendar object it already holds, discarding toggled visibility and
     * any unsaved style choice.
     */
    private void clear() {
        if ( calsRows != null ) {
            for (CalendarRow cr : calsRows) {
                cr.updateWithCalendar(cr.cal);
            }
        }
    }


    // ********************************************************************
    // **********************   CALENDAR ROW  *****************************
    // ********************************************************************

    private class CalendarRow extends LinearLayout {

        private TextView title;
        /**
         * Exactly one of btnVisibleOn and btnVisibleOff is shown at any time: updateWithCalendar
         * and the two click handlers each set one to VISIBLE and the other to GONE. The shown one
         * is the row's pending visibility.
         */
        private DesignedButton btnVisibleOn , btnVisibleOff, btnCalColor;
        private Context context;
        /**
         * Calendar the row displays. updateWithCalendar replaces it when the row is reused for a
         * different calendar.
         */
        private ACalendar cal;
        /**
         * Pending style id for this calendar, which the OK handler saves. The initial 1 is
         * overwritten from DBHandler during construction.
         */
        private int style = 1;

        /**
         * createRow must come first, because updateWithCalendar writes into the title and buttons
         * it creates.
         */
        public CalendarRow (Context c, ACalendar cal) {
            super(c);
            this.context = c;

            createRow();
            updateWithCalendar(cal);
            setOnClicks();
            updateStrings();
        }

        /**
         * Lays out a title above a horizontal strip that holds the color button and the two
         * visibility toggles.
         */
        private void createRow () {
            float d = this.context.getResources().getDisplayMetrics().density;
            int padd = (int)(2 * d);

            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(context.getResources().getColor(
                    Styles.getColor(context, StyleType.Background)));

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = padd*2;
            setLayoutParams(params);

            title = new TextView(context);

            TableRow.LayoutParams params1 = new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setLayoutParams(params1);
            title.setTextColor(Color.BLACK);
            title.setPadding(padd*2, padd, padd*2, padd);


            LinearLayout bottomLay = new LinearLayout(context);
            bottomLay.setOrientation(LinearLayout.HORIZONTAL);
            // One toggle is always GONE and takes no space, so the color button and the shown
            // toggle each get half of the weight sum of 2.
            bottomLay.setWeightSum(2);

            btnVisibleOn = new DesignedButton(context,
                    Styles.getColor(context, StyleType.DayTitle),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
                    DesignedButton.ORIENTATION_TOP_BOTTOM);

            btnVisibleOff = new DesignedButton(context,
                    EasyColors.getColorId(EasyColors.WhiteSmoke),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
                    DesignedButton.ORIENTATION_TOP_BOTTOM);

            btnCalColor = new DesignedButton(context,
                    EasyColors.getColorId(EasyColors.WhiteSmoke),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
                    DesignedButton.ORIENTATION_TOP_BOTTOM);

            TableRow.LayoutParams params2 = new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            params2.leftMargin = padd*3;
            params2.rightMargin = padd*3;
            params2.topMargin = padd*2;
            params2.bottomMargin = padd*2;

            // All three buttons share the single params2 instance, so changing its margins later
            // changes all three.
            btnVisibleOn.setLayoutParams(params2);
            btnVisibleOff.setLayoutParams(params2);
            btnCalColor.setLayoutParams(params2);

            btnVisibleOn.setPadding(padd, padd*2, padd, padd*2);
            btnVisibleOff.setPadding(padd, padd*2, padd, padd*2);
            btnCalColor.setPadding(padd, padd*2, padd, padd*2);

            bottomLay.addView(btnCalColor);
            bottomLay.addView(btnVisibleOn);
            bottomLay.addView(btnVisibleOff);

            addView(title);
            addView(bottomLay);
        }

        /**
         * Loads the row from a calendar: its name into the title, its visibility into the toggles
         * and its stored style from DBHandler, then relabels. Used for new and reused rows, and by
         * clear to drop pending edits.
         */
        public void updateWithCalendar (ACalendar cal) {
            this.cal = cal;

            title.setText(cal.toString());
            // VISIBLE means shown, and any other value means hidden. This matches the values written
            // by the OK handler.
            if ( cal.getVisibility().intValue() == ACalendar.VISIBLE ) {
                btnVisibleOff.setVisibility(Button.GONE);
                btnVisibleOn.setVisibility(Button.VISIBLE);
            } else {
                btnVisibleOff.setVisibility(Button.VISIBLE);
                btnVisibleOn.setVisibility(Button.GONE);
            }

            this.style = DBHandler.getInstance().getCalendarStyle(context, cal.getId());

            updateStrings();
        }

        /**
         * Reports the pending choice held by the toggles, which may differ from cal until OK is
         * pressed.
         */
        public boolean isVisible() {
            return (btnVisibleOn.getVisibility() == Button.VISIBLE);
        }

        /**
         * The color label is rebuilt from style, so it follows both the language and the current
         * pending style.
         */
        public void updateStrings () {
            btnVisibleOn.setText(Strings.get(context, StringsNames.Visible));
            btnVisibleOff.setText(Strings.get(context, StringsNames.Invisible));
            btnCalColor.setText(Strings.get(context, StringsNames.Color) +":\n" +
                    getColorStr(style));
        }

        private void setOnClicks () {
            // The toggles only swap which button is shown; nothing is stored until OK.
            btnVisibleOn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnVisibleOn.setVisibility(Button.GONE);
                    btnVisibleOff.setVisibility(Button.VISIBLE);
                }
            });

            btnVisibleOff.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnVisibleOff.setVisibility(Button.GONE);
                    btnVisibleOn.setVisibility(Button.VISIBLE);
                }
            });

            // The list is built on each click, so its labels follow the current language and
            // Main.isProVersion(). Positions line up with the colors array in getColorStr. Without
            // the pro version, the last four entries carry an Upgrade suffix.
            btnCalColor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] colors;

                    if ( Main.isProVersion() ) {
                        colors = new String[] {
                                Strings.get(context, StringsNames.Theme_Color),
                                Strings.get(context, StringsNames.Easy),
                                Strings.get(context, StringsNames.Gray),
                                Strings.get(context, StringsNames.Green),
                                Strings.get(context, StringsNames.Pink),
                                Strings.get(context, StringsNames.Blue),
                                Strings.get(context, StringsNames.Brown),
                                Strings.get(context, StringsNames.Strawberry),
                                Strings.get(context, StringsNames.Wood),
                                Strings.get(context, StringsNames.Sky),
                                Strings.get(context, StringsNames.Garden)};
                    } else {
                        colors = new String[]{
                                Strings.get(context, StringsNames.Theme_Color),
                                Strings.get(context, StringsNames.Easy),
                                Strings.get(context, StringsNames.Gray),
                                Strings.get(context, StringsNames.Green),
                                Strings.get(context, StringsNames.Pink),
                                Strings.get(context, StringsNames.Blue),
                                Strings.get(context, StringsNames.Brown),
                                Strings.get(context, StringsNames.Strawberry) + " - " +
                                        Strings.get(context, StringsNames.Upgrade),
                                Strings.get(context, StringsNames.Wood) + " - " +
                                        Strings.get(context, StringsNames.Upgrade),
                                Strings.get(context, StringsNames.Sky) + " - " +
                                        Strings.get(context, StringsNames.Upgrade),
                                Strings.get(context, StringsNames.Garden) + " - " +
                                        Strings.get(context, StringsNames.Upgrade)};
                    }

                    final DropDownList list =
                            new DropDownList(context, btnCalColor,
                                    -30, -30,
                                    colors,
                                    DropAttributes.createDefaultAttrs(context),
                                    new OnDropChoose() {
                                        @Override
                                        public void onChoose(int which) {

                                            // Kept so that a locked choice can be undone below.
                                            int oldStyle = style;

                                            // Position 0 is the theme color, style 0. Its label is
                                            // set directly and equals what getColorStr(0) returns.
                                            if (which == 0) {
                                                btnCalColor.setText(Strings.get(context, StringsNames.Color) +
                                                        ":\n" + Strings.get(context, StringsNames.Theme_Color));
                                                style = 0;
                                            } else {
                                                // Map list position to style id
                                                switch (which - 1) {
                                                    // Positions and style ids differ. Gray, at position
                                                    // 2, becomes style 7, and the styles after Brown
                                                    // start at 8, so id 6 is never produced. For
                                                    // example, which 8 gives which - 1 = 7 and style 9,
                                                    // shown as Wood.
                                                    case 0:
                                                        style = 1;
                                                        break;
                                                    case 1:
                                                        style = 7;
                                                        break;
                                                    case 2:
                                                        style = 2;
                                                        break;
                                                    case 3:
                                                        style = 3;
                                                        break;
                                                    case 4:
                                                        style = 4;
                                                        break;
                                                    case 5:
                                                        style = 5;
                                                        break;
                                                    case 6:
                                                        style = 8;
                                                        break;
                                                    case 7:
                                                        style = 9;
                                                        break;
                                                    case 8:
                                                        style = 10;
                                                        break;
                                                    case 9:
                                                        style = 11;
                                                        break;
                                                    default:
                                                        style = which;
                                                        break;
                                                }

                                                // Pro-only styles: revert and open the store page
                                                if ( which - 1 > 5 && ! Main.isProVersion() ) {
                                                    // The test which - 1 > 5 holds for positions 7 to
                                                    // 10, the same four entries that get an Upgrade
                                                    // suffix without the pro version.
                                                    style = oldStyle;

                                                    context.startActivity(
                                                            new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=" + PRO_APP_PNAME)));
                                                }

                                                // The label is taken from the final style, so after
                                                // a reverted choice it still names the old color.
                                                btnCalColor.setText(Strings.get(context, StringsNames.Color)+":\n"+
                                                        getColorStr(style));
                                            }
                                        }
                                    });
                    list.click();
                }
            });
        }

        /**
         * Mirrors the colors passed to the DesignedButton constructors in createRow, so
         * updateBackgrounds can restyle existing rows with the same scheme.
         */
        @SuppressLint("NewApi")
        public void setBackgrounds () {

            DesignedButton.setStyledDrawable(
                    this.btnVisibleOn,
                    Styles.getColor(context, StyleType.DayTitle),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
                    DesignedButton.ORIENTATION_TOP_BOTTOM);

            DesignedButton.setStyledDrawable(
                    this.btnVisibleOff,
                    EasyColors.getColorId(EasyColors.WhiteSmoke),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
                    DesignedButton.ORIENTATION_TOP_BOTTOM);

            DesignedButton.setStyledDrawable(
                    this.btnCalColor,
                    EasyColors.getColorId(EasyColors.WhiteSmoke),
                    Color.TRANSPARENT,
                    DesignedButton.CLICKABLE | DesignedButton.STROKE | DesignedButton.BUTTON,
            DesignedButton.ORIENTATION_TOP_BOTTOM);

            this.setBackgroundColor(context.getResources().getColor(
                    Styles.getColor(context, StyleType.Background)));
        }

        /**
         * Inverse of the position-to-id mapping in onChoose. For example, style 7 gives colors[2],
         * the Gray label, and style 8 gives colors[7], Strawberry. Ids with no case, such as 6,
         * fall back to the theme color label.
         */
        public String getColorStr (int style) {
            String col = "";
            String[] colors = {Strings.get(context, StringsNames.Theme_Color),
                    Strings.get(context, StringsNames.Easy),
                    Strings.get(context, StringsNames.Gray),
                    Strings.get(context, StringsNames.Green),
                    Strings.get(context, StringsNames.Pink),
                    Strings.get(context, StringsNames.Blue),
                    Strings.get(context, StringsNames.Brown),
                    Strings.get(context, StringsNames.Strawberry),
                    Strings.get(context, StringsNames.Wood),
                    Strings.get(context, StringsNames.Sky),
                    Strings.get(context, StringsNames.Garden)};


            switch(style) {
                case 0:
                    col = colors[0];
                    break;
                case 1:
                    col = colors[1];
                    break;
                case 2:
                    col = colors[3];
                    break;
                case 3:
                    col = colors[4];
                    break;
                case 4:
                    col = colors[5];
                    break;
                case 5:
                    col = colors[6];
                    break;
                case 7:
                    col = colors[2];
                    break;
                case 8:
                    col = colors[7];
                    break;
                case 9:
                    col = colors[8];
                    break;
                case 10:
                    col = colors[9];
                    break;
                case 11:
                    col = colors[10];
                    break;
                default:
                    col = colors[0];
            }

            return col;
        }
    }



}
