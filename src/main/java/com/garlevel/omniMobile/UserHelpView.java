/*
 * Full-screen activity that loads the bundled workitemviewList.html into a WebView with
 * JavaScript, database and DOM storage turned on. It passes locale, text direction and CM status
 * as query values, then attaches a UserHelpChromeClient built on this activity.
 */
package com.garlevel.omniMobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlevel.config.AppConfig;

public class UserHelpView extends Activity{

	private WebView webView;
	private TextView pleaseWait;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as window features require.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user_help);
		pleaseWait = findViewById(R.id.tvPleaseWait);
		webView=findViewById(R.id.wvUserHelp);
		webView.addJavascriptInterface("", "UserHelpView");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// locale joins language and country with an underscore, so en and US give en_US.
		webView.loadUrl("file:///android_asset/www/workitemviewList.html?locale="+AppConfig.getLanguage()+"_"+AppConfig.getCountry()+"&direction="+AppConfig.getTextDirection()+"&CM_status="+AppConfig.getCmStatus());
		webView.setWebChromeClient(new UserHelpChromeClient(UserHelpView.this)); 
		
	}
}
