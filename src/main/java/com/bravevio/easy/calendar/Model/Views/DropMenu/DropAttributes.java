/*
 * Holds the look of a drop-down list: a mask color for pressed rows, a background color, vertical
 * and side padding multipliers, stroke width, corner radius and an optional title. DropDownList
 * reads the sizes and colors while it builds its views, and reads the two colors again each time a
 * row is touched. The two factories fill both colors from the current style through resource
 * lookups and set the same sizes, except for side padding.
 */
package com.bravevio.easy.calendar.Model.Views.DropMenu;

import android.content.Context;
import android.graphics.Color;

import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

@SuppressWarnings("unused")
public class DropAttributes {


    /**
     * Shown behind a row while a finger is down or moving on it.
     */
    private int maskColor = Color.LTGRAY;
    private int backColor = Color.WHITE;
    /**
     * These are multipliers, not pixels: DropDownList scales padding and side_padding by three
     * times the screen density, and stroke and radius by the density alone.
     */
    private int padding = 2;
    private int side_padding = 2;
    private int strokeSize = 2;
    private int radiusSize = 2;
    private String title = null;


    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public int getRadiusSize() {
        return radiusSize;
    }

    public void setRadiusSize(int radiusSize) {
        this.radiusSize = radiusSize;
    }

    public static DropAttributes createDefaultAttrs(Context context) {
        DropAttributes da = new DropAttributes();
        // Styles.getColor yields a color resource id, which the resources of the given context
        // turn into a color value; the mask takes the AddTitle style color and the background
        // takes the Background style color.
        da.setMaskColor(context.getResources().getColor(
                Styles.getColor(context, StyleType.AddTitle)));
        da.setBackColor(context.getResources().getColor(
                Styles.getColor(context, StyleType.Background)));
        // At density 2, padding 4 gives 3*2*4 = 24 px above and below each row, and side padding 4
        // gives 24 px at each side.
        da.setPadding(4);
        da.setSide_padding(4);
        da.setRadiusSize(5);
        da.setStrokeSize(3);

        return da;
    }

    public static DropAttributes createDefaultAttrsWithSidePadding(Context context) {
        DropAttributes da = new DropAttributes();
        da.setMaskColor(context.getResources().getColor(
                Styles.getColor(context, StyleType.AddTitle)));
        da.setBackColor(context.getResources().getColor(
                Styles.getColor(context, StyleType.Background)));
        da.setPadding(4);
        da.setRadiusSize(5);
        da.setStrokeSize(3);
        // Side padding 6 gives rows 36 px of horizontal padding at density 2, against 24 px from
        // createDefaultAttrs.
        da.setSide_padding(6);

        return da;
    }

    public int getSide_padding() {
        return side_padding;
    }

    public void setSide_padding(int side_padding) {
        this.side_padding = side_padding;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A non-null title makes DropDownList add a header row above the choices; neither factory sets
     * one.
     */
    public void setTitle(String title) {
        this.title = title;
    }


    //sizes
    public final static int SIZE_0 = 0;
    public final static int SIZE_1 = 1;
    public final static int SIZE_2 = 2;
    public final static int SIZE_3 = 3;
    public final static int SIZE_4 = 4;
    public final static int SIZE_5 = 5;
    public final static int SIZE_6 = 6;
    public final static int SIZE_7 = 7;
    public final static int SIZE_8 = 8;
    public final static int SIZE_9 = 9;
    public final static int SIZE_10 = 10;
}
