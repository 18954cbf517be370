/*
 * Handles the JPEG from a capture. It applies the activity's option flags, rotates the image using
 * camera 0's sensor orientation and the display rotation, recompresses it at the activity's
 * quality, and writes it to the file createOutputFile names. A successful write returns that path
 * as FILEPATH with RESULT_OK and finishes the activity. Whether or not the write succeeded, the
 * same bytes then go to saveImage for a second, location-tagged copy. Exceptions and
 * OutOfMemoryError are logged, not rethrown.
 */
package com.garlevel.cameracustom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture callback that rotates the captured image to the display
 * orientation, saves it and records it in the session state.
 */
class PictureSaveCallback implements Camera.PictureCallback {
	final CustomActivity activity;

	PictureSaveCallback(CustomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(final byte[] data, final Camera paramCamera) {
		try {
			// Runs before any image work, so the flags are set even if decoding fails later.
			activity.applyOptions();
			int angle = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			switch (this.activity.getWindowManager().getDefaultDisplay()
					.getRotation()) {
			case Surface.ROTATION_0:
				angle = 0;
				break;
			case Surface.ROTATION_90:
				angle = 90;
				break;
			case Surface.ROTATION_180:
				angle = 180;
				break;
			case Surface.ROTATION_270:
				angle = 270;
				break;
			}

			// Uses the back-facing formula: sensor 90 rotates by 90 at ROTATION_0, by 0 at
			// ROTATION_90, and by (90-270+360)%360 = 180 at ROTATION_270.
			int result = (info.orientation - angle + 360) % 360;
			Matrix matrix = new Matrix();
			matrix.postRotate(result);

			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Filtering smooths the rotated pixels; the source is recycled right after to free its
			// memory before compression.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (bitmap != null) {
				bitmap.recycle();
			} 
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The rotated bitmap is recycled only after compress has copied its pixels into the
			// stream.
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, activity.jpegQuality, stream);
			if (rotatedBitmap != null) {
				rotatedBitmap.recycle();
			}
			
			byte[] byteArray = stream.toByteArray();

			File out = activity.createOutputFile(CustomActivity.MEDIA_TYPE_IMAGE);
			System.out.println("<beore operation file >"+out);
			SessionState.setCapturedPath(out.toString());
		
			if (out == null) {
				Log.e("aa", "aa");

			} else {
				try {
					try (FileOutputStream fos = new FileOutputStream(out)) {
						fos.write(byteArray);
					}

					// setResult must come before finish for the caller to receive FILEPATH. If the
					// write throws, no result is set. finish only schedules closing, so saveImage
					// below still runs.
					activity.setResult(Activity.RESULT_OK,
							new Intent().putExtra("FILEPATH", out.getAbsolutePath()));
					activity.finish();
					if(null!=stream){
						stream.close();
					}
					
				} catch (FileNotFoundException e) {
					Log.d("File not found: ", e.getMessage());
				} catch (IOException e) {
					Log.e("Error accessing file: ", e.getMessage());
				}
				try {
					// Receives the rotated, recompressed bytes, so the second copy matches the
					// first; its exceptions are printed and ignored.
					activity.saveImage(byteArray);
				} catch (Exception e) {
					e.printStackTrace();
					
				}

			}
		} catch (Exception s) {
			Log.e("<>onPictureTaken", "I got an error", s);
		} catch (OutOfMemoryError s) {
			Log.e("<>onPictureTaken", "OutOfMemoryError", s);
		}
	}

}
