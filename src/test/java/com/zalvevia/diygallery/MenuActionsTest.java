/*
 * Robolectric tests of the options-menu actions on the gallery screen and the main menu. Share,
 * save and wallpaper show a "no image selected" dialog when nothing is picked. When an image is
 * picked, they write it under DIYGallery in external storage or apply it. Rate, licence and
 * privacy open the same targets from both screens. The tests also cover the rate prompt, which
 * appears on the fifth gallery opening, and exit, which closes the gallery first and the main menu
 * on its next resume. Dialog text is read from the latest dialog through ShadowDialog, so each
 * check must follow the click that produced it.
 */
package com.zalvevia.diygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest extends GalleryServerTestBase {

	/**
	 * This reads the message view of whatever dialog was shown last, so it fails if no dialog was
	 * shown.
	 */
	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString();
	}

	/**
	 * saved("") gives the DIYGallery folder itself.
	 */
	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "DIYGallery/" + name);
	}

	@Test
	public void withNoImageSelectedShareSaveAndWallpaperTellSo() throws Exception {
		MainActivity gallery = openGallery(0);
		for (int item : new int[] { R.id.menu_share, R.id.menu_save, R.id.menu_wallpaper }) {
			// After the reset, a click that shows no dialog makes message() fail instead of
			// reading the previous item's dialog.
			ShadowDialog.reset();
			shadowOf(gallery).clickMenuItem(item);
			assertEquals(string(R.string.confirm_window_message_no_image_selected), message());
		}
		// None of the three items may start an activity when nothing is selected.
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void shareOpensAChooserForTheSelectedImage() throws Exception {
		MainActivity gallery = openGalleryWithSelectedImage();
		shadowOf(gallery).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved("tempShare.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared file must exist on disk as well as being named in the stream extra.
		assertTrue(saved("tempShare.png").isFile());
	}

	@Test
	public void saveWritesTheImageOrShowsWhyItFailed() throws Exception {
		MainActivity gallery = openGalleryWithSelectedImage();
		shadowOf(gallery).clickMenuItem(R.id.menu_save);
		assertEquals(string(R.string.download), message());
		assertTrue(saved("1.jpg").isFile());
		// A saved file is also handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("1.jpg").getAbsolutePath()));

		deleteFolder(saved(""));
		// A plain file named DIYGallery replaces the folder, so saving cannot create it and has to
		// report the failure.
		saved("").createNewFile();
		shadowOf(gallery).clickMenuItem(R.id.menu_save);
		assertEquals(string(R.string.confirm_window_title_fail), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(message().contains("DIYGallery"));
	}

	/**
	 * This deletes only one level. A subfolder that is not empty stays, and on a folder that does
	 * not exist, listFiles gives null and the loop throws.
	 */
	private static void deleteFolder(File folder) {
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
	}

	@Test
	public void wallpaperIsSetToTheSelectedImageOnConfirm() throws Exception {
		MainActivity gallery = openGalleryWithSelectedImage();
		shadowOf(gallery).clickMenuItem(R.id.menu_wallpaper);
		assertEquals(string(R.string.message_set_wallpaper), message());
		// The wallpaper is set only after the dialog's confirm button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmDismissButton).performClick();
		final WallpaperManager wallpaper = WallpaperManager.getInstance(gallery);
		// The test waits until a system wallpaper bitmap appears, then reads it.
		waitFor(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		Bitmap set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The bitmap set matches the display width.
		assertEquals(gallery.getWindowManager().getDefaultDisplay().getWidth(), set.getWidth());
	}

	@Test
	public void rateLicenceAndPrivacyWorkOnBothScreens() throws Exception {
		MainActivity gallery = openGallery(0);
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		for (Activity screen : new Activity[] { gallery, menu }) {
			// The rate item has a different id on each screen: menu_rate2 on the main menu and
			// menu_rate on the gallery.
			shadowOf(screen).clickMenuItem(screen == menu ? R.id.menu_rate2 : R.id.menu_rate);
			assertEquals(Uri.parse("market://details?id=com.zalvevia.diygallery"),
					shadowOf(screen).getNextStartedActivity().getData());
			shadowOf(screen).clickMenuItem(R.id.menu_license_terms);
			Dialog licence = ShadowDialog.getLatestDialog();
			// The licence text is the first child of the first child of the dialog's content view.
			ViewGroup content = (ViewGroup) licence.findViewById(android.R.id.content);
			assertEquals(string(R.string.license_text),
					((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
			shadowOf(screen).clickMenuItem(R.id.menu_pp);
			assertEquals(Uri.parse(ActivityDIY.PP_URL), shadowOf(screen).getNextStartedActivity().getData());
		}
	}

	@Test
	public void theRatePromptAsksOnEveryFifthOpeningAndOpensTheStore() throws Exception {
		// On openings one to four, the latest alert is the loading ProgressDialog, not the rate
		// prompt.
		for (int i = 1; i < 5; i++) {
			openGallery(0);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		}
		MainActivity gallery = openGallery(0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.rate_message), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button click posted, before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.zalvevia.diygallery"),
				shadowOf(gallery).getNextStartedActivity().getData());
	}

	@Test
	public void exitClosesTheGalleryAndThenTheMainMenu() throws Exception {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainActivity gallery = openGallery(0);
		shadowOf(gallery).clickMenuItem(R.id.menu_exit);
		assertTrue(gallery.isFinishing());
		// Exit on the gallery does not finish the main menu at once; the menu only finishes on its
		// next resume.
		assertFalse(menu.get().isFinishing());
		menu.pause().resume();
		assertTrue(menu.get().isFinishing());

		MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The main menu's own exit item finishes it immediately.
		shadowOf(again).clickMenuItem(R.id.menu_exit2);
		assertTrue(again.isFinishing());
	}
}
