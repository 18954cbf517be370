/*
 * Listener for the Ignore button of the main screen's enable-GPS dialog; a click only closes the
 * dialog.
 */
package com.garlevel.omniMobile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final OmniMainScreenActivity activity;
	DismissDialogListener(OmniMainScreenActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
