/*
 * Exposes the login activity to its page's JavaScript. Every @JavascriptInterface method forwards
 * its arguments unchanged to the login method of the same name, except startMainScreen, which
 * first copies the page's session values into AppConfig's static setters. The bridge holds no
 * state beyond the login reference. The WebView calls these methods on a background thread, not
 * the UI thread.
 */
package com.garlevel.omniMobile;

import android.webkit.JavascriptInterface;

import com.garlevel.config.AppConfig;

import java.io.IOException;

/**
 * The login page's "Android" object: hands each call on to the login.
 */
public class LoginJsBridge {
	/**
	 * Set once in the constructor and dereferenced by every bridge method, so it must not be null.
	 */
	OmniFlowMobileLogin login;

	public LoginJsBridge(OmniFlowMobileLogin login) {
		this.login = login;
	}

	/**
	 * Any IOException from the login passes out of this method unchanged.
	 */
	@JavascriptInterface
	public void saveCaptureConfig(String url) throws IOException {
		login.saveCaptureConfig(url);
	}

	@JavascriptInterface
	public void returnServerConfigUrl2() {
		login.returnServerConfigUrl2();
	}

	@JavascriptInterface
	public void returnUserCredentials() {
		login.returnUserCredentials();
	}

	@JavascriptInterface
	public void updateMobileUserDataSave(String userName, String userPassword, String userTokenInfo, String skipRegLogin) throws IOException {
		login.updateMobileUserDataSave(userName, userPassword, userTokenInfo, skipRegLogin);
	}

	@JavascriptInterface
	public void returnInternetConnectionStatus2(String url) {
		login.returnInternetConnectionStatus2(url);
	}

	@JavascriptInterface
	public void saveLogoConfig(String portraitImage, String landscapeImage) throws IOException {
		login.saveLogoConfig(portraitImage, landscapeImage);
	}

	@JavascriptInterface
	public void returnValidityStatus2(String url) {
		login.returnValidityStatus2(url);
	}

	@JavascriptInterface
	public void reloadPage() {
		login.reloadPage();
	}

	@JavascriptInterface
	public void showDeviceInfo(String info) {
		login.showDeviceInfo(info);
	}

	/**
	 * Keeps the values of the page's login for the main screen, then opens it.
	 */
	@JavascriptInterface
	public void startMainScreen(String userName, String cabinetName, String loggedInUserIndex, String lastLoginTime,
			String sessionId, String deviceUniqueId, String domainId, String wdUid, String offset, String bamFormDetails,
			String dateFormat, String dashboardFlag, String geolocationFlag, String cmStatus, String iformRandomNum) {
		// These are set before startMainScreen runs, so anything it reads from AppConfig already
		// holds this login's values; the fifteen strings are stored as given, without checks.
		AppConfig.setUserName(userName);
		AppConfig.setCabinetName(cabinetName);
		AppConfig.setLoggedInUserIndex(loggedInUserIndex);
		AppConfig.setLastLoginTime(lastLoginTime);
		AppConfig.setSessionId(sessionId);
		AppConfig.setDeviceUniqueId(deviceUniqueId);
		AppConfig.setDomainId(domainId);
		AppConfig.setWdUid(wdUid);
		AppConfig.setOffset(offset);
		AppConfig.setBamFormDetails(bamFormDetails);
		AppConfig.setDateFormat(dateFormat);
		AppConfig.setDashboardFlag(dashboardFlag);
		AppConfig.setGeolocationFlag(geolocationFlag);
		AppConfig.setCmStatus(cmStatus);
		AppConfig.setIformRandomNum(iformRandomNum);
		login.startMainScreen();
	}
}
