package com.garlevel.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.garlevel.customcameraviews.iBPSCustomCameraView;
import com.garlevel.omniMobile.OmniMainScreenActivity;
import com.garlevel.omniMobile.R;
import com.garlevel.upload.DocumentUploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The document types to choose from, the files of a folder from the external storage root down,
 * and a camera button. Choosing a file uploads it as the chosen type; the camera's pages, handed
 * back with 1005, are uploaded merged.
 */
public class FileExplorerActivity extends Activity {

	// Filled by DocumentUploadTask for each stored document (name.ext → DocInfo), handed on to
	// the main screen by clearBrowsingData.
	public static Map<String, String> uploadedFiles = new HashMap<String, String>();
	public static int uploadedFileCount = 0;
	// The explorer last opened; the camera page it opens uploads through it.
	public static FileExplorerActivity showing;

	// UserName, loginUserTime, userIndex, DeviceInfo, cabinetName, sessionId, cabinetIp,
	// docTypeValue, imagePath, indexId, urn, deviceUniqueId
	String[] fields;
	File root;
	ArrayList<File> entries = new ArrayList<File>();
	Spinner docTypes;
	ListView fileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = this;
		// The login time may hold colons: the user name is the first field, the ten after the time the last ten.
		String[] parts = getIntent().getStringExtra("ParentFolderIndex").split(":", -1);
		fields = new String[12];
		fields[0] = parts[0];
		fields[1] = TextUtils.join(":", Arrays.copyOfRange(parts, 1, parts.length - 10));
		System.arraycopy(parts, parts.length - 10, fields, 2, 10);
		docTypes = new Spinner(this);
		docTypes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getIntent().getStringArrayExtra("docTypeArray")));
		Button camera = new Button(this);
		camera.setText(R.string.capture);
		camera.setOnClickListener(new CameraClickListener(this));
		fileList = new ListView(this);
		fileList.setOnItemClickListener(new FileClickListener(this));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(docTypes);
		layout.addView(camera);
		layout.addView(fileList);
		setContentView(layout);
		root = Environment.getExternalStorageDirectory();
		showFolder(root);
	}

	void showFolder(File folder) {
		entries.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (!folder.equals(root)) {
			entries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			entries.add(file);
			names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	void openCamera() {
		Intent camera = new Intent(this, iBPSCustomCameraView.class);
		camera.putExtra("documentname", (String) docTypes.getSelectedItem());
		camera.putExtra("parentFolderIndex", fields[9]);
		camera.putExtra("sessionid", fields[5]);
		camera.putExtra("domainId", fields[6]);
		camera.putExtra("username", fields[0]);
		camera.putExtra("cabinetName", fields[4]);
		camera.putExtra("deviceInfo", fields[3]);
		camera.putExtra("processInstanceId", fields[10]);
		camera.putExtra("docTypeValue", fields[7]);
		camera.putExtra("edittext", "");
		camera.putExtra("clientLanguage", "");
		camera.putExtra("URN", fields[10]);
		startActivityForResult(camera, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1005)
			upload("", data.getStringExtra("multiplefileMergetype"));
	}

	// An empty merge type uploads the file at path; otherwise the task takes the camera's pages.
	void upload(String path, String mergeType) {
		new DocumentUploadTask(this).execute(path, fields[9], fields[5], fields[6], fields[0], fields[4], fields[3], fields[10],
				(String) docTypes.getSelectedItem(), fields[7], "", mergeType, "");
	}

	/**
	 * Writes the captured image to folderPath/imageName and uploads it as documentType; called
	 * from the camera page's bridge thread, so the upload starts on the UI thread.
	 */
	public void uploadDocument(String cabinetName, String folderIndex, String sessionId, String imageBase64, String userIndex,
			String documentType, String folderPath, String imageName, String uploadedImagePath, String deviceInfo) throws IOException {
		File image = new File(folderPath, imageName);
		FileOutputStream out = new FileOutputStream(image);
		out.write(Base64.decode(imageBase64, Base64.DEFAULT));
		out.close();
		runOnUiThread(new UploadStarter(this, image.getAbsolutePath(), folderIndex, sessionId, fields[6], userIndex, cabinetName,
				deviceInfo, fields[10], documentType, fields[7], "", "", ""));
	}

	/**
	 * Called by the task when a document is stored: hands the stored documents on to the main
	 * screen's lists and returns the explorer to its starting state.
	 */
	public void clearBrowsingData() {
		for (Map.Entry<String, String> entry : uploadedFiles.entrySet()) {
			OmniMainScreenActivity.pendingData.put(entry.getKey(), entry.getValue());
			try {
				OmniMainScreenActivity.uploadDocList.put(new JSONObject(entry.getValue()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		uploadedFiles.clear();
		uploadedFileCount = 0;
		docTypes.setSelection(0);
		showFolder(root);
	}
}

class FileClickListener implements AdapterView.OnItemClickListener {
	final FileExplorerActivity activity;
	FileClickListener(FileExplorerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = activity.entries.get(position);
		if (file.isDirectory())
			activity.showFolder(file);
		else
			activity.upload(file.getAbsolutePath(), "");
	}
}

class CameraClickListener implements View.OnClickListener {
	final FileExplorerActivity activity;
	CameraClickListener(FileExplorerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.openCamera();
	}
}

class UploadStarter implements Runnable {
	final FileExplorerActivity activity;
	final String[] params;
	UploadStarter(FileExplorerActivity activity, String... params) {
		this.activity = activity;
		this.params = params;
	}
	@Override
	public void run() {
		new DocumentUploadTask(activity).execute(params);
	}
}
