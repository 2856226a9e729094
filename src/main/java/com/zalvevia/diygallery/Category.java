/*
 * Value object pairing a category name with icon, color and text resource IDs; all four are set
 * once in the constructor and only read afterwards.
 */
package com.zalvevia.diygallery;

public class Category {

	private int iconID;
	private int colorID;
	private int textID;
	private String categoryName;

	public Category(int iconID, int colorID, int textID, String categoryName) {
		super();
		this.iconID = iconID;
		this.colorID = colorID;
		this.textID = textID;
		this.categoryName = categoryName;
	}

	public int getIconID() {
		return iconID;
	}

	public int getColorID() {
		return colorID;
	}

	public int getTextID() {
		return textID;
	}

	public String getCategoryName() {
		return categoryName;
	}

}
