/*
 * Shows the live camera image on a SurfaceView and keeps the camera's display orientation and
 * picture size in step with that surface. The surface callbacks drive the work. Creation attaches
 * the camera and starts the preview. Each change stops the preview, reapplies orientation and the
 * best fitting picture size, then restarts it. Destruction stops and releases the camera. The
 * camera is opened by the caller and passed in, and the requested size comes from static fields of
 * CustomActivity.
 */
package com.garlevel.cameracustom;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {
	private final String TAG = "CameraPreview";

	private Context context = null;
	private Camera camera;
	private SurfaceHolder holder;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.context = context;
		this.camera = camera;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * In this implementation, the method will call directly Camera.startPreview
	 * 
	 * @param holder
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A failure to attach the display is only logged; surfaceChanged, which follows creation,
		// attaches and starts the preview again.
		try {
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (IOException e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	/**
	 * @param cameraId
	 * @param camera
	 */
	public void setCameraDisplayOrientation(int cameraId,
			android.hardware.Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		// Maps the display rotation constant to degrees; any other value leaves 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		rotation = wm.getDefaultDisplay().getRotation();
		int result;
		// Front example: sensor 270 with the display at 90 gives (270+90)%360 = 0, then the mirror
		// step gives (360-0)%360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Back example: sensor 90 with the display at 270 gives (90-270+360)%360 = 180; adding
			// 360 keeps the value positive before the modulo.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder,
	 *      int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Nothing can be configured until the holder has a surface.
		if (this.holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before parameters change; an exception here, such as when no
			// preview is running, is ignored.
			camera.stopPreview();
		} catch (Exception e) {
		}
		// Any exception from here on is logged and leaves the preview stopped.
		try {
			Camera.Parameters parameters = camera.getParameters();
			// Camera id 0 is used, the same id PictureSaveCallback reads for its rotation.
			setCameraDisplayOrientation(0, camera);
			List<Camera.Size> supportedSizes = parameters
					.getSupportedPictureSizes();
			int requestedWidth = CustomActivity.requestedWidth;
			int requestedHeight = CustomActivity.requestedHeight;

			// A non-zero requested width or height replaces both surface dimensions; for example
			// width 1000 with height 0 gives h = 0, no size fits, and the picture size stays as
			// the camera had it.
			if (requestedWidth != 0 || requestedHeight != 0) {
				w = requestedWidth;
				h = requestedHeight;
			}
			Camera.Size optimalSize = findOptimalSize(supportedSizes, w, h);
			if (null != optimalSize) {
				parameters.setPictureSize(optimalSize.width,
						optimalSize.height);
			}
			camera.setParameters(parameters);
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Returns the supported size with the most pixels that fits inside desiredWdth by
	 * desiredHeight either way round, or null if none fits. Example for 1280 by 720: 1920x1080 is
	 * skipped, and 1280x720 (921600 pixels) beats 640x480 (307200). A request of 720 by 1280 also
	 * accepts 1280x720 through the swapped test. On equal pixel counts the earlier size stays.
	 */
	private Camera.Size findOptimalSize(List<Camera.Size> sizes, int desiredWdth,
			int desiredHeight) {
		Camera.Size bestMatch = null;

		for (Camera.Size currentSize : sizes) {
			/**
			 * keep the largest size that fits in either orientation
			 */
			if ((currentSize.width <= desiredWdth && currentSize.height <= desiredHeight)
					|| (currentSize.height <= desiredWdth && currentSize.width <= desiredHeight)) {

				if (bestMatch != null) {
					int mPixels = bestMatch.width * bestMatch.height;
					int cPixels = currentSize.width * currentSize.height;
					// Putting the earlier best back into currentSize lets the single assignment
					// below serve both outcomes.
					if (cPixels <= mPixels) {
						currentSize = bestMatch;
					}
				}
				bestMatch = currentSize;
			}
		}
		return bestMatch;
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity removes this callback in onPause and onBackPressed before releasing its own
		// reference, so this runs only while the callback is still registered; nulling the field
		// makes a repeat call do nothing.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
