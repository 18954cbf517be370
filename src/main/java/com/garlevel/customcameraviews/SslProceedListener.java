/*
 * Handles the continue button of SslWebViewClient's certificate-error dialog. Any click tells the
 * stored SslErrorHandler to proceed, so the WebView loads the request despite the certificate
 * error.
 */
package com.garlevel.customcameraviews;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

public class SslProceedListener implements DialogInterface.OnClickListener {
    final WebViewClient client;
    final SslErrorHandler handler;

    public SslProceedListener(WebViewClient webViewClient, SslErrorHandler errorHandler)
    {
        client = webViewClient;
        handler = errorHandler;
    } // SslProceedListener

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
       
        handler.proceed();
    } // onClick
} // SslProceedListener
