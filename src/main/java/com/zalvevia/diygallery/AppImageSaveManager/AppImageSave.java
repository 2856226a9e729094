package com.zalvevia.diygallery.AppImageSaveManager;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes images into the app's folder on external storage.
 */
public class AppImageSave {

	private File baseDirectory;

	public AppImageSave() {
		baseDirectory = new File(Environment.getExternalStorageDirectory(), "DIYGallery");
	}

	public void createBaseDirectory() throws IOException {
		if (!baseDirectory.isDirectory() && !baseDirectory.mkdirs()) {
			throw new IOException("Cannot create " + baseDirectory);
		}
	}

	/**
	 * Writes the bitmap as name into the folder, as PNG for a .png name and JPEG otherwise.
	 */
	public File Save_to_SD(Bitmap bitmap, String name) throws IOException {
		createBaseDirectory();
		File file = new File(baseDirectory, name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			if (!bitmap.compress(format, 100, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			out.close();
		}
		return file;
	}
}
