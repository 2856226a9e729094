/*
 * Shows the home grid of seven DIY categories and starts image uploads. onCreate installs a crash
 * reporter, builds the static categoryHolder from parallel arrays and binds it to the GridView
 * through MenuAdapter, which reads that same static holder. Tapping a cell writes that category's
 * URL, path, name and index into static fields of MainActivity, AppPreferences and CategoryHolder,
 * and only then starts MainActivity. When online, the options menu opens a dialog that picks an
 * image from storage or the camera, and onActivityResult sends the chosen file to an
 * ImageUploadThread. onResume finishes when QUIT is set, and otherwise checks for notifications
 * once the version preference exists.
 */
package com.zalvevia.diygallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalvevia.diygallery.AppConnectivityManager.ConnectivityManagers;
import com.zalvevia.diygallery.AppImageLazyLoader.Utils;
import com.zalvevia.diygallery.AppPreferences.AppPreferences;
import com.zalvevia.diygallery.AppRatingManager.AppRating;
import com.zalvevia.diygallery.http_post.HttpRequest;
import com.zalvevia.diygallery.notificationchecker.NotificationChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainMenuActivity extends ActivityDIY implements AdapterView.OnItemClickListener
{
	/**
	 * Kept so invalidateListView can redraw the grid and refresh the adapter after creation.
	 */
	private GridView menuList;
	private MenuAdapter adapter;
	
	/**
	 * Request codes are matched in onActivityResult alongside MainActivity.REQUEST_QUIT, so each
	 * one must stay distinct from the others.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
    static final int REQUEST_TAKE_PHOTO = 3;
       
    /**
     * Static and shared with MenuAdapter, which reads text, color and badge counts from it by
     * position. It is replaced on every onCreate.
     */
    public static CategoryHolder categoryHolder;
   
    /**
     * When this is true at onResume, this screen finishes. It is cleared in onCreate and again
     * before finishing, so it triggers only once.
     */
    public static boolean QUIT = false;
    
    /**
     * Overwritten in onCreate from the display metrics. onItemClick appends it to the category
     * base URL, so the initial value only matters before onCreate has run.
     */
    public static String QUALITY_SEPARATOR = "nomal/";
    
    /**
     * Preference key whose presence marks that an earlier onResume has already run with this key.
     */
    private static String versionPref = "rel12"; 
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
      
    /**
     * Set by createImageFile before the camera starts, and read when the camera result arrives. It
     * is saved in the instance state so it survives recreation.
     */
    String mCurrentPhotoPath;

    /** The handler in place before this screen's crash reporter; on Android it ends the app. */
    static Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Clears any QUIT flag left over from an earlier instance, so the new screen does not
		// finish at its first onResume.
		QUIT = false;
		// The camera's output path outlives a recreation while the camera app is open.
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		
		// Must run before any category click, because onItemClick builds the download URL from
		// this value.
		QUALITY_SEPARATOR =  Utils.getQualityIdentifier(getResources().getDisplayMetrics());
			
		// Replaces the process-wide handler, so crashes write a report file to external storage
		// and are then handed on to the earlier handler, which ends the app. Each report has its
		// own millisecond-stamped name. On IOException the trace is only printed and the crash
		// report is lost.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                  try
                  {                              
						//create file for error stack trace
						File bugReportFile = new File(Environment.getExternalStorageDirectory() + "/DIYreport_" + System.currentTimeMillis() + ".txt" );
						//create file if doesn't exist
						if(!bugReportFile.exists())
							bugReportFile.createNewFile();
						//create file writer object
						FileWriter writer = new FileWriter(bugReportFile);
						//write error stack trace to file
						StackTraceElement[] elements = throwable.getStackTrace();
						// The layout is the message on one line, then four lines per stack frame:
						// file, class, method and line number. A three-frame trace gives 13 lines.
						// A null message is written as the text null.
						writer.append(throwable.getMessage() + "\n");
					    writer.flush();
						for(int i = 0; i < elements.length; i++)
						{
							writer.append(elements[i].getFileName() + "\n");  
							writer.append(elements[i].getClassName() + "\n");
							writer.append(elements[i].getMethodName() + "\n");
							writer.append(elements[i].getLineNumber() + "\n");
							writer.flush();   
						}	
						//close writer
						writer.flush();
						writer.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// The earlier handler runs whether or not the report was written. With no earlier
				// handler, the crash ends here.
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, throwable);
            }
		});
		
		
		//CREATE CATEGORY HOLDER
		createCategories(7);
		
		//menu view		
		setContentView(R.layout.activity_main_menu);
		menuList = (GridView) findViewById(R.id.menuMain);	
		adapter = new MenuAdapter(this, R.layout.menu_row_layout, categoryHolder.getAllIconID());
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		 if (QUIT)
	        {
	            QUIT = false;
	            finish();
	        }
		 else
		 {
			 // On the first resume the key is absent, so it is only stored and no notification
			 // check runs. Every later resume finds the key and checks.
			 if(prefs.contains(versionPref))
			 {			
					checkNotifications();
			 }
			 else
			 {
					editor.putBoolean(versionPref, true);
					
					// apply is only called above Froyo, because it does not exist on those older
					// API levels. Froyo and below use commit alone.
					if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
					{
						editor.commit();
					}
					else
					{
						editor.apply();
						editor.commit();
					} 
			 }
		 }
		 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getSupportMenuInflater().inflate(R.layout.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for the four items handled here. Any other id is passed to the superclass.
		boolean returnValue = true;
				
		switch(item.getItemId())
		{
			case R.id.menu_upload:	
				
					// The upload dialog opens only when the network check passes. Otherwise a
					// toast explains that there is no connection.
					boolean isInternetAva =new ConnectivityManagers(this).GetNetworkInformation();
					
					if(isInternetAva)
					{
						showSelectUploadDialog();
					}	
					else
					{
						Utils.showMessage(this, R.string.toast_message_no_internet);
					}
				
				break;
				
			case R.id.menu_license_terms:
				Dialog license = new Dialog(this);
				license.setTitle(R.string.menu_license);
				license.setContentView(R.layout.license_layout);
				license.show();
				break;
				
			case R.id.menu_rate2:	
					new AppRating().goToMarket(this);
				break;
				
			case R.id.menu_exit2:
				finish();
				break;
			
			default:
				returnValue =  super.onOptionsItemSelected(item);
		}
		 
		return returnValue;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
				
			// The download base is the category URL followed by the quality separator set in
			// onCreate. For position 1 it is the food URL plus that separator.
			MainActivity.ImageDownloadBaseUrl = categoryHolder.getCategoryURL(position) + QUALITY_SEPARATOR;
			MainActivity.PATH_SEPARATOR = categoryHolder.getCategoryPath(position);
		
			// Holds the same URL without the quality separator.
			MainActivity.selectedCategoryBase = categoryHolder.getCategoryURL(position);		
			AppPreferences.CATEGORY =  categoryHolder.getCategoryName(position);
		
			CategoryHolder.CATEGORY_INDEX = position;
						
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
	}

	private void pickImageFromSDCard()
	{
		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
	    getIntent.setType("image/*"); 
	    
	    startActivityForResult(getIntent, REQUEST_PICK_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result is read only on RESULT_OK. If ImageFilePath cannot resolve a path, nothing
		// happens and no message is shown.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK)
		{
		        Uri selectedImage = data.getData();
		
		        String picturePath = ImageFilePath.getPath(getApplicationContext(), selectedImage);
		        
		        if(picturePath != null)
		        {
		        	File file = new File(picturePath);
		        	
		        	// A file that exists but is not an image is rejected with a warning and is not
		        	// uploaded.
		        	if(Utils.isImage(file))
		        	{
		        		ImageUploadThread thread = new ImageUploadThread(file,this);
		        		thread.start();
		        	}
		        	else
		        	{
		        		Utils.showMessage(this, R.string.warning_not_image);
		        	}
		        }
		}
		else if (requestCode == REQUEST_TAKE_PHOTO && 	resultCode == Activity.RESULT_OK)
		{
	        // upload on server                        	
        	File file = new File(mCurrentPhotoPath);
        	
        	// The camera wrote its output to mCurrentPhotoPath, the path set by createImageFile or
        	// restored in onCreate, so the result intent's data is not used.
        	ImageUploadThread thread = new ImageUploadThread(file,this);
	        thread.start();
		}
		else if(requestCode == MainActivity.REQUEST_QUIT && resultCode == Activity.RESULT_OK )
		{
			// MainActivity returning REQUEST_QUIT with RESULT_OK closes this screen as well.
			finish();
		}	
					
		// The superclass receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}
	
	/**
	 * For a content URI, queries the _data column and returns the last segment of that path. For a
	 * file URI, returns the last segment directly. For any other scheme, returns unknown_ followed
	 * by the last segment, so a segment x.png gives unknown_x.png. An empty content cursor leaves
	 * the result as unknown.
	 */
	public String getFileNameByUri(Uri uri)
	{
		String filePath = "unknown";//default fileName
		Uri filePathUri = uri;
		if(uri.getScheme().toString().compareTo("content") == 0)
		{
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor.moveToFirst())
			{
			    int column_index = cursor.getColumnIndexOrThrow("_data");//"_data" is the value of MediaStore.Images.Media.DATA
			    filePathUri = Uri.parse(cursor.getString(column_index));
			    filePath = filePathUri.getLastPathSegment().toString();
			}
			cursor.close();
		}
		else if(uri.getScheme().compareTo("file")==0)
		{
			filePath = filePathUri.getLastPathSegment().toString();
		}
		else
		{
			filePath = filePath +"_"+ filePathUri.getLastPathSegment();
		}
		return filePath;
	}
	
    /**
     * Returns the fixed name without the random suffix, e.g. JPEG_20240101_120000_.jpg. The temp
     * file created alongside it gets a random suffix, is deleted again and is not returned. The
     * returned path is what the camera writes to and what gets uploaded.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        
        File image = new File(storageDir, imageFileName + ".jpg");
        File image2 = File.createTempFile(imageFileName, ".jpg", storageDir);
        image2.delete();
         
        // Kept in the field because onActivityResult has no other way to learn where the camera
        // wrote the photo.
        mCurrentPhotoPath = image.getAbsolutePath();
        
        return image;
    }

    private void dispatchTakePictureIntent()
    {
        // If no app handles image capture, this method does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // On IOException photoFile stays null, so the camera is never launched.
                photoFile = createImageFile();
            } 
            catch (IOException ex)
            {
                // Error occurred while creating the File
            	ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // With EXTRA_OUTPUT the camera app writes the full image to this file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
		
	private void showSelectUploadDialog()
	{
		final Dialog dialog = new Dialog(this);
		
		dialog.setTitle(R.string.upload_dialog_title);
		dialog.setContentView(R.layout.dialog_select_upload);

		final RadioButton radioSDcard = dialog.findViewById(R.id.rbUploadFromSD);
		final RadioButton radioCamera = dialog.findViewById(R.id.rbUploadTakePhoto);
		
		// Storage is preselected. The camera option is disabled on devices without a camera
		// feature.
		radioSDcard.setChecked(true);
		radioCamera.setChecked(false);
		
	    if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
	    {
	    	radioCamera.setEnabled(false);         
	    }
		
		final Button confirmUpload = dialog.findViewById(R.id.confirmUpload);
		confirmUpload.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed before the picker or camera starts.
				dialog.dismiss();							
				
				if(radioSDcard.isChecked())
				{
					pickImageFromSDCard();
				}
				else
				{
					// The isEnabled check stops a disabled camera option from launching. If
					// neither option is checked, the click does nothing.
					if(radioCamera.isChecked() && radioCamera.isEnabled())
					{
						dispatchTakePictureIntent();
					}
				}
			}
		});
		
		dialog.show();		
	}	
	
	private void createCategories(int numberOfCategories)
	{		
		categoryHolder = new CategoryHolder(numberOfCategories);
		
		// The six arrays below are parallel: index i of each describes category i, in the grid's
		// order, so they must keep the same order and length.
		int iconID[] = new int[]
				{
					R.drawable.icon_arts_crafts,
					R.drawable.icon_food,
					R.drawable.icon_gardening_outdoor,
					R.drawable.icon_fashion,
					R.drawable.icon_lifehacks,
					R.drawable.icon_home_decor,
					R.drawable.icon_health_beauty,
				};
		
		int colorID[] = new int[]
				{
					R.color.white,
					R.color.white,
					R.color.white,
					R.color.white,
					R.color.white,
					R.color.white,
					R.color.white,
				};
		
		int textID[] = new int[]
				{
					R.string.category_menu_arts_crafts,
					R.string.category_menu_food,
					R.string.category_menu_gardening_outdoor,
					R.string.category_menu_fashion,
					R.string.category_menu_lifehacks,
					R.string.category_menu_decor,
					R.string.category_menu_health_beauty,
				};
		
		String URLs[] = new String[]
				{
					"http://gallery-host.example/diy/ver2/arts_crafts/",
					"http://gallery-host.example/diy/ver2/food/",
					"http://gallery-host.example/diy/ver2/gardening_outdoor/",
					"http://gallery-host.example/diy/ver2/fashion/",
					"http://gallery-host.example/diy/ver2/lifehacks/",
					"http://gallery-host.example/diy/ver2/home_decor/",
					"http://gallery-host.example/diy/ver2/health_beauty/",
				};
		
		String PATH_SEPARATOR[] = new String[]
				{
					"/arts_crafts/gallery/",
					"/food/gallery/",
					"/gardening_outdoor/gallery/",
					"/fashion/gallery/",
					"/lifehacks/gallery/",
					"/home_decor/gallery/",
					"/health_beauty/gallery/",
				};
		
		String CATEGORY[] = new String[]
				{
					"arts_crafts",
					"food",
					"gardening_outdoor",
					"fashion",
					"lifehacks",
					"home_decor",
					"health_beauty",
				};	
	
		// numberOfCategories must not exceed the array length of 7.
		for(int i = 0; i < numberOfCategories;i++)
		{
			categoryHolder.addCategory(i, iconID[i], colorID[i], textID[i], CATEGORY[i], URLs[i], PATH_SEPARATOR[i]);
		}
	}
	
	public void invalidateListView()
	{
		// notifyDataSetChanged makes MenuAdapter rebuild its rows, so updated new-item counts
		// appear as badges.
		menuList.invalidate();
		adapter.notifyDataSetChanged();
	}
	
	private void checkNotifications()
	{
		// Runs only when the network check passes. Any exception thrown while starting the checker
		// is printed and otherwise ignored.
		boolean isInternetAva =new ConnectivityManagers(this).GetNetworkInformation();
		
		if(isInternetAva)
		{
			try
			{
				new NotificationChecker(this).execute(categoryHolder.getAllURL());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	private void checkFilesOnServerAndSaveCount()
	{
		// Created on the calling thread before the worker thread starts, then captured by it.
		final AppPreferences preferences = new AppPreferences(MainMenuActivity.this);
		
		new Thread()
		{

			public void run()
			{
				String url[] = categoryHolder.getAllURL();
				// Names are index-aligned with the URLs, so count i is stored under category name
				// i.
				String categories[] = categoryHolder.getAllNames();
				
				for(int i = 0; i< url.length;i ++)
				{
					// The reply to each category URL plus filecount.php must be a plain integer.
					// Otherwise parseInt throws, ending the loop and skipping the remaining
					// categories.
					int count = Integer.parseInt(HttpRequest.getResponseFromUrl(url[i]+"filecount.php"));
					preferences.setDownloadCompleteNumberByCategoryName(categories[i], count);        
				}
			}
		}.start();	
	}	
	
}
