/*
 * Capture screen: it reads size, focus, JPEG quality and six option strings from the launching
 * intent, mostly into static fields that CameraPreview and PictureSaveCallback read, and wires the
 * capture button to TakePictureClickListener. onResume opens the camera and adds a CameraPreview,
 * whose surface callbacks start the preview. onPause stops the preview, detaches it and releases
 * the camera. A capture ends in PictureSaveCallback, which calls applyOptions, then
 * createOutputFile, then saveImage. saveImage writes a second copy, records it in SessionState and
 * tags it with location data formatted by toDms.
 */
package com.garlevel.cameracustom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlevel.geolocation.GPSTracker;
import com.garlevel.omniMobile.OmniMainScreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity that shows a camera preview, takes a picture when the image button
 * is clicked, saves it and writes location data into a second copy.
 */
public class CustomActivity extends Activity {

	/**
	 * Static, set in onCreate and read by CameraPreview.surfaceChanged; 0 in both means use the
	 * surface size, and a non-zero value in either replaces both.
	 */
	static int requestedWidth;
	static int requestedHeight;
	/**
	 * Quality from 0 to 100 passed to Bitmap.compress by PictureSaveCallback; 75 when the intent
	 * gives none.
	 */
	static int jpegQuality;
	/**
	 * Raw intent strings that applyOptions turns into SessionState flags. Because they are static,
	 * they keep their last values across activity instances in one process.
	 */
	static String optionOne;
	static String optionTwo;
	static String optionThree;
	static String optionFour;
	static String optionFive;
	static String optionSix;

	GPSTracker locationTracker;
	/**
	 * Non-null only between a successful open in startPreview and releaseCamera; onResume opens a
	 * camera only while this is null.
	 */
	Camera camera = null;
	private CameraPreview preview;
	private FrameLayout previewContainer = null;
	/**
	 * Package-visible so AutoFocusListener can re-enable it when focusing ends.
	 */
	Button captureButton;
	boolean focusEnabled;
	private String lastPath = "";
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
	/**
	 * Both callbacks hold this activity; TakePictureClickListener passes pictureCallback to
	 * takePicture.
	 */
	Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Code for setting custom font in image button and other buttons */
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");

		setContentView(R.layout.activity_custom);

		String width = "width";
		String height = "height";
		String focus = "focus";
		String quality = "quality";

		// Defaults: width and height 0 (use the surface size), focus on, quality 75.
		Intent intent = getIntent();
		requestedWidth = intent.getIntExtra(width, 0);
		requestedHeight = intent.getIntExtra(height, 0);
		focusEnabled = intent.getBooleanExtra(focus, true);
		jpegQuality = intent.getIntExtra(quality, 75);

		// Each extra is cast to String; a key that is absent gives null.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			optionOne = (String) extras.get("b");
			optionTwo = (String) extras.get("p");
			optionThree = (String) extras.get("d");
			optionFour = (String) extras.get("t");
			optionFive = (String) extras.get("r");
			optionSix = (String) extras.get("a");
		}

		locationTracker = new GPSTracker(this);

		captureButton = findViewById(R.id.button_image);
		captureButton.setTypeface(tf);
		captureButton.setOnClickListener(new TakePictureClickListener(this));

		LinearLayout capturedLayout = findViewById(R.id.ll_captured);
		// Setting even a no-op listener makes the layout clickable, so taps on it are consumed.
		if (focusEnabled) {
			capturedLayout.setOnClickListener(new NoOpClickListener(this));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; an exception, such as missing extras, is swallowed, and an
		// OutOfMemoryError only requests a collection.
		switch (resultCode) {
		case Activity.RESULT_OK:
			try {
				Bundle extras = data.getExtras();
				String actualImagePath = extras.getString("FILEPATH");
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}
	}

	public void opencamera(View w) {
		if (hasCameraFeature(this)) {
			Camera.Parameters params = openCamera().getParameters();
			Log.e("myactivity", "parameters");
		}

	}

	/**
	 * True when the package manager reports a camera; onResume checks this before opening one.
	 */
	private boolean hasCameraFeature(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Log.e("myactivity", "has camera");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Camera.open with no id opens the first back-facing camera; any failure, such as the camera
	 * being in use, is logged and null is returned, which startPreview checks.
	 */
	public static Camera openCamera() {
		Camera tCamera = null;
		try {
			tCamera = Camera.open();
			Log.e("myactivity", "camera istantiated");
		} catch (Exception e) {
			Log.e("myactivity", "camera not istantiated");
			e.printStackTrace();
		}
		return tCamera;
	}

	/**
	 * The only type createOutputFile recognises; any other type gets null.
	 */
	static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Names IMG_<yyyyMMdd_HHmmss>.jpg in a subfolder of the public Pictures directory, creating
	 * the folder when missing; the file itself is not created. Two calls in the same second give
	 * the same name, so a later write replaces the earlier file.
	 */
	static File createOutputFile(int type) {
		File output = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"iBPSMyCameraApp");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			try {
				mediaStorageDir.mkdirs();
			} catch (Exception e) {
				Log.d("MyCameraApp", "failed to create directory");
				return output;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			output = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return output;
	}

	@Override
	protected void onDestroy() {
		finish();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Going back lowers the shared image id by one; imageId must already be set.
		SessionState.decrementImageId();
		System.gc();
		// The preview's callback is removed first so its surfaceDestroyed won't stop and release
		// the camera this method releases below.
		preview.getHolder().removeCallback(preview);
		finish();
		releaseCamera();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {

		super.onPause();
		try {
			// The order is: stop the preview, clear the preview callback, detach the holder
			// callback so CameraPreview won't use the camera after release, remove the view, then
			// release. If camera is null, for example after a failed open, the first call throws
			// and the rest are skipped with only a log.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			preview.getHolder().removeCallback(preview);
			previewContainer.removeAllViews();
			releaseCamera();
		} catch (Exception e) {
			Log.d("MyCameraApp", "in pause");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (hasCameraFeature(this)) {
			// Runs after onCreate and after each onPause, since a completed onPause leaves camera
			// null.
			if (camera == null) {
				startPreview();
			}
		}
	}

	private void startPreview() {
		// A failed open leaves camera null and adds no preview.
		camera = openCamera();
		if (camera != null) {
			preview = new CameraPreview(this, camera);
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supportedSizes = parameters
					.getSupportedPictureSizes();
			// Auto focus is set only when the intent asked for focus; picture size is left to
			// CameraPreview.surfaceChanged.
			if (focusEnabled) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			parameters.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(parameters);
			previewContainer = findViewById(R.id.frame_preview_container);
			// Adding the view creates its surface, which triggers CameraPreview.surfaceCreated and
			// surfaceChanged to start the preview.
			previewContainer.addView(preview);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Sets each SessionState flag to true when its string equals "true" ignoring case. Other
	 * values leave the flag as it was, so flags are never cleared here. All six strings must be
	 * non-null.
	 */
	final void applyOptions() {
		if (optionOne.equalsIgnoreCase("true")) {
			SessionState.setOptionOne(true);
		}
		if (optionTwo.equalsIgnoreCase("true")) {
			SessionState.setOptionTwo(true);
		}
		if (optionThree.equalsIgnoreCase("true")) {
			SessionState.setOptionThree(true);
		}
		if (optionFour.equalsIgnoreCase("true")) {
			SessionState.setOptionFour(true);
		}
		if (optionFive.equalsIgnoreCase("true")) {
			SessionState.setOptionFive(true);
		}
		if (optionSix.equalsIgnoreCase("true")) {
			SessionState.setOptionSix(true);
		}
	}

	/**
	 * @param jpegData
	 * @return File
	 */
	File saveImage(byte[] jpegData) throws IOException {
		// Writes jpegData to PER_<timestamp>.jpg in a second Pictures subfolder, records a base64
		// copy and the path in SessionState, then adds location data. When the tracker has no
		// location, the coordinates stay 0.0 and the address stays empty, giving 0/1,0/1,0/1000,
		// with N and E references.
		double latitude = 0.0;
		double longitude = 0.0;
		File output = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"iBPSPerspectiveImage");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			try {
				mediaStorageDir.mkdirs();
			} catch (Exception e) {
				Log.d("MyCameraApp", "failed to create directory");
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File tmpImage = new File(mediaStorageDir.getPath() + File.separator
				+ "PER_" + timeStamp + ".jpg");
		output = new File(tmpImage.toString());
		// Write errors are only logged; the check below then sees a missing or empty file.
		try (FileOutputStream fos = new FileOutputStream(tmpImage)) {
			fos.write(jpegData);
		} catch (FileNotFoundException e) {
			Log.d("File not found: ", e.getMessage());
		} catch (IOException e) {
			Log.e("Error accessing file: ", e.getMessage());
		}
		String encodeField = "";
		// The base64 comes from decoding the written file and recompressing it at quality 100, not
		// from jpegData directly; a missing or empty file leaves the empty string.
		if (output.exists() && output.length() > 0) {
			Bitmap bmm = BitmapFactory.decodeFile(tmpImage.toString());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] imageBytes = baos.toByteArray();

			encodeField = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		}
		SessionState.setImageBase64(encodeField);
		SessionState.setImagePath(tmpImage.toString());
		// The path is filed under the current image id without changing the id, so a later save
		// under the same id replaces the entry.
		Integer index = SessionState.getImageId();

		System.out.println(index);
		SessionState.imagePathsById.put(index, tmpImage.toString());
		org.apache.cordova.a.a exif;
		exif = new org.apache.cordova.a.a();
		exif.b(tmpImage.toString());
		String address = "";

		if (locationTracker.canGetLocation()) {

			latitude = locationTracker.getLatitude();

			longitude = locationTracker.getLongitude();
			address = OmniMainScreenActivity.getAddressFromLocation(this,
					latitude, longitude);
		}
		System.out.println(latitude + "+++ " + longitude);
		String latitudeText = toDms(latitude);
		String longitudeText = toDms(longitude);
		System.out.println(latitudeText + "+++ " + longitudeText);
		// Colon-separated date and time, the form EXIF date fields use.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		exif.a(latitudeText, longitudeText, dateFormat.format(Calendar
				.getInstance().getTime()), address);
		// toDms drops the sign; the hemisphere goes into the reference tags.
		ExifInterface refs = new ExifInterface(tmpImage.toString());
		refs.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
		refs.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
		refs.saveAttributes();

		return tmpImage;
	}

	/**
	 * Formats a coordinate as degrees/1,minutes/1,seconds×1000/1000, with a trailing comma,
	 * dropping the sign. Example 12.5: degrees 12, then 0.5×60 gives 30 minutes, and the remainder
	 * 0 gives seconds 0, so the result is "12/1,30/1,0/1000,". Seconds keep three decimals by
	 * truncation, not rounding.
	 */
	public static String toDms(double coordinate) {
		StringBuilder mLatitudeBuilder = new StringBuilder(20);
		coordinate = Math.abs(coordinate);
		int degrees = (int) coordinate;
		coordinate *= 60;
		coordinate -= degrees * 60.0d;
		int minutes = (int) coordinate;
		coordinate *= 60;
		coordinate -= minutes * 60.0d;
		int seconds = (int) (coordinate * 1000.0d);
		mLatitudeBuilder.setLength(0);
		mLatitudeBuilder.append(degrees);
		mLatitudeBuilder.append("/1,");
		mLatitudeBuilder.append(minutes);
		mLatitudeBuilder.append("/1,");
		mLatitudeBuilder.append(seconds);
		mLatitudeBuilder.append("/1000,");
		return mLatitudeBuilder.toString();

	}

}
