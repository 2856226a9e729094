/*
 * Shows a confirmation dialog and, once its button is tapped, scales the given bitmap to width x
 * height and installs it as the system wallpaper. The scaling and the wallpaper write run on a new
 * background thread. The dialog is dismissed as soon as that thread starts, without waiting for
 * the wallpaper to be set. An IOException from the wallpaper service is only printed.
 */
package com.zalvevia.diygallery.AppSetWallPapaerManager;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevia.diygallery.R;

import java.io.IOException;

public class AppWallPapaerManager {

public AppWallPapaerManager(){}
	
public void saveAsWallpaper(final Context context, final Bitmap currentBitmap, final int width, final int height) {

	final Dialog dialog = new Dialog(context);
	dialog.setContentView(R.layout.message_layout);
	dialog.setTitle(R.string.title_set_wallpaper);
    
	String message = context.getResources().getString(R.string.message_set_wallpaper);
	String confirm = context.getResources().getString(R.string.confirm_set_wallpaper);

	TextView messageTextView = dialog.findViewById(R.id.messageTextView);
	Button confirmButton = dialog.findViewById(R.id.confirmDismissButton);

	messageTextView.setText(message);
	confirmButton.setText(confirm);

	confirmButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// A plain thread keeps the bitmap scaling and the wallpaper write off the UI thread
			// that runs this click listener.
			new Thread() {
				@Override
				public void run() 
				{ try{
					// With filtering on, a 1080x1920 source given width 540 and height 960 becomes
					// a smoothed half-size copy.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(currentBitmap, width, height, true);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					wallpaperManager.setBitmap(resizedBitmap);
					// Called after setBitmap, so the wallpaper is set at width x height before the
					// desired size is suggested.
					wallpaperManager.suggestDesiredDimensions(width, height);
				}
				catch(IOException e){e.printStackTrace();} } }.start(); dialog.dismiss();
			}
		}
	);

	dialog.show();  
   }
}
