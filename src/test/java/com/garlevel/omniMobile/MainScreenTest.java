/*
 * Exercises the main screen's JavaScript bridge after a login with fixed values, checking the
 * JavaScript replies and the screens it starts. start grants location and phone permissions, turns
 * GPS on or off with a last known GPS fix at 12.5, 77.25, and builds the main screen from the
 * login's intent. The DeviceGeocoder shadow turns any coordinates into one address line. answer
 * idles the main looper before reading the last loaded URL, so replies that are posted rather than
 * loaded at once are seen; opened checks which class each started intent targets.
 */
package com.garlevel.omniMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import com.garlevel.fileexplorer.FileExplorerActivity;
import com.garlevel.imageviewer.DocumentViewer;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.DeviceGeocoder.class)
public class MainScreenTest {
	/** The device's geocoder: names the place at the coordinates it is asked for. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "Near " + latitude + "," + longitude);
			// A single address, so replies carry exactly "Near latitude,longitude".
			return Collections.singletonList(address);
		}
	}

	OmniFlowMobileLogin login;
	OmniMainScreenActivity main;
	JsBridge bridge;

	void start(String geolocationFlag, boolean gpsOn) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		// With the network provider off, GPS is the only location source, which the reply labels
		// gps.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(12.5);
		location.setLongitude(77.25);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		login = Robolectric.buildActivity(OmniFlowMobileLogin.class).setup().get();
		new LoginJsBridge(login).startMainScreen("user", "cab1", "3", "t", "sess", "dev", "dom", "en", "0", "bam",
				"dd/MM/yyyy", "Y", geolocationFlag, "N", "42");
		main = Robolectric.buildActivity(OmniMainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		bridge = (JsBridge) shadowOf(main.webView).getJavascriptInterface("Android");
	}

	String answer() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	Intent opened(Class<?> screen) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void serverUrlsFollowSavedConfig() throws Exception {
		start("N", true);
		LoginJsBridge loginBridge = new LoginJsBridge(login);
		loginBridge.saveCaptureConfig("http/127.0.0.1/8080/30");
		bridge.prepareServerConfigUrl();
		// The same scheme/host/port/number config as the login, expanded to the omniapp URL.
		assertEquals("javascript:returnServerConfigUrlMain('http://127.0.0.1:8080/omniapp/~30');", answer());
		bridge.sendBamServerConfigUrl();
		// BAM gets only the scheme, host and port.
		assertEquals("javascript:returnServerConfigUrlForBAM('http://127.0.0.1:8080');", answer());
		// An empty port field drops the port from both URLs.
		loginBridge.saveCaptureConfig("https/127.0.0.1//45");
		bridge.prepareServerConfigUrl();
		assertEquals("javascript:returnServerConfigUrlMain('https://127.0.0.1/omniapp/~45');", answer());
		bridge.sendBamServerConfigUrl();
		assertEquals("javascript:returnServerConfigUrlForBAM('https://127.0.0.1');", answer());
		bridge.sendUploadDocList();
		// With no uploads listed, the reply is an empty JSON array.
		assertEquals("javascript:returnUploadDocList('[]');", answer());
	}

	@Test
	public void batchSavedIsFetchedForItsCabinet() {
		start("N", true);
		// saveBatchInfo both returns "true" and reports it to the page.
		assertEquals("true", bridge.saveBatchInfo("Claims", "REF-1", "cab1", "sess", "en"));
		assertEquals("javascript:returnSaveBatchInfo('true');", answer());
		bridge.saveBatchInfo("Claims", "REF-2", "cab2", "sess", "en");
		// Only the batch saved for cab1 comes back.
		String batches = bridge.getBatchInfo("cab1");
		assertTrue(batches.contains("REF-1"));
		assertFalse(batches.contains("REF-2"));
		assertTrue(answer().startsWith("javascript:returnBatchInfo('[{"));
	}

	@Test
	public void locationRepliesCarryDeviceLocationAndAddress() {
		start("Y", true);
		// With the flag Y and GPS on, the screen reports the GPS status as soon as it starts.
		assertEquals("javascript:callbackCurrentGPSStatus('true');", answer());
		bridge.sendGeolocation();
		// Format is latitude$longitude$provider, taken from the last known GPS fix.
		assertEquals("javascript:returnGeolocation('12.5$77.25$gps');", answer());
		bridge.sendRealTimeGeoData();
		// The JSON is escaped for a single-quoted JavaScript string, and the address ends with a
		// space after the geocoder's line.
		assertEquals("javascript:callbackRealTimeGeoData('{\\\"geolocation\\\":[{\\\"latitude\\\":12.5,\\\"longitude\\\":77.25,"
				+ "\\\"address\\\":\\\"Near 12.5,77.25 \\\"}]}');", answer());
		// The given coordinates are geocoded instead of the device fix.
		bridge.sendRealTimeGeoCoords(48.5, 2.25);
		assertTrue(answer().contains("Near 48.5,2.25"));
	}

	@Test
	public void gpsOffAsksToEnableIt() {
		start("Y", false);
		// With GPS off, the screen opens a dialog whose positive button reads Enable.
		assertEquals("Enable", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
		bridge.reportGpsStatus();
		assertEquals("javascript:callbackCurrentGPSStatus('false');", answer());
		bridge.sendGeolocation();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clicking Enable leads to the system location settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	void helpWaitsUntilLoaded(Intent intent) throws Exception {
		// The help screen class comes from the intent, so one check covers both help screens.
		Activity help = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		WebView page = help.findViewById(R.id.wvUserHelp);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("workitemviewList.html"));
		View pleaseWait = help.findViewById(R.id.tvPleaseWait);
		// Below 100 percent progress the wait label stays visible; at 100 it is hidden.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
		assertEquals(View.VISIBLE, pleaseWait.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, pleaseWait.getVisibility());
	}

	@Test
	public void screensOpenWithTheirExtras() throws Exception {
		start("N", true);
		bridge.openDashboard("http://127.0.0.1:8080/bam");
		DashboardView dashboard = Robolectric.buildActivity(DashboardView.class, opened(DashboardView.class)).setup().get();
		assertEquals("http://127.0.0.1:8080/bam", shadowOf(dashboard.webView).getLastLoadedUrl());
		boolean[] proceeded = {false};
		// Records whether the dashboard's WebView client lets the page continue past the
		// certificate error.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		};
		shadowOf(dashboard.webView).getWebViewClient().onReceivedSslError(dashboard.webView, handler, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the dialog's positive button is clicked, proceed has not been called.
		assertFalse(proceeded[0]);
		bridge.openUserHelp();
		helpWaitsUntilLoaded(opened(UserHelpView.class));
		bridge.openFormUserHelp();
		helpWaitsUntilLoaded(opened(FormUserHelpView.class));
		bridge.openFileExplorer("user", "t", "3", "dev", "cab1", "sess", "ip", "Invoice,Receipt", "Invoice", "", "", "0", "dev");
		Intent explorer = opened(FileExplorerActivity.class);
		// Twelve of the arguments are joined with colons, for example
		// user:t:3:...:Invoice:::0:dev; the eighth, Invoice,Receipt, is left out and split on
		// commas into docTypeArray.
		assertEquals("user:t:3:dev:cab1:sess:ip:Invoice:::0:dev", explorer.getStringExtra("ParentFolderIndex"));
		assertArrayEquals(new String[] {"Invoice", "Receipt"}, explorer.getStringArrayExtra("docTypeArray"));
		bridge.openDocumentViewer("{\"docInfoArray\":[]}");
		// The JSON is passed on unchanged as the DocInfo extra.
		assertEquals("{\"docInfoArray\":[]}", opened(DocumentViewer.class).getStringExtra("DocInfo"));
	}
}
