/*
 * Runnable that sendRealTimeGeoFalse posts to the UI thread; it loads the activity's current
 * pendingScript into the WebView.
 */
package com.garlevel.omniMobile;

class RealTimeGeoFalseLoader implements Runnable {
	final OmniMainScreenActivity activity;
	RealTimeGeoFalseLoader(OmniMainScreenActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.webView.loadUrl(activity.pendingScript);
	}
}
