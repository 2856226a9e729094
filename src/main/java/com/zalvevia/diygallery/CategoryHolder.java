/*
 * Table of categories stored as parallel arrays that share one index from 0 to count-1. The
 * constructor sizes every array. addCategory fills all per-category values at one index, and the
 * getters read them back by that index. New-item counts start at zero and change only through
 * setNewItems. The static CATEGORY_INDEX holds the currently chosen category for the whole app;
 * MainActivity uses it to pick its title.
 */
package com.zalvevia.diygallery;

public class CategoryHolder {
	
	
	private static final int [] CATEGORY_DEFAULT_MAX = new int[]{50, 65, 58, 150, 84, 140};
	
	/**
	 * Every array shares the same index; an index outside 0..count-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Integer iconID[];
	private Integer colorID[];
	private Integer textID[];
	private Integer newItems[];

	private String categoryName[];
	private String categoryURL[];
	private String categoryPath[];

	public CategoryHolder(int countOfCategories) {
		// Slots stay null until addCategory fills them. The int getters unbox, so reading an
		// unfilled icon, color or text slot throws NullPointerException.
		this.iconID = new Integer[countOfCategories];
		this.colorID = new Integer[countOfCategories];
		this.textID = new Integer[countOfCategories];
		this.newItems = new Integer[countOfCategories];
		// Prefilled with 0 so getnewItems returns a count even before setNewItems is called.
		for (int i = 0; i < countOfCategories; i++) {
			this.newItems[i] = 0;
		}
		this.categoryName = new String [countOfCategories];
		this.categoryURL = new String [countOfCategories];
		this.categoryPath = new String [countOfCategories];
		
	}
	
	public void addCategory(int index,  int iconID,  int colorID, int textID, String categoryName, String categoryURL, String categoryPath){
		this.iconID[index] = iconID;
		this.colorID[index] = colorID;
		this.textID[index] = textID;
		this.categoryName[index] = categoryName;
		this.categoryURL[index] = categoryURL;
		this.categoryPath[index] = categoryPath;
	}
	
	public int getIconID(int index) {
		return this.iconID[index];
	}

	public int getColorID(int index) {
		return this.colorID[index];
	}

	public int getTextID(int index) {
		return textID[index];
	}

	public String getCategoryName(int index) {
		return this.categoryName[index];
	}
	
	public String getCategoryURL(int index) {
		return this.categoryURL[index];
	}
	
	public String getCategoryPath(int index) {
		return this.categoryPath[index];
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this holder.
	 */
	public Integer[] getAllIconID() {
		return this.iconID;
	}

	public void setNewItems(int index, int newItemsCount) {
		this.newItems[index] = newItemsCount;
	}

	public int getnewItems(int index) {
		return this.newItems[index];
	}

	public String[] getAllURL() {
		return this.categoryURL;
	}
	
	public String[] getAllNames() {
		return this.categoryName;
	}
	
	
	/**
	 * category which is actual selected mapped as IDs as in string.xml
	 */
	public static int CATEGORY_INDEX = 0;
	
}
