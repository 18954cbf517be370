/*
 * Checks the splash screen's launch path. With every permission granted, it empties the documents
 * folder at once and opens the login after a one-second delay; with some permissions denied, it
 * waits for the permission result. denyCamera sets up the denied case and answers the request with
 * camera denied and location granted. The two tests that use it differ only in whether a rationale
 * should be shown for the camera.
 */
package com.garlevel.omniMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Every permission the splash is given in the granted case.
	 */
	static final String[] ALL = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.GET_TASKS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	final Application app = RuntimeEnvironment.getApplication();

	void afterDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void grantedOpensLoginAfterDelayAndEmptiesDocuments() throws Exception {
		shadowOf(app).grantPermissions(ALL);
		// A subfolder holding a file, plus a loose file, to show the whole folder is emptied,
		// nested content included.
		File old = new File(app.getExternalFilesDir("OmniFlowMobileDocumets"), "PI-1");
		old.mkdirs();
		new File(old, "page.tif").createNewFile();
		new File(old.getParentFile(), "note.txt").createNewFile();
		OmniSplash splash = Robolectric.buildActivity(OmniSplash.class).setup().get();
		// Emptied during setup, before the delay.
		assertEquals(0, app.getExternalFilesDir("OmniFlowMobileDocumets").list().length);
		// Nothing starts until the delay has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		afterDelay();
		assertEquals(OmniFlowMobileLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	OmniSplash denyCamera(boolean rationale) {
		shadowOf(app).grantPermissions(ALL);
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
		OmniSplash splash = Robolectric.buildActivity(OmniSplash.class).setup().get();
		shadowOf(splash).getNextStartedActivity(); // the permission request
		// Even after the delay, the splash stays open while permissions are pending.
		afterDelay();
		assertFalse(splash.isFinishing());
		// The user allows location and denies the camera.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// 101 is the request code that the retry must reuse, as the rationale test checks.
		splash.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		return splash;
	}

	@Test
	public void deniedWithRationaleRetryAsksAgainForDenied() {
		OmniSplash splash = denyCamera(true);
		// With a rationale, the splash shows a dialog instead of opening the login.
		assertNull(shadowOf(splash).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(101, request.requestCode);
		// Only the permission still denied is asked for again.
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
	}

	@Test
	public void deniedWithoutRationaleOpensLogin() {
		OmniSplash splash = denyCamera(false);
		// Without a rationale, the login opens even though the camera was denied.
		assertEquals(OmniFlowMobileLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
