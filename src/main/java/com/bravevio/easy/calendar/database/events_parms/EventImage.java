/*
 * Attaches one picture to each calendar event. A chosen image is scaled down, written as a JPEG
 * under the external storage directory, and its path is stored in the helper's image table with a
 * one-digit display size, as text of the form "<size>;<path>". Readers take the size from the
 * first character and the path from index 2 on. Static maps cache decoded bitmaps and sizes per
 * event id, and the shared helper and MAX_DIM are created lazily, with each public method checking
 * them itself. Display code then sizes an ImageView from MAX_DIM divided by a factor taken from
 * the size value.
 */
package com.bravevio.easy.calendar.database.events_parms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.utils.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class EventImage {

	private static final String SEPARATOR = ";";
	/**
	 * Index where the path starts in a stored value: one size digit plus the separator, so
	 * "4;/a/b.jpeg" yields "/a/b.jpeg".
	 */
	private static final int START_PLACE = 2;
	/**
	 * Passed as imgSize to getEventImage to mean "use the size digit stored with the image".
	 */
	public static final int SIZE_LOAD_SIZE = -1;
	/**
	 * Display divides MAX_DIM by 1 + SIZE_BIG - size, so SIZE_BIG shows at full MAX_DIM,
	 * SIZE_MEDIUM at half and SIZE_SMALL at a third.
	 */
	public static final int SIZE_SMALL = 3;
	public static final int SIZE_MEDIUM = 4;
	public static final int SIZE_BIG = 5;

	/**
	 * Longest side in pixels for decoded and saved images, 80% of the shorter screen side; it
	 * stays -1 until loadMaxDim runs, which every entry point checks first.
	 */
	public static int MAX_DIM = -1;

	/**
	 * Decoded bitmap per event id; a stored null counts as a miss in getEventImage, so the table
	 * is read again on the next call.
	 */
	private static HashMap<Long, Bitmap> bmaps = null;
	/**
	 * Display size per event id, filled by getEventImage, getImageDefSize and setEventImageSrc.
	 */
	private static HashMap<Long, Integer> sizes = null;
	private static EventParamsDBHelper eventHelper = null;

	public static Bitmap loadTempImage(Context c, String fileSrc, int imgSize) {
		// Decodes a file directly for preview, without touching the database or the caches.
		if (MAX_DIM == -1) loadMaxDim(c);
		return loadBitmapFromSrc(fileSrc, SIZE_BIG);
	}

	public static String getEventImagePath(Context c, long event_id) {
		String imgSrc;
		try {
			if (eventHelper == null) eventHelper = new EventParamsDBHelper(c);

			if (MAX_DIM == -1) loadMaxDim(c);

			EventParamsDBHelper.Value val = eventHelper
					.getValue(event_id, EventParamsDBHelper.TABLE_IMAGE,
							EventParamsDBHelper.COLUMN_IMAGE,
							EventParamsDBHelper.Type.String);

			// A null Value means the event has no image row; otherwise the size prefix is stripped
			// to leave only the file path.
			if (val == null)
				imgSrc = "";
			else if (val.equals(""))
				imgSrc = "";
			else
				imgSrc = ((String) val.getVal()).substring(START_PLACE);
		} catch (Exception e) {
			// Any failure, such as a stored string shorter than two characters, yields an empty
			// path.
			e.printStackTrace();
			imgSrc = "";
		}
		return imgSrc;
	}

	public static Bitmap getEventImage(Context c, long event_id, int imgSize) {
		Bitmap bitmap;
		try {
			if (bmaps == null) bmaps = new HashMap<Long, Bitmap>();
			if (sizes == null) sizes = new HashMap<Long, Integer>();

			if (MAX_DIM == -1) loadMaxDim(c);

			if (eventHelper == null) eventHelper = new EventParamsDBHelper(c);

			// Cache hit: the database and file system are not touched.
			if (bmaps.get(event_id) != null) {
				bitmap = bmaps.get(event_id);
			} else {
				EventParamsDBHelper.Value val = eventHelper
						.getValue(event_id, EventParamsDBHelper.TABLE_IMAGE,
								EventParamsDBHelper.COLUMN_IMAGE,
								EventParamsDBHelper.Type.String);

				if (val == null) {
					bmaps.put(event_id, null);
					bitmap = null;
				} else {

					// Takes the leading digit of the stored text, so "5;..." gives 5; a non-digit
					// throws NumberFormatException, which the catch below turns into a null
					// result.
					if (imgSize == SIZE_LOAD_SIZE)
						imgSize = Integer.parseInt(((String) val.getVal())
								.substring(0, 1));

					// Records the size actually used, not necessarily the stored one, so a later
					// getImageDefSize returns it.
					sizes.put(event_id, imgSize);

					// The bitmap is null when the file no longer exists, and that null is cached
					// too.
					Bitmap b = loadBitmapFromSrc(((String) val.getVal())
							.substring(START_PLACE), imgSize);
					bmaps.put(event_id, b);

					bitmap = bmaps.get(event_id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	public static int getImageDefSize(Context c, long event_id) {
		int imgSize;
		try {
			if (bmaps == null) bmaps = new HashMap<Long, Bitmap>();
			if (sizes == null) sizes = new HashMap<Long, Integer>();

			if (MAX_DIM == -1) loadMaxDim(c);

			if (eventHelper == null) eventHelper = new EventParamsDBHelper(c);

			// A cached size wins over the stored digit.
			if (sizes.get(event_id) != null) {
				imgSize = sizes.get(event_id);
			} else {
				EventParamsDBHelper.Value val = eventHelper
						.getValue(event_id, EventParamsDBHelper.TABLE_IMAGE,
								EventParamsDBHelper.COLUMN_IMAGE,
								EventParamsDBHelper.Type.String);

				if (val == null) {
					// No image row: default to small without caching, so the next call queries
					// again.
					imgSize = SIZE_SMALL;
				} else {

					imgSize = Integer.parseInt(((String) val.getVal())
							.substring(0, 1));
					sizes.put(event_id, imgSize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			imgSize = SIZE_SMALL;
		}
		return imgSize;
	}

	public static void setEventImageSrc(Context c, long event_id,
			String fileSrc, int defaultSize) {
		try {
			if (bmaps == null) bmaps = new HashMap<Long, Bitmap>();
			if (sizes == null) sizes = new HashMap<Long, Integer>();

			if (MAX_DIM == -1) loadMaxDim(c);

			if (eventHelper == null) eventHelper = new EventParamsDBHelper(c);

			// A negative size means medium.
			if (defaultSize < 0) defaultSize = SIZE_MEDIUM;
			// The image is copied; the stored path points to the scaled copy, not to fileSrc.
			String newImagePath = saveImage(fileSrc);

			// If the copy failed, the database and caches are left as they were.
			if (TextUtils.isEmpty(newImagePath)) return;

			// Stored as "<size>;<path>"
			EventParamsDBHelper.Value value = new EventParamsDBHelper.Value(defaultSize
					+ SEPARATOR + newImagePath, EventParamsDBHelper.Type.String,
					EventParamsDBHelper.TABLE_IMAGE,
					EventParamsDBHelper.COLUMN_IMAGE, event_id);

			// The table's primary key is the event id, so an existing row must be updated instead
			// of inserted again.
			if (fileSrc != null
					&& eventHelper.getValue(event_id,
							EventParamsDBHelper.TABLE_IMAGE,
							EventParamsDBHelper.COLUMN_IMAGE,
							EventParamsDBHelper.Type.String) == null) {
				eventHelper.addValue(value);
			} else if (fileSrc != null) {
				eventHelper.updateValue(value);
			} else {
				eventHelper.deleteValue(value);
			}

			// Caches are refreshed from the new copy so later getEventImage calls skip the
			// database.
			sizes.put(event_id, defaultSize);

			Bitmap b = loadBitmapFromSrc(newImagePath, defaultSize);
			bmaps.put(event_id, b);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteEventImage(Context c, long event_id) {
		try {
			if (bmaps == null) bmaps = new HashMap<Long, Bitmap>();
			if (sizes == null) sizes = new HashMap<Long, Integer>();

			if (MAX_DIM == -1) loadMaxDim(c);
			if (eventHelper == null) eventHelper = new EventParamsDBHelper(c);

			// Only the bitmap cache is cleared; the sizes entry stays.
			bmaps.put(event_id, null);

			// deleteValue uses only the table and event id of this Value, so its content does not
			// matter.
			EventParamsDBHelper.Value value = new EventParamsDBHelper.Value(
					"", EventParamsDBHelper.Type.String,
					EventParamsDBHelper.TABLE_IMAGE,
					EventParamsDBHelper.COLUMN_IMAGE, event_id);
			eventHelper.deleteValue(value);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes fileSrc with MAX_DIM passed as both limits to BitmapLoader, then saves the result as
	 * a JPEG and returns the new path, or "" when the source is empty, missing or unreadable.
	 */
	private static String saveImage(String fileSrc) {
		String path;
		if (!TextUtils.isEmpty(fileSrc)) {
			Bitmap bmap;
			try {
				File imgFile = new File(fileSrc);

				if (imgFile.exists()) {
					BitmapLoader.Dimensions dims = BitmapLoader.getDimensions(fileSrc);
					if (dims == null) return "";
					BitmapLoader.normalizeDimensions(MAX_DIM, MAX_DIM, dims);
					bmap = BitmapLoader.loadBitmap(imgFile.getAbsolutePath(),
							dims.width, dims.height);
					path = saveBitmapToSD(bmap);
					System.gc();
					return path;
				} else return "";

			} catch (OutOfMemoryError e) {
				try {
					System.gc();

					File imgFile = new File(fileSrc);

					if (imgFile.exists()) {
						BitmapLoader.Dimensions dims = BitmapLoader.getDimensions(fileSrc);
						if (dims != null) {
							BitmapLoader.normalizeDimensions(MAX_DIM, MAX_DIM, dims);
							bmap = BitmapLoader.loadBitmap(imgFile.getAbsolutePath(),
									dims.width, dims.height);
							path = saveBitmapToSD(bmap);
							System.gc();
							return path;
						} else return "";
					} else return "";
				} catch (Exception e1) {
					return "";
				}
			} catch (Exception e) {
				return "";
			}
		}

		return "";
	}

	/**
	 * Returns null for an empty path, a missing file or a failed decode.
	 */
	private static Bitmap loadBitmapFromSrc(String fileSrc, int imgSize) {
		Bitmap bmap;
		if (!TextUtils.isEmpty(fileSrc)) {
			try {
				File imgFile = new File(fileSrc);

				if (imgFile.exists()) {
					BitmapLoader.Dimensions dims = BitmapLoader.getDimensions(fileSrc);
					BitmapLoader.normalizeDimensions(MAX_DIM, MAX_DIM, dims);
					bmap = BitmapLoader.loadBitmap(imgFile.getAbsolutePath(),
							dims.width, dims.height);
					System.gc();
					return bmap;
				} else return null;

			} catch (OutOfMemoryError e) {
				// The out-of-memory retry uses the other loadBitmap overload with factor 1 +
				// SIZE_BIG - imgSize, which is 1 for big, 2 for medium and 3 for small.
				try {
					System.gc();

					File imgFile = new File(fileSrc);

					if (imgFile.exists()) {
						bmap = BitmapLoader.loadBitmap(imgFile.getAbsolutePath(),
								1 + SIZE_BIG - imgSize);
						System.gc();
						return bmap;
					}
				} catch (Exception e1) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	public static int getMaxDim(Context context) {
		if (MAX_DIM == -1) loadMaxDim(context);
		return MAX_DIM;
	}

	/**
	 * The file name is built from the current hour, minute, second, day, month and year, so two
	 * saves in the same second write to the same file. It returns "" on any failure, which
	 * setEventImageSrc treats as no image.
	 */
	private static String saveBitmapToSD(Bitmap b) {
		String s = "";
		try {
			MyDate d = new MyDate(new GregorianCalendar());
			String filename = "eventImage-"
					+ d.getHour() + "-"
					+ d.getMinute() + "-"
					+ d.getSecond() + "-"
					+ d.getDayOfMonth() + "-"
					+ d.getMonth() + "-"
					+ d.getYear() + ".jpeg";
			File sd = Environment.getExternalStorageDirectory();
			// mkdirs creates the folder on first use and does nothing when it exists.
			File dest = new File(sd + "/Easy Calendar/");
			dest.mkdirs();
			File destination = new File(dest, filename);
			FileOutputStream out = new FileOutputStream(destination);
			b.setHasAlpha(true);
			// Compressed as JPEG at quality 100.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			s = destination.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private static void loadMaxDim(Context context) {
		// Example: a 1080 x 1920 screen gives min 1080 and MAX_DIM (int)(1080 * 0.8) = 864.
		int min = Math.min(getScreenHeight(context), getScreenWidth(context));
		float view_percent = 0.80f;
		MAX_DIM = (int) ((float) min * view_percent);
	}

	public static int getScreenHeight(Context context) {
		int Measuredheight;
		Point size = new Point();
		WindowManager w = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// From API 13, Display.getSize is tried first, with getHeight as a fallback if it throws;
		// older versions use getHeight first.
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

	public static int getScreenWidth(Context context) {
		int Measuredwidth;
		Point size = new Point();
		WindowManager w = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Same version split and fallback order as getScreenHeight, reading the x side.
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

	public static void setImageViewBitmapWithDimensions(Context mContext,ImageView imgView,
			int imgSize,Bitmap b,int constraint_width) {
		try {

			if (imgView != null) {
				
				imgView.clearAnimation();

				// Example: MAX_DIM 864 gives 864 for big, 864 / 2 = 432 for medium and 864 / 3 =
				// 288 for small.
				int maxDim = EventImage.getMaxDim(mContext);
				maxDim = (int) ((float) maxDim / (1 + EventImage.SIZE_BIG - imgSize));
				
				// A positive constraint narrower than maxDim caps it at 90% of the constraint,
				// e.g. 300 gives 270.
				if (maxDim>constraint_width&&constraint_width>0){
					maxDim = (int) (constraint_width*0.9);
				}
				
				LinearLayout.LayoutParams lparams;
				if (b != null) {
					BitmapLoader.Dimensions d = new BitmapLoader.Dimensions(b.getWidth(), b.getHeight());
					// The longer side is set to maxDim and the other keeps the aspect ratio, e.g.
					// 800 x 600 with maxDim 432 gives 432 x 324.
					if (d.width >= d.height) {
						float div = ((float) d.height) / ((float) d.width);
						d.width = maxDim;
						d.height = (int) ((float) maxDim * div);
					} else {
						float div = ((float) d.width) / ((float) d.height);
						d.height = maxDim;
						d.width = (int) ((float) maxDim * div);
					}
					lparams = new LinearLayout.LayoutParams(d.width, d.height);
				} else {
					// With no bitmap, the view collapses to 0 x 0.
					lparams = new LinearLayout.LayoutParams(0, 0);
				}
				lparams.bottomMargin = 5;
				lparams.gravity = Gravity.CENTER;
				imgView.setLayoutParams(lparams);
				// FIT_XY fills the view exactly, since its layout size already has the bitmap's
				// aspect ratio.
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				imgView.setAdjustViewBounds(false);
				if (b != null) imgView.setImageBitmap(b);
				else imgView.setImageBitmap(null);
			}
		} catch (Exception e) {
		}
	}

}
