/*
 * Two static helpers: a network availability check and a titled message dialog whose single button
 * closes it.
 */
package com.zalvevia.diygallery;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShareConstants
{
	public static boolean isOnline(Context ctx)
	{
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives false. A network that is still connecting already counts as
        // online.
        return ni != null ? ni.isConnectedOrConnecting() : false;
	}
	
	public static void showMessage(Context c,String title,String s)
	{
			final Dialog dialog = new Dialog(c);
		
			dialog.setTitle(title);
			dialog.setContentView(R.layout.message_layout);
		
			TextView text = dialog.findViewById(R.id.messageTextView);
			Button confirmButton = dialog.findViewById(R.id.confirmDismissButton);
		
			text.setText(s);
		
			// The button only dismisses the dialog and has no other effect.
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		
			dialog.show();		
	}
}
