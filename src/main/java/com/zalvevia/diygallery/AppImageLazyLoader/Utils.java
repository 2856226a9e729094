package com.zalvevia.diygallery.AppImageLazyLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zalvevia.diygallery.http_post.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class Utils {

	public static final int MAX_UPLOAD_SIDE = 1920;

	public static void showMessage(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
	}

	/**
	 * True when the file decodes as an image.
	 */
	public static boolean isImage(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * Server folder of the image quality for the screen's density: "high/" from xhdpi up,
	 * "normal/" below.
	 */
	public static String getQualityIdentifier(DisplayMetrics metrics) {
		return metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH ? "high/" : "normal/";
	}

	/**
	 * {width, height} scaled so the longer side is 1920, keeping the aspect ratio.
	 */
	public static int[] calculateSizeForUpload(int width, int height) {
		float scale = (float) MAX_UPLOAD_SIDE / Math.max(width, height);
		return new int[] { Math.round(width * scale), Math.round(height * scale) };
	}

	/**
	 * Rewrites the file as a JPEG of width x height.
	 */
	public static void checkFileSizeAndResize(File file, int width, int height) throws Exception {
		Bitmap bitmap = decodeBitmap(file, width, height);
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
		FileOutputStream out = new FileOutputStream(file);
		try {
			resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		bitmap.recycle();
		if (resized != bitmap) {
			resized.recycle();
		}
	}

	/**
	 * The file decoded, sampled down by powers of two while it stays at least width x height;
	 * null when the file is missing or no image.
	 */
	public static Bitmap decodeBitmap(File file, int width, int height) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Copies in to out, leaving both open.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * True when the file's MD5 equals the one the server gives for the image of that name.
	 */
	public static boolean checkHash(String galleryUrl, String name, File file) {
		String serverHash = HttpRequest.getResponseFromUrl(galleryUrl + "hash.php?name=" + name);
		if (serverHash == null || !file.isFile()) {
			return false;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equalsIgnoreCase(serverHash);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
