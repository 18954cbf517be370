package com.garlevel.omniMobile;

import android.webkit.WebChromeClient;

class UserHelpChromeClient extends WebChromeClient {
	final UserHelpView activity;
	UserHelpChromeClient(UserHelpView activity){
		this.activity = activity;
	}
}
