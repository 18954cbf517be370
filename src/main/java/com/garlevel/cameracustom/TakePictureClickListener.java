package com.garlevel.cameracustom;

import android.util.Log;
import android.view.View;

/**
 * This class is onclick listener of image set button. Once it is
 * triggered it calls take picture method of camera that calls PictureCallback
 * onPictureTaken method that rotates and saves the image
 */
class TakePictureClickListener implements View.OnClickListener {
	final CustomActivity activity;

	TakePictureClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	/**
	 * The saved image arrives in pictureCallback. Errors, including a null camera or running out
	 * of memory, are logged and the click is dropped.
	 */
	@Override
	public void onClick(View paramView) {
		try{

			activity.camera.takePicture(null, null, activity.pictureCallback);
		}catch(Exception e){
			Log.e("<>takePicture Exception",
					"I got an error",e);
		}
		catch(OutOfMemoryError e){
			Log.e("<>takePicture ",
					"OutOfMemoryError",e);
			/** 
			 * call GC
			 */
			
			System.gc();
		}
	}
}
