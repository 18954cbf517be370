/*
 * Hides the activity's tvPleaseWait view once the WebView reports its page fully loaded.
 */
package com.garlevel.omniMobile;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class UserHelpChromeClient extends WebChromeClient {
	final Activity activity;
	UserHelpChromeClient(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress runs from 0 to 100; lower values leave the view as it is.
		if (newProgress == 100) {
			activity.findViewById(R.id.tvPleaseWait).setVisibility(View.GONE);
		}
	}
}
