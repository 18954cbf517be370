/*
 * Runs the file explorer's uploads against an in-process DocumentServer that stores what it
 * receives in a temporary folder. Setup saves the server's address through the login activity,
 * opens the main screen and makes AsyncTask work run inline. Each test then opens the explorer as
 * the main screen does and either clicks files or returns camera pages. It checks the stored
 * files, the toasts and the upload list the main screen sends to its page.
 */
package com.garlevel.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlevel.cameracustom.SessionState;
import com.garlevel.config.AppConfig;
import com.garlevel.customcameraviews.CameraScriptBridge;
import com.garlevel.customcameraviews.iBPSCustomCameraView;
import com.garlevel.omniMobile.OmniFlowMobileLogin;
import com.garlevel.omniMobile.OmniMainScreenActivity;
import com.garlevel.omniMobile.R;

import docserver.DocumentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	File store;
	DocumentServer server;
	OmniMainScreenActivity main;

	@Before
	public void startServerAndLogIn() throws Exception {
		store = temp.newFolder("store");
		// Port 0 lets the server pick a free port; the tests treat 4000000 bytes as the size limit
		// and S1 as the logged-in session.
		server = DocumentServer.start(0, store, 4000000, "S1");
		// The server's own port goes into the saved address, so uploads reach this server.
		Robolectric.buildActivity(OmniFlowMobileLogin.class).setup().get().saveCaptureConfig("http/127.0.0.1/" + server.getPort() + "/30");
		AppConfig.setGeolocationFlag("N");
		main = Robolectric.buildActivity(OmniMainScreenActivity.class).setup().get();
		// The task's background work runs at execute(); its result waits on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void chosenJpegIsStoredAndReportedByTheMainScreen() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "docs");
		folder.mkdirs();
		// The name has an ampersand, a space and two dots, and big pushes the file past one upload
		// chunk.
		File jpeg = big(jpeg(new File(folder, "R&D scan.v2.jpg")));
		FileExplorerActivity explorer = explorer("S1");
		ListView list = explorer.fileList;
		assertEquals("docs/", list.getItemAtPosition(0));
		// Position 0 is the docs folder; opening it lists .. and then the file.
		click(list, 0);
		assertEquals("..", list.getItemAtPosition(0));
		assertEquals("R&D scan.v2.jpg", list.getItemAtPosition(1));
		click(list, 1);

		assertEquals(explorer.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		File[] stored = store.listFiles();
		assertEquals(1, stored.length);
		// The space becomes an underscore and 1_1_ is prefixed; the other characters are kept.
		assertEquals("1_1_R&D_scan.v2.jpg", stored[0].getName());
		assertTrue(Arrays.equals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(stored[0].toPath())));
		// The upload is recorded under the underscored name, with ISId 1#1 in its JSON.
		assertTrue(OmniMainScreenActivity.pendingData.get("R&D_scan.v2.jpg").contains("\"ISId\":\"1#1\""));
		assertTrue(FileExplorerActivity.uploadedFiles.isEmpty());
		assertEquals("docs/", list.getItemAtPosition(0));

		main.sendUploadDocList();
		// Runs what sendUploadDocList posted to the main looper before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The JSON is escaped inside a JavaScript string, so in the URL each quote of ISId":"1#1
		// is preceded by a backslash.
		assertTrue(url, url.startsWith("javascript:returnUploadDocList('[{") && url.contains("ISId\\\":\\\"1#1"));
	}

	@Test
	public void refusedUploadsShowTheirToasts() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		jpeg(new File(root, "a.jpg"));
		// The file starts with MZ rather than JPEG bytes, so it is refused with an upload error.
		write(new File(root, "b.jpg"), new byte[] {'M', 'Z', 0, 0, 1});
		// This is one byte over the 4000000 limit given to the server.
		byte[] big = new byte[4000001];
		big[0] = (byte) 0xFF;
		write(new File(root, "c.jpg"), big);

		FileExplorerActivity stranger = explorer("S2");
		// The root lists a.jpg, b.jpg and c.jpg at positions 0, 1 and 2; under session S2 even the
		// valid a.jpg is refused.
		click(stranger.fileList, 0);
		assertEquals(stranger.getString(R.string.someone_logged_in), ShadowToast.getTextOfLatestToast());

		FileExplorerActivity explorer = explorer("S1");
		click(explorer.fileList, 1);
		assertEquals(explorer.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
		click(explorer.fileList, 2);
		assertEquals(explorer.getString(R.string.document_size_exceeded), ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.listFiles().length);
	}

	@Test
	public void cameraPagesAreStored() throws Exception {
		FileExplorerActivity explorer = explorer("S1");
		((ViewGroup) explorer.fileList.getParent()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(explorer).getNextStartedActivityForResult();
		assertEquals(iBPSCustomCameraView.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals("S1", camera.intent.getStringExtra("sessionid"));
		assertEquals("ip", camera.intent.getStringExtra("domainId"));
		assertEquals("user", camera.intent.getStringExtra("username"));
		// The camera's pages are placed straight into SessionState by id, with p1 past one chunk.
		SessionState.imagePathsById.clear();
		SessionState.imagePathsById.put(1, big(jpeg(temp.newFile("p1.jpg"))).getPath());
		SessionState.imagePathsById.put(2, jpeg(temp.newFile("p2.jpg")).getPath());
		// A 1005 result with the original merge type is how the camera page returns its pages.
		shadowOf(explorer).receiveResult(camera.intent, 1005, new Intent().putExtra("multiplefileMergetype", "original"));
		shadowOf(Looper.getMainLooper()).idle();
		// The hand-back is one document: a TIFF of both pages, the one the main screen lists.
		File[] stored = store.listFiles();
		assertEquals(1, stored.length);
		// The single stored TIFF is named after the last page, p2.
		assertEquals("1_1_p2.tif", stored[0].getName());
		ImageReader tiff = ImageIO.getImageReadersByFormatName("tiff").next();
		tiff.setInput(ImageIO.createImageInputStream(stored[0]));
		assertEquals(2, tiff.getNumImages(true));
		assertEquals(8, tiff.getWidth(1));
		main.sendUploadDocList();
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The absence of },{ means the list holds a single entry.
		assertTrue(url, url.contains("ISId\\\":\\\"1#1") && !url.contains("},{"));

		// The camera page's single-image upload goes through the explorer that opened it.
		String image = Base64.encodeToString(Files.readAllBytes(jpeg(temp.newFile("one.jpg")).toPath()), Base64.DEFAULT);
		// The bridge built on the explorer uploads one Base64 JPEG as a second document.
		new CameraScriptBridge(explorer).uploadCamDocument("cab", "7", "S1", image, "user", "Invoice",
				temp.getRoot().getPath(), "cam.jpg", "", "device");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, store.listFiles().length);
		assertEquals(explorer.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());

		// A skipped page makes the hand-back an error, though the page after it is stored.
		write(new File(SessionState.imagePathsById.get(1)), new byte[] {'M', 'Z', 0, 0, 1});
		shadowOf(explorer).receiveResult(camera.intent, 1005, new Intent().putExtra("multiplefileMergetype", "original"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(explorer.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
	}

	// Opened as the main screen opens it.
	FileExplorerActivity explorer(String session) {
		// The session and the "ip" and "user" arguments reach the camera intent as sessionid,
		// domainId and username.
		main.openFileExplorer("user", "2026-12-16 10:00:17", "1", "device", "cab", session, "ip", new String[] {"Invoice", "Receipt"}, "type", "img", "7", "urn", "dev");
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
	}

	static void click(ListView list, int position) {
		// A null row view is enough for the click; idling runs the upload's result, which waits on
		// the main looper.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 JPEG, the width the TIFF check reads back.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	// Past one upload chunk (3,520,000 bytes).
	static File big(File file) throws Exception {
		// Appends 3,600,000 zero bytes after the JPEG data.
		Files.write(file.toPath(), new byte[3600000], StandardOpenOption.APPEND);
		return file;
	}

	static void write(File file, byte[] bytes) throws Exception {
		Files.write(file.toPath(), bytes);
	}
}
