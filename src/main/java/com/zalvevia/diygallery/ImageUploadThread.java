/*
 * Background thread that decodes a chosen image file and hands the bitmap to
 * ActivityDIY.createBitmapForUpload, which writes and uploads it off the UI thread. It first reads
 * only the image size. If either side exceeds Utils.MAX_UPLOAD_SIDE, Utils resizes the file on
 * disk before the pixels are decoded. Exceptions and OutOfMemoryError are printed rather than
 * thrown.
 */
package com.zalvevia.diygallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalvevia.diygallery.AppImageLazyLoader.Utils;

import java.io.File;

public class ImageUploadThread extends Thread {

    File file;
    ActivityDIY activity;

    public ImageUploadThread(File file, ActivityDIY activity) {
	super();
	this.file = file;
	this.activity = activity;
    }

    @Override
    public void run() {
	try {
	    // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
	    // pixels.
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file.getAbsolutePath(), o);
	    Bitmap result = null;
	    if (o.outHeight > Utils.MAX_UPLOAD_SIDE || o.outWidth > Utils.MAX_UPLOAD_SIDE) {
		Log.w("SD CARD", "RESIZING");
		int[] resolution = Utils.calculateSizeForUpload(o.outWidth, o.outHeight);
		Log.w("PHOTO ", "W " + resolution[0] + " H " + resolution[1]);

		// Resizes the file itself, so the decode that follows reads the smaller image.
		Utils.checkFileSizeAndResize(file, resolution[0], resolution[1]);
		// Must be reset, or the next decodeFile returns no bitmap.
		o.inJustDecodeBounds = false;

		result = BitmapFactory.decodeFile(file.getAbsolutePath(), o);

	    } else {
		result = BitmapFactory.decodeFile(file.getAbsolutePath());
	    }
	    // Any decoded result is passed on; the activity owns it from here.
	    activity.createBitmapForUpload(result);
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (OutOfMemoryError e) {
	    e.printStackTrace();
	}

	// Clears the activity reference once the run has finished.
	activity = null;

    }
}
