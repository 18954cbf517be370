/*
 * Hosts the main WebView screen. On creation it asks for any missing location permissions and
 * reads a first location fix, then configures the WebView and loads the bundled main.html with
 * session and settings values in the query string. Its public methods reply to the page the same
 * way: they write a javascript: URL into pendingScript and post a loader Runnable that loads it on
 * the UI thread. Locations become an address through Geocoder and become JSON through
 * buildGeolocationJson. onResume and reportGpsStatus push the GPS provider state to the page.
 */
package com.garlevel.omniMobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevel.config.AppConfig;
import com.garlevel.fileexplorer.FileExplorerActivity;
import com.garlevel.geolocation.GPSTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmniMainScreenActivity extends Activity{

	WebView webView;
	GPSTracker gps;
	/**
	 * Fix read in onCreate; both stay 0 when no location was available then, and
	 * buildGeolocationJson geocodes these fields on each call.
	 */
	public double latitude=0;
	public double longitude=0;
	/**
	 * Geocoded text for latitude and longitude; empty until a lookup succeeds, and overwritten on
	 * every buildGeolocationJson call.
	 */
	public String address = "";
	/**
	 * Static, so it is shared by every instance; each onCreate replaces it with an empty array,
	 * and sendUploadDocList sends its JSON text.
	 */
	public static JSONArray uploadDocList;
	/**
	 * Static map replaced by an empty one in each onCreate.
	 */
	public static Map<String, String> pendingData;
	/**
	 * javascript: URL that the next posted loader will load. Each reply method overwrites it
	 * before posting, and the loader reads it when it runs, not when it is posted.
	 */
	String pendingScript;
	String direction;
	/**
	 * JSON for the fix taken in onCreate, or empty when there was none; it is sent URI-encoded in
	 * the page's query string.
	 */
	public String geolocationData="";
	
	/**
	 * requiredPermissions holds the two location permissions; pendingPermissions is the subset not
	 * granted at onCreate, and it is checked again in onRequestPermissionsResult.
	 */
	private ArrayList<String> requiredPermissions,pendingPermissions;
	/**
	 * Filled by onRequestPermissionsResult and read by RetryPermissionListener, which asks for the
	 * same set again.
	 */
	ArrayList <String> rejectedPermissions= new ArrayList();
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup shares one try block. An exception is only printed, so the activity stays open
		// with whatever steps finished before it.
		try {
			super.onCreate(savedInstanceState);
			// Has to come before setContentView, because window features can't be requested once
			// content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// The fullscreen flag is set only below API 16.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.activity_main);
			KeyboardLayoutAdjuster.attach(this);
			
			requiredPermissions=new ArrayList<String>();
			requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			requiredPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			
			// Below API 23 this list is always empty, because isPermissionGranted returns true
			// there.
			pendingPermissions=filterUngrantedPermissions(requiredPermissions);
			// Request code 101 sends the answer to onRequestPermissionsResult; the request is
			// asynchronous, so the location read below runs before the user answers.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			if(pendingPermissions.size()>0)
				requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]),101);
			}
			
			gps = new GPSTracker(OmniMainScreenActivity.this);
			// Without a location, latitude, longitude and address keep their defaults and
			// geolocationData stays empty.
			if(gps.canGetLocation()){
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
				address = getAddressFromLocation(latitude, longitude);
				geolocationData=buildGeolocationJson(latitude, longitude, address);
				System.out.println("<$$main$$>geolocationData :"+geolocationData);
			}else{
				gps.showSettingsAlert();
			}	
			
			
			webView=findViewById(R.id.webView1);
			webView.setWebViewClient(new OmniWebViewClient(OmniMainScreenActivity.this));
			// From API 21, HTTP content inside HTTPS pages is blocked and the WebView accepts
			// third-party cookies.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			   CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			// Added before loadUrl because an injected interface only appears after the next page
			// load, so main.html sees the Android object.
			webView.addJavascriptInterface(new JsBridge(OmniMainScreenActivity.this), "Android");	
			pendingData=new HashMap<String, String>();
			uploadDocList=new JSONArray();
			// Cache subfolder under the app cache directory; mkdir creates this one level only,
			// and its result is ignored.
			File dir = new File(getCacheDir(), "OmniFlowMobileCache");
			if(!dir.exists()) dir.mkdir();
			// Exactly API 17 gets software rendering on the WebView; every other level sets
			// hardware acceleration on the window.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			else
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			direction = AppConfig.getTextDirection();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebChromeClient(new GeolocationChromeClient(OmniMainScreenActivity.this));

			// Session and settings values go into the query string unchanged, and Status is fixed
			// at 0. Only geolocationData is URI-encoded, since its JSON holds braces, quotes and
			// spaces.
			webView.loadUrl("file:///android_asset/www/main.html?userName="+AppConfig.getUserName()+"&cabinetName="+AppConfig.getCabinetName()+"&loggedInUserIndex="+AppConfig.getLoggedInUserIndex()+"&lastLoginTime="+AppConfig.getLastLoginTime()+"&sessionId="+AppConfig.getSessionId()+"&deviceUniqueId="+AppConfig.getDeviceUniqueId()+"&Status=0"+"&domainId="+AppConfig.getDomainId()
					+ "&wdUid="+AppConfig.getWdUid()+"&offset="+AppConfig.getOffset()+"&locale="+AppConfig.getLanguage()+"_"+AppConfig.getCountry()+"&direction="+AppConfig.getTextDirection()+"&bamFormDetails="+AppConfig.getBamFormDetails()+"&DateFormat="+AppConfig.getDateFormat()+"&DashboardFlag="+AppConfig.getDashboardFlag()+"&geolocationData="+Uri.encode(geolocationData)+"&CM_status="+AppConfig.getCmStatus()+"&iformRandomNum="+AppConfig.getIformRandomNum());
			org.apache.cordova.b.a cordovaInterface = new org.apache.cordova.b.a();
			cordovaInterface.a(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		System.out.println("Geolocation status : "+AppConfig.getGeolocationFlag());
		// Runs on every resume, including the return from location settings, but only when the
		// geolocation flag is Y in any letter case. If GPS is off the dialog is shown, and the
		// state is sent either way.
		if(AppConfig.getGeolocationFlag().equalsIgnoreCase("Y")){
			final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	        boolean gpsStatus = manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ;
	        System.out.println("location enbaled status"+gpsStatus);
	        if( !gpsStatus ){
	        	showEnableGpsDialog();
	        }
	        sendGpsStatus(gpsStatus);
		}
	}
	
	/**
	 * The dialog can't be cancelled, so the user must pick Enable, which opens location settings,
	 * or Ignore, which only closes it.
	 */
	private void showEnableGpsDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(OmniMainScreenActivity.this);
		builder.setCancelable(false);
		builder.setMessage(R.string.enableGps);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Enable", new EnableGpsListener(OmniMainScreenActivity.this));
		builder.setNegativeButton("Ignore", new DismissDialogListener(OmniMainScreenActivity.this));
	    AlertDialog alert = builder.create();
	    if(alert.isShowing())
	    	alert.dismiss();
	    alert.show();
	}
	/**
	 * Returns a new list, in input order, of the permissions that isPermissionGranted reports as
	 * not granted.
	 */
	private ArrayList filterUngrantedPermissions(ArrayList<String>permissions) {
		ArrayList result = new ArrayList();
		for (String permission : permissions) {
			if (!isPermissionGranted(permission))
				result.add(permission);
		}
		return result;
	}

	private boolean isPermissionGranted(String permission) {
		// Both version tests mean below API 23, where every permission counts as granted; from API
		// 23 onward checkSelfPermission decides.
		return (!isRuntimePermissionSupported() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	private boolean isRuntimePermissionSupported() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}
	
	/**
	 * Ignores grantResults and checks each pending permission again. Only the first rejected
	 * permission decides whether the Retry dialog appears; that dialog asks again with code 101,
	 * which loops back here. With no rationale to show, nothing more happens.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	
		boolean requestRetry;
		switch (requestCode) {
			case 101:
				rejectedPermissions.clear();
				for(String permission:pendingPermissions){
					if(!isPermissionGranted(permission))
						rejectedPermissions.add(permission);
				}
			if(rejectedPermissions.size()>0){
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			requestRetry = shouldShowRequestPermissionRationale(rejectedPermissions.get(0));
			if (requestRetry) {
				showPermissionRationale(getString(R.string.locationPermission), new RetryPermissionListener(OmniMainScreenActivity.this));
				
			}
			}
			}
			break;
		
		}
	}
	
	private void showPermissionRationale(String query, DialogInterface.OnClickListener listner) {
		new AlertDialog.Builder(this).setMessage(query).setPositiveButton(R.string.retry, listner).create().show();

	}

	public void prepareServerConfigUrl()
	{	
		final String ServerName = AppConfig.getInstance().getSettings().getHost();
		final String ServerProtocolName = AppConfig.getInstance().getSettings().getProtocol();
		final String ServerPortNumber = AppConfig.getInstance().getSettings().getPort();
		final String ServerContextPath = AppConfig.getInstance().getSettings().getPath();
		final String timeOut = AppConfig.getInstance().getSettings().getTimeout();
		String url =ServerProtocolName+"://"+ServerName+":"+ServerPortNumber+ServerContextPath+"~"+timeOut;
		String returnUrl;
		if(AppConfig.getInstance().getSettings().getPort() == null || AppConfig.getInstance().getSettings().getPort().equalsIgnoreCase("")){
			returnUrl =ServerProtocolName+"://"+ServerName+ServerContextPath+"~"+timeOut;
		}
		else{
			returnUrl = url;
		}
		pendingScript="javascript:returnServerConfigUrlMain('"+escapeJsString(returnUrl)+"');";
		// The reply is posted only when AppConfig.initialize succeeds; otherwise pendingScript is
		// set but nothing loads it.
		if(AppConfig.initialize(this))
			runOnUiThread(new ServerConfigUrlLoader(OmniMainScreenActivity.this));
	}
	public void openFileExplorer(String UserName, String loginUserTime, String userIndex, String DeviceInfo, String cabinetName, String sessionId, String cabinetIp, String[] docTypeArray, String docTypeValue, String imagePath, String indexId, String urn,String deviceUniqueId) {
		Intent fileExplorerIntent=new Intent(OmniMainScreenActivity.this,FileExplorerActivity.class);
		Bundle fileData=new Bundle();
		// Twelve values are joined by ':' in this fixed order under a single key; a value that
		// itself contains ':' turns into extra fields for anything that splits on ':'.
		fileData.putString("ParentFolderIndex", UserName+":"+loginUserTime+":"+userIndex+":"+DeviceInfo+":"+cabinetName+":"+sessionId+":"+cabinetIp+":"+docTypeValue+":"+imagePath+":"+indexId+":"+urn+":"+deviceUniqueId);
		fileData.putStringArray("docTypeArray", docTypeArray);
		fileExplorerIntent.putExtras(fileData);
		startActivity(fileExplorerIntent);
	}
	
	public void openUserHelp(){
		startActivity(new Intent(OmniMainScreenActivity.this,UserHelpView.class));
	}
	
	public void openFormUserHelp(){
		startActivity(new Intent(OmniMainScreenActivity.this,FormUserHelpView.class));
	}
	

	
	public void sendBamServerConfigUrl(){
		String ServerProtocolName = AppConfig.getInstance().getSettings().getProtocol();
		String ServerName = AppConfig.getInstance().getSettings().getHost();
		String ServerPortNumber = AppConfig.getInstance().getSettings().getPort();
		final String Url =ServerProtocolName+"://"+ServerName+":"+ServerPortNumber;
		String returnUrl;
		if(AppConfig.getInstance().getSettings().getPort() == null || AppConfig.getInstance().getSettings().getPort().equalsIgnoreCase("")){
			returnUrl =ServerProtocolName+"://"+ServerName;
		}
		else{
			returnUrl = Url;
		}
		pendingScript="javascript:returnServerConfigUrlForBAM('"+escapeJsString(returnUrl)+"');";
		
		runOnUiThread(new BamConfigUrlLoader(OmniMainScreenActivity.this));
	}
	
	/**
	 * Returns the save response and also sends it to returnSaveBatchInfo. An invalid session
	 * leaves the response empty, and the page still receives ''. An exception before runOnUiThread
	 * means no callback and an empty return.
	 */
	public String saveBatchInfo(String processName, String processRefNo, String cabinetName, String sessionId, String clientLanguage){
		
		String response = "";
		
		try {
			BatchInfoHandler batchInfo=new BatchInfoHandler(getBaseContext());
			boolean isSessionValid = BatchInfoHandler.isSessionValid(AppConfig.getDatabasePath());
			if(isSessionValid){
			response= batchInfo.saveBatch(processName, processRefNo, cabinetName, sessionId, clientLanguage);
			}
			pendingScript = "javascript:returnSaveBatchInfo('"+ escapeJsString(response) +"');";	
			runOnUiThread(new SaveBatchInfoLoader(OmniMainScreenActivity.this));
		} catch (Exception e) {
			response = "";
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Follows the same pattern as saveBatchInfo: an invalid session sends '' to returnBatchInfo,
	 * and an early exception sends nothing and returns an empty string.
	 */
	public String getBatchInfo(String cabinetName){
		String response = "";	
		try {
			BatchInfoHandler batchInfo=new BatchInfoHandler(getBaseContext());
			boolean isSessionValid = BatchInfoHandler.isSessionValid(AppConfig.getDatabasePath());
			if(isSessionValid){
			response= batchInfo.fetchBatch(cabinetName);
			}
			pendingScript = "javascript:returnBatchInfo('"+ escapeJsString(response) +"');";	
			runOnUiThread(new BatchInfoLoader(OmniMainScreenActivity.this));
		} catch (Exception e) {
			response = "";
			e.printStackTrace();
		}
		
		return response;
	}
	

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}
	public void openDashboard(String data){
		// data travels to DashboardView as the BAMUrl extra.
		Intent dashboardIntent=new Intent(OmniMainScreenActivity.this,DashboardView.class);
		dashboardIntent.putExtra("BAMUrl", data);
		startActivity(dashboardIntent);
	}
	
	public void sendUploadDocList(){
		// String.valueOf produces the array's JSON text, which is [] when the list is empty.
		pendingScript="javascript:returnUploadDocList('"+escapeJsString(String.valueOf(uploadDocList))+"');";
		runOnUiThread(new UploadDocListLoader(OmniMainScreenActivity.this));
	}
	
	public void sendGeolocation()
	{
		// Builds a fresh tracker on each call. The reply joins latitude, longitude and provider
		// with $, so a fix at 12.5, 77.1 gives 12.5$77.1$ followed by the provider name.
		gps = new GPSTracker(OmniMainScreenActivity.this);
		if(gps.canGetLocation()){
			pendingScript="javascript:returnGeolocation('"+escapeJsString(gps.getLatitude()+"$"+gps.getLongitude()+"$"+gps.getProvider())+"');";
			runOnUiThread(new GeolocationReplyLoader(OmniMainScreenActivity.this));
		}else{
			gps.showSettingsAlert();
		}
	}
	
	public void reportGpsStatus(){
		 // Uses the same flag gate as onResume but shows no dialog; the network provider state is
		 // only logged, and only the GPS state is sent.
		 if(AppConfig.getGeolocationFlag().equalsIgnoreCase("Y")){
			final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	        boolean gpsStatus = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );  
	        boolean netEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER) ;   
            System.out.println( "GPS Provider<ananta>$$$ " + gpsStatus);
            System.out.println( "NETWORK Provider<ananta>$$$ " + netEnabled );
	        sendGpsStatus(gpsStatus);
		 }
	}
	
	public void sendGpsStatus(boolean gpsStatus){
		// The boolean becomes 'true' or 'false', so it needs no escaping.
		pendingScript="javascript:"+"callbackCurrentGPSStatus"+"('"+gpsStatus+"');";
	   	runOnUiThread(new GpsStatusLoader(OmniMainScreenActivity.this));
	}
	
	public String getAddressFromLocation(double latitude,double longitude){
		return getAddressFromLocation(this, latitude, longitude);
	}
	public static String getAddressFromLocation(Context context,double latitude,double longitude){
		System.out.println("<anant>$$$ getLocationusingGEOCoder : "+latitude+" : "+longitude);
		String returnAddress = "";
		Geocoder geocoder = new Geocoder(context,Locale.getDefault());
		StringBuilder address = new StringBuilder();
		try{
			List<Address> addrList = geocoder.getFromLocation(latitude, longitude, 1);
			if(!addrList.isEmpty()){
			for(int i=0;i<addrList.get(0).getMaxAddressLineIndex()+1;i++){
				address.append(addrList.get(0).getAddressLine(i)+" ");
			}
			}
			returnAddress = address.toString();
		}
		catch(IOException e1){
			e1.printStackTrace();
		}
		catch(NullPointerException e2){
			e2.printStackTrace();
		}
		return returnAddress;
	}
	public void sendRealTimeGeoData(){
		// Takes coordinates from a fresh tracker, adds the geocoded address and replies to
		// callbackRealTimeGeoData.
		GPSTracker geocoordinates = new GPSTracker(OmniMainScreenActivity.this);
        double latitude = geocoordinates.getLatitude();
        double longitude = geocoordinates.getLongitude();
        String address = getAddressFromLocation(latitude,longitude);
        String geoLocationData = buildGeolocationJson(latitude, longitude, address);
        pendingScript="javascript:"+"callbackRealTimeGeoData"+"('"+escapeJsString(geoLocationData)+"');";
		runOnUiThread(new RealTimeGeoLoader(OmniMainScreenActivity.this));
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		// 16 extra chars of room for escapes; the builder grows past that if needed.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
						sb.append(String.format(Locale.US, "\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
	/**
	 * For 1.5, 2.5 and X the result is
	 * {"geolocation":[{"latitude":1.5,"longitude":2.5,"address":"X"}]}. A null address leaves that
	 * key out, because JSONObject.put with null removes the mapping. Any other failure returns an
	 * empty string.
	 */
	public String buildGeolocationJson(double latitude, double longitude, String address){
		String geoLocationData = "";
		// Refreshes the stored address for the activity's own coordinates.
		this.address = getAddressFromLocation(this.latitude, this.longitude);
        try{
        	JSONObject jsonObj = new JSONObject();
        	JSONObject jsonData = new JSONObject();
        	// A JSONException here, such as one for a NaN coordinate, is only printed, and the
        	// object keeps the keys already put.
        	try {
				jsonData.put("latitude", latitude);
				jsonData.put("longitude",longitude);
				jsonData.put("address",address);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArr = new JSONArray();
			jsonArr.put(jsonData);
			jsonObj.put("geolocation", jsonArr);
			geoLocationData = jsonObj.toString();
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        return geoLocationData;
	}
	/**
	 * Works like sendRealTimeGeoData but with coordinates the caller supplies; both reply through
	 * callbackRealTimeGeoData.
	 */
	public void sendRealTimeGeoCoords(double latitude,double longitude){
		String address = getAddressFromLocation(latitude,longitude);
       String geoLocationData = buildGeolocationJson(latitude, longitude, address);
       pendingScript="javascript:"+"callbackRealTimeGeoData"+"('"+escapeJsString(geoLocationData)+"');";
		runOnUiThread(new RealTimeGeoCoordsLoader(OmniMainScreenActivity.this));
	}
	public void sendRealTimeGeoFalse(){
		// Sends the literal false to the same callback, so the page receives either JSON text or
		// false.
		String GEOLOCATION_GPS_UNAVAILABLE = "false";
		pendingScript="javascript:"+"callbackRealTimeGeoData"+"('"+GEOLOCATION_GPS_UNAVAILABLE+"');";
		runOnUiThread(new RealTimeGeoFalseLoader(OmniMainScreenActivity.this));
	}
}
