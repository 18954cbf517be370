/*
 * Runnable that getBatchInfo posts to the UI thread; it loads the activity's current pendingScript
 * into the WebView.
 */
package com.garlevel.omniMobile;

class BatchInfoLoader implements Runnable {
	final OmniMainScreenActivity activity;
	BatchInfoLoader(OmniMainScreenActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.webView.loadUrl(activity.pendingScript);
	}
}
