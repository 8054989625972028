/*
 * Decodes image files in two passes. getDimensions reads only the header bounds. loadBitmap then
 * picks a power-of-two sample from those bounds, decodes with it and scales to the requested size.
 * normalizeDimensions is a separate helper that fits a size into a box. A failed decode yields
 * null rather than an exception.
 */
package com.bravevio.easy.calendar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at about the size they are shown, so large pictures do not fill the memory.
 */
public class BitmapLoader {

	public static class Dimensions {
		public int width;
		public int height;

		public Dimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Reads the bounds only; null when the file does not decode.
	 */
	public static Dimensions getDimensions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// After a bounds-only decode of a missing or non-image file, the out sizes are not
		// positive, and that case returns null.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		return new Dimensions(options.outWidth, options.outHeight);
	}

	/**
	 * Shrinks dims in place to fit maxWidth x maxHeight, keeping the aspect ratio. Never enlarges.
	 */
	public static void normalizeDimensions(int maxWidth, int maxHeight, Dimensions dims) {
		// Example: a 4000x3000 image in a 1000x1000 box takes min(0.25, 0.333) = 0.25 and becomes
		// 1000x750. A smaller image keeps scale 1.
		float scale = Math.min(1f, Math.min((float) maxWidth / dims.width, (float) maxHeight / dims.height));
		// The floor of 1 keeps a very thin image from truncating to a zero width or height.
		dims.width = Math.max(1, (int) (dims.width * scale));
		dims.height = Math.max(1, (int) (dims.height * scale));
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps the image at least the requested
	 * size, then scales it to exactly that size.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		Dimensions dims = getDimensions(path);
		if (dims == null)
			return null;
		int sample = 1;
		// Example: 4000x3000 requested at 800x600 doubles to 4, since 1000x750 still fits. It
		// stops before 8, which would give 500x375 and fall below the request.
		while (dims.width / (sample * 2) >= reqWidth && dims.height / (sample * 2) >= reqHeight)
			sample *= 2;
		Bitmap bitmap = loadBitmap(path, sample);
		if (bitmap == null)
			return null;
		// The final scale is to exactly the requested size and does not keep the source aspect
		// ratio.
		return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
	}

	public static Bitmap loadBitmap(String path, int sampleFactor) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleFactor;
		return BitmapFactory.decodeFile(path, options);
	}
}
