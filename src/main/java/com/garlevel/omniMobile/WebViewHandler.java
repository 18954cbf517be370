package com.garlevel.omniMobile;

import android.webkit.WebViewClient;

/**
 * The login WebView's client: pages open in the WebView itself.
 */
class WebViewHandler extends WebViewClient {
	final OmniFlowMobileLogin login;

	WebViewHandler(OmniFlowMobileLogin login) {
		this.login = login;
	}
}
