package com.elrilia.magicwidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonUtil {

	private static final long VIBRATE_MILLIS = 50;

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Draws a view that is already measured and laid out into a new bitmap of its size.
	 */
	public static Bitmap createViewBitmap(View view, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_MILLIS);
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when it is gone.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	public static String inputStreamToString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString(charset);
	}

	/**
	 * Writes the bitmap to files/&lt;fileName&gt; with the given file mode (e.g.
	 * Context.MODE_WORLD_READABLE = 1); the file, or null on failure.
	 */
	public static File saveBitmapInFilesDir(Context context, Bitmap bitmap, String fileName,
			Bitmap.CompressFormat format, int quality, int mode) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, mode);
			if (bitmap.compress(format, quality, fos)) {
				return new File(context.getFilesDir(), fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The Meizu M9 screen: 640 x 960 pixels.
	 */
	public static boolean isM9Screen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) == 640
				&& Math.max(dm.widthPixels, dm.heightPixels) == 960;
	}
}
