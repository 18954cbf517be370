/*
 * Handles the cancel button of SslWebViewClient's certificate-error dialog. Any click tells the
 * stored SslErrorHandler to cancel, so the request that hit the error is not loaded.
 */
package com.garlevel.customcameraviews;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

public class SslCancelListener implements DialogInterface.OnClickListener {
    final WebViewClient client;
    final SslErrorHandler handler;

    public SslCancelListener(WebViewClient webViewClient, SslErrorHandler errorHandler)
    {
        client = webViewClient;
        handler = errorHandler;
    } // SslCancelListener

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
       
        handler.cancel();
    } // onClick
} // SslCancelListener
