package com.garlevel.customcameraviews;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslWebViewClient client;
    final SslErrorHandler handler;

    SslProceedListener(SslWebViewClient slwebviewclient, SslErrorHandler sslerrorhandler)
    {
        client = slwebviewclient;
        handler = sslerrorhandler;
    } // SslProceedListener

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
       
        handler.proceed();
    } // onClick
} // SslProceedListener
