/*
 * Static helpers sharing no state: a bit matrix drawn as a black and white bitmap, a bitmap saved
 * as a PNG in external storage, a link opened, the Android ID hashed and the screen size classed.
 */
package net.dratavio.android.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	private static final String TAG = "Utils";

	/** Black where the matrix is set, white elsewhere. */
	public static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major, one colour per cell: in a 3-wide matrix, cell (2,1) goes to index 1*3+2 = 5.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Writes the bitmap as name.png in external storage and returns the file's path, or null when
	 * it can't be written.
	 */
	public static String saveToSd(Bitmap bitmap, String name) {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		// The stream is closed before the path is returned; a failure on opening, writing or
		// closing is logged and gives null.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveToSd " + file, e);
			return null;
		}
	}

	public static void openWeb(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getHwDeviceIdMd5(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// A null ID is hashed as the text "null".
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
			// Signum 1 keeps the 16 digest bytes positive and %032x restores leading zeros, so the
			// result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "tablet" on a large or extra large screen, "phone" otherwise. */
	public static String getDeviceType(Context context) {
		// The mask keeps only the size bits, so large and extra large read as tablet, and small,
		// normal or undefined read as phone.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}
}
