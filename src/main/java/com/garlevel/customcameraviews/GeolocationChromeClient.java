/*
 * Answers the WebView's geolocation prompts: every origin that asks is granted location at once,
 * with no prompt shown. Because the grant is not retained, each later request comes back here.
 */
package com.garlevel.customcameraviews;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient extends WebChromeClient {
            final iBPSCustomCameraView cameraView;
            GeolocationChromeClient(iBPSCustomCameraView cv) {
            	cameraView = cv;
            } // GeolocationChromeClient

           
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback)
            {
               
                callback.invoke(origin, true, false);
            } // onGeolocationPermissionsShowPrompt
        } // GeolocationChromeClient
