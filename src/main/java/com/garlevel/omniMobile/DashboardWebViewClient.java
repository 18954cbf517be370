/*
 * WebView client for the dashboard screen that reacts to every SSL error by showing a dialog on
 * the dashboard activity. The dialog carries the certificate-refused message and a single cancel
 * button. The button's listener receives this client and the SslErrorHandler, so deciding what
 * happens to the blocked load is left to that listener.
 */
package com.garlevel.omniMobile;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevel.customcameraviews.SslCancelListener;

class DashboardWebViewClient extends WebViewClient {
	final DashboardView dashboard;

	DashboardWebViewClient(DashboardView dashboardView) {
		dashboard = dashboardView;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(dashboard);
		builder.setMessage(R.string.notification_error_ssl_cert_refused);
		builder.setNegativeButton("cancel", new SslCancelListener(DashboardWebViewClient.this, handler));
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

}
