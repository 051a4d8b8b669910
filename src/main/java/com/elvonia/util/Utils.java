package com.elvonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	/** Shorter side, in pixels, below which a picture is refused: the crop output size. */
	private static final int MIN_PHOTO_SIDE = 144;
	/** Longer side, in pixels, above which an upload copy is scaled down. */
	private static final int MAX_UPLOAD_SIDE = 1280;

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * The EXIF rotation of the picture in degrees: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations, and a missing tag, all count as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * False when the picture cannot be read or its shorter side is under MIN_PHOTO_SIDE pixels.
	 */
	public static boolean checkPhotoSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A file that cannot be decoded leaves the size at -1 and fails the check.
		BitmapFactory.decodeFile(path, options);
		return Math.min(options.outWidth, options.outHeight) >= MIN_PHOTO_SIDE;
	}

	/**
	 * Writes a JPEG copy of the picture into the app's cache dir, its longer side scaled down to
	 * MAX_UPLOAD_SIDE when larger, and returns the copy's path. A picture that cannot be read or
	 * written is uploaded as it is: its own path is returned.
	 */
	public static String geneUploadImage(Context context, String oriPath) {
		if (oriPath == null) {
			return null;
		}
		String path = oriPath.startsWith("file://") ? oriPath.substring("file://".length()) : oriPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		// Only the bounds were read; a size of 0 or less means the file cannot be decoded.
		if (max <= 0) {
			return oriPath;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample stays a power of two and never goes below the target: a 5000-pixel side
		// decodes at 2500, and a 2000-pixel side at full size.
		while (max / (options.inSampleSize * 2) >= MAX_UPLOAD_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return oriPath;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer > MAX_UPLOAD_SIDE) {
			float scale = MAX_UPLOAD_SIDE / (float) longer;
			// The exact scaling happens here: 2500 x 1875 becomes 1280 x 960. Math.max(1, …) keeps
			// a very thin picture from scaling to a zero size.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
					Math.max(1, (int) (h * scale)), true);
			// createScaledBitmap can return the same bitmap; recycling it then would lose the
			// picture.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File out = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Quality 85 JPEG; the copy is always JPEG, whatever the source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			return out.getAbsolutePath();
		} catch (IOException e) {
			return oriPath;
		} finally {
			// Runs after the return value is taken, so the bitmap is freed on every path.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
