/*
 * Robolectric tests of image upload from both screens. An upload dialog is confirmed with either
 * storage or the camera chosen, and the test then plays the part of the picker or camera by
 * delivering the activity result. The server stores each upload under data/uploads. assertUploaded
 * waits for exactly one file there, checks its pixel size and deletes it, so several uploads can
 * be checked one after another in a single test. Between them, the tests cover the offline toast,
 * rejection of non-images, resizing of a large content image and a camera photo that survives
 * recreation of the screen.
 */
package com.zalvevia.diygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends GalleryServerTestBase {

	private static void writeImage(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Only the pixel size of the written image matters, because it is all that assertUploaded
		// reads back.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Waits for the server to store one upload and checks its size. */
	private void assertUploaded(int width, int height) throws Exception {
		final File uploads = new File(data, "uploads");
		// list() gives null until the uploads folder exists, so both conditions are needed.
		waitFor(() -> uploads.list() != null && uploads.list().length == 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are read, so the pixels are not decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uploads.listFiles()[0].getPath(), options);
		assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
		// Deleting the upload lets the next call in the same test wait for a count of one again.
		uploads.listFiles()[0].delete();
	}

	/** Opens the upload dialog from the menu item and confirms it, with the camera chosen or not. */
	private static Intent confirmUpload(Activity screen, int menuItem, boolean camera) {
		shadowOf(screen).clickMenuItem(menuItem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioButton fromStorage = (RadioButton) dialog.findViewById(R.id.rbUploadFromSD);
		RadioButton fromCamera = (RadioButton) dialog.findViewById(R.id.rbUploadTakePhoto);
		// Storage is preselected. The camera option is enabled only when the test has registered a
		// camera, which only the photo test does.
		assertTrue(fromStorage.isChecked());
		assertEquals(camera, fromCamera.isEnabled());
		fromCamera.setChecked(camera);
		dialog.findViewById(R.id.confirmUpload).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void aPickedFileIsUploadedFromTheMainMenuUnlessItIsNoImage() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// While offline, the upload item shows a toast instead of a dialog.
		setOnline(false);
		shadowOf(menu).clickMenuItem(R.id.menu_upload);
		assertEquals(string(R.string.toast_message_no_internet), latestToast());
		setOnline(true);

		Intent pick = confirmUpload(menu, R.id.menu_upload, false);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// With invalid data disallowed, Robolectric's BitmapFactory fails on bytes that are not an
		// image instead of returning a made-up bitmap, so the text file is rejected.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = folder.newFile("notes.txt");
		Files.write(text.toPath(), "no image".getBytes());
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		// Idling runs the result handling that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.warning_not_image), latestToast());

		File picked = folder.newFile("picked.jpg");
		writeImage(picked, 400, 300);
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();
		// An image of 400 by 300 is uploaded at its own size.
		assertUploaded(400, 300);
	}

	@Test
	public void aLargeImagePickedAsContentIsResizedBeforeUpload() throws Exception {
		MainActivity gallery = openGallery(0);
		ContentValues image = new ContentValues();
		image.put(MediaStore.MediaColumns.DISPLAY_NAME, "large.jpg");
		image.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		// The image is inserted as a media store row, so it is picked by content URI.
		Uri content = gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		// The row's DATA column gives the file behind the URI, where the image is then written.
		Cursor row = gallery.getContentResolver().query(content, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		row.moveToFirst();
		File picked = new File(row.getString(0));
		row.close();
		picked.getParentFile().mkdirs();
		writeImage(picked, 2400, 1200);
		Intent pick = confirmUpload(gallery, R.id.menu_upload_image, false);
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
		shadowOf(Looper.getMainLooper()).idle();
		// The 2400 by 1200 image comes back at 1920 by 960: both sides are scaled by 0.8, which
		// keeps the 2:1 shape.
		assertUploaded(1920, 960);
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedFromBothScreensWhenTheScreenIsRecreatedMeanwhile() throws Exception {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		// The camera feature and an activity that resolves the capture intent are both declared so
		// the dialog enables the camera option.
		shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(packages).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// The camera's output file goes under Pictures, so that folder has to exist.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		// This provider answers the scan call that Android makes on the camera's file output.
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);

		takePhoto(openGalleryController(0), R.id.menu_upload_image);
		// A 640 by 480 photo is uploaded at its own size.
		assertUploaded(640, 480);
		takePhoto(Robolectric.buildActivity(MainMenuActivity.class).setup(), R.id.menu_upload);
		assertUploaded(640, 480);
	}

	/** Takes a photo from the screen's upload dialog; the system recreates the screen while the camera runs. */
	private static void takePhoto(ActivityController<? extends Activity> screen, int menuItem) throws Exception {
		Intent capture = confirmUpload(screen.get(), menuItem, true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The test writes the photo itself to the output URI it finds in the capture intent,
		// acting as the camera.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()), 640, 480);
		// The screen is recreated before the result arrives, and the result carries no data. The
		// upload can therefore only find the photo through the output URI that was kept across
		// recreation.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Host stand-in for the media store's scan, which Android runs on a camera's file: output. */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded. The other overrides return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
