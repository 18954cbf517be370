/*
 * On a dialog button click, asks the splash activity again for every permission in its
 * deniedPermissions list, with request code 101.
 */
package com.garlevel.omniMobile;

import android.content.DialogInterface;
import android.os.Build;

class PermissionRequestListener implements DialogInterface.OnClickListener {
	final OmniSplash splash;
	PermissionRequestListener(OmniSplash splash){
		this.splash = splash;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// requestPermissions exists only from API 23.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
		splash.requestPermissions(splash.deniedPermissions.toArray(new String[splash.deniedPermissions.size()]),101);
		}
	}

}
