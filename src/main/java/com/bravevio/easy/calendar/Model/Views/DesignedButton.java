/*
 * Builds gradient background drawables for any view from a color resource id and a bit set of
 * style flags, and returns them as a {default, pressed} pair. setStyledDrawable reads the flags,
 * derives a second color by darkening the first in HSV (or loads a second resource when
 * MULTICOLORED is set), and applies corner radius and stroke. It then installs the default
 * drawable on the view and, with CLICKABLE, adds a touch listener that swaps in the pressed
 * drawable. The radii overload calls the basic method and then replaces the corner radii on both
 * drawables. Both constructors style the button itself and keep the returned pair in backs.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/*****************************************************************
 * A button which supports several styles, selected by combining the flags below.
 *****************************************************************
 */
public class DesignedButton extends Button {

    public static final int NO_COLOR = -1;

    //button styles - add together all styles you wish to use
    public static int	NONE 			= 0,
            STROKE 			= 0x0001,
            RADIUS 			= 0x0002,
            BLINEAR 		= 0x0004,
            REVERSED 		= 0x0008,
            CLICKABLE 		= 0x0010,
            MULTICOLORED 	= 0x0020,
            HALFTRANSPARENT = 0x0040,
            SOFTBUTTON 		= 0x0080,
            BUTTON 			= 0x0100,
            STROKE_COLOR 	= 0x0200,
            THICK_STROKE	= 0x0400,
            NO_GRADIENT 	= 0x0800;

    //possible orientations of the gradient
    public static GradientDrawable.Orientation ORIENTATION_TOP_BOTTOM = GradientDrawable.Orientation.TOP_BOTTOM,
            ORIENTATION_BOTTOM_TOP = GradientDrawable.Orientation.BOTTOM_TOP,
            ORIENTATION_LEFT_RIGHT = GradientDrawable.Orientation.LEFT_RIGHT,
            ORIENTATION_RIGHT_LEFT = GradientDrawable.Orientation.RIGHT_LEFT,
            ORIENTATION_TL_BR = GradientDrawable.Orientation.TL_BR,
            ORIENTATION_TR_BL = GradientDrawable.Orientation.TR_BL,
            ORIENTATION_BL_TR = GradientDrawable.Orientation.BL_TR,
            ORIENTATION_BR_TL = GradientDrawable.Orientation.BR_TL;

    /**
     * About 4.71, passed to setCornerRadius as a pixel value and not scaled by density. The
     * RADIUS_* arrays below copy this value when the class initializes, so assigning RADIUS_SIZE
     * later does not change them.
     */
    public static float RADIUS_SIZE   		= (float) (Math.PI * 1.5);
    /**
     * Stroke widths are in dp and are multiplied by the display density, then truncated; at
     * density 1.5 they give 1 px and 3 px.
     */
    public static int STROKE_SIZE   		= 1;
    public static int THICK_STROKE_SIZE   	= 2;
    /**
     * Alpha out of 255 applied for HALFTRANSPARENT, and only in the non-button branch of
     * setStyledDrawable.
     */
    public static int ALPHA_SIZE   			= 140;

    public static int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT,
            WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    //radii fields
    public static float[] RADIUS_TOP = {RADIUS_SIZE, RADIUS_SIZE,
            RADIUS_SIZE, RADIUS_SIZE,
            0, 0, 0, 0};
    /**
     * Each array holds eight values in the x/y pairs that setCornerRadii expects: top-left,
     * top-right, bottom-right, bottom-left. RADIUS_BOTTOM rounds bottom-right and bottom-left,
     * RADIUS_RIGHT rounds top-right and bottom-right, and RADIUS_LEFT rounds top-left and
     * bottom-left. The single-corner arrays fill only their own pair.
     */
    public static float[] RADIUS_BOTTOM = {0, 0, 0, 0,
            RADIUS_SIZE, RADIUS_SIZE,
            RADIUS_SIZE, RADIUS_SIZE};
    public static float[] RADIUS_RIGHT = {0, 0,
            RADIUS_SIZE, RADIUS_SIZE,
            RADIUS_SIZE, RADIUS_SIZE,
            0, 0};
    public static float[] RADIUS_LEFT = {RADIUS_SIZE, RADIUS_SIZE, 0, 0,
            0, 0,
            RADIUS_SIZE, RADIUS_SIZE, };
    public static float[] RADIUS_TL = {RADIUS_SIZE, RADIUS_SIZE, 0, 0,
            0, 0,
            0, 0};
    public static float[] RADIUS_BL = {0, 0, 0, 0,
            0, 0,
            RADIUS_SIZE, RADIUS_SIZE, };
    public static float[] RADIUS_TR = {0, 0,
            RADIUS_SIZE, RADIUS_SIZE,
            0, 0, 0, 0};
    public static float[] RADIUS_BR = {0, 0, 0, 0,
            RADIUS_SIZE, RADIUS_SIZE,
            0, 0};

    /**
     * Holds {default, pressed} as returned by setStyledDrawable in either constructor.
     */
    private GradientDrawable[] backs;

    /**
     * Create a button with a default design
     * @param context
     * @param colorid1 left/top color
     * @param colorid2 right/bottom color
     * @param flags styles which the button will have. See descriptions above for more.
     * @param orient orientation of the background's gradient
     */
    public DesignedButton(Context context, int colorid1, int colorid2,
                          int flags, GradientDrawable.Orientation orient) {
        super(context);
        // setStyledDrawable sets this button's background and, when CLICKABLE is set, its touch
        // listener.
        backs = setStyledDrawable(this, colorid1, colorid2, flags, orient);
    }

    /**
     * Create a button with a default design
     * @param context
     * @param colorid1 left/top color
     * @param colorid2 right/bottom color
     * @param flags styles which the button will have. See descriptions above for more
     * @param orient orientation of the background's gradient
     * @param radii decide which corners are rounded and how much.
     * @param hasRadius whether the given radii are applied
     */
    public DesignedButton(Context context, int colorid1, int colorid2,
                          int flags, GradientDrawable.Orientation orient,
                          float[] radii, boolean hasRadius) {
        super(context);
        // radii replace the uniform RADIUS corners only when hasRadius is true and radii is
        // non-null.
        backs = setStyledDrawable(this, colorid1, colorid2, flags, orient, radii, hasRadius);
    }

    /**
     * Decodes each flag by masking, so flags combine with | and order does not matter. colorid1
     * and colorid2 are resource ids resolved through Resources.getColor.
     */
    public static GradientDrawable[] setStyledDrawable (final View view, int colorid1, int colorid2,
                                                        int flags, GradientDrawable.Orientation orient) {

        boolean hasRadius = (flags & RADIUS) != 0 ? true : false,
                hasStroke = (flags & STROKE) != 0 ? true : false,
                isBLinear = (flags & BLINEAR) != 0 ? true : false,
                isReversed = (flags & REVERSED) != 0 ? true : false,
                isClickable = (flags & CLICKABLE) != 0 ? true : false,
                isMultiColored = (flags & MULTICOLORED) != 0 ? true : false,
                hasAlpha = (flags & HALFTRANSPARENT) != 0 ? true : false,
                isButton = (flags & BUTTON) != 0 ? true : false,
                isSoftButton = (flags & SOFTBUTTON) != 0 ? true : false,
                isStrokeColor = (flags & STROKE_COLOR) != 0 ? true : false,
                isThickStroke = (flags & THICK_STROKE) != 0 ? true : false,
                noGradient = (flags & NO_GRADIENT) != 0 ? true : false;

        // brightness scales the HSV value of the derived second color: 0.8 with BUTTON alone, 0.88
        // with SOFTBUTTON alone, and 0.9 when both or neither are set.
        float brightness = 0.9f;
        if(isButton && !isSoftButton) brightness = 0.8f;
        if(!isButton && isSoftButton) brightness = 0.88f;

        int color = view.getContext().getResources().getColor(colorid1);
        int stroke_color = Color.DKGRAY;
        float hsv[] = {0, 0, 0};
        // The colors derived through HSVToColor are fully opaque, because the HSV form carries no
        // alpha.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

        // Example for STROKE_COLOR: a base color with HSV value 1.0 gets a stroke with value 0.6
        // and the same hue and saturation; without the flag the stroke is dark gray.
        if(isStrokeColor) {
            float stroke_brightness = 0.6f;
            stroke_color = Color.HSVToColor(new float[]{
                    hsv[0],
                    hsv[1],
                    hsv[2] * stroke_brightness
            });
        }

        // NO_GRADIENT makes a flat fill, and colorid2 is only read when MULTICOLORED is set
        // without NO_GRADIENT. Otherwise the second color is the base darkened: a value of 0.5
        // with BUTTON becomes 0.4.
        int color2 = noGradient ? color : (isMultiColored ? view.getContext().getResources().getColor(colorid2) :
                Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2] * brightness}));

        final float d = view.getContext().getResources().getDisplayMetrics().density;
        final GradientDrawable rectDef;

        // BLINEAR gives a symmetric three-stop gradient, and REVERSED swaps which color sits in
        // the middle. REVERSED alone leaves the two-stop gradient unchanged.
        if (isBLinear && !isReversed)
            rectDef = new GradientDrawable(orient, new int[] {
                    color,
                    color2,
                    color
            });
        else if (isBLinear && isReversed)
            rectDef = new GradientDrawable(orient, new int[] {
                    color2,
                    color,
                    color2
            });
        else
            rectDef = new GradientDrawable(orient, new int[] {
                    color,
                    color2
            });
        if (hasRadius)
            rectDef.setCornerRadius(RADIUS_SIZE);
        if(hasStroke) {
            // Truncation to int means a density below 1 can give a stroke of 0 px.
            int stroke = (int) (STROKE_SIZE * d);
            if(isThickStroke) stroke = (int) (THICK_STROKE_SIZE * d);
            rectDef.setStroke(stroke, stroke_color);
        }

        // darker shade used for the pressed state
        int color1 = Color.HSVToColor(new float[]{hsv[0], hsv[1], (float) (hsv[2] * 0.8)});
        // With NO_GRADIENT the pressed state becomes a flat fill of color1, which is the base
        // color's value times 0.8.
        if (noGradient) color2 = color1;
        final GradientDrawable rectPres;

        // Plain views get a pressed drawable built from the darker color1, in the caller's
        // orientation. BUTTON or SOFTBUTTON views reuse the default colors in a fixed BOTTOM_TOP
        // orientation.
        if(!isButton && !isSoftButton)
        {
            if (isBLinear && !isReversed)
                rectPres = new GradientDrawable(orient,
                        new int[] {
                                color1,
                                color2,
                                color1
                        });
            else if (isBLinear && isReversed)
                rectPres = new GradientDrawable(orient,
                        new int[] {
                                color2,
                                color1,
                                color2
                        });
            else
                rectPres = new GradientDrawable(orient,
                        new int[] {
                                color1,
                                color2
                        });

            if (hasRadius)
                rectPres.setCornerRadius(RADIUS_SIZE);
            if(hasStroke) {
                int stroke = (int) (STROKE_SIZE * d);
                if(isThickStroke) stroke = (int) (THICK_STROKE_SIZE * d);
                rectPres.setStroke(stroke, stroke_color);
            }

            // Transparency is applied only here, so BUTTON or SOFTBUTTON styles ignore
            // HALFTRANSPARENT.
            if (hasAlpha) {
                rectDef.setAlpha(ALPHA_SIZE);
                rectPres.setAlpha(ALPHA_SIZE);
            }
        }
        else
        {
            GradientDrawable.Orientation orientation = DesignedButton.ORIENTATION_BOTTOM_TOP;
            if (isBLinear && !isReversed)
                rectPres = new GradientDrawable(orientation,
                        new int[] {
                                color,
                                color2,
                                color
                        });
            else if (isBLinear && isReversed)
                rectPres = new GradientDrawable(orientation,
                        new int[] {
                                color2,
                                color,
                                color2
                        });
            else
                rectPres = new GradientDrawable(orientation,
                        new int[] {
                                color,
                                color2
                        });


            if (hasRadius)
                rectPres.setCornerRadius(RADIUS_SIZE);
            if(hasStroke) {
                int stroke = (int) (STROKE_SIZE * d);
                if(isThickStroke) stroke = (int) (THICK_STROKE_SIZE * d);
                rectPres.setStroke(stroke, stroke_color);
            }
        }

        // Final copies let the anonymous touch listener capture both drawables.
        final GradientDrawable rect = rectDef;
        final GradientDrawable rectPressed = rectPres;

        int sdk = android.os.Build.VERSION.SDK_INT;

        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if(sdk < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(rect);
        else
            view.setBackground(rect);

        if(isClickable) {
            // setOnTouchListener replaces any listener the view already had.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // DOWN and MOVE show the pressed drawable, and every other action, such as UP
                    // or CANCEL, restores the default one.
                    if(event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE)
                        if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                            view.setBackgroundDrawable(rectPressed);
                        else
                            view.setBackground(rectPressed);
                    else if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                        view.setBackgroundDrawable(rect);
                    else
                        view.setBackground(rect);
                    // Returning false lets the view's own touch handling run, so click listeners
                    // still fire.
                    return false;
                }
            });
        }
        // Index 0 is the default drawable and index 1 is the pressed one; callers such as getBacks
        // rely on this order.
        GradientDrawable ret[] = new GradientDrawable[2];
        ret[0] = rect;
        ret[1] = rectPressed;

        return ret;
    }

    /**
     * Both drawables are already in use by the view or its listener, so changing their radii here
     * changes what is shown. radii must hold eight values, as in the RADIUS_* arrays.
     */
    public static GradientDrawable[] setStyledDrawable (final View view, int colorid1, int colorid2,
                                                        int flags, GradientDrawable.Orientation orient, float[] radii, boolean hasRadius)
    {
        GradientDrawable ret[] = setStyledDrawable (view, colorid1, colorid2, flags, orient);
        if (view.getBackground() instanceof GradientDrawable && radii != null && hasRadius){
            ret[0].setCornerRadii(radii);
            ret[1].setCornerRadii(radii);
        }

        return ret;
    }

    /**
     * Returns the stored array itself, so changes to its drawables affect this button's
     * backgrounds.
     */
    public GradientDrawable[] getBacks() {
        return backs;
    }
}
