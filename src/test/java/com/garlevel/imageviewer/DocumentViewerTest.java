/*
 * Drives the document viewer end to end against a local DocumentServer that serves a folder of
 * generated files. setUp writes a two-page TIFF, a PNG and a PDF header, starts the server, points
 * the saved capture config at its port, and keeps the intent the login produces for the main
 * screen. open() builds a main screen from that intent, calls its JavaScript bridge to launch the
 * viewer, and returns the viewer it started. choose() then simulates a spinner pick and drains the
 * paused background executor before the main looper, so downloads finish and their results reach
 * the UI; tearDown stops the server after each test.
 */
package com.garlevel.imageviewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

import com.garlevel.omniMobile.LoginJsBridge;
import com.garlevel.omniMobile.OmniFlowMobileLogin;
import com.garlevel.omniMobile.OmniMainScreenActivity;

import docserver.DocumentServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds AsyncTask background work until runAll, so each test decides when downloads run.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private DocumentServer server;
	private File folder;
	private Intent mainIntent;
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		folder = tmp.newFolder();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		// Two pages of different sizes, 40x30 then 20x10; the tests expect only the first to be
		// shown. The name pairs with isIndex 11#1 used in open().
		try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(folder, "11_1_scan.tif"))) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image(40, 30), null, null), null);
			writer.writeToSequence(new IIOImage(image(20, 10), null, null), null);
			writer.endWriteSequence();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Also kept in memory so the stored copy can be compared byte for byte.
		ImageIO.write(image(24, 16), "png", bytes);
		png = bytes.toByteArray();
		Files.write(new File(folder, "12_1_photo.png").toPath(), png);
		Files.write(new File(folder, "13_1_form.pdf").toPath(), "%PDF-1.4".getBytes());
		// The port actually in use is read back through getPort for the capture config and the
		// expected URLs.
		server = DocumentServer.start(0, folder, 1 << 20, "S1");
		OmniFlowMobileLogin login = Robolectric.buildActivity(OmniFlowMobileLogin.class).setup().get();
		LoginJsBridge loginBridge = new LoginJsBridge(login);
		loginBridge.saveCaptureConfig("http/127.0.0.1/" + server.getPort() + "/30");
		loginBridge.startMainScreen("u", "c", "1", "t", "S1", "dev", "d", "w", "0", "b", "dd/MM/yyyy", "N", "N", "N", "0");
		// Kept so every test can build a fresh main screen with the same login values.
		mainIntent = shadowOf(login).getNextStartedActivity();
		// From here on, AsyncTasks run on background and wait for runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static BufferedImage image(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, 0x3366CC + width);
		return image;
	}

	private DocumentViewer open(String opall) throws Exception {
		OmniMainScreenActivity main = Robolectric.buildActivity(OmniMainScreenActivity.class, mainIntent).setup().get();
		// A third document known only through pendingData; the listing test expects it after the
		// two docInfoArray entries, and its index 99#1 has no file on the server.
		OmniMainScreenActivity.pendingData.put("notes.png",
				"{\"docName\":\"notes\",\"docExt\":\"png\",\"ISId\":\"99#1\"}");
		Object bridge = shadowOf((WebView) main.findViewById(R.id.webView1)).getJavascriptInterface("Android");
		// The bridge is only reachable as an Object, so its method is found by reflection.
		Method method = bridge.getClass().getMethod("openDocumentViewer", String.class);
		method.setAccessible(true);
		// opallornative is "N" for the native path and "Y" for the WebView path, as the tests
		// below exercise.
		method.invoke(bridge, "{\"docInfoArray\":[" + doc("scan", "tif", "11#1") + "," + doc("photo", "png", "12#1")
				+ "],\"processinstanceid\":\"WI-7\",\"deviceUniqueId\":\"dev\",\"workItemId\":\"1\","
				+ "\"queueId\":\"2\",\"queueType\":\"F\",\"processDefId\":\"3\",\"workStageId\":\"4\","
				+ "\"deviceHeight\":\"800\",\"devicewidth\":\"480\",\"serverConfigUrl\":\"x\",\"domainId\":\"d\","
				+ "\"username\":\"u\",\"cabinetname\":\"c\",\"opallornative\":\"" + opall + "\"}");
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(DocumentViewer.class, intent).setup().get();
	}

	private static String doc(String name, String type, String indexes) {
		// The viewer lists each entry as name.type, for example scan.tif.
		return "{\"documentOriginalName\":\"" + name + "\",\"doucmentName\":\"" + type + "\",\"isIndex\":\""
				+ indexes + "\"}";
	}

	private void choose(DocumentViewer viewer, int position) {
		// as the spinner reports a choice (Robolectric's setSelection would report it twice)
		viewer.documentSpinner.getOnItemSelectedListener().onItemSelected(viewer.documentSpinner, null, position, position);
		// Background first so the download work completes, then the main looper so the posted
		// results are applied.
		background.runAll();
		shadowOf(getMainLooper()).idle();
	}

	private static Bitmap shown(DocumentViewer viewer) {
		return ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap();
	}

	@Test
	public void listsDocumentsAndShowsTiffAndPngKeptEncrypted() throws Exception {
		DocumentViewer viewer = open("N");
		assertEquals("WI-7", viewer.processInstanceIdView.getText().toString());
		// One "Select" placeholder plus three documents.
		assertEquals(4, viewer.documentSpinner.getCount());
		assertEquals(Arrays.asList("Select", "scan.tif", "photo.png", "notes.png"), viewer.documentNames);

		choose(viewer, 1);
		// Position 1 is scan.tif, and only its first page, 40x30, is expected.
		Bitmap page = shown(viewer);
		assertEquals(40, page.getWidth());
		assertEquals(30, page.getHeight());
		assertEquals(0xFF3366CC + 40, page.getPixel(5, 5));

		choose(viewer, 2);
		assertEquals(24, shown(viewer).getWidth());
		// The PNG is saved as photo12.png in encrypted form: it differs from the original bytes,
		// but Crypto.decrypt restores them exactly.
		byte[] stored = Files.readAllBytes(new File(viewer.documentDir, "photo12.png").toPath());
		assertFalse(Arrays.equals(png, stored));
		assertArrayEquals(png, Crypto.decrypt(stored));
	}

	@Test
	public void tiffChosenAgainIsShownAgain() throws Exception {
		DocumentViewer viewer = open("N");
		choose(viewer, 1);
		// Switching away and back must show the TIFF again, not keep the PNG.
		choose(viewer, 2);
		choose(viewer, 1);
		assertEquals(40, shown(viewer).getWidth());
	}

	@Test
	public void localDocumentInDottedFolderIsShown() throws Exception {
		DocumentViewer viewer = open("N");
		// The folder name contains dots, so the local path has dots before the file name.
		File local = new File(tmp.newFolder("com.garlevel.omniMobile"), "notes.png");
		Files.write(local.toPath(), png);
		OmniMainScreenActivity.pendingData.put("notes.png", local.getPath());
		// localDocument takes the file from the pendingData path, and it is shown without running
		// the executor or the looper.
		viewer.downloadDocument("notes.png", "localDocument");
		assertEquals(24, shown(viewer).getWidth());
	}

	@Test
	public void documentTheServerDoesNotHoldShowsNothing() throws Exception {
		DocumentViewer viewer = open("N");
		Drawable before = viewer.imageView.getDrawable();
		// notes.png has index 99#1, which the server does not hold: the image stays as it was and
		// no toast appears.
		choose(viewer, 3);
		assertSame(before, viewer.imageView.getDrawable());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedDownloadShowsToast() throws Exception {
		DocumentViewer viewer = open("N");
		Drawable before = viewer.imageView.getDrawable();
		// Removed from the served folder, so the photo download fails; unlike the unknown
		// document, this failure raises a toast.
		new File(folder, "12_1_photo.png").delete();
		choose(viewer, 2);
		assertEquals(viewer.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertSame(before, viewer.imageView.getDrawable());
	}

	@Test
	public void pdfOpensViewIntentThroughFileProvider() throws Exception {
		DocumentViewer viewer = open("N");
		// Called directly with name and index; for a PDF the result is a view intent, not a
		// bitmap.
		viewer.downloadDocument("form.pdf", "13#1");
		background.runAll();
		shadowOf(getMainLooper()).idle();
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content", view.getData().getScheme());
		// A content URI from the FileProvider with this authority, not a file path.
		assertEquals("iBPSMobileFile.provider", view.getData().getAuthority());
	}

	@Test
	public void opallImageLoadsDocumentPageThenDownloadUrl() throws Exception {
		DocumentViewer viewer = open("Y");
		// With opall Y, picking the PNG loads the bundled page instead of decoding the image.
		choose(viewer, 2);
		assertEquals(View.VISIBLE, viewer.webView.getVisibility());
		assertEquals("file:///android_asset/www/documentview.html", shadowOf(viewer.webView).getLastLoadedUrl());
		// The download URL is only pushed to the page once the page has finished loading.
		shadowOf(viewer.webView).getWebViewClient().onPageFinished(viewer.webView, "file:///android_asset/www/documentview.html");
		// Built from the server port, the stored name photo12 and the index 12_1; apart from the
		// trailing opall=Y, the rest of the query is not checked.
		String url = "http://127.0.0.1:" + server.getPort() + "/omniapp/documentViewer.jsp?DocumentName=photo12_12_1";
		assertTrue(viewer.downloadUrl.startsWith(url) && viewer.downloadUrl.endsWith("&opall=Y"));
		assertEquals("javascript:showDocument('" + viewer.downloadUrl + "')",
				shadowOf(viewer.webView).getLastLoadedUrl());
		// Confirms the bundled page defines the function the viewer calls.
		assertTrue(new String(viewer.getAssets().open("www/documentview.html").readAllBytes())
				.contains("function showDocument(url)"));
	}
}
