/*
 * Exposes methods to the page's JavaScript. Only the @JavascriptInterface methods can be called
 * from script. Every method except openDocumentViewer forwards to OmniMainScreenActivity. Script
 * calls arrive on the WebView's bridge thread rather than the UI thread, so forwarded code that
 * touches views must switch threads itself.
 */
package com.garlevel.omniMobile;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.garlevel.imageviewer.DocumentViewer;

class JsBridge {
	final OmniMainScreenActivity activity;
	JsBridge(OmniMainScreenActivity activity){
		this.activity = activity;
	}

	@JavascriptInterface
	public void prepareServerConfigUrl(){
		activity.prepareServerConfigUrl();
	}

	@JavascriptInterface
	public void openFileExplorer(String UserName, String loginUserTime, String userIndex, String DeviceInfo, String cabinetName, String sessionId, String cabinetIp, String docTypeArray, String docTypeValue, String imagePath, String indexId, String urn,String deviceUniqueId){
		// The document types come from script as one comma-separated string: "A,B" becomes
		// ["A","B"], trailing empty entries are dropped, and "" becomes [""].
		activity.openFileExplorer(UserName, loginUserTime, userIndex, DeviceInfo, cabinetName, sessionId, cabinetIp, docTypeArray.split(","), docTypeValue, imagePath, indexId, urn, deviceUniqueId);
	}

	@JavascriptInterface
	public void openUserHelp(){
		activity.openUserHelp();
	}

	@JavascriptInterface
	public void openFormUserHelp(){
		activity.openFormUserHelp();
	}

	@JavascriptInterface
	public void sendBamServerConfigUrl(){
		activity.sendBamServerConfigUrl();
	}

	@JavascriptInterface
	public String saveBatchInfo(String processName, String processRefNo, String cabinetName, String sessionId, String clientLanguage){
		// The result goes back to the calling script as a string.
		return activity.saveBatchInfo(processName, processRefNo, cabinetName, sessionId, clientLanguage);
	}

	@JavascriptInterface
	public String getBatchInfo(String cabinetName){
		return activity.getBatchInfo(cabinetName);
	}

	@JavascriptInterface
	public void openDashboard(String data){
		activity.openDashboard(data);
	}

	@JavascriptInterface
	public void sendUploadDocList(){
		activity.sendUploadDocList();
	}

	@JavascriptInterface
	public void sendGeolocation(){
		activity.sendGeolocation();
	}

	@JavascriptInterface
	public void reportGpsStatus(){
		activity.reportGpsStatus();
	}

	@JavascriptInterface
	public void sendRealTimeGeoData(){
		activity.sendRealTimeGeoData();
	}

	@JavascriptInterface
	public void sendRealTimeGeoCoords(double latitude, double longitude){
		// Script numbers arrive as doubles.
		activity.sendRealTimeGeoCoords(latitude, longitude);
	}

	@JavascriptInterface
	public void sendRealTimeGeoFalse(){
		activity.sendRealTimeGeoFalse();
	}

	@JavascriptInterface
	public void openDocumentViewer(String docInfoJson){
		// The document details are passed on unparsed, as the DocInfo extra.
		Intent viewerIntent = new Intent(activity, DocumentViewer.class);
		viewerIntent.putExtra("DocInfo", docInfoJson);
		activity.startActivity(viewerIntent);
	}
}
