/*
 * Gives each test a fresh copy of the sample gallery data in a temporary folder. GalleryServer
 * serves that copy on a free local port, and the JVM's HTTP proxy settings route the app's
 * requests there. Helpers drive the app as a user would: they open a category through the main
 * menu, tap strip cells and switch connectivity. They also run the paused Robolectric main looper
 * until a condition holds. JUnit creates the temporary folder before startServer runs, and
 * stopServer ends the server after each test.
 */
package com.zalvevia.diygallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import galleryserver.GalleryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Serves a copy of the sample gallery through the gallery server stand-in, which the app reaches
 * by the JVM proxy setting.
 */
public abstract class GalleryServerTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File data;
	protected HttpServer server;

	@Before
	public void startServer() throws Exception {
		// A per-test copy lets tests change server files without touching the sample tree or each
		// other.
		data = folder.newFolder("data");
		Path source = Paths.get("stubs/gallery-data");
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk yields each directory before its entries, so every directory exists
			// before files are copied into it. The first path is the source itself, whose empty
			// relative path resolves to data.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = data.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		// Port 0 lets the system choose a free port, which is read back for the proxy setting.
		server = GalleryServer.start(data, 0);
		// With these set, HttpURLConnection sends each plain http request to this server, whatever
		// its host name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Opens the category at position from the main menu, as a tap on its cell does. */
	protected static MainActivity openGallery(int position) throws Exception {
		return openGalleryController(position).get();
	}

	protected static ActivityController<MainActivity> openGalleryController(int position) throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		((GridView) menu.findViewById(R.id.menuMain)).performItemClick(null, position, position);
		// This is the intent the menu click started, and MainActivity is built from it as the
		// system would start it.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity gallery = controller.get();
		// Opening counts as done once the strip has an adapter and no ProgressDialog still shows.
		waitFor(() -> strip(gallery).getAdapter() != null && ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
		return controller;
	}

	/** Opens the first category, pages in its newest images and taps the first of them. */
	protected static MainActivity openGalleryWithSelectedImage() throws Exception {
		MainActivity gallery = openGallery(0);
		tapCell(gallery, 1);
		// tapImage always answers false, so the condition turns true only through currentBitmap.
		// Each failed poll taps cell 1 again.
		waitFor(() -> MainActivity.currentBitmap != null || tapImage(gallery));
		return gallery;
	}

	private static boolean tapImage(MainActivity gallery) throws Exception {
		tapCell(gallery, 1);
		return false;
	}

	protected static Gallery strip(MainActivity gallery) {
		return (Gallery) gallery.findViewById(R.id.imageGallery);
	}

	/** Taps the strip's cell at position and runs the looper until the downloads it starts end. */
	protected static void tapCell(MainActivity gallery, int position) throws Exception {
		Gallery strip = strip(gallery);
		strip.performItemClick(strip.getChildAt(0), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, and a connected Wi-Fi entry reads as online.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			// idleFor moves the paused looper's clock 20 ms so delayed posts run. The real sleep
			// gives the loader's worker threads time to finish, over 500 rounds of 20 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
