package com.garlevel.customcameraviews;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final SslWebViewClient client;
    final SslErrorHandler handler;

    SslCancelListener(SslWebViewClient slwebviewclient, SslErrorHandler sslerrorhandler)
    {
        client = slwebviewclient;
        handler = sslerrorhandler;
    } // SslCancelListener

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
       
        handler.cancel();
    } // onClick
} // SslCancelListener
