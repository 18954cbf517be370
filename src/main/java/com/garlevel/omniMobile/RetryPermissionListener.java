/*
 * Listener for the Retry button of the main screen's location rationale dialog. It asks again for
 * the activity's rejectedPermissions with code 101, so the answer returns to
 * onRequestPermissionsResult.
 */
package com.garlevel.omniMobile;

import android.content.DialogInterface;
import android.os.Build;

class RetryPermissionListener implements DialogInterface.OnClickListener {
	final OmniMainScreenActivity activity;
	RetryPermissionListener(OmniMainScreenActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// requestPermissions exists only from API 23.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
		activity.requestPermissions(activity.rejectedPermissions.toArray(new String[activity.rejectedPermissions.size()]),101);
		}
	}

}
