/*
 * A TextView with only the attribute-set constructor, so it is built by inflating layouts.
 */
package com.zalvevia.diygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDIY extends TextView {

	public TextViewDIY(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
