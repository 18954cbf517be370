package com.garlevel.cameracustom;

import android.hardware.Camera;

/**
 * This class is autofocus listener of camera.It enables
 * image set button when autofocus finishes
 */
class AutoFocusListener implements Camera.AutoFocusCallback {
	final CustomActivity activity;

	AutoFocusListener(CustomActivity activity) {
		this.activity = activity;
	}
	/**
	 * Re-enables capture whether focusing succeeded or failed.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		activity.captureButton.setEnabled(true);
		
	   
	}
}
