/*
 * Builds and keeps up the list behind a horizontal image strip, as an AsyncTask. In the background
 * it asks the server for the image count, updates the stored count of new images, fills the shared
 * list from numbered files in app storage, and brackets the list with two placeholder entries for
 * loading newer and older images. A separate thread compares a server category timestamp with the
 * stored one; if it changed or can't be read, it rechecks each image hash while holding the list
 * lock. After the task finishes, a click on the strip either shows a decoded image or extends the
 * list by a batch of neighbouring indices.
 */
package com.zalvevia.diygallery.sdcardimageload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.zalvevia.diygallery.AppConnectivityManager.ConnectivityManagers;
import com.zalvevia.diygallery.AppImageLazyLoader.Utils;
import com.zalvevia.diygallery.AppPreferences.AppPreferences;
import com.zalvevia.diygallery.GalleryAdapter.GalleryImageAdapter;
import com.zalvevia.diygallery.ImageItemInfo;
import com.zalvevia.diygallery.ImageOrderComparator;
import com.zalvevia.diygallery.MainActivity;
import com.zalvevia.diygallery.R;
import com.zalvevia.diygallery.ZoomableImageView;
import com.zalvevia.diygallery.http_post.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class LoadImageFromSdcard extends AsyncTask<Void, String, Integer> {

	private Context context;
	private int width;
	private int height;
	private GalleryImageAdapter adapter;
	private ArrayList<ImageItemInfo> arrayList;
	private Gallery pictureGallery;
	/**
	 * Total image count returned by doInBackground. The list counts as full once its size minus
	 * the two placeholders reaches this value.
	 */
	private int indexmax = 0;
	private ZoomableImageView pictureZoomableImageView;
	private ProgressDialog appProgressDialog;
	private AppPreferences preferences;
	private ArrayList<ImageItemInfo> redownloadedImages;	

	public boolean isHashChecking() {
		return hashCheckingRunning;
	}

	/**
	 * Written by the hash thread and by doInBackground, and read by onPostExecute and the click
	 * handler. While it is true, clicks are ignored and onPostExecute leaves the dialog open.
	 */
	private boolean hashCheckingRunning = false;

	public LoadImageFromSdcard(Context context, GalleryImageAdapter adapter,
			ArrayList<ImageItemInfo> arrayList, Gallery pictureGallery,
			ZoomableImageView pictureZoomableImageView) {
		super();
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.width = metrics.widthPixels;
		this.height = metrics.heightPixels;
		this.adapter = adapter;
		this.arrayList = arrayList;
		// The caller's list is emptied here because doInBackground rebuilds it from storage.
		this.arrayList.clear();
		this.pictureGallery = pictureGallery;
		this.pictureZoomableImageView = pictureZoomableImageView;		
		sdDir = context.getFilesDir();
		// The same directory that doInBackground lists; the click handler decodes image files from
		// it by their numeric name.
		cacheDir = new File(sdDir,MainActivity.PATH_SEPARATOR);		
		this.appProgressDialog=new ProgressDialog(context);
		this.preferences=new AppPreferences(context);
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		appProgressDialog.setMessage("Launching the application...");
		appProgressDialog.setCanceledOnTouchOutside(false);
		appProgressDialog.show();
	}

	private File sdDir;
	private File cacheDir;
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer imageCount=0;
		ConnectivityManagers manager=new ConnectivityManagers(context);
		if (manager.GetNetworkInformation()) {
            try {
                // The reply is parsed as a plain integer. Any failure, including a non-numeric
                // reply, goes to the catch, which falls back to the stored count.
                imageCount = Integer.valueOf(HttpRequest.getResponseFromUrl(MainActivity.ImageDownloadBaseUrl + "filecount.php"));
                int actualDownload=preferences.getDownloadCompleteNumber();
                if(actualDownload>0)
                {
                	int actNew=preferences.getNew();
                	// Example: a stored count of 40, a stored new count of 3 and a server count of
                	// 45 give a new count of 45 - 40 + 3 = 8.
                	preferences.setNew(imageCount-actualDownload+actNew);
                }
                else
                {
                	// Without an earlier complete count, no image is treated as new.
                	preferences.setNew(0);
                }
                preferences.setDownloadCompleteNumber(imageCount);
            } catch (Exception ex) {
                ex.printStackTrace();
                imageCount=preferences.getDownloadCompleteNumber();
            }

		}
        else
        {
        	imageCount=preferences.getDownloadCompleteNumber();
        }

		File sdCardRoot = context.getFilesDir();
		File galleryDir = new File(sdCardRoot, MainActivity.PATH_SEPARATOR);
		// Each file name must be a number; it becomes the item's index and part of its server URL.
		if (galleryDir.exists() && galleryDir.isDirectory() && galleryDir.listFiles().length>0) {// load previously downloaded images
			String[] files = galleryDir.list();
			for (int i = 0; i < files.length; i++) {
				ImageItemInfo itemInfo = new ImageItemInfo(
						MainActivity.ImageDownloadBaseUrl + "gallery/"
								+ files[i] + ".jpg", 0, 0, Integer.parseInt(files[i]));
				// The insert position does not matter, because the sort below sets the order.
				arrayList.add(0, itemInfo);

			}
			// After this sort the newest image is at index 0 and the oldest last; loadMore and
			// getStartPointForDownloadOld rely on that order.
			Collections.sort(arrayList, new ImageOrderComparator());
					
		}
		

		
		//the load more buttons use 0 and Integer.MAX_VALUE as index
		ImageItemInfo loadOlderButton = new ImageItemInfo("first", 0, 0, 0);
		// The older placeholder goes last and the newer one first, so positions 0 and size-1 are
		// always the buttons.
		arrayList.add(loadOlderButton);
		ImageItemInfo loadNewerButton = new ImageItemInfo("last", 0, 0, Integer.MAX_VALUE);
		arrayList.add(0, loadNewerButton);		

		Thread hashCheckingThread=new Thread(){
			@Override
			public void run()
			{
				boolean reloadAllImages=false; 
				BufferedReader in=null;
				try {
					URL url=new URL(MainActivity.selectedCategoryBase+"category_timestamp.txt");					
					// Any failure to read or parse the timestamp forces the full hash check.
					try {
						in= new BufferedReader(new InputStreamReader(url.openStream()));
						String line=in.readLine();
						if(line!=null)
						{
							long serverTime=Long.parseLong(line);
							long appTime= preferences.getLastCategoryUpdate(AppPreferences.CATEGORY);
							// A stored time of -1 means the category was never updated.
							if((serverTime>appTime)||appTime==(-1))
								reloadAllImages=true;
						}
						
					} catch (MalformedURLException e) {
						e.printStackTrace();	
						reloadAllImages=true;
					} catch (IOException e) {
						e.printStackTrace();
						reloadAllImages=true;
					} catch( Exception e)
					{
						e.printStackTrace();
						reloadAllImages=true;
					}
					finally
					{
						if(in!=null) try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
					
				} catch (MalformedURLException e) {
					reloadAllImages=true;
					e.printStackTrace();
				}
				if(reloadAllImages) {//check the image hashes if the category changed on server side					
						
						// The click handler, and loadMore through it, lock the same list, so items
						// can't be read or changed during the check.
						synchronized(arrayList)
						{
							// The device's current time is stored, not the server value, and the
							// next run compares against it.
							preferences.setLastCategoryUpdate(AppPreferences.CATEGORY, System.currentTimeMillis());
							hashCheckingRunning=true;
							for(ImageItemInfo it:arrayList)
							{
								
								if((it.intName==0) ||//0 and Integer.MAX_VALUE are the load more buttons
										it.intName==Integer.MAX_VALUE) continue; 
								File f = new File(galleryDir.getAbsolutePath()+"/" +it.intName);
								// downloadOK takes whatever Utils.checkHash reports for the local
								// file against the server copy with the same index.
								it.downloadOK = Utils.checkHash(MainActivity.ImageDownloadBaseUrl + "gallery/", ""+it.intName , f);
							}
							hashCheckingRunning=false;
							// The strip shows the images again, so those that differ are downloaded.
							pictureGallery.post(new Runnable() {
								public void run() { adapter.notifyDataSetChanged(); }
							});
							if(appProgressDialog.isShowing())
								appProgressDialog.dismiss();
						}
				}	
				else//no need to check the hashes
				{
					hashCheckingRunning=false;
					if(appProgressDialog.isShowing())
						appProgressDialog.dismiss();
				}
			}
		
		};
		
		
		// Offline the thread never starts, hashCheckingRunning stays false and onPostExecute
		// closes the dialog.
		// Set before the thread starts, so onPostExecute keeps the dialog up while hashes are checked.
		if(manager.GetNetworkInformation()) {
			hashCheckingRunning=true;
			hashCheckingThread.start();
		}

		
		// With no count from either the server or storage, 6 is used, which is also the default
		// batch size in loadMore.
		if(imageCount==0)
			imageCount=6;

		return imageCount;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		this.indexmax = result;
		// While hashes are being checked, the hash thread closes the dialog instead.
		if (appProgressDialog.isShowing()&&!hashCheckingRunning) {
			appProgressDialog.dismiss();
		}
		pictureGallery.setAdapter(adapter);

		pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if(hashCheckingRunning) return;
				
				synchronized(arrayList)
				{
					try {
						// The first and last positions are the placeholders and show no image.
						if ((position + 1) == arrayList.size() 
							|| position == 0) {								
						
						} else {		
								if (v != null) {
									MainActivity.selectedPOS=position;										
									String filename=""+arrayList.get(position).intName;
									File f = new File(cacheDir, filename);
									// The file is decoded to fit the screen size. A null result
									// leaves the previously shown image in place.
									MainActivity.currentBitmap=Utils.decodeBitmap(f, width, height);
									if (MainActivity.currentBitmap != null) {
											pictureZoomableImageView.setImageBitmap(MainActivity.currentBitmap);
									}
								}
							
						}
						// Example: 12 items (10 images plus 2 buttons) with indexmax 15 gives 10 <
						// 15, so a click on either button loads more.
						if (arrayList.size()-2 < indexmax) {//-2 for the two load more buttons
							if ((arrayList.size() == (position + 1))// load older
									) {								
								loadMore(LoadType.OLD);
							}
							else if (position == 0)//load newer
							{
								loadMore(LoadType.NEW);								
							}
						} else {//notify of no more images
							ConnectivityManagers manager = new ConnectivityManagers(
									context);
							// Offline, this toast appears for any clicked position, not only the
							// buttons.
							if (manager.GetNetworkInformation()) {
								if (((position+1) == arrayList.size()) 
										|| (position == 0)) {
									Toast.makeText(context,
											R.string.toast_message_no_more_images,
											Toast.LENGTH_LONG).show();
								}
							} else
								Toast.makeText(context,
										R.string.toast_message_no_internet,
										Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {	
						
						// Any failure, such as a decode error, leaves no current bitmap.
						MainActivity.currentBitmap=null;
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	enum LoadType {
		NEW, OLD
	}

	/**
	 * Runs on the UI thread inside the click handler's lock. It removes both placeholders, appends
	 * a batch, sorts, then re-adds the placeholders and refreshes the adapter.
	 */
	private void loadMore(LoadType type) {
		ConnectivityManagers manager = new ConnectivityManagers(context);
		if (manager.GetNetworkInformation()) {
			int number=preferences.getDownloadPairNumber();
			int news=0,startPoint=arrayList.size()-1; //loadButton is the last
			if(number==0) //default number
				number=6;
			news=preferences.getNew();
			// The last element is removed first, so the saved index is still valid; removing index
			// 0 afterwards is unaffected.
			arrayList.remove(startPoint);
			arrayList.remove(0);
			if(type==LoadType.OLD)
			{
				startPoint=getStartPointForDownloadOld();
				// Example: oldest index 20 and batch 6 give start 19 and end 13, so
				// loadOlderImages adds 19 down to 14. Oldest index 4 gives start 3 and end -3,
				// clamped to 0, so 3, 2 and 1 are added.
				int endPoint=startPoint-number;
				if(endPoint<1)endPoint=0;
				if(startPoint<1)
					Toast.makeText(context , R.string.toast_message_no_more_images, Toast.LENGTH_LONG).show();
				else 
					loadOlderImages(startPoint, endPoint);
			}
			else
			{
				if(news>0)
				{
					// After the placeholders are removed and with newest-first order, index 0
					// holds the highest image index.
					if(arrayList.size()>0)
						startPoint=arrayList.get(0).intName;//load ar least Newer is the image with the highest index
					else//bluff number in case of list is empty 
						startPoint=indexmax-news;
					// Example: newest 30, batch 6 and news 4 give end 36, start 31 and end 36 - 2
					// = 34, so four images, 31 to 34, are added.
					int endPoint=startPoint+number;
					startPoint++;//for lopps sake
					if(news<number)
					{
						endPoint-=(number-news);
					}
					int loadNew=loadNewerImages(startPoint,endPoint);
					news-=loadNew;
					// The stored new count drops by the number of items actually added.
					preferences.setNew(news);
				}
				else
				{
					Toast.makeText(context , R.string.toast_message_no_new_images, Toast.LENGTH_LONG).show();
				}
			}
			// Appended items are sorted into newest-first order before the placeholders return.
			Collections.sort(arrayList, new ImageOrderComparator());
			//the load more buttons use 0 and Integer.MAX_VALUE as index
			ImageItemInfo loadOlderButton = new ImageItemInfo("first", 0, 0, 0);
			arrayList.add(loadOlderButton);
			ImageItemInfo loadNewerButton = new ImageItemInfo("last", 0, 0, Integer.MAX_VALUE);
			arrayList.add(0, loadNewerButton);			
			adapter.notifyDataSetChanged();
		} else
			Toast.makeText(context, R.string.toast_message_no_internet,
					Toast.LENGTH_LONG).show();
	}

//	return loaded number
	private int loadNewerImages(int startPoint, int endPoint) {
		// Adds items for indices startPoint through endPoint inclusive. An index already in the
		// list, judged by ImageItemInfo equality, is skipped and the window grows by one, up to
		// indexmax, so the batch can still reach full size.
		int loaded=0;
		ConnectivityManagers manager=new ConnectivityManagers(context);
		if(manager.GetNetworkInformation())
		{
			for (int imageIndex = startPoint; imageIndex <=endPoint; imageIndex++) {			
					ImageItemInfo itemInfo = new ImageItemInfo(MainActivity.ImageDownloadBaseUrl + "gallery/"
							+ imageIndex + ".jpg", 0, 0,imageIndex);
					if (!arrayList.contains(itemInfo)){
						arrayList.add(itemInfo);
						loaded++;
					}
					else 
						if(endPoint<indexmax)
							endPoint++;//+1 element will be loaded		
			}
		}
		else 
		{
			Toast.makeText(context, R.string.toast_message_no_internet,
					Toast.LENGTH_LONG).show();
		}
		return loaded;
	}
	
	// index from , to next to loaded items, loaded number back
	private int loadOlderImages(int startPoint,  int endPoint) {
		// Adds items counting down from startPoint to just above endPoint. Each index already
		// present is skipped and lowers endPoint by one while it stays above 0, so the batch
		// reaches further back.
		int loadednum=0;
		ConnectivityManagers manager=new ConnectivityManagers(context);
		if(manager.GetNetworkInformation())
		{
			for (int imageIndex = startPoint; imageIndex > endPoint; imageIndex--) {			
					ImageItemInfo itemInfo = new ImageItemInfo(MainActivity.ImageDownloadBaseUrl + "gallery/"
									+ imageIndex + ".jpg", 0, 0,imageIndex);
					if (!arrayList.contains(itemInfo)){
						arrayList.add(itemInfo);
						loadednum++;
					}
					else
						if(endPoint>0)
							endPoint--;//older is at the end														
			}			
		}
		else 
		{
			Toast.makeText(context, R.string.toast_message_no_internet,
					Toast.LENGTH_LONG).show();
	
		}
		return loadednum;
	}

	/**
	 * Called after loadMore removes the placeholders, so the last element is the oldest image. The
	 * start is one below it: an oldest index of 20 gives 19, and an oldest index of 1 gives 0,
	 * which loadMore reports as no more images.
	 */
	private int getStartPointForDownloadOld() {
		int news=preferences.getNew();
		int startPoint=0;
		if(arrayList.size()>0)
			startPoint=arrayList.get(arrayList.size()-1).intName-1; //oldest
		else//bluff number in case of list is empty 
			startPoint=indexmax-news; //for valid point
		return startPoint;
	}
}
