/*
 * Chrome client for the main WebView that answers page geolocation requests.
 */
package com.garlevel.omniMobile;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient extends WebChromeClient{
	final OmniMainScreenActivity activity;
	GeolocationChromeClient(OmniMainScreenActivity activity){
		this.activity = activity;
	}
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// Grants every origin at once with no prompt; the false last argument means the grant is
		// not retained, so each new request comes back here.
		callback.invoke(origin, true, false);
	}
}
