/*
 * Draws its bitmap through an image matrix built from the scale that fits the view, times a zoom
 * factor. Setters, size changes and pinches all recompute that matrix.
 */
package com.zalvevia.diygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred in the view; a pinch zooms it between the default scale and
 * four times that.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/**
	 * Both are factors over the fitted size, so 1 means the whole image just fits the view.
	 */
	private float defaultScale = 1f;
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The result is clamped to the range from defaultScale to 4 × defaultScale. With a
				// default of 1, a pinch factor of 1.5 at scale 3 gives 4.5, which is held at 4.
				scale = Math.max(defaultScale, Math.min(scale * detector.getScaleFactor(), defaultScale * MAX_ZOOM));
				applyScale();
				return true;
			}
		});
	}

	/**
	 * Sets the scale, relative to the fitted size, that the image shows at.
	 */
	public void setDefaultScale(int defaultScale) {
		this.defaultScale = defaultScale;
		this.scale = defaultScale;
		applyScale();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		scale = defaultScale;
		applyScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
		// coming to this view.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the size is 0 and applyScale returns early, so this is where the first
		// matrix gets set.
		applyScale();
	}

	private void applyScale() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		// A 2000×1000 image in a 1000×500 view fits at 0.5. At scale 2 the total is 1.0, and the
		// translation is (1000−2000)/2 = −500 by (500−1000)/2 = −250, which centres the overflow.
		float total = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight) * scale;
		Matrix matrix = new Matrix();
		matrix.postScale(total, total);
		matrix.postTranslate((getWidth() - imageWidth * total) / 2, (getHeight() - imageHeight * total) / 2);
		setImageMatrix(matrix);
	}
}
