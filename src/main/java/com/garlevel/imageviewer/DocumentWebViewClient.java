package com.garlevel.imageviewer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once www/documentview.html has loaded, hands it the viewer's download URL to show.
 */
class DocumentWebViewClient extends WebViewClient {

	private DocumentViewer viewer;

	DocumentWebViewClient(DocumentViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (url.endsWith("www/documentview.html")) {
			view.loadUrl("javascript:showDocument('" + viewer.downloadUrl + "')");
		}
	}
}
