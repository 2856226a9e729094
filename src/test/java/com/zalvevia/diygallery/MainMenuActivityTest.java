package com.zalvevia.diygallery;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends GalleryServerTestBase {

	@Test
	public void showsTheSevenCategoriesByName() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.menuMain);
		String[] names = { "Arts & Crafts", "Food", "Gardening & Outdoor", "Fashion", "Lifehacks", "Home Decor",
				"Health & Beauty" };
		assertEquals(7, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
			assertEquals(names[i], text.getText().toString());
		}
	}
}
