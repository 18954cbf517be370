/*
 * Replaces the WebView's response to a certificate error with a dialog built on the camera view,
 * which serves as the dialog's context. The request waits until the user taps continue or cancel;
 * both buttons share the one handler through SslProceedListener and SslCancelListener.
 */
package com.garlevel.customcameraviews;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SslWebViewClient extends WebViewClient {
            final iBPSCustomCameraView cameraView;
            SslWebViewClient(iBPSCustomCameraView cv) {
               cameraView = cv;
            } // SslWebViewClient

           
@Override
public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(cameraView);
    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
    builder.setPositiveButton("continue", new SslProceedListener(this,handler));
    builder.setNegativeButton("cancel", new SslCancelListener(this,handler));
    final AlertDialog dialog = builder.create();
    dialog.show();
} // onReceivedSslError




        } // SslWebViewClient
