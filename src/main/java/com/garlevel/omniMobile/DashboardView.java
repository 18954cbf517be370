/*
 * Shows the dashboard page, whose URL arrives in the BAMUrl extra, in a full-screen WebView.
 * DashboardWebViewClient handles the page loads.
 */
package com.garlevel.omniMobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DashboardView extends Activity{

	WebView webView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		// Both settings come before loadUrl, so the first page already runs with scripts and DOM
		// storage.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new DashboardWebViewClient(DashboardView.this));
		webView.loadUrl(getIntent().getStringExtra("BAMUrl"));
	}
}
