/*
 * An Android activity that hosts a WebView showing a bundled login page and feeds native results
 * back into it. onCreate prepares the cache database path, the config, a device identifier and the
 * locale and text direction, then loads the page with locale and direction as query parameters.
 * Most result methods build a JavaScript call string in the shared field scriptToRun and post a
 * Runnable that runs it on the UI thread. The save methods write small XML files under the cache
 * directory and then re-run AppConfig.initialize.
 */
package com.garlevel.omniMobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.garlevel.config.AppConfig;
import com.garlevel.upload.UploadClient;
import com.garlevel.xml.XmlBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;

@SuppressLint("NewApi")
public class OmniFlowMobileLogin extends Activity{

	/**
	 * Assigned in initWebView, which onCreate calls before any other use; every task touches it
	 * only on the UI thread.
	 */
	WebView webView;
	private final int requestCode = 1001;
	/**
	 * scriptToRun holds the last JavaScript string built by a result method; a task reads the
	 * field when it runs, not when it was posted. databasePath stays null until setupDatabasePath
	 * runs.
	 */
	String scriptToRun, databasePath = null, language, country, locale,textDirection;
	String deviceId;
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ibps_mobile_login);
		KeyboardLayoutAdjuster.attach(this);
		// Must run before initWebView, because initWebView calls checkDatabase, which reads
		// databasePath.
		setupDatabasePath();
		AppConfig.initialize(this);
		// Initialize WebView and related components.
		initWebView();
		// Software layer and fullscreen on API 17, hardware acceleration otherwise.
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// When the telephony id is null or blank after trimming, the secure ANDROID_ID setting is
		// used instead.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		if (deviceId == null || deviceId.trim().isEmpty()) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The bridge is registered under the name "Android" before loadUrl, so it is available to
		// the page that loads below.
		webView.addJavascriptInterface(new LoginJsBridge(this), "Android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		language = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry();
		// For example, language "ar" and country "EG" give "ar_EG".
		locale = language + "_" + country;
		// Only these five language codes, compared ignoring case, give "rtl"; "ur" gives "rtl" and
		// "en" gives "ltr".
		if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa") || language.equalsIgnoreCase("ur")|| language.equalsIgnoreCase("bcc") || language.equalsIgnoreCase("ps"))
		{
			textDirection = "rtl";
			AppConfig.setTextDirection(textDirection);
		}else{
			textDirection = "ltr";
			AppConfig.setTextDirection(textDirection);
		}
		AppConfig.setLanguage(language);
		AppConfig.setCountry(country);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// A secure page may not load insecure subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// With en_US and ltr this loads omnilogin.html?locale=en_US&direction=ltr. The direction
		// is read back from AppConfig, where it was just set.
		webView.loadUrl("file:///android_asset/www/omnilogin.html?locale="+locale+"&direction="+AppConfig.getTextDirection());
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeHandler(this));
		org.apache.cordova.b.a mEngine = new org.apache.cordova.b.a();
		mEngine.a(webView);
	}
	/**
	 * Creates the database directory in the cache and records the directory and database paths.
	 */
	private void setupDatabasePath(){
		// Resolves to <cache>/OmniflowMobileDatabase. The path is recorded in AppConfig before the
		// directory is created, and mkdir creates only this last level.
		File fileDirectory = new File(new File(getCacheDir(), "OmniflowMobileDatabase").getAbsolutePath());
		String dirName=fileDirectory.getAbsolutePath();
		Log.d("Directory PathName : " , dirName );
		AppConfig.setDatabaseDirectory(dirName);
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();					
		}			
		// The database file is <cache>/OmniflowMobileDatabase/OFDB, stored both in AppConfig and
		// in databasePath.
		dirName = dirName+File.separator+"OFDB";
		AppConfig.setDatabasePath(dirName);
		databasePath=dirName;									
		Log.d(" Database PathName : " , databasePath );
	}
	/**
	 * Returns true only when a file exists at databasePath and the handler reports the database
	 * ready; readiness is not queried when the file is missing.
	 */
	public boolean checkDatabase(){
		BatchInfoHandler bih = new BatchInfoHandler(getBaseContext());
		boolean isSuccess=false;
		isSuccess= BatchInfoHandler.databaseExists(databasePath);
		if(isSuccess){
			isSuccess= bih.isDatabaseReady();
		}
		return isSuccess;
	}
	private void initWebView() {
		webView = findViewById(R.id.webViewLogin);
		webView.setWebViewClient(new WebViewHandler(this));
		
		// Check the database; if it is not usable, ask to install the demo app first.
		boolean isDatabaseReady=checkDatabase();
		// Only a toast is shown; onCreate still goes on to load the login page.
		if(!isDatabaseReady){
			Toast.makeText(getBaseContext(),R.string.please_install_demoapp_first, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reloads the current page. It is posted through runOnUiThread because the WebView may only be
	 * touched on the UI thread.
	 */
	public class ReloadTask implements Runnable {

		
	    public void run() {
    		webView.reload();
	    }
	}
	public class ShowDeviceInfoTask implements Runnable {

		private String info;
		public ShowDeviceInfoTask(String info) {
			this.info=info;
		}
		
	    public void run() {
    		Toast.makeText(OmniFlowMobileLogin.this,info,Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Safe to call from any thread: runOnUiThread runs the task at once on the UI thread and posts
	 * it otherwise.
	 */
	public void reloadPage() {
		runOnUiThread(new ReloadTask());
	}
	public void showDeviceInfo(String info) {
		runOnUiThread(new ShowDeviceInfoTask(info));
	}
	public void startMainScreen() {
		startActivity(new Intent(this, OmniMainScreenActivity.class));
	}
	/**
	 * The url argument is not used. When the database file exists the value is "<registration
	 * result>~<deviceId>". Otherwise it stays null, and string concatenation turns it into the
	 * text "null", giving returnValidityStatus('null'). Any exception ends the method with no
	 * script posted.
	 */
	public void returnValidityStatus2(String url) {
		try {
			BatchInfoHandler bih = new BatchInfoHandler(getBaseContext());
			boolean databaseExists=BatchInfoHandler.databaseExists(databasePath);
			String deviceRegResult = null;
			if(databaseExists){
				deviceRegResult=bih.getDeviceRegResult(deviceId);
				deviceRegResult+="~"+deviceId;
			}
			scriptToRun = "javascript:"+"returnValidityStatus"+"('"+(deviceRegResult 
					)+"');";
			runOnUiThread(new ValidityStatusTask());
		} catch (Exception e){
			
		}
	
	}
	/**
	 * Loading a javascript: URL runs the script in the current page without leaving it.
	 */
	public class ValidityStatusTask implements Runnable {

		public ValidityStatusTask() {
		}
		
	    public void run() {
    		webView.loadUrl(scriptToRun);
	    }
	}	
	
	public void saveCaptureConfig(String url) throws IOException {
		String[] configuredUrl = url.split("/");
		String protocol = configuredUrl[0];
		String ip = configuredUrl[1];
		String port = configuredUrl[2];
		String timeOut = configuredUrl[3];
		
		File fileDirectory = new File(getCacheDir(), "OmniFlowMobileApplication");
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();					
		}
		String fileName = fileDirectory.getAbsolutePath()+File.separator+"OmniFlowMobileCaptureConfig.xml";
		File configFile = new File(fileName);
		
		// Creating the FileWriter creates or truncates the file before the XML is built.
		FileWriter fileWriter = new FileWriter(configFile);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        
        try{
	        if(configFile.exists()){
	        	System.out.println("Inside theere");
	        }

	        XmlBuilder xmlBuilder = new XmlBuilder();
	        xmlBuilder.openDocument("OmniflowMobileCaptureConfig");
	        xmlBuilder.openTag("ServerConfig");
			xmlBuilder.writeElement("ServerIP",ip);
			xmlBuilder.writeElement("ServerPort",port);		        
			xmlBuilder.writeElement("ServerProtocol",protocol);
			// The WAR path and connection string come from the current settings, so rewriting the
			// file keeps those two values.
			xmlBuilder.writeElement("ServerWarInfo", AppConfig.getInstance().getSettings().getPath());
			xmlBuilder.writeElement("TimeOut",timeOut);
			xmlBuilder.writeElement("ConnectionString",AppConfig.getInstance().getSettings().getConnectionString());
			xmlBuilder.closeTag("ServerConfig");
	        xmlBuilder.closeElement("OmniflowMobileCaptureConfig");
	        
	        bufferedWriter.write(xmlBuilder.toString());
	        bufferedWriter.flush();
	        bufferedWriter.close();
	        fileWriter.close();
	        // Re-reads the config so that the file just written takes effect. On success the page
	        // receives the base URL built by UploadClient; on failure it receives an empty string.
	        boolean isConfigUpdated = AppConfig.initialize(this);
			if (isConfigUpdated) {
		      scriptToRun = "javascript:"+"returnUpdatedServerConfigUrl"+"('"+UploadClient.buildBaseUrl()+"');";
		      runOnUiThread(new ServerConfigUpdateTask());
			} else {
			      scriptToRun = "javascript:"+"returnUpdatedServerConfigUrl"+"('"+""+"');";
			      runOnUiThread(new ServerConfigFailTask());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
	         // The writers were already closed in the try block; closing a closed writer has no
	         // effect.
	         if (bufferedWriter != null){ 
	            bufferedWriter.close(); 
	         }           
	         if(fileWriter != null){
		         fileWriter.close(); 
	         }
		}
	}
	
	/**
	 * Used by returnServerConfigUrl2; it always uses loadUrl, whatever the API level.
	 */
	public class ServerConfigTask implements Runnable {

		public ServerConfigTask() {
		}
		
	    public void run() {
	    		webView.loadUrl(scriptToRun);
	    }
	}	

	public void returnServerConfigUrl2() {
		try {
			String serverIP = AppConfig.getInstance().getSettings().getHost();
			String serverType = AppConfig.getInstance().getSettings().getProtocol();
			String serverPort = AppConfig.getInstance().getSettings().getPort();
			String serverWarInfo = AppConfig.getInstance().getSettings().getPath();
			String timeOut = AppConfig.getInstance().getSettings().getTimeout();
			String landscapeLogo = AppConfig.getInstance().getBuffers().getLandscapeBuffer().toString().replace("\n", "");
			String portraitLogo = AppConfig.getInstance().getBuffers().getPortraitBuffer().toString().replace("\n", "");
			String serverUrl = serverType+"://"+serverIP+":"+serverPort+serverWarInfo+"~"+timeOut+","+landscapeLogo+","+portraitLogo;
			String tempUrl= serverType+"://"+serverIP+serverWarInfo+"~"+timeOut+","+landscapeLogo+","+portraitLogo;
			if(AppConfig.getInstance().getSettings().getPort() == null || AppConfig.getInstance().getSettings().getPort().equalsIgnoreCase("")){
				serverUrl = tempUrl;
			}
			scriptToRun = "javascript:"+"returnServerConfigUrl"+"('"+(serverUrl)+"');";
			// scriptToRun is already assigned at this point, but the task is posted only when
			// initialization succeeds; otherwise the page gets no callback.
			boolean isConfigured = AppConfig.initialize(this);
			if (isConfigured) {
				runOnUiThread(new ServerConfigTask());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends "name~password~token" to the page. The value becomes empty when the user name is null
	 * or empty, or when loading the user data throws.
	 */
	public void returnUserCredentials() {
		try {
			String decodedString="";
			try{
				AppConfig.loadUserData();
				String userName=AppConfig.getInstance().getProfile().getUserName();
				String userPassword=AppConfig.getInstance().getProfile().getPassword();
				String userTokenInfo=AppConfig.getInstance().getProfile().getUserToken();
				decodedString = userName+"~"+userPassword+"~"+userTokenInfo;
				if(userName == null || userName.length() == 0){
					decodedString="";
				}
			} catch(Exception e){
				decodedString="";
			}
			
			// UTF-8 URL encoding keeps the value inside the double-quoted argument; "a b~p~t"
			// becomes "a+b%7Ep%7Et".
			String str=URLEncoder.encode(decodedString, "UTF-8");
			scriptToRun = "javascript:"+"returnUserCredentialsConfigUrl"+"(\""+str+"\");";
			// As in returnServerConfigUrl2, the script is posted only when AppConfig.initialize
			// succeeds.
			boolean isConfigured = AppConfig.initialize(this); 
			if (isConfigured) {
				runOnUiThread(new CredentialsTask());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the credentials callback built by returnUserCredentials.
	 */
	public class CredentialsTask implements Runnable {
		
	    public void run() {
	    		webView.loadUrl(scriptToRun);
	    }
	}
	
	public void returnInternetConnectionStatus2(String url) {
		try {
			// For example, "true~" followed by the url argument unchanged.
			String connected = isNetworkConnected()+"~"+url;
			scriptToRun = "javascript:"+"returnInternetConnectionStatus"+"('"+connected+"');";
			runOnUiThread(new InternetStatusTask());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Runs the connectivity callback built by returnInternetConnectionStatus2.
	 */
	public class InternetStatusTask implements Runnable {
		
	    public void run() {
	    		webView.loadUrl(scriptToRun);
	    }
	}
	/**
	 * Checks Wi-Fi, then mobile data, then the active network, and stops at the first connected
	 * one. A null NetworkInfo counts as not connected, so the result is false only when all three
	 * checks fail.
	 */
	public boolean isNetworkConnected(){
		boolean isConnected = false;
		ConnectivityManager conn= (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net=conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(net!=null){
			isConnected=net.isConnected();
		}
		if(!isConnected){
			net=conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(net!=null){
				isConnected=net.isConnected();
		   }
		}
		if(!isConnected){
			net=conn.getActiveNetworkInfo();
			if(net!=null){
				isConnected=net.isConnected();
		   }
		}
		return isConnected;	
	}

	/**
	 * Writes iBPSMobileLogo.xml with the landscape and portrait values. It then re-runs
	 * AppConfig.initialize and passes its result to updateLogoStatus as the text 'true' or
	 * 'false'.
	 */
	public void saveLogoConfig(String portraitImage, String landscapeImage) throws IOException {
		File fileDirectory = new File(getCacheDir(), "OmniFlowMobileApplication");
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();					
		}
		String fileName = fileDirectory.getAbsolutePath()+File.separator+"iBPSMobileLogo.xml";
		File configFile = new File(fileName);
		OutputStream fos = null;
		FileWriter fileWriter = new FileWriter(configFile);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        
        try{
	        if(configFile.exists()){
	        	System.out.println("Inside theere");
	        }

	        XmlBuilder xmlBuilder = new XmlBuilder();
	        xmlBuilder.openDocument("iBPSMobileLogo");
	        xmlBuilder.openTag("LogoConfig");
			xmlBuilder.writeElement("LandscapeMode",landscapeImage);
			xmlBuilder.writeElement("PortraitMode",portraitImage);		        
			xmlBuilder.closeTag("LogoConfig");
	        xmlBuilder.closeElement("iBPSMobileLogo");
	        
	        bufferedWriter.write(xmlBuilder.toString());
	        bufferedWriter.flush();
	        bufferedWriter.close();
	        fileWriter.close();
			boolean isAvailable = AppConfig.initialize(this);
			scriptToRun = "javascript:"+"updateLogoStatus"+"('"+isAvailable+"');";
			runOnUiThread(new LogoStatusTask());

		}catch(Exception e){
			e.printStackTrace();
		}finally {
			
	         if (fos != null) {
	        	fos.flush();
	 	        fos.close();
	         }
	         if(fileWriter != null){
		         fileWriter.close(); 
	         }
		}
	}

	/**
	 * Runs the updateLogoStatus callback built by saveLogoConfig.
	 */
	public class LogoStatusTask implements Runnable {
		
	    public void run() {
	    		webView.loadUrl(scriptToRun);
	    }
	}

	/**
	 * Writes the user name, password, token and skip-registration flag into
	 * OmniflowMobileUserDataSave.xml under a ServerConfig element, replacing any earlier content.
	 * Unlike the other save methods, it neither re-runs AppConfig.initialize nor posts a script to
	 * the page.
	 */
	@JavascriptInterface
	public void updateMobileUserDataSave(String userName,String userPassword,String userTokenInfo, String skipRegLogin) throws IOException  {
		System.out.println("hhhhhh hhh"+":"+"ddd");
		File fileDirectory = new File(getCacheDir(), "OmniFlowMobileApplication");
		if (!fileDirectory.exists()) {
			fileDirectory.mkdir();					
		}
		String fileName = fileDirectory.getAbsolutePath()+File.separator+"OmniflowMobileUserDataSave.xml";
		File configFile = new File(fileName);
		System.out.println("User File :" + configFile.getAbsolutePath());	
		FileWriter fileWriter = new FileWriter(configFile);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        
        try{
	        if(configFile.exists()){
	        	System.out.println("Inside theere");
	        }

	        XmlBuilder xmlBuilder = new XmlBuilder();
	        xmlBuilder.openDocument("OmniflowMobileUserDataSave");
	        xmlBuilder.openTag("ServerConfig");
			xmlBuilder.writeElement("UserName", userName);
			xmlBuilder.writeElement("UserPassword", userPassword);
			xmlBuilder.writeElement("UserStrToken", userTokenInfo);	
			xmlBuilder.writeElement("SkipRegistration", skipRegLogin);
			
			xmlBuilder.closeTag("ServerConfig");
	        xmlBuilder.closeElement("OmniflowMobileUserDataSave");
	        
	        bufferedWriter.write(xmlBuilder.toString());
	        bufferedWriter.flush();
	        bufferedWriter.close();
	        fileWriter.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			
	         if (bufferedWriter != null) {
	            bufferedWriter.close(); 
	         }
	         if(fileWriter != null){
		         fileWriter.close(); 
	         }
		}
	}
	
	/**
	 * From API 19, evaluateJavascript runs the script without a javascript: URL load. Older
	 * versions fall back to loadUrl.
	 */
	private class ServerConfigUpdateTask implements Runnable {
	    public void run() {
	    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	     	webView.evaluateJavascript(scriptToRun, null);
	    	    } else {
	    	     	webView.loadUrl(scriptToRun);
	    	    }
	    }
	}

	/**
	 * Same as ServerConfigUpdateTask. saveCaptureConfig posts this one when reinitialization
	 * fails, so the page receives an empty URL.
	 */
	private class ServerConfigFailTask implements Runnable {
	    public void run() {
	    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	     	webView.evaluateJavascript(scriptToRun, null);
	    	    } else {
	    	     	webView.loadUrl(scriptToRun);
	    	    }
	    }
	}
	
}
