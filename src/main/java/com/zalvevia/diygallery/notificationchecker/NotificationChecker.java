/*
 * Background task that asks each base URL for its file count at URL + QUALITY_SEPARATOR +
 * "filecount.php" and parses the reply as an integer. On the UI thread, each count is compared
 * with the count stored for the category at the same index. The new-image total is updated and
 * both values are saved. categoryHolder and the activity list are then refreshed. URL index i must
 * line up with category index i in categoryHolder.
 */
package com.zalvevia.diygallery.notificationchecker;

import android.os.AsyncTask;
import android.util.Log;

import com.zalvevia.diygallery.AppPreferences.AppPreferences;
import com.zalvevia.diygallery.MainMenuActivity;
import com.zalvevia.diygallery.http_post.HttpRequest;

public class NotificationChecker extends AsyncTask<String[], Void, Integer[]> {
    MainMenuActivity activity;

    public NotificationChecker( MainMenuActivity activity ) {
        this.activity = activity;
    }

    @Override protected Integer[] doInBackground(String[]... params) {
        String urls[] = params[0];

        Integer[] response = new Integer[urls.length];
        for (int i = 0; i < urls.length; i++) {

            Log.e("doInBackground", urls[i] + MainMenuActivity.QUALITY_SEPARATOR + "filecount.php");
            String responseNumber = HttpRequest.getResponseFromUrl(urls[i] + MainMenuActivity.QUALITY_SEPARATOR + "filecount.php");
            // A null response, or one that is no number, leaves a null entry, and that category is
            // skipped when results are applied.
            try {
                response[i] = Integer.parseInt(responseNumber);
            } catch (NumberFormatException e) {
                response[i] = null;
            }
        }
        return response;
    }

    @Override protected void onPostExecute(Integer[] result) {
        super.onPostExecute(result);

        int[] oldImages = new int[result.length];
        int[] baseDownloadedImages = new int[result.length];

        // Stored counts are read through getCategoryName(i), while updates are written under
        // names[i].
        String names[] = MainMenuActivity.categoryHolder.getAllNames();

        AppPreferences preferences = new AppPreferences(activity.getApplicationContext());

        for(int i=0; i < oldImages.length; i++) {
            oldImages[i] =  preferences.getDownloadCompleteNumberByName(MainMenuActivity.categoryHolder.getCategoryName(i)); }

        for(int i =0; i<baseDownloadedImages.length; i++) {
            baseDownloadedImages[i] = preferences.getBaseImageCount(MainMenuActivity.categoryHolder.getCategoryName(i)); }

        for(int i = 0; i < result.length; i++) {
            int news = 0;
            if(result[i] != null) {
                // Example: stored 40, server 45 and a previous new count of 2 give 7. When nothing
                // is stored yet (0), news stays 0, so the first fetch only records a baseline.
                if(oldImages[i] > 0) { news = preferences.getNewByCategoryName(names[i]) + (result[i] - oldImages[i]); }

                preferences.setNewByCategoryName(names[i], news);
                preferences.setDownloadCompleteNumberByCategoryName(names[i], result[i]);

                MainMenuActivity.categoryHolder.setNewItems(i, news);
            }
        }

        activity.invalidateListView();
        // Dropping the reference means the finished task no longer holds the activity.
        activity = null;
    }
}
