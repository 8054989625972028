/*
 * Shares a snapshot of a view as a JPEG. share asks createImgFromView for a file path and opens
 * the system share chooser only when the path is non-empty. createImgFromView takes the view's
 * drawing cache and, when asked for an ad and the app is not the pro version, stacks a banner from
 * getAdBitmap under it using combineImages. The JPEG is written to an "Easy Calendar" folder on
 * external storage.
 */
package com.bravevio.easy.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

public class ShareView {

    /**
     * Does nothing for a null view, and ignores any exception thrown while capturing or sharing.
     */
    public static void share(View v, boolean includeAd) {
        if (v != null) {
            try {

                String path = createImgFromView(v, includeAd);
                if (!TextUtils.isEmpty(path))
                    showChooser(path, v.getContext());

            } catch (Exception exc) {
            }
        }
    }

    /**
     * Returns the saved file's path, or an empty string if any step throws.
     */
    private static String createImgFromView(View v, boolean isAdRequired) {
        String path;
        try {
            MyDate curr = new MyDate(new GregorianCalendar());
            // Builds the name from the current time fields without zero padding, such as
            // "eCal-14-5-9-" followed by the day, month and year, so two captures in the same
            // second share a name.
            String name = "eCal-" + curr.getHour() + "-" + curr.getMinute() + "-" + curr.getSecond() + "-"
                    + curr.getDayOfMonth() + "-" + curr.getMonth() + "-" + curr.getYear() + ".jpeg";

            File sdCard = Environment.getExternalStorageDirectory();
            File outputDirectory = new File(sdCard + "/Easy Calendar/");

            // Creates the folder if it is missing; the return value is ignored, so an existing
            // folder is fine.
            outputDirectory.mkdirs();

            File outputFile = new File(outputDirectory, name);


            // The cache has to be enabled and built before getDrawingCache returns the view's
            // pixels.
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();

            Bitmap b = v.getDrawingCache();
            b.setHasAlpha(true);
            Bitmap toSave = b;

            if (isAdRequired && !Main.isProVersion())
                toSave = combineImages(b, getAdBitmap(v.getContext(), b.getWidth(), b.getHeight()));

            FileOutputStream fos = new FileOutputStream(outputFile);
            // Written at quality 100; this is the only write, and the stream is closed straight
            // after it.
            toSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            v.setDrawingCacheEnabled(false);

            path = outputFile.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Renders a white row with the launcher icon and a promotional text line into a bitmap of the
     * given width.
     */
    private static Bitmap getAdBitmap(Context context, int width, int height) {
        LinearLayout return_lay = new LinearLayout(context);
        TableRow.LayoutParams lay_lp = new TableRow.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        return_lay.setLayoutParams(lay_lp);
        return_lay.setOrientation(LinearLayout.HORIZONTAL);
        return_lay.setBackgroundColor(context.getResources().getColor(R.color.White));
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.Gray4));
        tv.setText("Easy Calendar - Free On Google Play");
        float d = context.getResources().getDisplayMetrics().density;

        ImageView ic = new ImageView(context);
        ic.setImageResource(R.drawable.ic_launcher);

        // The icon is a square scaled to the snapshot height; for example, a height of 1200 gives
        // a 40-pixel icon.
        int ic_size = height / 30;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ic_size, ic_size, 1);
        // Leaves a 2 dp gap before the text; at density 2 that is 4 pixels.
        lp.setMargins(0, 0, (int) (2 * d), 0);
        ic.setLayoutParams(lp);

        return_lay.addView(ic);
        return_lay.addView(tv);
        return_lay.setDrawingCacheEnabled(true);
        // The row is never attached to a window, so it is measured with no limits and then laid
        // out to the requested width and its measured height.
        return_lay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return_lay.layout(0, 0, width, return_lay.getMeasuredHeight());
        return_lay.buildDrawingCache(true);

        // The bitmap is taken from the cache before the cache is disabled on the next line.
        Bitmap b = Bitmap.createBitmap(return_lay.getDrawingCache());
        return_lay.setDrawingCacheEnabled(false);

        return b;
    }

    private static void showChooser(String path, Context c) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");

        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

        c.startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Stacks s under c on a canvas as wide as the wider of the two. The total height is the sum of
     * both heights minus 2, and s starts 2 pixels above c's bottom edge, so it covers c's last two
     * rows. For example, c at 720×1200 and s at 720×40 give a 720×1238 bitmap, with s drawn at y =
     * 1198.
     */
    public static Bitmap combineImages(Bitmap c, Bitmap s) {

        int width, height;

        if (c.getWidth() > s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }


        Bitmap cs = Bitmap.createBitmap(width, height - 2, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, c.getHeight() - 2, null);

        return cs;
    }
}
