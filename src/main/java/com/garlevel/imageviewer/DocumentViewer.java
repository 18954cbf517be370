/*
 * Shows one work item's documents, picked from a spinner, either inside the activity or in an
 * external viewer app. onCreate loads session values from a JSON intent extra into fields and
 * AppConfig, then fills the spinner from the server's document list and from
 * OmniMainScreenActivity.pendingData. For a server document, downloadDocument sends a POST to
 * check that download is allowed, and loadDocumentUrl then either loads a bundled HTML page in the
 * WebView or opens an encrypted cached file or downloads it. displayDocument decrypts the bytes,
 * writes plaintext back to the same path and routes by extension to the native TIFF decoder, a
 * bitmap decode or a viewer intent; encryptFileInPlace encrypts a file in place.
 */
package com.garlevel.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.config.AppConfig;
import com.garlevel.omniMobile.OmniMainScreenActivity;
import com.garlevel.rsviewer.RSViewer;
import com.tiffdecoder.TiffDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This Activity will display the image and web based documents.
 */
public class DocumentViewer extends Activity {

	/**
	 * Made visible only on the opall path of loadDocumentUrl, where the image view is hidden; on
	 * the other path the two swap.
	 */
	WebView webView = null;

	public LinearLayout contentLayout;
	public ImageView imageView = null;

	// store current path for document being viewed
	public String currentDocPath = "";
	// store current page index for document being viewed
	public int pageIndex = 0;

	RSViewer rsViewer = new RSViewer();
	/**
	 * Holds the most recent TIFF page built by displayTiff.
	 */
	private Bitmap bitmap;
	boolean isLoaded = false;
	boolean isDownloading = false;
	/**
	 * Set in initViews to the app's external files directory for this process instance. It is the
	 * folder where loadDocumentUrl looks for a cached copy and where DownloadTask is told to save.
	 */
	String documentDir;
	ProgressDialog progressDialog;
	/**
	 * Rebuilt on every loadDocumentUrl call, and always ends with either "&opall=Y" or "&opall=N".
	 */
	String downloadUrl = "";
	private ArrayAdapter<String> spinnerAdapter;
	public Spinner documentSpinner;

	/**
	 * documentNames and documentIndexes are filled in step, so one spinner position picks the same
	 * entry in both; position 0 is the "Select" placeholder.
	 */
	ArrayList<String> documentNames;
	ArrayList<String> documentIndexes;
	/**
	 * Holds two kinds of key: for server documents it maps isIndex to the display name, and for
	 * pending attachments it maps the display name to "ISId#".
	 */
	HashMap<String, String> documentIndexMap;
	private Intent intent;
	private String docInfo;
	private JSONArray docInfoArray;
	private String processInstanceId;
	private String deviceUniqueId;
	private String workItemId;
	private String queueId;
	private String queueType;
	private String processDefId;
	private String workStageId;
	private String deviceHeight;
	private String deviceWidth;
	private String serverConfigUrl;
	private String domainId;
	private String userName;
	private String cabinetName;
	private String opAllOrNative;
	private String workDir;
	private String documentName;
	private String documentType;
	/**
	 * imageIndex and volumeIndex come from splitting the "image#volume" index string in
	 * downloadDocument, and loadDocumentUrl reuses them.
	 */
	private String imageIndex;
	private String volumeIndex;
	/**
	 * Document name without its extension plus imageIndex; it is the base file name used for
	 * caching and download.
	 */
	private String documentFileName;
	private Context context;
	/**
	 * Set only when the server answers with main code 1002 or an empty main code; any other answer
	 * leaves the value from the previous request.
	 */
	private boolean downloadAllowed = false;
	public TextView processInstanceIdView;
	/**
	 * pageNumber and pageCount are read from the native TIFF decoder each time a page is shown.
	 */
	int pageNumber;
	int pageCount;
	float positionX = 0.0f;
	float positionY = 0.0f;
	int currentPosition = 0;
	String currentFileName = null;
	File[] documentFiles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lifting every thread restriction lets the synchronous POST and file reads in
		// downloadDocument and displayDocument run on the main thread without StrictMode stopping
		// them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		context = getBaseContext();

		setContentView(R.layout.documentviewer);

		// initViews must run first: it creates the lists, the adapter and docInfoArray that
		// populateSpinner fills.
		try {
			initViews();
			populateSpinner();

		} catch (JSONException e3) {
			e3.printStackTrace();
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}

	}

	private void populateSpinner() throws JSONException,
			UnsupportedEncodingException {

		// Each server entry becomes "name.type", with the type read from the "doucmentName" key.
		// Example: documentOriginalName "Invoice%20A" with type "pdf" gives "Invoice A.pdf".
		for (int counter = 0; counter < docInfoArray.length(); counter++) {
			JSONObject jobj = docInfoArray.getJSONObject(counter);
			String docNameOriginal = URLDecoder.decode(
					jobj.getString("documentOriginalName"), "UTF-8");

			String docType = jobj.get("doucmentName").toString();
			String ilndex = jobj.get("isIndex").toString();
			documentNames.add(docNameOriginal + "." + docType);
			documentIndexes.add(ilndex);
			documentIndexMap.put(ilndex, docNameOriginal + "." + docType);
		}
		// Pending local attachments come after the server documents. The key is the display name,
		// and the value must be JSON carrying ISId.
		for (Map.Entry<String, String> entry : OmniMainScreenActivity.pendingData
				.entrySet()) {
			// The name is added before the JSON is parsed, so it shows in the spinner even when
			// parsing fails and no index is recorded.
			documentNames.add(entry.getKey());
			try {
				JSONObject jsonObj = new JSONObject(entry.getValue());
				String ISId = jsonObj.getString("ISId");

				documentIndexes.add(ISId);
				documentIndexMap.put(entry.getKey(), ISId + "#");
			} catch (Exception e) {

			}
		}
		// The adapter already wraps documentNames from initViews, so the entries added above
		// appear without building a new adapter.
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		documentSpinner.setAdapter(spinnerAdapter);
		documentSpinner.setOnItemSelectedListener(new SpinnerSelectListener(
				this));
	}

	/**
	 * Reads the document, decrypts its content when the encrypted flag is
	 * set, writes the content back to the same path and displays it. Local
	 * documents are passed with the flag set to false.
	 * 
	 * @param docPath
	 * @param docType
	 * @param encrypted
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	@SuppressWarnings("resource")
	protected void displayDocument(String docPath, String docType,
			boolean encrypted) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Remembers the last path handed to the display code.
		filePath = docPath;
		File file = new File(docPath);

		byte buffer[] = new byte[(int) file.length()];
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(file));
			int ctr = 0;

			// A single read may return fewer bytes than asked for, so the loop keeps reading at
			// the current offset until the buffer is full. Read errors are only printed, which
			// leaves the rest of the buffer zeroed.
			while (ctr < (int) file.length()) {

				ctr += input.read(buffer, ctr, (int) file.length() - ctr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				input.close();
			}
		}
		if (encrypted) {
			buffer = Crypto.decrypt(buffer);
		}

		// For pdf, txt, xls, tif and doc types, the plaintext is written back over docPath because
		// the next step reads the file from disk rather than from the buffer.
		FileOutputStream fos = null;
		try {

			if (docType.equalsIgnoreCase("pdf")) {
				File pdfFile = new File(docPath);
				fos = new FileOutputStream(pdfFile);
				fos.write(buffer);
				openPdf(docPath);
			} else if (docType.equalsIgnoreCase("txt")) {
				File txtFile = new File(docPath);
				fos = new FileOutputStream(txtFile);
				fos.write(buffer);
				openTextFile(docPath);
			} else if (docType.equalsIgnoreCase("xls")) {
				File xlsFile = new File(docPath);
				fos = new FileOutputStream(xlsFile);
				fos.write(buffer);
				openExcelFile(docPath);
			} else if (docType.equalsIgnoreCase("tif")
					|| docType.equalsIgnoreCase("tiff")) {
				File tiffFile = new File(docPath);
				try {
					fos = new FileOutputStream(tiffFile);
					fos.write(buffer);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "2131099654" + e.getMessage(),
							Toast.LENGTH_LONG).show();
				} finally {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				}

				// Installs a touch listener whose initial scale and offsets are worked out from
				// the drawable already in imageView. currentDocPath and pageIndex then record
				// which file and page are shown so later paging starts at page 0.
				fitImageToView();

				currentDocPath = docPath;
				pageIndex = 0;
				displayTiff(docPath, 0);
			} else if (docType.equalsIgnoreCase("doc")
					|| docType.equalsIgnoreCase("docx")) {
				File docFile = new File(docPath);
				fos = new FileOutputStream(docFile);
				fos.write(buffer);
				openWordDocument(docPath);
			} else if (docType.equalsIgnoreCase("jpg")
					|| docType.equalsIgnoreCase("jpeg")
					|| docType.equalsIgnoreCase("png")
					|| docType.equalsIgnoreCase("gif")) {

					// Image types are decoded straight from the decrypted bytes, and the file on
					// disk is not rewritten. decodeByteArray returns null for bytes it cannot
					// decode.
					Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					// now display it to the user
					imageView.setImageBitmap(bmp);
			} else {
				// Any other extension leaves the file as it is and only shows a "not viewable"
				// message.
				Toast.makeText(getBaseContext(),
						R.string.viewer_notviewable_format_msg,
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			// Failures in any branch, including a missing viewer app, are shown as a long toast
			// that contains the exception message.
			Toast.makeText(getBaseContext(), "2131099654" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	private void openWordDocument(String docPath) {

		File file = new File(docPath);
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("application/msword");
		@SuppressWarnings("deprecation")
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// Opens the file only when at least one installed activity handles application/msword and
		// the path is an existing regular file; otherwise nothing happens and no message is shown.
		if (list.size() > 0 && file.isFile()) {
			Intent viewFileIntent = new Intent();
			viewFileIntent.setAction(android.content.Intent.ACTION_VIEW);
			viewFileIntent.setDataAndType(Uri.fromFile(file),
					"application/msword");
			startActivity(viewFileIntent);
		}
	}

	private void displayTiff(String filePath, int page) {

		 // The native decoder keeps the open file as its own state, so the getters below read from
		 // the page just opened, and nativeTiffClose must come last.
		 TiffDecoder.nativeTiffOpen(filePath,page);
		 pageCount = TiffDecoder.nativeTiffGetNumberOfDirectories();
		 pageNumber = TiffDecoder.nativeTiffPageNumber();


		 int height = TiffDecoder.nativeTiffGetHeight();
		 int width = TiffDecoder.nativeTiffGetWidth();


		 // createBitmap takes width × height colour values in ARGB_8888; for example an 800 × 600
		 // page needs 480000 values.
		 bitmap = Bitmap.createBitmap(TiffDecoder.nativeTiffGetBytes(), width, height,
				 Bitmap.Config.ARGB_8888);
		 imageView.setImageBitmap(bitmap);
		 TiffDecoder.nativeTiffClose();
	}

	private void fitImageToView() {
		// Fits the whole image on screen while keeping its aspect ratio, and centres it on the
		// axis that has room left. Example: a 1080 × 1920 screen gives 1080 × 1900; a 2000 × 1000
		// image gets scale min(0.54, 1.9) = 0.54, is drawn at 1080 × 540, and gets offsetX 0 and
		// offsetY (1900 − 540) / 2 = 680.
		int scrWidth = getWindowManager().getDefaultDisplay().getWidth();
		int scrHeight = getWindowManager().getDefaultDisplay().getHeight() - 20;
		float imgWidth = imageView.getDrawable().getIntrinsicWidth();
		float imgHeight = imageView.getDrawable().getIntrinsicHeight();
		// scaling
		float scaleWidth = scrWidth / imgWidth;
		float scaleHeight = scrHeight / imgHeight;
		float scale = Math.min(scaleWidth, scaleHeight);
		// centering
		float scaledWidth = imgWidth * scale;
		float scaledHeight = imgHeight * scale;
		float offsetX = scaledWidth < scrWidth ? (scrWidth - scaledWidth) / 2
				: 0.0f;
		float offsetY = scaledHeight < scrHeight ? (scrHeight - scaledHeight)
				/ 2 : 0.0f;
		ImageTouchListener touchListener = new ImageTouchListener(this);
		imageView.setOnTouchListener(touchListener);
		// Receives the same reduced screen size used for the scale above, so the listener's bounds
		// match the fit.
		touchListener.setInitialTransform(this.getWindowManager().getDefaultDisplay().getWidth(),
				this.getWindowManager().getDefaultDisplay().getHeight() - 20,
				scale, offsetX, offsetY);
	}

	/**
	 * This method will open the docType pdf for viewing.
	 * 
	 * @param docPath
	 */
	@SuppressWarnings("deprecation")
	private void openPdf(String docPath) {
		try {
			File pdfFile = new File(docPath);

			Intent target = new Intent();
			target.setAction(Intent.ACTION_VIEW);
			// The content Uri comes from FileProvider, so the authority string must match a
			// provider declared in the manifest, and the file must sit under one of that
			// provider's paths, or getUriForFile throws.
			target.setDataAndType(FileProvider.getUriForFile(getApplication()
					.getApplicationContext(),
					"iBPSMobileFile.provider", pdfFile), "application/pdf");
			// NO_HISTORY keeps the viewer out of the back stack. The read-grant flag lets the
			// receiving app open the content Uri.
			target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivity(target);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), R.string.cannot_locate_pdfviewer,
					Toast.LENGTH_LONG).show();
		}

	}

	private void openTextFile(String docPath) {

		File file = new File(docPath);
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("text/plain");
		@SuppressWarnings("deprecation")
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		try {
			// As for Word files, the file opens only when an app handles text/plain and the file
			// exists; otherwise nothing visible happens.
			if (list.size() > 0 && file.isFile()) {
				Intent viewFileIntent = new Intent();
				viewFileIntent.setAction(android.content.Intent.ACTION_VIEW);
				viewFileIntent.setDataAndType(Uri.fromFile(file), "text/plain");
				startActivity(viewFileIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void openExcelFile(String docPath) {
		File file = new File(docPath);
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("application/vnd.ms-excel");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		try {
			// Same check as above for application/vnd.ms-excel, with failures only printed.
			if (list.size() > 0 && file.isFile()) {
				Intent viewFileIntent = new Intent();
				viewFileIntent.setAction(Intent.ACTION_VIEW);
				viewFileIntent.setDataAndType(Uri.fromFile(file),
						"application/vnd.ms-excel");
				startActivity(viewFileIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void downloadDocument(String documentName, String indexes)
			throws IOException {

		// Splits at the last dot, so "Report.v2.pdf" gives name "Report.v2" and type "pdf". The
		// name must contain a dot, or substring throws.
		int dotIndex = documentName.lastIndexOf(".");
		this.documentName = documentName.substring(0, dotIndex);
		this.documentType = documentName.substring(dotIndex + 1);

		if (indexes.equalsIgnoreCase("localDocument")) {
			// passing false will ensure that it will not decrypt the document.
			openLocalDocument(documentName);
		} else {

			// The index string must be "image#volume". For example "123#4" gives imageIndex "123"
			// and volumeIndex "4", so "Report.pdf" gets documentFileName "Report123".
			String[] indexArray = indexes.split("#");
			imageIndex = indexArray[0];
			volumeIndex = indexArray[1];
			this.documentFileName = this.documentName + imageIndex;

			// Only documentType, documentFileName and processInstanceId are URL-encoded; the other
			// values are appended as they are. buildServerUrl places this string in the query
			// string.
			StringBuffer postParameters = new StringBuffer()
					.append("MethodName=DownloadDocument")
					.append("&ImageIndex=").append(imageIndex)
					.append("&VolumeIndex=").append(volumeIndex)
					.append("&DocumentType=")
					.append(URLEncoder.encode(documentType, "UTF-8"))
					.append("&DocumentName=")
					.append(URLEncoder.encode(this.documentFileName, "UTF-8"))
					.append("&ProcessInstanceId=")
					.append(URLEncoder.encode(processInstanceId, "UTF-8"))
					.append("&deviceInfo=").append(deviceUniqueId)
					.append("&domainId=").append(domainId)
					.append("&engineName=").append(cabinetName)
					.append("&userName=").append(userName);

			HttpURLConnection urlConnection = null;
			BufferedReader br = null;
			try {
				// Asks for a Content-Length of 0, because every parameter travels in the URL.
				urlConnection = openPostConnection(postParameters.toString(),
						0, context);
				StringBuffer responseSb = new StringBuffer(250);
				// openPostConnection returns null after its failed tries. The response is then
				// skipped and downloadAllowed keeps its earlier value.
				if (null != urlConnection) {
					br = new BufferedReader(new InputStreamReader(
							new BufferedInputStream(
									urlConnection.getInputStream())));
					String line;
					while ((line = br.readLine()) != null) {
						responseSb.append(line);
					}
					br.close();

					// The whole response is gathered into one string and then SAX-parsed, so
					// ResponseHandler sees complete XML.
					InputSource is = new InputSource(new StringReader(
							responseSb.toString()));

					/** Handling XML */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					/** Create handler to handle XML Tags */
					ResponseHandler responseHandler = new ResponseHandler();
					xr.setContentHandler(responseHandler);
					xr.parse(is);

					ResponseInfo response = responseHandler.getResponseInfo();
					// Download is allowed only when the main code is 1002 or empty and the sub
					// code is 1003. Main code 1001 only shows the invalid-session toast.
					if (response.getMainCode().equalsIgnoreCase("1002")
							|| response.getMainCode().equalsIgnoreCase("")) {
						if (response.getSubCode().equalsIgnoreCase("1003")) {
							this.downloadAllowed = true;
						} else {
							this.downloadAllowed = false;
						}
					} else if (response.getMainCode().equalsIgnoreCase("1001")) {
						Toast.makeText(getBaseContext(),
								R.string.invalid_session,
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					br.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			if (this.downloadAllowed) {
				// fetch and display the document

				try {
					loadDocumentUrl(this.documentFileName, this.documentType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * This method will open the locally stored attachment's stored in the
	 * pendingData.
	 * 
	 * @param documentName
	 */
	protected void openLocalDocument(String documentName) {
		try {
			// For local documents, pendingData maps the display name to a file path. The type is
			// read from that path's extension, and the file is shown without decryption.
			String documentPath = (OmniMainScreenActivity.pendingData
					.get(documentName));

			String type = documentPath.substring(documentPath.lastIndexOf('.') + 1);
			displayDocument(documentPath, type, false);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.invalid_session,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void initViews() throws UnsupportedEncodingException {
		contentLayout = findViewById(R.id.contentLayout);
		imageView = findViewById(R.id.imageView1);
		documentNames = new ArrayList<String>();
		documentIndexes = new ArrayList<String>();

		// The placeholder at position 0 keeps list positions in step with spinner positions; "7#7"
		// is its index string.
		documentNames.add("Select");
		documentIndexes.add("7#7");

		documentIndexMap = new HashMap<String, String>();
		documentSpinner = findViewById(R.id.spinnerDocList);

		// get document list
		intent = getIntent();
		// The DocInfo extra must be a JSON object holding docInfoArray and the session keys read
		// below. If parsing fails, the rest of these fields stay null.
		docInfo = intent.getStringExtra("DocInfo");
		try {
			JSONObject jObj = new JSONObject(docInfo);
			docInfoArray = new JSONArray(jObj.get("docInfoArray").toString());
			processInstanceId = URLDecoder.decode(jObj
					.get("processinstanceid").toString(), "UTF-8");
			deviceUniqueId = jObj.get("deviceUniqueId").toString();
			workItemId = jObj.get("workItemId").toString();
			queueId = jObj.get("queueId").toString();
			queueType = jObj.get("queueType").toString();
			processDefId = jObj.get("processDefId").toString();
			workStageId = jObj.get("workStageId").toString();
			deviceHeight = jObj.get("deviceHeight").toString();
			deviceWidth = jObj.get("devicewidth").toString();
			serverConfigUrl = jObj.get("serverConfigUrl").toString();
			domainId = jObj.get("domainId").toString();
			userName = jObj.get("username").toString();
			cabinetName = jObj.get("cabinetname").toString();
			opAllOrNative = jObj.get("opallornative").toString();
			processInstanceIdView = findViewById(R.id.workItemName);
			processInstanceIdView.setText(processInstanceId);
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		// One folder per process instance under the app's external files area, so documents from
		// different work items never share a cache.
		File folder = context.getExternalFilesDir("OmniFlowMobileDocumets/"
				+ processInstanceId);

		workDir = folder.getAbsolutePath();
		if (!folder.exists()) {
			folder.mkdirs();
		}
		folder = context.getExternalFilesDir("OmniFlowMobileDocumets/"
				+ processInstanceId + "/");

		// getAbsolutePath returns the path without a trailing separator, so callers that join a
		// file name to documentDir must add one.
		documentDir = folder.getAbsolutePath();

		// Download URLData
		AppConfig.setWorkItemId(workItemId);
		AppConfig.setWorkStageId(workStageId);
		AppConfig.setProcessDefId(processDefId);
		AppConfig.setQueueType(queueType);
		AppConfig.setQueueId(queueId);
		AppConfig.setProcessInstanceId(processInstanceId);
		AppConfig.setDeviceHeight(deviceHeight);
		AppConfig.setDeviceWidth(deviceWidth);
		AppConfig.setServerConfigUrl(serverConfigUrl);
		AppConfig.setDomainId(domainId);
		AppConfig.setUserName(userName);
		AppConfig.setCabinetName(cabinetName);

		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, documentNames);

		webView = findViewById(R.id.webviewer);

	}

	private String filePath = null;

	public void loadDocumentUrl(String docName, String docType)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// Example: docName "Report123" with indexes 123 and 4 gives "Report123_123_4".
		String documentName = docName + "_" + imageIndex + "_" + volumeIndex;

		// Unlike buildServerUrl, this always puts a colon before the port, even when the port is
		// empty.
		downloadUrl = AppConfig.getInstance().getSettings().getProtocol()
				+ "://"
				+ AppConfig.getInstance().getSettings().getHost()
				+ ":"
				+ AppConfig.getInstance().getSettings().getPort()
				+ AppConfig.getInstance().getSettings().getPath()
				+ "documentViewer.jsp?DocumentName="
				+ URLEncoder.encode(documentName, "UTF-8")
				+ "&ProcessInstanceId="
				+ URLEncoder.encode(processInstanceId, "UTF-8")
				+ "&DeviceUniqueId="
				+ deviceUniqueId
				+ "&DocumentType="
				+ URLEncoder.encode(docType, "UTF-8")
				+ "&EngineName="
				+ AppConfig.getCabinetName()
				+ "&MethodName=ViewDownloadedDocument&OS=android";
		System.out.println("  Document to download URL in Start Download >> "
				+ downloadUrl);

		System.out.println("Robin : documentType:" + docType);

		// With opall set to "Y", every type except pdf, txt and xls is shown through the bundled
		// HTML page in the WebView; the rest are fetched and opened on the device.
		if ("Y".equalsIgnoreCase(opAllOrNative)
				&& !"pdf".equalsIgnoreCase(docType)
				&& !"txt".equalsIgnoreCase(docType)
				&& !"xls".equalsIgnoreCase(docType)) {
			downloadUrl = downloadUrl + "&opall=Y";

			// URLEncoder already turns spaces into '+', so this replacement only touches values
			// appended unencoded, such as the device id or cabinet name.
			if (downloadUrl.contains(" ")) {
				// replacing space with current usable %20
				downloadUrl = downloadUrl.replaceAll(" ", "%20");
			}

			// for displaying the document when opall is configured as Y.
			System.out.println("Robin : docToDownload:" + downloadUrl);
			webView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			// JavaScript is enabled for the bundled page, and DocumentWebViewClient is installed
			// on the WebView as it loads.
			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadUrl("file:///android_asset/www/documentview.html");
			webView.setWebViewClient(new DocumentWebViewClient(this));

		} else {
			downloadUrl = downloadUrl + "&opall=N";

			if (downloadUrl.contains(" ")) {
				// replacing space with current usable %20
				downloadUrl = downloadUrl.replaceAll(" ", "%20");
			}
			webView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			File file = new File(documentDir + documentFileName + "."
					+ docType);
			String filePath = documentDir + File.separator + documentFileName
					+ "." + docType;
			// A cached copy is stored encrypted, so it is decrypted and shown at once. Otherwise
			// DownloadTask gets the URL, folder, base name and type to fetch the file.
			if (file.exists()) {
				displayDocument(filePath, docType, true);
			} else if (!file.exists()) {
				try {
					new DownloadTask(this).execute(downloadUrl,
							documentDir, documentFileName, docType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static HttpURLConnection openPostConnection(String postParameters,
			int contentLength, Context context) {
		HttpURLConnection urlConnection = null;
		int numTries = 0;
		int MAX_NUMBER_OF_TRIES = 3;

		// Makes up to three attempts and returns the first connection that connects. If every
		// attempt fails, the result is null.
		while (numTries < MAX_NUMBER_OF_TRIES) {
			try {
				URL url = buildServerUrl(postParameters, context);
				urlConnection = (HttpURLConnection) url.openConnection();
				if (null != urlConnection) {
					urlConnection.setRequestProperty("Content-Type",
							"text/plain; charset=UTF-8");
					urlConnection.setRequestProperty("Accept-Encoding",
							"UTF-8");
					urlConnection.setRequestProperty("Expect", "100-continue");

					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);

					// http.keepAlive is a process-wide system property, so this turns off
					// connection reuse for every later HttpURLConnection, not only this one.
					System.setProperty("http.keepAlive", "false");

					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Content-Length",
							String.valueOf(contentLength));
					// setRequestProperty replaces the earlier value, so the request is sent with
					// the image/tiff content type.
					urlConnection.setRequestProperty("Content-Type",
							"image/tiff; charset=utf-8");

					// 600000 ms is ten minutes for both the connect and read timeouts.
					urlConnection.setReadTimeout(600000);
					urlConnection.setConnectTimeout(600000);

					urlConnection.connect();

					return urlConnection;
				} else {
					// http null connection
					if (numTries == 2 && shouldRetry()) {
						try {
							Thread.sleep(30L * 1000);
						} catch (Exception e2) {
						}
						numTries = 0;
					}
				}

			} catch (Exception e) {
				// A failed attempt is disconnected and cleared, so a fully failed loop returns
				// null rather than a half-open connection.
				if (null != urlConnection) {
					try {

						urlConnection.disconnect();
						urlConnection = null;
					} catch (Exception e2) {
					}
				}
			}
			numTries++;
		}
		return urlConnection;
	}

	// no retry condition is configured, so this always answers false
	private static boolean shouldRetry() {
		boolean shouldRetry = false;
		Object[] retryConditions = null;

		if (null != retryConditions && retryConditions.length > 0) {

		}
		return shouldRetry;
	}

	public static void installSslContext(Context context) {

		try {
			// Loads a client keystore from a raw resource and builds key managers from it. Passing
			// null trust managers keeps the platform's default trust.
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(context.getResources().openRawResource(R.raw.keystore),
					"KEYSTORE_PASSWORD".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());
			sslcontext.init(kmf.getKeyManagers(), null, new SecureRandom());
			// Sets the default socket factory for every later HttpsURLConnection in the process.
			// Any failure is swallowed and leaves the previous default in place.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

		} catch (Exception e) {
		}
	}

	private static URL buildServerUrl(String postParameters, Context context) {
		String urlScheme = AppConfig.getInstance().getSettings()
				.getProtocol();
		// The SSL context is installed again each time an https URL is built.
		if (urlScheme.equalsIgnoreCase("https")) {
			// Install the ssl context for the connection.
			installSslContext(context);
		}

		String hostNameOrIp = AppConfig.getInstance().getSettings()
				.getHost();
		String portNumber = AppConfig.getInstance().getSettings()
				.getPort();
		String urlPath = AppConfig.getInstance().getSettings()
				.getPath();

		StringBuffer sb = new StringBuffer();
		sb.append(urlScheme);
		sb.append("://");
		sb.append(hostNameOrIp);
		if (null != portNumber && portNumber.length() > 0) {
			sb.append(":");
			sb.append(portNumber);
		}

		sb.append(urlPath);
		sb.append("?");
		sb.append(postParameters);
		System.out.println(sb);

		URL url = null;
		try {
			// Spaces become %20. If the URL cannot be built, null is returned; the following
			// openConnection call then throws, and openPostConnection counts that as a failed
			// attempt.
			url = new URL(sb.toString().replaceAll(" ", "%20"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void encryptFileInPlace(String docPath) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte fileBytes[] = null;
		FileOutputStream fos = null;
		// The type is taken from the text after the last dot; without a dot the whole path is used
		// as the type.
		String docType = docPath.substring(docPath.lastIndexOf(".") + 1,
				docPath.length());

		// TIFF files are read in 1 KB chunks until end of file; other files are read with a single
		// read sized to the file length.
		if (docType.equalsIgnoreCase("tif") || docType.equalsIgnoreCase("tiff")) {
			FileInputStream fis = null;
			try {
				File tiffFile = new File(docPath);
				fis = new FileInputStream(tiffFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buf = new byte[1024];
				int n;
				while (-1 != (n = fis.read(buf))) {
					baos.write(buf, 0, n);
					System.out.println("read " + n + " bytes,");
				}

				fileBytes = baos.toByteArray();
				baos.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			File file = new File(docPath);
			FileInputStream fis = new FileInputStream(file);
			fileBytes = new byte[(int) file.length()];
			fis.read(fileBytes);
			fis.close();

		}
		byte encryptedBytes[] = null;
		// Uses the same Crypto class whose decrypt is used in displayDocument, and turns the
		// plaintext that method wrote back into ciphertext.
		encryptedBytes = Crypto.encrypt(fileBytes);

		try {
			File file = new File(docPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The file is overwritten in place, so only the encrypted bytes stay on disk at
			// docPath.
			fos = new FileOutputStream(docPath);

			fos.write(encryptedBytes);

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			fos.close();
			fos.flush();
		}

	}
}
