/*
 * Builds a scrollable list of text choices, optionally titled, inside a box with a stroke and
 * possibly rounded corners, and shows it as a popup through a DropDownMenu anchored on the given
 * view. createView builds the view tree from the values and DropAttributes, and the constructor
 * then wraps its root in a DropDownMenu. click toggles the popup, and a tap on a row dismisses it
 * and reports the row index to OnDropChoose. strokeColor is shared by the outer border and the row
 * separators and is derived from the background color. setBackgrounds rebuilds everything with
 * default attributes and replaces the menu.
 */
package com.bravevio.easy.calendar.Model.Views.DropMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.utils.Styles;

@SuppressWarnings("unused")
public class DropDownList {

    ScrollView scroll;
    LinearLayout top, container;
    LayoutParams sepParms = null;
    /**
     * Color.WHITE is -1 as an int, which is the marker getStrokeColor checks, so its first call
     * derives the color from the background; setBackgrounds sets -1 again to force a new
     * derivation.
     */
    private int strokeColor = Color.WHITE;
    private OnDropChoose onChoose;
    private Context context;
    private TextView[] txvs;
    private String[] values;
    private View.OnTouchListener onTouch;
    private TextView title;
    private DropAttributes attrs;
    private View father, secondFather;
    private int width;
    private int height;
    private DropDownMenu drop;

    /**
     * width and height pass to DropDownMenu unchanged, either as dp values or as one of its MODE_
     * constants.
     */
    public DropDownList(Context context, View father, int width, int height, String[] values,
                        DropAttributes attrs, OnDropChoose onChoose) {
        this.context = context;
        this.values = values;
        this.onChoose = onChoose;

        this.attrs = attrs;
        this.father = father;
        this.secondFather = null;
        this.width = width;
        this.height = height;

        createView();
        drop = new DropDownMenu(top, father, width, height);
        drop.setTouchable(true);
    }

    /**
     * When secondFather is given, DropDownMenu measures it for placement, while father stays the
     * view the popup is shown over.
     */
    public DropDownList(Context context, View father,View secondFather, int width, int height, String[] values,
                        DropAttributes attrs, OnDropChoose onChoose) {
        this.context = context;
        this.values = values;
        this.onChoose = onChoose;

        this.attrs = attrs;
        this.father = father;
        this.secondFather = secondFather;
        this.width = width;
        this.height = height;

        createView();
        drop = new DropDownMenu(top, father,secondFather, width, height);
        drop.setTouchable(true);
    }

    private void createView() {

        // Pixel sizes are derived here: at density 2 with stroke 3 and padding 4, strokeSize is 6
        // px and bPadd is (int)(3*2)*4 = 24 px, because the cast happens before the multiplication
        // by the attribute.
        final double d = context.getResources().getDisplayMetrics().density;

        int strokeSize = (int) ((float) attrs.getStrokeSize() * d);
        final int i = (int) ((float) 1 * d) * attrs.getPadding();

        final int bPadd = (int) ((float) 3 * d) * attrs.getPadding();
        final int sidePadd = (int) ((float) 3 * d) * attrs.getSide_padding();


        top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        LayoutParams topParms =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        top.setLayoutParams(topParms);
        // Padding the root by the stroke width keeps the rows from drawing over the border stroke
        // of the background.
        top.setPadding(strokeSize,  strokeSize,  strokeSize,  strokeSize);


        if (attrs.getTitle() != null) {
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(getTitleColor(attrs.getBackColor()));
            title.setPadding(sidePadd, bPadd, sidePadd, bPadd);
            title.setText(attrs.getTitle());
            top.addView(title);
        }

        scroll = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        top.addView(scroll);
        scroll.addView(container);
        scroll.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // One TextView per value, kept so that loadStrings can later change the texts in place.
        txvs = new TextView[values.length];


        int index = 0;
        LayoutParams txtParms = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        for (String s : values) {
            txvs[index] = new TextView(context);
            txvs[index].setLayoutParams(txtParms);
            txvs[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            txvs[index].setTextColor(Color.BLACK);
            txvs[index].setGravity(Gravity.CENTER);
            txvs[index].setPadding(sidePadd, bPadd, sidePadd, bPadd);
            txvs[index].setOnTouchListener(getOnTouch(txvs[index]));
            txvs[index].setOnClickListener(getOnClick(index));
            container.addView(txvs[index]);

            // Separators go only between rows, so n values give n-1 separators and an empty array
            // gives an empty list.
            if (index < values.length - 1)
                container.addView(createNewSeperator());

            index++;
        }

        index = 0;

        for (String s : values) {
            txvs[index].setText(s);
            index++;
        }


        // Both gradient stops use the background color, which gives a flat fill that still takes a
        // corner radius and a stroke.
        GradientDrawable gd = new GradientDrawable(
                DesignedButton.ORIENTATION_BOTTOM_TOP,
                new int[]{attrs.getBackColor(), attrs.getBackColor()});
        // Corners are rounded only when the style reports radii; at density 2, a radius of 5 gives
        // 10 px.
        if (Styles.hasRadius())
            gd.setCornerRadius((float) (attrs.getRadiusSize() * d));
        gd.setStroke((int) (attrs.getStrokeSize() * d), getStrokeColor(attrs.getBackColor()));

        // setBackground exists only from Jelly Bean on, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            top.setBackgroundDrawable(gd);
        } else {
            top.setBackground(gd);
        }

    }

    /**
     * Darkens the background by scaling its HSV value to 85% while keeping hue and saturation,
     * then caches the result in strokeColor, so later calls return the cached color whatever
     * argument they pass.
     */
    private int getStrokeColor(int color) {

        if (strokeColor == -1) {
        	float brightness = 0.85f;
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

            final float[] hsvStroke = {hsv[0], hsv[1], hsv[2] * brightness};
            strokeColor = Color.HSVToColor(hsvStroke);
        }
        return strokeColor;
    }

    /**
     * Uses the same darkening as getStrokeColor but at 92% and without caching, so the title band
     * is slightly darker than the rows yet lighter than the border.
     */
    private int getTitleColor(int color) {
        float brightness = 0.92f;
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

        final float[] hsvTitle = {hsv[0], hsv[1], hsv[2] * brightness};
        return Color.HSVToColor(hsvTitle);
    }

    /**
     * Each row captures its own index; the popup closes before the callback runs, and any
     * exception from either step is caught and dropped.
     */
    private OnClickListener getOnClick(final int i) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    drop.dismiss();
                    if (onChoose != null)
                        onChoose.onChoose(i);
                } catch (Exception e) {
                }
            }
        };
    }

    private OnTouchListener getOnTouch(final TextView tv) {

        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Rows show the mask color while pressed or moved on and return to the background
                // color on release or cancel; returning false leaves the event to the click
                // listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    tv.setBackgroundColor(attrs.getMaskColor());
                } else {
                    tv.setBackgroundColor(attrs.getBackColor());
                }

                return false;
            }
        };
    }

    private View createNewSeperator() {
        // The separator params are built once and reused, with match-parent width, a height of one
        // dp and no weight.
        if (sepParms == null) {
            final float d = context.getResources().getDisplayMetrics().density;
            sepParms = new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int) ((float) 1 * d), 0.0f);
        }
        View sep1 = new View(context);
        sep1.setLayoutParams(sepParms);
        sep1.setBackgroundColor(getStrokeColor(attrs.getBackColor()));

        return sep1;
    }

    public void click() {
        drop.click();
    }

    /**
     * Replaces the attributes with createDefaultAttrs, which drops any title and custom sizes,
     * then resets the stroke cache and rebuilds both the views and the DropDownMenu around the new
     * root.
     */
    public void setBackgrounds() {

        attrs=DropAttributes.createDefaultAttrs(context);
        strokeColor=-1;
        createView();
        if(secondFather!=null)
            drop = new DropDownMenu(top, father,secondFather, width, height);
        else
            drop = new DropDownMenu(top, father, width, height);
        drop.setTouchable(true);

    }

    public void dismiss() {
        if (drop != null)
            drop.dismiss();

    }

    /**
     * Changes only the texts of existing rows: extra values are skipped, rows past the end of the
     * new array keep their old text, and the number of rows stays as first built.
     */
    public void loadStrings(String[] newValues){
        values=newValues;
        int index = 0;

        for (String s : values) {

            if(index<txvs.length)
                txvs[index].setText(s);

            index++;
        }
    }

    public void setDefaultTop(boolean defaultTop) {
        drop.setDefaultTop(defaultTop);
    }



}
