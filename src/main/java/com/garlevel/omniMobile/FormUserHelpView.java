/*
 * Shows the bundled help page at its formHelp section. The page is told the app's language,
 * country, text direction and status values through query parameters.
 */
package com.garlevel.omniMobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.garlevel.config.AppConfig;

public class FormUserHelpView extends Activity{

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_help);
		webView=findViewById(R.id.wvUserHelp);
		webView.getSettings().setJavaScriptEnabled(true);
		// The locale joins language and country with an underscore: "en" and "US" give
		// locale=en_US.
		webView.loadUrl("file:///android_asset/www/workitemviewList.html?locale="+AppConfig.getLanguage()+"_"+AppConfig.getCountry()+"&direction="+AppConfig.getTextDirection()+"&CM_status="+AppConfig.getCmStatus()+"#formHelp");
		webView.setWebChromeClient(new UserHelpChromeClient(FormUserHelpView.this));
	}
}
