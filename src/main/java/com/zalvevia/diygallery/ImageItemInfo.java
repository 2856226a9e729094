/*
 * Describes one gallery image: its file path, base size, down-sampling state, download flag, and
 * the integer intName. Equality and hashing use intName alone, so two items with different paths
 * but the same intName count as the same item.
 */
package com.zalvevia.diygallery;

import android.util.Log;

import java.io.File;

public class ImageItemInfo {
    public String path;
    public int baseWidth;
    public int baseHeight;
    public boolean scaled = false;
    /**
     * A sample size of 1 means full resolution, as in BitmapFactory.Options.
     */
    public int inSampleSize = 1;
    public int intName;
    /**
     * MainActivity clears this to mark an item for downloading again.
     */
    public boolean downloadOK = true;
    
    public ImageItemInfo(String path, int baseWidth, int baseHeight, int intName) {
	super();
	this.path = path;
	this.baseWidth = baseWidth;
	this.baseHeight = baseHeight;
        this.intName = intName;
    }
    


	@Override
    public boolean equals(Object o) {
	return o instanceof ImageItemInfo && this.intName == ((ImageItemInfo) o).intName;
    }

	@Override
    public int hashCode() {
	return intName;
    }



	/**
	 * Logs the path at error level on every call.
	 */
	public File getFile() {
		Log.e("getFile", "PATH "+this.path);
		return new File(this.path);
	}

}
