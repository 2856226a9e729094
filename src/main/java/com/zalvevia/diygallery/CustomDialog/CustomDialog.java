/*
 * Abstract base that keeps a context and a preferences object for subclasses.
 * DownloadPairSetCustomDialog builds an AlertDialog entirely in code, with no layout file: a
 * padded LinearLayout wraps a numeric EditText, and the caller supplies the title. OK reads the
 * typed text and shows a long toast only when it is empty. Cancel adds nothing beyond the dialog's
 * own dismissal.
 */
package com.zalvevia.diygallery.CustomDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvevia.diygallery.AppPreferences.AppPreferences;
import com.zalvevia.diygallery.R;

abstract class CustomDialog {

	private Context context;
	private AppPreferences appPreferences;

	public CustomDialog(Context context) 
	{ 
		this.context = context;
		// A new AppPreferences is created for each dialog object, from the same context that
		// builds the views.
		this.appPreferences = new AppPreferences(context);
	}
	
	public void DownloadPairSetCustomDialog(String messageTitle) { 
		
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LayoutParams(
               LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// setPadding takes raw pixels, so the 30 left and right inset shrinks on denser screens.
		linearLayout.setPadding(30, 0, 30, 0);
		
		final EditText downloadpairEditText = new EditText(context);
		downloadpairEditText.setLayoutParams(new LayoutParams(
	               LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		downloadpairEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The numeric input class brings up a digit keyboard, so the text read on OK is a string
		// of digits or empty.
		downloadpairEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(messageTitle);
		
		linearLayout.addView(downloadpairEditText);
		dialog.setView(linearLayout);
			
		dialog.setPositiveButton(R.string.ok_message, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, 
							int which) { String save = downloadpairEditText.getText().toString();
							// An empty field is the only case checked. Any other input closes the
							// dialog with no further action here.
							if(save.length()== 0) { Toast.makeText(context, "Input Are Empty", Toast.LENGTH_LONG).show(); } } } );
							
					dialog.setNegativeButton(R.string.cancel_message, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, 
								int which) { } } ); dialog.show(); } }
