/*
 * Keeps a reference to the login activity and overrides no WebChromeClient callbacks.
 */
package com.garlevel.omniMobile;

import android.webkit.WebChromeClient;

/**
 * The login WebView's chrome client.
 */
class WebChromeHandler extends WebChromeClient {
	final OmniFlowMobileLogin login;

	WebChromeHandler(OmniFlowMobileLogin login) {
		this.login = login;
	}
}
