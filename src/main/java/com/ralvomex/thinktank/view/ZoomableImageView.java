/*
 * Lets the user zoom an image with two fingers and pan it with one, by editing a single Matrix
 * that is applied as the image matrix. The scale detector's callback scales the matrix around the
 * pinch focus. onTouchEvent handles drags and keeps the last finger position between move events.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image is pinched to zoom and dragged to pan. It starts fitted to the view; the
 * first touch takes that fit over into its own matrix.
 */
public class ZoomableImageView extends ImageView {
	/**
	 * Collects every scale and translation; it is pushed to the view after each change.
	 */
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an image there is nothing to move, and returning false lets the touch go to
		// other views.
		if (getDrawable() == null) {
			return false;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// The matrix that FIT_CENTER produced is copied before the switch to MATRIX, so the
			// image doesn't jump when the first gesture starts.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		// The detector sees every event first, so isInProgress below reflects the current event.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// One finger drags; two fingers only zoom.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			// Updated even while zooming, so the next one-finger drag starts from where the finger
			// now is, not from where it was before the pinch.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		}
		return true;
	}
}
