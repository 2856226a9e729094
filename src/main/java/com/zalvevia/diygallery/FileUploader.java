/*
 * Sends one image file to the gallery server as a raw image/jpeg POST body, with the file's name
 * as the name query parameter, and logs the HTTP status of the reply.
 */
package com.zalvevia.diygallery;

import android.util.Log;

import com.zalvevia.diygallery.AppImageLazyLoader.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FileUploader {

	public static final String UPLOAD_URL = "http://gallery-host.example/diy/ver2/upload.php";

	/**
	 * Posts the file to the gallery server; call it off the UI thread.
	 */
	public void uploadFileToServer(File file, ActivityDIY activity) {
		HttpURLConnection connection = null;
		try {
			// The name is URL-encoded as UTF-8, so "a b.jpg" travels as a+b.jpg.
			connection = (HttpURLConnection) new URL(UPLOAD_URL + "?name="
					+ URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/jpeg");
			// The length is fixed from the file before streaming, so the body is not buffered in
			// memory. The file must not change size meanwhile.
			connection.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				Utils.copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
			// Reading the status waits for the server's reply. The status is only logged, and an
			// IOException is printed and swallowed, so the caller learns nothing either way.
			Log.i("FileUploader", file.getName() + ": HTTP " + connection.getResponseCode());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
