/*
 * Robolectric tests of the launcher's main menu. They check that its grid lists seven named
 * categories, and that each category's badge shows how many images were added since the last
 * check. They also check that an uncaught exception writes a crash report and is then passed on.
 * The badge test drives checks by pausing and resuming the activity and reads the per-category
 * counts kept in AppPreferences. The crash test swaps the static MainMenuActivity.previousHandler
 * and restores it in a finally block so later tests get the original one.
 */
package com.zalvevia.diygallery;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvevia.diygallery.AppPreferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends GalleryServerTestBase {

	@Test
	public void showsTheSevenCategoriesByName() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.menuMain);
		String[] names = { "Arts & Crafts", "Food", "Gardening & Outdoor", "Fashion", "Lifehacks", "Home Decor",
				"Health & Beauty" };
		// The count is checked first so that an extra or missing tile fails here rather than
		// passing the name loop.
		assertEquals(7, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// Passing null as the convert view makes the adapter build a fresh view for each
			// position.
			TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
			assertEquals(names[i], text.getText().toString());
		}
	}

	/**
	 * A hidden badge reads as "", whatever text it still holds, so callers compare against "" for
	 * "no badge".
	 */
	private static String badge(MainMenuActivity menu, int position) {
		GridView grid = (GridView) menu.findViewById(R.id.menuMain);
		TextView badge = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.notification);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void badgesCountTheImagesAddedSinceTheLastCheckUntilTheyArePagedIn() throws Exception {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		final AppPreferences preferences = new AppPreferences(controller.get());
		// Before any pause and resume the stored count for the first category is still 0.
		assertEquals(0, preferences.getDownloadCompleteNumberByName("arts_crafts"));
		// A count that is no number, such as an error page, leaves that category as it was.
		server.createContext("/diy/ver2/food/", exchange -> {
			// The length 5 matches the five bytes of "Error".
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("Error".getBytes());
			exchange.close();
		});

		// Each pause and resume makes the menu check the counts again.
		controller.pause().resume();
		waitFor(() -> preferences.getDownloadCompleteNumberByName("arts_crafts") == 8);
		assertEquals(0, preferences.getDownloadCompleteNumberByName("food"));
		// The first check only records the count of 8; it shows no badge.
		assertEquals("", badge(controller.get(), 0));
		File gallery = new File(data, "diy/ver2/arts_crafts/normal/gallery");
		// Two copies add two images to the folder, so the next check finds 10 where 8 was stored
		// and shows "+2".
		Files.copy(new File(gallery, "1.jpg").toPath(), new File(gallery, "9.jpg").toPath());
		Files.copy(new File(gallery, "2.jpg").toPath(), new File(gallery, "10.jpg").toPath());
		controller.pause().resume();
		waitFor(() -> badge(controller.get(), 0).equals("+2"));
		assertEquals("", badge(controller.get(), 1));

		// Opening the first category and tapping cell 0 pages the new images in, so a further
		// resume clears its badge.
		MainActivity opened = openGallery(0);
		tapCell(opened, 0);
		assertEquals(4, strip(opened).getCount());
		controller.pause().resume();
		waitFor(() -> badge(controller.get(), 0).isEmpty());
	}

	@Test
	public void anUncaughtExceptionWritesACrashReportAndIsHandedOnToEndTheApp() throws Exception {
		// The default handler tested below is the one that setup leaves installed.
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Throwable crash = new IllegalStateException("boom");
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler system = MainMenuActivity.previousHandler;
		// The real previous handler would end the test run, so a recorder takes its place.
		MainMenuActivity.previousHandler = (thread, e) -> handedOn.add(e);
		try {
			// The handler is called directly rather than letting the exception escape the test
			// thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		} finally {
			MainMenuActivity.previousHandler = system;
		}
		assertEquals(Arrays.asList(crash), handedOn);
		File[] reports = Environment.getExternalStorageDirectory().listFiles(
				(folder, name) -> name.startsWith("DIYreport_") && name.endsWith(".txt"));
		assertEquals(1, reports.length);
		List<String> lines = Files.readAllLines(reports[0].toPath());
		StackTraceElement frame = crash.getStackTrace()[0];
		// The report starts with the message, then the file, class, method and line of the top
		// stack frame.
		assertEquals(Arrays.asList("boom", frame.getFileName(), frame.getClassName(), frame.getMethodName(),
				String.valueOf(frame.getLineNumber())), lines.subList(0, 5));
		// The report has one message line plus four per frame; for example, 30 frames give 121
		// lines.
		assertEquals(1 + 4 * crash.getStackTrace().length, lines.size());
	}
}
