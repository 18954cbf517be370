/*
 * Listener for the Enable button of the main screen's GPS dialog. It opens the system location
 * source settings from the activity, so onResume reports the GPS state again when the user
 * returns.
 */
package com.garlevel.omniMobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class EnableGpsListener implements DialogInterface.OnClickListener {
	final OmniMainScreenActivity activity;
	EnableGpsListener(OmniMainScreenActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

}
