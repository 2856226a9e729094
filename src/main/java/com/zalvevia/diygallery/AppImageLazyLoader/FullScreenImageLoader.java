package com.zalvevia.diygallery.AppImageLazyLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvevia.diygallery.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows gallery images off the UI thread, downloading them when no stored copy may be used.
 */
public class FullScreenImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Context context;
	private MemoryCache memoryCache = new MemoryCache();
	private Handler handler = new Handler(Looper.getMainLooper());
	private int thumbnailSize;

	public FullScreenImageLoader(Context context) {
		this.context = context;
		this.thumbnailSize = (int) (120 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Shows the image of url in imageView and hides progressBar once it is shown. The image is
	 * downloaded when there is no stored copy or downloadedOK is false; the download is stored
	 * as getFilesDir()/<package><PATH_SEPARATOR>/<url.hashCode()>, which the gallery adapter
	 * reads, and as getFilesDir()/<PATH_SEPARATOR>/<intName>, which the gallery lists and opens.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar,
			final int intName, final boolean downloadedOK) {
		imageView.setTag(url);
		Bitmap cached = downloadedOK ? memoryCache.get(url) : null;
		if (cached != null) {
			show(url, cached, imageView, progressBar);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		final File filesDir = context.getFilesDir();
		final File stored = new File(new File(filesDir, context.getPackageName() + MainActivity.PATH_SEPARATOR),
				String.valueOf(url.hashCode()));
		final File named = new File(new File(filesDir, MainActivity.PATH_SEPARATOR), String.valueOf(intName));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (!downloadedOK || !stored.isFile()) {
						download(url, stored);
						copy(stored, named);
					}
					bitmap = Utils.decodeBitmap(stored, thumbnailSize, thumbnailSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							show(url, result, imageView, progressBar);
						}
					}
				});
			}
		});
	}

	private void show(String url, Bitmap bitmap, ImageView imageView, ProgressBar progressBar) {
		// A recycled cell may show another image by now.
		if (url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
		}
	}

	private void download(String url, File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				write(in, target);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private void copy(File source, File target) throws Exception {
		InputStream in = new FileInputStream(source);
		try {
			write(in, target);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes to a temporary file first, so readers never see half an image or a name that is no
	 * number.
	 */
	private void write(InputStream in, File target) throws Exception {
		target.getParentFile().mkdirs();
		File temp = File.createTempFile("download", null, context.getCacheDir());
		OutputStream out = new FileOutputStream(temp);
		try {
			Utils.copyStream(in, out);
		} finally {
			out.close();
		}
		if (!temp.renameTo(target)) {
			throw new Exception("Cannot store " + target);
		}
	}
}
