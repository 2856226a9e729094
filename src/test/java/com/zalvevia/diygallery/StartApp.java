package com.zalvevia.diygallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app's launcher activity against the gallery server that the JVM
 * proxy setting points at, opens the first category and prints what each screen shows. Not part
 * of the test suite; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.menuMain);
		System.out.println("Main menu: " + menu.getTitle());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView text = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
			System.out.println("  " + text.getText());
		}
		grid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		MainActivity gallery = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		idle();
		Gallery strip = (Gallery) gallery.findViewById(R.id.imageGallery);
		System.out.println("Gallery screen: " + gallery.getSupportActionBar().getTitle());
		printStrip(strip);
		System.out.println("Tapping load older:");
		strip.performItemClick(strip.getChildAt(0), strip.getCount() - 1, 0);
		idle();
		printStrip(strip);
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void printStrip(Gallery strip) {
		for (int i = 0; i < strip.getCount(); i++) {
			String path = ((ImageItemInfo) strip.getAdapter().getItem(i)).path;
			System.out.println("  " + (path.equals("last") ? "[load newer]" : path.equals("first") ? "[load older]" : path));
		}
	}
}
