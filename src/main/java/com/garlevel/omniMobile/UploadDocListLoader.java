/*
 * When run, loads the activity's pendingScript into its WebView as a URL.
 */
package com.garlevel.omniMobile;

class UploadDocListLoader implements Runnable {
	final OmniMainScreenActivity activity;
	UploadDocListLoader(OmniMainScreenActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.webView.loadUrl(activity.pendingScript);
	}
}
