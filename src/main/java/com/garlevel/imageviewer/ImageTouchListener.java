package com.garlevel.imageviewer;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Fits the image in the viewer's image view, then pans it with one finger and zooms it with two.
 */
class ImageTouchListener implements View.OnTouchListener {

	private DocumentViewer viewer;
	private Matrix matrix = new Matrix();
	private float lastX;
	private float lastY;
	private float lastSpacing;

	ImageTouchListener(DocumentViewer viewer) {
		this.viewer = viewer;
	}

	/** Scales the image by scale and moves it by the offsets; width and height are the view's. */
	void setInitialTransform(int width, int height, float scale,
			float offsetX, float offsetY) {
		matrix.setScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);
		viewer.imageView.setScaleType(ImageView.ScaleType.MATRIX);
		viewer.imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on panning with the finger that stays
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float spacing = spacing(event);
				if (lastSpacing > 0) {
					float zoom = spacing / lastSpacing;
					matrix.postScale(zoom, zoom,
							(event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				lastSpacing = spacing;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			viewer.imageView.setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1),
				event.getY(0) - event.getY(1));
	}
}
