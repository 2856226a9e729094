/*
 * Robolectric tests that drive MainActivity against the local gallery server. They cover opening
 * the first category, paging older and newer images in, reusing stored thumbnails offline, and
 * selecting, swiping and pinching the large picture. They also cover locking page scrolling and
 * downloading changed images again. Several tests finish one MainActivity and open another, so
 * state carries over only through the app's stored files, its preferences and MainActivity's
 * static fields. Server-side changes go through addServerImage, which edits the per-test data
 * copy.
 */
package com.zalvevia.diygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalvevia.diygallery.AppPreferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends GalleryServerTestBase {

	private static File stored(String name) {
		// This is the app's stored copy of the first category's image with that name. Tests poll
		// it to know that a download has ended.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "arts_crafts/gallery/" + name);
	}

	private static int[] stripNames(MainActivity gallery) {
		Gallery strip = strip(gallery);
		int[] names = new int[strip.getCount()];
		for (int i = 0; i < names.length; i++) {
			// Each adapter item's intName, in strip order.
			names[i] = ((ImageItemInfo) strip.getAdapter().getItem(i)).intName;
		}
		return names;
	}

	/** Opens the first category and pages in its newest images; the first of them is stored. */
	private static MainActivity openWithNewestImagesPagedIn() throws Exception {
		MainActivity gallery = openGallery(0);
		tapCell(gallery, 1);
		waitFor(() -> stored("8").isFile());
		return gallery;
	}

	@Test
	public void opensCategoryWithTitleCountAndLoadCells() throws Exception {
		MainActivity gallery = openGallery(0);
		assertEquals("DIY Gallery - Arts & Crafts", gallery.getSupportActionBar().getTitle());
		assertEquals(8, new AppPreferences(gallery).getDownloadCompleteNumberByName("arts_crafts"));
		Gallery strip = strip(gallery);
		// A fresh category shows only its two load cells, "last" at 0 and "first" at 1.
		assertEquals(2, strip.getCount());
		assertEquals("last", ((ImageItemInfo) strip.getAdapter().getItem(0)).path);
		assertEquals("first", ((ImageItemInfo) strip.getAdapter().getItem(1)).path);
	}

	@Test
	public void loadOlderPagesInBatchesOfSixThenTellsThereAreNoMore() throws Exception {
		MainActivity gallery = openGallery(0);
		tapCell(gallery, 1);
		// After cell 1 is tapped, the first batch of six, 8 down to 3, sits between the load
		// cells, whose names are Integer.MAX_VALUE and 0.
		assertEquals("[2147483647, 8, 7, 6, 5, 4, 3, 0]", Arrays.toString(stripNames(gallery)));
		// Cell 7 is now the 0 cell. It pages in the last two of the 8 images, so 6 + 2 images and
		// two load cells make 10.
		tapCell(gallery, 7);
		assertEquals(10, strip(gallery).getCount());
		// Cell 9 is the 0 cell again. Nothing is left, so only the toast appears and the count
		// stays at 10.
		tapCell(gallery, 9);
		assertEquals(string(R.string.toast_message_no_more_images), latestToast());
		assertEquals(10, strip(gallery).getCount());
	}

	@Test
	public void thumbnailsAreDownloadedAndShownAgainOfflineOnTheNextOpening() throws Exception {
		MainActivity gallery = openWithNewestImagesPagedIn();
		final Gallery strip = strip(gallery);
		// The second cell hides its progress bar only once its thumbnail is set.
		waitFor(() -> strip.getChildCount() > 1
				&& strip.getChildAt(1).findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertTrue(((ImageView) strip.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		gallery.finish();

		setOnline(false);
		MainActivity again = openGallery(0);
		// Offline, the reopened strip holds only image 8, the one stored last time, between the
		// load cells.
		assertEquals("[2147483647, 8, 0]", Arrays.toString(stripNames(again)));
		// A cell built directly, with no looper run, must already show its image and no progress
		// bar.
		View cell = strip(again).getAdapter().getView(1, null, strip(again));
		assertEquals(View.GONE, cell.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(((ImageView) cell.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void loadNewerPagesInTheImagesAddedSinceTheLastVisit() throws Exception {
		MainActivity gallery = openWithNewestImagesPagedIn();
		gallery.finish();
		// Images 9 and 10 appear on the server with times after the last visit.
		addServerImage(9);
		addServerImage(10);

		MainActivity again = openGallery(0);
		// Reopening counts the two as new before either of them is paged in.
		assertEquals(2, new AppPreferences(again).getNewByCategoryName("arts_crafts"));
		tapCell(again, 0);
		// Tapping cell 0 puts 10 and 9 above 8 and resets the new count to 0.
		assertEquals("[2147483647, 10, 9, 8, 0]", Arrays.toString(stripNames(again)));
		assertEquals(0, new AppPreferences(again).getNewByCategoryName("arts_crafts"));
		tapCell(again, 0);
		assertEquals(string(R.string.toast_message_no_new_images), latestToast());
		setOnline(false);
		// Cell 4 is the 0 cell. Offline, asking it for older images gives the no-internet toast
		// instead.
		tapCell(again, 4);
		assertEquals(string(R.string.toast_message_no_internet), latestToast());
	}

	@Test
	public void selectSwipeAndPinchShowTheImagesOfTheStrip() throws Exception {
		MainActivity gallery = openWithNewestImagesPagedIn();
		// Cell 1 holds image 8, which becomes selectedPOS 1 and the bitmap the picture shows.
		tapCell(gallery, 1);
		ZoomableImageView picture = (ZoomableImageView) gallery.findViewById(R.id.picture);
		assertEquals(1, MainActivity.selectedPOS);
		assertTrue(MainActivity.currentBitmap != null);
		assertEquals(MainActivity.currentBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());

		strip(gallery).setSelection(2);
		// Image 7 must be stored before the swipe can show it.
		waitFor(() -> stored("7").isFile());
		// A finger moving from x 250 to 50 in 100 ms swipes to the next position, 2. The reverse
		// swipe goes back to 1.
		touch(picture, 0, MotionEvent.ACTION_DOWN, 250);
		touch(picture, 50, MotionEvent.ACTION_MOVE, 150);
		touch(picture, 100, MotionEvent.ACTION_UP, 50);
		assertEquals(2, MainActivity.selectedPOS);
		assertEquals(MainActivity.currentBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		touch(picture, 0, MotionEvent.ACTION_DOWN, 50);
		touch(picture, 50, MotionEvent.ACTION_MOVE, 150);
		touch(picture, 100, MotionEvent.ACTION_UP, 250);
		assertEquals(1, MainActivity.selectedPOS);

		// The pointers start 200 apart (60 and 260), then move 260 and 320 apart. The span grows
		// by 1.6, so the zoom must end above 1.2 times its start.
		float before = scaleOf(picture);
		touch(picture, 0, MotionEvent.ACTION_DOWN, 60);
		// The second pointer's index is shifted into the action, as a screen reports a second
		// finger going down.
		touch(picture, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
		touch(picture, 20, MotionEvent.ACTION_MOVE, 30, 290);
		touch(picture, 30, MotionEvent.ACTION_MOVE, 0, 320);
		assertTrue(scaleOf(picture) > before * 1.2f);
	}

	private static float scaleOf(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// applyScale scales both axes equally, so MSCALE_X is its total factor.
		return values[Matrix.MSCALE_X];
	}

	private static boolean touch(View view, long time, int action, float... xs) {
		return view.dispatchTouchEvent(event(time, action, xs));
	}

	/** A touch with a pointer at each x, all at y 100, as the screen sends it. */
	private static MotionEvent event(long time, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchingThePictureStopsPageScrollingAndOrientationSetsIt() throws Exception {
		MainActivity gallery = openGallery(0);
		View picture = gallery.findViewById(R.id.picture);
		View page = gallery.findViewById(R.id.scrollview);
		// While a finger rests on the picture, the page's scroll view refuses touches. Once the
		// finger lifts, it takes them again.
		touch(picture, 0, MotionEvent.ACTION_DOWN, 100);
		assertFalse(page.onTouchEvent(event(10, MotionEvent.ACTION_DOWN, 100)));
		touch(picture, 20, MotionEvent.ACTION_UP, 100);
		assertTrue(page.onTouchEvent(event(30, MotionEvent.ACTION_DOWN, 100)));

		// From here on, orientation alone decides: portrait keeps the page from scrolling, and
		// landscape lets it scroll.
		Configuration configuration = new Configuration(gallery.getResources().getConfiguration());
		configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
		gallery.onConfigurationChanged(configuration);
		assertFalse(page.onTouchEvent(event(40, MotionEvent.ACTION_DOWN, 100)));
		configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		gallery.onConfigurationChanged(configuration);
		assertTrue(page.onTouchEvent(event(50, MotionEvent.ACTION_DOWN, 100)));
	}

	@Test
	public void changedImagesAreDownloadedAgainByHashCheckAndByTheMenu() throws Exception {
		MainActivity gallery = openWithNewestImagesPagedIn();
		gallery.finish();
		// Image 8 on the server gets new bytes and a later time. Reopening the category must
		// replace the stored copy through the hash check alone.
		final byte[] changed = addServerImage(8);

		MainActivity again = openGallery(0);
		waitFor(() -> Arrays.equals(changed, Files.readAllBytes(stored("8").toPath())));

		tapCell(again, 1);
		final byte[] changedAgain = addServerImage(8);
		// The menu's redownload item fetches the selected image, 8, again. Offline, the same item
		// gives the no-internet toast.
		shadowOf(again).clickMenuItem(R.id.menu_redownload_image);
		waitFor(() -> Arrays.equals(changedAgain, Files.readAllBytes(stored("8").toPath())));
		setOnline(false);
		shadowOf(again).clickMenuItem(R.id.menu_redownload_image);
		assertEquals(string(R.string.toast_message_no_internet), latestToast());
	}

	/** Puts another sample image on the server as n.jpg, changed later than any check so far. */
	private byte[] addServerImage(int n) throws Exception {
		File gallery = new File(data, "diy/ver2/arts_crafts/normal/gallery");
		// Even n copies 1.jpg and odd n copies 2.jpg, so 9 gets the bytes of 2.jpg.
		File other = new File(gallery, (n % 2 == 0 ? 1 : 2) + ".jpg");
		File image = new File(gallery, n + ".jpg");
		Files.copy(other.toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A minute ahead of the current clock.
		image.setLastModified(System.currentTimeMillis() + 60000);
		return Files.readAllBytes(image.toPath());
	}
}
