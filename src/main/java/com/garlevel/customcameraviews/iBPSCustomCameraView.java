/*
 * Full-screen activity that hosts a local HTML camera page in a WebView and relays between that
 * page and the native capture screen. onCreate resets the static SessionState maps, loads the page
 * with the launch extras as URL query parameters and exposes a CameraScriptBridge to script as
 * "Android". openCustomCamera starts CustomActivity with request code 1007, and onActivityResult
 * reports the captured path or a cancel to the page's _callback. The two upload buttons read
 * SessionState, the black-and-white one binarizing images first, and both end the activity with
 * result 1005 and a map of paths.
 */
package com.garlevel.customcameraviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlevel.cameracustom.CustomActivity;
import com.garlevel.cameracustom.ImageProcessor2;
import com.garlevel.cameracustom.SessionState;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class iBPSCustomCameraView extends Activity {
    WebView webView;
    Context context;

    private String urn;
    private String parentFolderIndex;
    private String sessionId;
    private String domainId;
    private String username;
    private String cabinetName;
    private String deviceInfo;
    private String processInstanceId;
    private String docTypeValue;
    private String editText;
    private String clientLanguage;

    ProgressDialog progressDialog = null;
    ProgressDialog loadingDialog = null;

    private int retryCount = 0;
    private final int maxWaitSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity itself; openCustomCamera reads its spinner text through this reference.
        context = this;

        Intent in = getIntent();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        sdf.format(new Date());

        // Each extra feeds one query parameter of the page URL below, and the keys are
        // case-sensitive, for example "sessionid" and "URN".
        String documentName = in.getStringExtra("documentname");
        parentFolderIndex = in.getStringExtra("parentFolderIndex");
        sessionId = in.getStringExtra("sessionid");
        domainId = in.getStringExtra("domainId");
        username = in.getStringExtra("username");
        cabinetName = in.getStringExtra("cabinetName");
        deviceInfo = in.getStringExtra("deviceInfo");
        processInstanceId = in.getStringExtra("processInstanceId");
        docTypeValue = in.getStringExtra("docTypeValue");
        editText = in.getStringExtra("edittext");
        clientLanguage = in.getStringExtra("clientLanguage");

        urn = in.getStringExtra("URN");

        // Clear any existing image paths when starting fresh
        SessionState.imagePathsById.clear();
        // Both maps are static fields of SessionState and outlive any one activity, so they are
        // emptied before the page loads; otherwise paths from an earlier launch would be uploaded
        // again.
        SessionState.pendingPaths.clear();

        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.js_interaction);

        webView = findViewById(R.id.webView1);

        webView.setWebViewClient(new SslWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Keep the local page from reaching other files and origins, and from loading http content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Page scripts reach the bridge object as window.Android.
        webView.addJavascriptInterface(new CameraScriptBridge(this), "Android");

        // Each value is percent-encoded so that an & or = inside it cannot split or add query
        // parameters; for example, "a&b" becomes "a%26b".
        webView.loadUrl("file:///android_asset/www/mobilecamview.html" + "?cameradocumentname="
                + Uri.encode(documentName) + "&parentFolderIndex=" + Uri.encode(parentFolderIndex) + "&sessionid="
                + Uri.encode(sessionId) + "&domainId=" + Uri.encode(domainId) + "&username=" + Uri.encode(username)
                + "&cabinetName=" + Uri.encode(cabinetName) + "&deviceInfo=" + Uri.encode(deviceInfo)
                + "&processInstanceId=" + Uri.encode(processInstanceId) + "&docTypeValue="
                + Uri.encode(docTypeValue) + "&edittext=" + Uri.encode(editText) + "&clientLanguage="
                + Uri.encode(clientLanguage) + "&URN=" + Uri.encode(urn));

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new GeolocationChromeClient(this));

        new org.apache.cordova.b.a().a(webView);

    }

    /**
     * Shows a non-cancelable spinner, starts CustomActivity with the session values under
     * one-letter keys and returns SessionState.getImageBase64() at once. Because
     * startActivityForResult does not wait, that value reflects state from before the new capture.
     * The spinner is dismissed in onActivityResult.
     */
    public String openCustomCamera(String cabinetName, String parentFolderIndex, String sessionId, String domainId,
            String username, String deviceInfo) {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            Intent intent = new Intent(this, CustomActivity.class);
            intent.putExtra("b", cabinetName);
            intent.putExtra("p", parentFolderIndex);
            intent.putExtra("d", sessionId);
            intent.putExtra("t", domainId);
            intent.putExtra("r", username);
            intent.putExtra("a", deviceInfo);
            startActivityForResult(intent, 1007);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SessionState.getImageBase64();
    }

    /**
     * requestCode is not checked; only resultCode picks the branch, and codes other than the three
     * handled below send nothing to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            try {

                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String filePath = extras.getString("FILEPATH");
                    System.out.println("<rowan >$$$ " + filePath);

                    JSONObject jsObj = new JSONObject();
                    jsObj.put("status", true);
                    jsObj.put("filepath", filePath);
                    // The JSON is placed inside single quotes in a javascript: URL, so the page's
                    // _callback receives it as a string.
                    webView.loadUrl("javascript:_callback('" + jsObj + "')");
                } else if (resultCode == 1007) {
                    System.out.println("<rowan >$$$ CUSTOM_CAM_CODE");
                } else if (resultCode == RESULT_CANCELED) {
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("status", "cancel");
                    webView.loadUrl("javascript:_callback('" + jsObj + "')");
                }

                // Dismisses the spinner shown by openCustomCamera once the branch above has
                // finished, whatever the result code.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
            }

        } catch (OutOfMemoryError e) {
            System.gc();

        }
    }

    @Override
    public void onBackPressed() {
        // Result 1110 with MyData "backbuttonclicked" tells the caller the user left with Back,
        // while the upload buttons use 1005.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MyData", "backbuttonclicked");
        setResult(1110, returnIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * Returns binarizeImage's result for the given 1-based page index.
     */
    public boolean processImage(ImageProcessor2 ip, byte[] img, int pageIndex) {
        return ImageProcessor2.binarizeImage(img, pageIndex);
    }

    /**
     * Reads every captured image into memory and binarizes each one. It then returns the
     * pendingPaths map with result 1005 and merge type "blackandwhite"; if pendingPaths has no
     * path at key 1, the activity stays open and shows an alert instead.
     */
    public void buttonClickFunctionUploadblackandwhite(View v) {

        Integer count = SessionState.imagePathsById.size();

        ImageProcessor2 ip = new ImageProcessor2();
        HashMap<Integer, byte[]> imageHashMap = new HashMap<Integer, byte[]>();

        // Walks keys 1 to size of imagePathsById, so the keys are expected to run from 1 without
        // gaps; a missing or empty path shows an alert but the loop continues.
        for (int displayIndex = 1; displayIndex <= count; displayIndex++) {
            String imagePath = SessionState.imagePathsById.get(displayIndex);
            System.out.println(
                    "Files in filepathHashMap binarize: " + displayIndex + " : " + imagePath);

            if (imagePath == null) {
                imagePath = "";
            }

            if (!imagePath.equalsIgnoreCase("")) {
                byte[] data;

                File file = new File(imagePath);
                data = new byte[(int) file.length()];

                try {
                    FileInputStream fis = new FileInputStream(file);

                    // convert file into array of bytes
                    fis.read(data);
                    fis.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }

                // Keys are renumbered from 1 over the readable paths; for example, paths at keys 1
                // and 3 with key 2 empty become entries 1 and 2.
                imageHashMap.put(imageHashMap.size() + 1, data);
                System.out.println("hello");
            } else {
                showAlert("Alert", getString(R.string.camera_error_no_image));
            }
        }

        // The page index passed to processImage is this renumbered key, not the original
        // imagePathsById key.
        for (int i = 1; i <= imageHashMap.size(); i++) {
            byte[] bytes = imageHashMap.get(i);
            processImage(ip, bytes, i);
        }

        // The returned paths come from pendingPaths, not imagePathsById, and the entry at key 1
        // decides whether anything is returned.
        String filepath = SessionState.pendingPaths.get(1);

        if (filepath == null) {
            filepath = "";
        }

        if (!filepath.equalsIgnoreCase("")) {
            Intent intent = new Intent();
            intent.putExtra("MyData", "");
            intent.putExtra("filepathHashMap", SessionState.pendingPaths);
            intent.putExtra("multiplefileMergetype", "blackandwhite");
            setResult(1005, intent);
            super.onBackPressed();
            finish();
        } else {
            showAlert("Alert", getString(R.string.camera_error_no_image));
        }

    }

    /**
     * Returns the unprocessed images: the path at key 1 as MyData plus the whole imagePathsById
     * map, with result 1005 and merge type "original".
     */
    public void buttonClickFunctionUploadOriginal(View v) {
        Integer count = SessionState.imagePathsById.size();
        for (int displayIndex = 1; displayIndex <= count; displayIndex++) {
            String imagePath = SessionState.imagePathsById.get(displayIndex);
            System.out.println(
                    "Files in filepathHashMap : " + displayIndex + " : " + imagePath);
        }

        String filepath = SessionState.imagePathsById.get(1);
        if (filepath == null) {
            filepath = "";
        }

        if (!filepath.equalsIgnoreCase("")) {
            Intent intent = new Intent();
            intent.putExtra("MyData", filepath);
            intent.putExtra("filepathHashMap", SessionState.imagePathsById);
            intent.putExtra("multiplefileMergetype", "original");
            setResult(1005, intent);

            super.onBackPressed();
            finish();
        } else {
            showAlert("Alert", getString(R.string.camera_error_no_image));
        }

    }

    public void showAlert(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("OK", null);
        AlertDialog alertDialog = alert.show();

        // The message view exists only after show(), so the centering has to come after it.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Deletes the file and logs the boolean from File.delete(); a missing file just logs false.
     */
    public void deleteImageFile(String path) {
        System.out.println("Delete method: " + path);
        File file = new File(path);
        Boolean deleted = file.delete();
        System.out.println("Deleted status : " + deleted);
    }
}
