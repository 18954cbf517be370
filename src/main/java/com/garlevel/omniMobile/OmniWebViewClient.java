/*
 * A WebViewClient that keeps the main screen activity but overrides no callbacks.
 */
package com.garlevel.omniMobile;

import android.webkit.WebViewClient;

class OmniWebViewClient extends WebViewClient {
	final OmniMainScreenActivity activity;
	OmniWebViewClient(OmniMainScreenActivity activity){
		this.activity = activity;
	}
}
