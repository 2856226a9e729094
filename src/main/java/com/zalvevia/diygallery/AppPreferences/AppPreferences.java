package com.zalvevia.diygallery.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-category counts and times, kept in SharedPreferences. The forms without a name act on
 * CATEGORY, the category that is open.
 */
public class AppPreferences {

	/**
	 * Name of the open category, set when a category is chosen in the main menu.
	 */
	public static String CATEGORY = "";

	private static final String DOWNLOAD_COMPLETE = "downloadComplete_";
	private static final String NEW = "new_";
	private static final String BASE_IMAGE_COUNT = "baseImageCount_";
	private static final String LAST_CATEGORY_UPDATE = "lastCategoryUpdate_";
	private static final String DOWNLOAD_PAIR = "downloadPair";

	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
	}

	public int getDownloadCompleteNumberByName(String category) {
		return preferences.getInt(DOWNLOAD_COMPLETE + category, 0);
	}

	public void setDownloadCompleteNumberByCategoryName(String category, int count) {
		preferences.edit().putInt(DOWNLOAD_COMPLETE + category, count).commit();
	}

	public int getNewByCategoryName(String category) {
		return preferences.getInt(NEW + category, 0);
	}

	public void setNewByCategoryName(String category, int count) {
		preferences.edit().putInt(NEW + category, count).commit();
	}

	public int getBaseImageCount(String category) {
		return preferences.getInt(BASE_IMAGE_COUNT + category, 0);
	}

	public int getDownloadCompleteNumber() {
		return getDownloadCompleteNumberByName(CATEGORY);
	}

	public void setDownloadCompleteNumber(int count) {
		setDownloadCompleteNumberByCategoryName(CATEGORY, count);
	}

	public int getNew() {
		return getNewByCategoryName(CATEGORY);
	}

	public void setNew(int count) {
		setNewByCategoryName(CATEGORY, count);
	}

	/**
	 * Images per "load more" batch; 0 when never stored.
	 */
	public int getDownloadPairNumber() {
		return preferences.getInt(DOWNLOAD_PAIR, 0);
	}

	/**
	 * -1 when never stored.
	 */
	public long getLastCategoryUpdate(String category) {
		return preferences.getLong(LAST_CATEGORY_UPDATE + category, -1);
	}

	public void setLastCategoryUpdate(String category, long time) {
		preferences.edit().putLong(LAST_CATEGORY_UPDATE + category, time).commit();
	}
}
