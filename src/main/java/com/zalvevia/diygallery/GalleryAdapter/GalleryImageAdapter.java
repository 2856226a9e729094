/*
 * Adapter for a gallery where each row is either a marker or an image. Items whose path is "first"
 * or "last" become arrow rows labelled to load older or newer images. Any other item is looked up
 * as a cached file under the app files directory, named by the hash of its path. If a usable file
 * exists and the item is marked downloaded, or the device is offline, the file is decoded here
 * with downsampling. Otherwise FullScreenImageLoader fetches and shows it. getView writes
 * downloadOK, scaled and inSampleSize back onto the items, so later calls skip work already done.
 */
package com.zalvevia.diygallery.GalleryAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvevia.diygallery.AppConnectivityManager.ConnectivityManagers;
import com.zalvevia.diygallery.AppImageLazyLoader.FullScreenImageLoader;
import com.zalvevia.diygallery.AppImageLazyLoader.MemoryCache;
import com.zalvevia.diygallery.ImageItemInfo;
import com.zalvevia.diygallery.MainActivity;
import com.zalvevia.diygallery.R;
import com.zalvevia.diygallery.TextViewDIY;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryImageAdapter extends BaseAdapter { private boolean firsttimebitmapcall = false;

/**
 * The constructor replaces this list with the caller's list object, so setItem and addItems change
 * the caller's list too.
 */
ArrayList<ImageItemInfo> arrayList = new ArrayList<ImageItemInfo>(); MemoryCache memoryCache = new MemoryCache();

private Context context; 
private LayoutInflater inflater; 
private int defaultItemBackground; 
private FullScreenImageLoader imageLoader; DisplayMetrics displayMetrics;

public GalleryImageAdapter(Context c, ArrayList<ImageItemInfo> arrayList) 
   {
	    displayMetrics = c.getResources().getDisplayMetrics();
	    
	    context = c;
		this.arrayList = arrayList;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reads the theme's gallery item background from the PicGallery styleable, with 0 when it
		// is unset. recycle must come after the read.
		TypedArray styleAttrs = c.obtainStyledAttributes(R.styleable.PicGallery);

		defaultItemBackground = 
		styleAttrs.getResourceId(R.styleable.PicGallery_android_galleryItemBackground, 0);
		styleAttrs.recycle();

		imageLoader = new FullScreenImageLoader(c); 
	}
	
	@Override public int getCount() {
		return arrayList.size();
	}
	
	@Override public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override public long getItemId(int position) { return position; }

	@Override public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// Connectivity is checked again on every getView call, so a row can switch between the
		// cache path and the loader path as the network changes.
		boolean isConnected = new ConnectivityManagers(context).GetNetworkInformation();
		
		if (convertView == null) v = inflater.inflate(R.layout.item_gallery_image, parent, false);
		ImageView imageView = v.findViewById(R.id.image); ImageView imageViewArrow = v.findViewById(R.id.arrow); 
		ProgressBar progressBar = v.findViewById(R.id.progressBar1);
		
		imageView.setFocusable(true); imageView.setPadding(5, 5, 5, 5);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); imageView.setBackgroundResource(defaultItemBackground);
		
		if(arrayList.get(position).path.equals("first")) { progressBar.setVisibility(View.GONE);
		                                    TextViewDIY text = v.findViewById(R.id.imageText);
		                                    text.setText(R.string.load_old); imageViewArrow.setImageResource(R.drawable.arrow_right);
		                                    imageViewArrow.setVisibility(View.VISIBLE);                    }
		
		else if(arrayList.get(position).path.equals("last")) { progressBar.setVisibility(View.GONE);
		                                    TextViewDIY text = v.findViewById(R.id.imageText);
		                                    text.setText(R.string.load_new); imageViewArrow.setImageResource(R.drawable.arrow_left);
		                                    imageViewArrow.setVisibility(View.VISIBLE); }
		
		else { imageViewArrow.setVisibility(View.GONE);

		File sdDir = context.getFilesDir();         
		File cacheDir = new File(sdDir, context.getPackageName()+MainActivity.PATH_SEPARATOR);
		// String.hashCode can be negative, so a file name may start with a minus sign. Each path
		// always maps to the same name.
		String filename = String.valueOf(arrayList.get(position).path.hashCode());
		File f = new File(cacheDir, filename);
		// checkIfIsFile may delete an undersized file, and then this row falls through to the
		// loader branch.
		boolean isFile = this.checkIfIsFile(f);
		if((isFile && arrayList.get(position).downloadOK)|| (isFile && !isConnected)){ try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither=false;
				options.inPurgeable=true;
				options.inInputShareable=true;
				options.inSampleSize = arrayList.get(position).inSampleSize;
				// The first visit only decodes the image bounds to pick a sample size. The scaled
				// flag and the stored inSampleSize keep later visits from repeating this.
				if(! arrayList.get(position).scaled) { arrayList.get(position).scaled = true;
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(f.getPath(),options);
				// Example: an outHeight of 900 px at density 3.0 gives 300 dp, so inSampleSize
				// becomes 3. Images of 100 dp or less keep the item's stored value.
				float dpHeightImage = (options.outHeight / displayMetrics.density);
				if(dpHeightImage > 100) { options.inSampleSize = (int) (dpHeightImage / 100); 
				    arrayList.get(position).inSampleSize = options.inSampleSize; } }
				
				// Must be reset, or the second decode would again return sizes only and no pixels.
				options.inJustDecodeBounds=false;
				Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), options);
				
				if( firsttimebitmapcall) { if (bitmap != null) bitmap.recycle(); firsttimebitmapcall=true; }
				progressBar.setVisibility(View.GONE);
				progressBar.invalidate(); 
				imageView.setImageBitmap(bitmap); 
				imageView.invalidate();
		}
		catch (Throwable ex){
		           // Any failure is swallowed. Only OutOfMemoryError clears the memory cache, and
		           // if decoding fails the progress bar stays as it was.
		           if(ex instanceof OutOfMemoryError) { memoryCache.clear(); } } 	
	   }
		 
       else{
       	
    	 boolean isDownloadedOK = arrayList.get(position).downloadOK;
    	 // When offline, the loader is always told the image is downloaded, whatever the item
    	 // says.
    	 if(!isConnected) { isDownloadedOK = true; }
    	 imageLoader.DisplayImage(arrayList.get(position).path, imageView, progressBar, arrayList.get(position).intName, isDownloadedOK);
    	 // Once online, the item is marked downloaded as soon as it is handed to the loader, so a
    	 // later call finding its cached file decodes it directly.
    	 if(isConnected) arrayList.get(position).downloadOK = true; }      }
		return v;
   }
	
	// A cached file no larger than 100x100 in both dimensions is treated as broken and deleted
	private boolean checkIfIsFile(File f) { boolean isImage = false;
	// Only the bounds are decoded. A file that cannot be decoded reports no size above 100 and is
	// deleted as well.
	if(f.isFile()) { BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
	    BitmapFactory.decodeFile(f.getAbsolutePath(),options);
	    if(options.outHeight <= 100 && options.outWidth <= 100) {  
	    	f.delete();
	    }
	    else { isImage  = true; } } return isImage; }
	
	/**
	 * Unlike addItems, this refreshes attached views at once.
	 */
	public void setItem(ImageItemInfo item, int index) {
		arrayList.set(index, item);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the adapter. New rows appear only after a later notifyDataSetChanged, for
	 * example through setItem.
	 */
	public void addItems(List<ImageItemInfo> items) {
		arrayList.addAll(items);
	}  
}
