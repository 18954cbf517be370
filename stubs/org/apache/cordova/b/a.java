// Stands in for the hybrid web engine's hook (org.apache.cordova.b.a) that the login, main and
// camera screens hand their WebView to; the pages' bridges are added by the screens themselves.
package org.apache.cordova.b;

import android.webkit.WebView;

public class a {

	public void a(WebView webView) {
	}
}
