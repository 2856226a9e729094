/*
 * Base activity that turns a decoded bitmap into an upload and opens the privacy-policy page from
 * its menu. createBitmapForUpload takes over the bitmap, writes it as a full-quality JPEG into a
 * per-package "upload" directory, and passes the file to FileUploader. In the shown code it is
 * called from ImageUploadThread, so that work runs on a background thread. MainActivity extends
 * this class and inherits both the upload step and the privacy menu handling.
 */
package com.zalvevia.diygallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ActivityDIY extends SherlockActivity {
	
	/**
	 * Opened in an external viewer when the menu_pp item is chosen.
	 */
	public static final String PP_URL = "https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID";

	/**
	 * Holds the last bitmap handed in. It is recycled when the next one arrives, so a caller must
	 * stop drawing a bitmap once it has passed a newer one.
	 */
	Bitmap bitmapToUpload;

	/**
	 * Writes the bitmap to a JPEG file in the upload directory and hands the
	 * file to the uploader. The previously held bitmap is recycled.
	 */
	public void createBitmapForUpload(Bitmap bitmap) {
		try {

			// Recycling first frees the earlier bitmap's pixel memory before the new one replaces
			// it.
			if (bitmapToUpload != null) {
				bitmapToUpload.recycle();
			}
			bitmapToUpload = bitmap;

			File dir;
			// Uses external storage when it is mounted, otherwise the app's cache directory. Both
			// get the same "<package>/upload/" subpath.
			boolean isSdPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isSdPresent) {
				dir = new File(Environment.getExternalStorageDirectory(),
						this.getPackageName() + "/upload/");
			} else {
				dir = new File(this.getCacheDir(), this.getPackageName()
						+ "/upload/");
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The directory's hash is made non-negative and joined with the millisecond clock. For
			// example, hash -42 at time 1000 gives "upl_1000_42.jpg".
			int hash = dir.hashCode();
			if (hash < 0) {
				hash *= -1;
			}

			File file = new File(dir, "upl_" + System.currentTimeMillis() + "_"
					+ hash + ".jpg");
			// Opening with append=false truncates any file of that name to zero length before the
			// real write.
			FileOutputStream deleteIfExists = new FileOutputStream(file, false);
			deleteIfExists.close();

			OutputStream outStream = new FileOutputStream(file);
			try {
				// Quality 100 keeps full JPEG quality; the finally block closes the stream even if
				// compress or flush throws.
				bitmapToUpload
						.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			// Reached only when the file was written; any IOException is printed and nothing is
			// uploaded.
			new FileUploader().uploadFileToServer(file, ActivityDIY.this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The privacy item opens the page, yet the result still comes from the superclass, so this
		// handler does not itself consume the item.
		int itemId = item.getItemId();
		if(itemId == R.id.menu_pp){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PP_URL));
			startActivity(browserIntent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
