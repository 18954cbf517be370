/*
 * Exercises the custom camera page under Robolectric through the JavaScript object named Android
 * that the page uses. Each test opens the camera view with the extras an explorer would pass.
 * capture simulates a shot: it starts CustomActivity from the bridge, feeds a JPEG to the private
 * picture callback by reflection and hands the result back to the view. The tests then check the
 * saved files, the EXIF location, the JavaScript callback, the page-index bookkeeping and what the
 * two upload buttons return.
 */
package com.garlevel.customcameraviews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevel.cameracustom.CustomActivity;
import com.garlevel.cameracustom.SessionState;
import com.garlevel.upload.DocumentUploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
	iBPSCustomCameraView view;
	WebView webView;
	CameraScriptBridge bridge;
	/**
	 * This location goes into the GPS fix in capture; a test may change it before capturing.
	 */
	double lat = 12.5, lon = 77.25;

	@Before
	public void openAsExplorerDoes() {
		Application app = RuntimeEnvironment.getApplication();
		Intent in = new Intent(app, iBPSCustomCameraView.class);
		for (String k : new String[] { "documentname", "parentFolderIndex", "sessionid", "domainId", "username",
				"cabinetName", "deviceInfo", "processInstanceId", "docTypeValue", "edittext", "clientLanguage", "URN" })
			in.putExtra(k, k + "1");
		view = Robolectric.buildActivity(iBPSCustomCameraView.class, in).setup().get();
		webView = view.findViewById(R.id.webView1);
		bridge = (CameraScriptBridge) shadowOf(webView).getJavascriptInterface("Android");
		// SessionState is static and outlives a test, so its image slots are cleared first.
		SessionState.setRotatedImageBase64(null);
		SessionState.setAdjustedImageBase64(null);
		SessionState.setCorrectedImageBase64(null);
	}

	/** A dark picture with a light sheet on it, as the camera would give. */
	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF202020);
		int[] sheet = new int[(w / 2) * (h / 2)];
		java.util.Arrays.fill(sheet, 0xFFF0F0F0);
		// Paints a light sheet of half the width and height, centred: for 80 by 60, that is a 40
		// by 30 block starting at (20, 15).
		b.setPixels(sheet, 0, w / 2, w / 4, h / 4, w / 2, h / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static String file(String name, int w, int h) throws Exception {
		// Writes into the app's cache directory, outside the camera's picture folder.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(jpeg(w, h));
		}
		return f.getPath();
	}

	/** The page sets its index and takes a picture; the camera hands back what it saved. */
	String capture(int sensorOrientation) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The camera feature, a camera info with the given sensor orientation, the location
		// permissions and a last known GPS fix are all set up before the bridge starts the camera.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = sensorOrientation;
		ShadowCamera.addCameraInfo(0, info);
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);

		// The next picture taken is kept under index 1, which the tests then read back.
		bridge.updateTotalnoofImageindex("1");
		bridge.callToCustomcameraActivity("cabinetName1", "parentFolderIndex1", "sessionid1", "domainId1",
				"username1", "deviceInfo1");
		ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
		assertEquals(CustomActivity.class.getName(), started.intent.getComponent().getClassName());
		CustomActivity cam = Robolectric.buildActivity(CustomActivity.class, started.intent).setup().get();
		// The callback is a private field, reached by reflection so the test can hand it JPEG
		// bytes directly.
		Field f = CustomActivity.class.getDeclaredField("pictureCallback");
		f.setAccessible(true);
		((Camera.PictureCallback) f.get(cam)).onPictureTaken(jpeg(80, 60), null);

		assertTrue(cam.isFinishing());
		ShadowActivity result = shadowOf(cam);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// Delivers the camera's result to the view as the framework would.
		shadowOf(view).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
		return result.getResultIntent().getStringExtra("FILEPATH");
	}

	@Test
	public void captureSavesRotatedJpegTellsPageAndKeepsLocatedCopyUnderPageIndex() throws Exception {
		String path = capture(90);

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"iBPSMyCameraApp");
		assertEquals(dir, new File(path).getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(path);
		// A sensor orientation of 90 turns the 80 by 60 shot into 60 by 80.
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());

		String url = shadowOf(webView).getLastLoadedUrl();
		// The view answers the page by loading a javascript: URL that calls _callback with a
		// quoted JSON string.
		assertTrue(url, url.startsWith("javascript:_callback('"));
		// Strips the prefix and the two closing characters, a quote and a parenthesis, leaving the
		// JSON reply.
		JSONObject reply = new JSONObject(url.substring("javascript:_callback('".length(), url.length() - 2));
		assertTrue(reply.getBoolean("status"));
		assertEquals(path, reply.getString("filepath"));

		String copy = bridge.getCurrentImageinJpegbyindex("1");
		// The copy kept under the index is a separate file from the saved picture.
		assertNotEquals(path, copy);
		assertTrue(DocumentUploadTask.readExifSummary(copy),
				DocumentUploadTask.readExifSummary(copy).startsWith("12/1,30/1,0/1000;77/1,15/1,0/1000;"));
		// The Base64 image for index 1 keeps the turned height of 80.
		assertEquals(80, decode(bridge.getPathbyIndex("1")).getHeight());
	}

	@Test
	public void southWestCaptureKeepsItsHemispheres() throws Exception {
		lat = -12.5;
		lon = -77.25;
		capture(0);
		String page = bridge.getCurrentImageinJpegbyindex("1");
		bridge.setCurrentrotatedImageTOsave(Base64.encodeToString(jpeg(20, 10), Base64.DEFAULT), page); // an edit keeps them
		float[] at = new float[2];
		// Negative values must come back negative, so the hemisphere references survive the
		// rewrite.
		assertTrue(new ExifInterface(page).getLatLong(at));
		assertEquals(-12.5, at[0], 1e-3);
		assertEquals(-77.25, at[1], 1e-3);
	}

	@Test
	public void aPictureThatCannotBeDecodedIsLogged() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes
		bridge.callToCustomcameraActivity("c", "p", "s", "d", "u", "i");
		CustomActivity cam = Robolectric
				.buildActivity(CustomActivity.class, shadowOf(view).getNextStartedActivityForResult().intent).setup().get();
		Field f = CustomActivity.class.getDeclaredField("pictureCallback");
		f.setAccessible(true);
		((Camera.PictureCallback) f.get(cam)).onPictureTaken(new byte[0], null);
		// The camera stays open, and exactly one entry is logged under its tag.
		assertFalse(cam.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("<>onPictureTaken").size());
	}

	static Bitmap decode(String base64) {
		byte[] b = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void rotateAutoAdjustAndPerspectiveGiveThePageNewJpegs() throws Exception {
		// A sensor turned as the display is keeps the picture as taken.
		capture(0);
		String page = bridge.getCurrentImageinJpegbyindex("1");

		// Rotating the 80 by 60 page by 90 gives 60 by 80.
		assertEquals("true", bridge.rotateImage(page, "90"));
		Bitmap rotated = decode(bridge.getCurrentrotatedImage());
		assertEquals(60, rotated.getWidth());
		assertEquals(80, rotated.getHeight());

		assertEquals("true", bridge.autoAdjustImage(page));
		// Auto-adjust keeps the width of 80.
		assertEquals(80, decode(bridge.getCurrenAutoadjustedImage()).getWidth());

		assertEquals("true", bridge.perspectivecorrectionImage(page));
		// Perspective correction only has to produce a decodable image.
		assertNotNull(decode(bridge.getCurrenPerspectiveImage()));
	}

	@Test
	public void savingAnEditWritesOverThePagesPictureOnly() throws Exception {
		capture(0);
		String page = bridge.getCurrentImageinJpegbyindex("1"), other = file("x.jpg", 8, 6);
		String edit = Base64.encodeToString(jpeg(20, 10), Base64.DEFAULT);
		bridge.setCurrentrotatedImageTOsave(edit, page);
		// The same edit sent with a path that is not a page must leave that 8-wide file untouched.
		bridge.setCurrentrotatedImageTOsave(edit, other);
		assertEquals(20, BitmapFactory.decodeFile(page).getWidth());
		assertEquals(8, BitmapFactory.decodeFile(other).getWidth());
	}

	@Test
	public void pageGetsNoUniversalFileAccessNorMixedContent() {
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
	}

	View button(String words) {
		ArrayList<View> found = new ArrayList<>();
		// Matches views whose text contains the words, ignoring case; get(0) throws if nothing
		// matches.
		view.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void deletingPageOneOfThreeRenumbersAndUploadOriginalHandsThemBack() throws Exception {
		String a = file("a.jpg", 8, 6), b = file("b.jpg", 8, 6), c = file("c.jpg", 8, 6);
		bridge.updatetotalImageindex(1, a);
		bridge.updatetotalImageindex(2, b);
		bridge.updatetotalImageindex(3, c);

		// Deleting page 1 of a, b and c removes a's file, moves b to 1 and c to 2, and leaves 3
		// empty.
		assertEquals("true", bridge.resetCurrentImageinbase64byindex("1"));
		assertFalse(new File(a).exists());
		assertEquals(b, bridge.getCurrentImageinJpegbyindex("1"));
		assertEquals(c, bridge.getCurrentImageinJpegbyindex("2"));
		assertNull(bridge.getCurrentImageinJpegbyindex("3"));

		button("Upload original").performClick();
		ShadowActivity shadow = shadowOf(view);
		assertTrue(view.isFinishing());
		// 1005 is the result code that both upload buttons set.
		assertEquals(1005, shadow.getResultCode());
		Intent back = shadow.getResultIntent();
		assertEquals("original", back.getStringExtra("multiplefileMergetype"));
		Map<?, ?> pages = (Map<?, ?>) back.getSerializableExtra("filepathHashMap");
		assertEquals(2, pages.size());
		// The key is looked up as the Integer 2, the page number that c now holds.
		assertEquals(c, pages.get(2));
	}

	@Test
	public void uploadBlackAndWhiteBinarizesEachPageToTiff() throws Exception {
		bridge.updatetotalImageindex(1, file("a.jpg", 40, 30));
		bridge.updatetotalImageindex(2, file("b.jpg", 40, 30));

		button("Upload black and white").performClick();
		assertTrue(view.isFinishing());
		assertEquals(1005, shadowOf(view).getResultCode());
		Intent back = shadowOf(view).getResultIntent();
		assertEquals("blackandwhite", back.getStringExtra("multiplefileMergetype"));
		Map<?, ?> tiffs = (Map<?, ?>) back.getSerializableExtra("filepathHashMap");
		assertEquals(2, tiffs.size());
		for (Object t : tiffs.values())
			assertEquals(40, ImageIO.read(new File((String) t)).getWidth());
	}

	@Test
	public void uploadBlackAndWhiteSkipsAnEmptyIndexButKeepsTheLaterPage() throws Exception {
		bridge.updatetotalImageindex(1, file("a.jpg", 40, 30));
		bridge.updatetotalImageindex(2, file("b.jpg", 20, 30));
		// Reorders the page indexes; the test only requires that the 20-wide page comes back under
		// key 2.
		bridge.sortImageData("2", "3");

		button("Upload black and white").performClick();
		Map<?, ?> tiffs = (Map<?, ?>) shadowOf(view).getResultIntent().getSerializableExtra("filepathHashMap");
		assertEquals(20, ImageIO.read(new File((String) tiffs.get(2))).getWidth());
	}

	@Test
	public void withNoPageBothUploadsShowTheNoImageAlert() {
		String words = view.getString(R.string.camera_error_no_image);
		for (String b : new String[] { "Upload original", "Upload black and white" }) {
			// The dialogs are cleared before each click, so the latest dialog is the one this
			// click opened.
			ShadowAlertDialog.reset();
			button(b).performClick();
			assertEquals(words, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(view.isFinishing());
		}
	}
}
