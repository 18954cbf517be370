package com.garlevel.omniMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric, its host here, from a launcher (OmniSplash, or
 * TiffDecoderActivity with -Dlauncher=tiff), grants what it asks for as a user would and lets its
 * own navigation run, printing each screen reached with its WebView's URL and writing a PNG of
 * each under target/screens. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String wanted = "tiff".equals(System.getProperty("launcher")) ? "TiffDecoderActivity" : "OmniSplash";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent intent = null;
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (info.activityInfo.name.endsWith("." + wanted)) {
				intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
			}
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			View root = activity.getWindow().getDecorView();
			WebView webView = findWebView(root);
			System.out.println("Screen " + screen + ": " + type.getSimpleName()
					+ (webView == null ? "" : " " + shadowOf(webView).getLastLoadedUrl()));
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + type.getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Skips what is not a screen of the app, such as the permission request.
			do {
				intent = shadowOf(app).getNextStartedActivity();
			} while (intent != null && intent.getComponent() == null);
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
