/*
 * Starts the app from its splash with every permission granted, follows it to the login screen,
 * and exercises the login JavaScript bridge by checking what each call sends back to the page.
 * Each test must call startLogin first, because it resets saved config and fills the login, web
 * and bridge fields that the test then uses. Replies are read from the shadow WebView's last
 * loaded URL or last evaluated script.
 */
package com.garlevel.omniMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevel.config.ConfigTest;
import com.garlevel.upload.UploadClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Application app = RuntimeEnvironment.getApplication();
	OmniFlowMobileLogin login;
	ShadowWebView web;
	LoginJsBridge bridge;

	/** Starts the app at its splash with everything granted and follows it to the login. */
	void startLogin() {
		ConfigTest.reset();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.GET_TASKS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(OmniSplash.class).setup();
		// Two seconds is enough to pass the splash delay, after which the splash starts the login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(app).getNextStartedActivity();
		login = Robolectric.buildActivity(OmniFlowMobileLogin.class, next).setup().get();
		web = shadowOf((WebView) login.findViewById(R.id.webViewLogin));
		bridge = (LoginJsBridge) web.getJavascriptInterface("Android");
	}

	@Test
	public void serverConfigIsSavedAndReported() throws Exception {
		startLogin();
		bridge.returnServerConfigUrl2();
		// Before any save, the default URL is reported, followed by the two logo file names.
		assertEquals("javascript:returnServerConfigUrl('http://127.0.0.1:8080/omniapp/~30,logo_landscape.png,logo_portrait.png');",
				web.getLastLoadedUrl());
		bridge.saveCaptureConfig("https/127.0.0.1/9443/45");
		assertEquals("https://127.0.0.1:9443/omniapp/~45", UploadClient.buildBaseUrl());
		bridge.returnServerConfigUrl2();
		assertEquals("javascript:returnServerConfigUrl('https://127.0.0.1:9443/omniapp/~45,logo_landscape.png,logo_portrait.png');",
				web.getLastLoadedUrl());
		// A save also pushes the updated URL to the page, through evaluated JavaScript rather than
		// a loaded URL.
		bridge.saveCaptureConfig("http/127.0.0.1/8080/30");
		assertEquals("javascript:returnUpdatedServerConfigUrl('http://127.0.0.1:8080/omniapp/~30');", web.getLastEvaluatedJavascript());
	}

	@Test
	public void savedCredentialsComeBackEncoded() throws Exception {
		startLogin();
		bridge.returnUserCredentials();
		// With nothing saved, the reply is an empty string.
		assertEquals("javascript:returnUserCredentialsConfigUrl(\"\");", web.getLastLoadedUrl());
		bridge.updateMobileUserDataSave("user", "pass word", "token", "N");
		bridge.returnUserCredentials();
		// The first three values are joined by ~ and form-encoded, so ~ becomes %7E and the space
		// becomes a plus; the last argument, N, does not appear.
		assertEquals("javascript:returnUserCredentialsConfigUrl(\"user%7Epass+word%7Etoken\");", web.getLastLoadedUrl());
	}

	@Test
	public void unregisteredDeviceGivesEmptyValidity() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev42");
		startLogin();
		// An empty status is followed by ~ and the device id set on the telephony shadow.
		bridge.returnValidityStatus2("");
		assertEquals("javascript:returnValidityStatus('~dev42');", web.getLastLoadedUrl());
	}

	@Test
	public void mainScreenGetsTheLoginValues() {
		startLogin();
		// Each argument lands in the main page's query string in order, as the prefix, middle and
		// suffix checks show.
		bridge.startMainScreen("u", "c", "1", "t", "s", "d", "dom", "w", "0", "b", "dd/MM/yyyy", "Y", "N", "C", "7");
		Intent next = shadowOf(app).getNextStartedActivity();
		OmniMainScreenActivity main = Robolectric.buildActivity(OmniMainScreenActivity.class, next).setup().get();
		String url = shadowOf(main.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/www/main.html?userName=u&cabinetName=c&loggedInUserIndex=1"
				+ "&lastLoginTime=t&sessionId=s&deviceUniqueId=d&Status=0&domainId=dom&wdUid=w&offset=0&"));
		assertTrue(url, url.contains("&bamFormDetails=b&DateFormat=dd/MM/yyyy&DashboardFlag=Y&"));
		assertTrue(url, url.endsWith("&CM_status=C&iformRandomNum=7"));
		// Both pages must refuse universal file URL access and never allow mixed content.
		for (WebView page : new WebView[] {login.webView, main.webView}) {
			assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
			assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
		}
		main.saveBatchInfo("p1", "r1", "cab", "s", "en");
		main.saveBatchInfo("p2", "r2", "other", "s", "en");
		// getBatchInfo returns, as a JSON array, only the batch saved for cabinet cab.
		assertEquals("[{\"ProcessName\":\"p1\",\"ProcessRefNo\":\"r1\",\"CabinetName\":\"cab\",\"SessionId\":\"s\",\"ClientLanguage\":\"en\"}]",
				main.getBatchInfo("cab"));
	}
}
