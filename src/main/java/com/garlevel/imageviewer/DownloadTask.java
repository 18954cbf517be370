/*
 * onPreExecute shows the viewer's progress dialog, doInBackground downloads and encrypts off the
 * UI thread, and onPostExecute dismisses that dialog. It then either shows a failure toast or
 * passes the encrypted file to displayDocument. A null path is the single failure signal between
 * the two steps.
 */
package com.garlevel.imageviewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a document into dir/name.type off the UI thread, encrypts it in place and shows it.
 * Parameters: url, dir, name, type.
 */
class DownloadTask extends AsyncTask<String, Void, String> {

	private DocumentViewer viewer;
	/**
	 * Set in doInBackground and read in onPostExecute. The file type is therefore only known once
	 * the background step has run.
	 */
	private String docType;

	DownloadTask(DocumentViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	protected void onPreExecute() {
		viewer.progressDialog = ProgressDialog.show(viewer, "",
				viewer.getString(R.string.please_wait), true);
	}

	@Override
	protected String doInBackground(String... params) {
		docType = params[3];
		// For example, params "/d", "scan" and "pdf" give the path "/d/scan.pdf". An existing file
		// at that path is overwritten.
		String path = params[1] + File.separator + params[2] + "." + docType;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			// Any answer other than 200 is treated as a failure, with the same null result as an
			// exception.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Runs only after both streams are closed, so the whole download is on disk before it
			// is rewritten encrypted.
			viewer.encryptFileInPlace(path);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		viewer.progressDialog.dismiss();
		if (path == null) {
			Toast.makeText(viewer, R.string.download_failed, Toast.LENGTH_LONG)
					.show();
			return;
		}
		try {
			// The true argument is passed with a file that has just been encrypted in place.
			viewer.displayDocument(path, docType, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
