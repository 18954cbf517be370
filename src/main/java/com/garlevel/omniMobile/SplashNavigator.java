/*
 * Opens the login activity and finishes the splash, but only once permissionsGranted is set;
 * otherwise a run does nothing.
 */
package com.garlevel.omniMobile;

import android.content.Intent;

class SplashNavigator implements Runnable {
	final OmniSplash splash;
	SplashNavigator(OmniSplash splash){
		this.splash = splash;
	}
	@Override
	public void run() {
		if(splash.permissionsGranted){
			splash.startActivity(new Intent(splash, OmniFlowMobileLogin.class));
			splash.finish();
		}
	}
}
