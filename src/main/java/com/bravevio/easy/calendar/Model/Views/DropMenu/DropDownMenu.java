/*
 * Wraps a view in a PopupWindow and places it next to an anchor view, sizing it from dp values or
 * MODE_ constants and flipping it above the anchor when it does not fit below. isExpand tracks
 * whether the popup should be shown: click toggles it, dismiss and the dismiss listener clear it,
 * and updateView shows the popup only while it is set. Placement finds the anchor on screen with
 * locateView and checks it against the screen size from getScreenHeight and getScreenWidth,
 * keeping 10 px margins.
 */
package com.bravevio.easy.calendar.Model.Views.DropMenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.bravevio.easy.calendar.R;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class DropDownMenu {


    PopupWindow popwin = null;
    boolean isExpand = false;
    private Context context;
    private View view;
    private int width;
    private View parent,secondFather;
    private int height;
    private boolean defaultTop = false;
    /**
     * Negative markers accepted for width or height in place of a dp size; any other value is
     * taken as dp.
     */
    public static final int MODE_FIT_PARENT = -10;
    public static final int MODE_FILL = -20;
    public static final int MODE_WRAP = -30;

    public DropDownMenu(View view, View parent, int width, int height) {
        this.view = view;
        this.parent = parent;
        this.context = view.getContext();

        this.width = width;
        this.height = height;
        // The window starts at match-parent size and focusable; updateView and showAtCenter set
        // the real size before each show.
        popwin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        try {
            popwin.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            try {
                Method setBackground = View.class.getMethod("setBackground",
                        Drawable.class);
                setBackground.invoke(popwin, new BitmapDrawable());
            } catch (Exception e1) {

            }

        }

        // Touches outside the window dismiss it.
        popwin.setOutsideTouchable(true);
        // Resets isExpand on any dismissal, including a touch outside, so the next click opens the
        // popup again instead of only clearing the flag.
        popwin.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                isExpand = false;
            }
        });

        secondFather=null;
    }
    public DropDownMenu(View view, View parent, View secondFather, int width, int height) {
        this(view,parent,width,height);
        this.secondFather = secondFather;
    }


    /**
     * Opens and places the popup when it is closed, and closes it when it is open.
     */
    public void click() {

        isExpand = !isExpand;
        if (isExpand) {
            updateView();
        } else {
            popwin.dismiss();
        }

    }

    public void dismiss() {
        popwin.dismiss();
        isExpand = false;
    }

    public void updateView() {

        if (isExpand) {
            int offX = 0, offY = 0;

            boolean reverse = false;
            final double d = context.getResources().getDisplayMetrics().density;
            final int screenH = getScreenHeight();
            final int screenW = getScreenWidth();
            // The anchor rectangle in screen pixels; secondFather, if set, replaces parent for
            // sizing and placement.
            Rect loc = locateView(parent);

            if (secondFather != null)
                loc = locateView(secondFather);

            int w, h;

            switch (width) {
                case MODE_WRAP:
                    w = LayoutParams.WRAP_CONTENT;
                    break;
                case MODE_FILL:
                    w = (int) (screenW * 0.8);
                    break;
                case MODE_FIT_PARENT:
                    w = loc.width();
                    break;
                default:
                    // A dp size is converted to pixels and capped at two thirds of the screen: 200
                    // dp at density 2 on a 1080 px screen gives min(400, 720) = 400 px.
                    w = (int) Math.min(width * d, ((double) screenW) / 1.5);
                    break;
            }

            switch (height) {
                case MODE_WRAP:
                    h = LayoutParams.WRAP_CONTENT;
                    break;
                case MODE_FILL:
                    h = (int) (screenH * 0.8);
                    break;
                case MODE_FIT_PARENT:
                    h = loc.height();
                    break;
                default:
                    h = (int) Math.min(height * d, ((double) screenH) / 1.5);
                    break;
            }

            // For MODE_WRAP the content is measured, so the fit checks below work with a real size
            // instead of WRAP_CONTENT; the measured width also gets 20 px extra.
            if (height == MODE_WRAP) {

                view.measure(screenW, screenH);
                h = view.getMeasuredHeight();

            }

            if (width == MODE_WRAP) {
                view.measure(screenW, screenH);
                w = view.getMeasuredWidth() + 20;
            }

            if (secondFather != null && loc != null) {
                locateView(parent);

            }

            // Centers the popup on the anchor: a 400 px popup under a 200 px anchor gets offX =
            // -100.
            if (width != MODE_FIT_PARENT) {
                offX -= (w - loc.width()) / 2;
            }

            // The space below is tried first, then the space above; if neither fits, the popup
            // shrinks into the larger side.
            if (!fitsBottom(h, loc.bottom)) {
                if (fitsTop(h, loc.top)) {
                    reverse = true;

                    // Shifting by the anchor height plus the popup height moves the top edge from
                    // loc.bottom to loc.top - h, so the popup sits just above the anchor.
                    offY -= loc.height() + h;
                } else {

                    // A fixed 70 px is taken off the space above. For example, with the anchor at
                    // 500..600 on a 1000 px screen and h = 600, topSpace 430 beats bottomSpace
                    // 400, so h becomes 420 and y = 600 - 520 = 80.
                    int statusBarHeight = 70;
                    
                    int topSpace = loc.top - statusBarHeight;
                    int bottomSpace = screenH - loc.bottom;

                    if (topSpace > bottomSpace) {
                        h = topSpace - 10;

                        offY -= loc.height() + h;
                    } else {
                        // The popup stays below the anchor with no offset, cut to the remaining
                        // space minus 10 px.
                        h = bottomSpace - 10;

                    }
                }

            }



            popwin.setWidth(w);
            popwin.setHeight(h);

            // The reverse animation is used only when the whole popup fits above; the
            // shrink-to-fit branch keeps the normal animation.
            if (reverse)
                popwin.setAnimationStyle(R.style.AnimationPopupReverse);

            else
                popwin.setAnimationStyle(R.style.AnimationPopup);


            // With Gravity.NO_GRAVITY, the window's top-left corner goes at these absolute screen
            // coordinates.
            popwin.showAtLocation(parent, Gravity.NO_GRAVITY, loc.left + offX,
                    loc.bottom + offY);

        }
    }

    /**
     * Caps the requested pixel size at 80% of the screen and centers the window; isExpand is left
     * unchanged.
     */
    public void showAtCenter(int w, int h) {
        int ww = Math.min((int) (getScreenWidth() * 0.8), w);
        int hh = Math.min((int) (getScreenHeight() * 0.8), h);

        popwin.setWidth(ww);
        popwin.setHeight(hh);
        popwin.setAnimationStyle(R.style.AnimationPopup);
        popwin.showAtLocation(parent, Gravity.CENTER, 0, 0);


    }


    /**
     * Requires at least 10 px between the top of the screen and the top of the popup.
     */
    private boolean fitsTop(int h, int parentY) {
        if ((parentY - h) < 10)
            return false;

        return true;
    }

    /**
     * Requires the bottom of the popup to end at least 10 px above the bottom of the screen.
     */
    private boolean fitsBottom(int h, int parentY) {

        final int screenH = getScreenHeight();

        if ((parentY + h) > (screenH - 10))
            return false;
        return true;
    }

    /**
     * Returns the view's bounds in screen pixels, or null for a null view or when
     * getLocationOnScreen throws a NullPointerException.
     */
    public static Rect locateView(View v) {

        Rect location = null;
        int[] loc_int = new int[2];
        if (v == null) {
            return location;
        }
        try {

            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return location;
        }

        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();

        return location;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenHeight() {
        int Measuredheight;
        Point size = new Point();
        WindowManager w = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // From API 13 on, getSize is used and any exception falls back to the deprecated
        // getHeight; earlier versions try getHeight first.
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenWidth() {
        int Measuredwidth;
        Point size = new Point();
        WindowManager w = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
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

    @SuppressWarnings("BooleanParameter")
    public void setTouchable(boolean b) {
        popwin.setTouchable(b);
    }

    /**
     * Sets the stored view back as the window's content.
     */
    public void refresh() {
        popwin.setContentView(view);
    }

    public boolean isDefaultTop() {
        return defaultTop;
    }

    public void setDefaultTop(boolean defaultTop) {
        this.defaultTop = defaultTop;
    }

}
