package com.zalvevia.diygallery.AppRatingManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalvevia.diygallery.R;

public class AppRating {

	/**
	 * The prompt shows on every fifth call.
	 */
	private static final int LAUNCHES_PER_PROMPT = 5;

	/**
	 * Counts the calls and, now and then, asks the user to rate the app.
	 */
	public void setRateAlert(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences("AppRating", Context.MODE_PRIVATE);
		int launches = preferences.getInt("launches", 0) + 1;
		preferences.edit().putInt("launches", launches).commit();
		if (launches % LAUNCHES_PER_PROMPT != 0) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToMarket(context);
					}
				})
				.setNegativeButton(R.string.rate_later, null)
				.show();
	}

	/**
	 * Opens the app's store page.
	 */
	public void goToMarket(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
