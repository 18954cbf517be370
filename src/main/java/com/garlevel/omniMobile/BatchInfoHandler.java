package com.garlevel.omniMobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlevel.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The app's local database, at the database path the login keeps in AppConfig:
 * saved batches and the device registration.
 */
public class BatchInfoHandler {
	private final SQLiteDatabase db;

	public BatchInfoHandler(Context context) {
		db = context.openOrCreateDatabase(AppConfig.getDatabasePath(), Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS BatchInfo (ProcessName TEXT, ProcessRefNo TEXT, CabinetName TEXT, SessionId TEXT, ClientLanguage TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DeviceRegistration (DeviceId TEXT PRIMARY KEY, RegResult TEXT)");
	}

	public static boolean databaseExists(String path) {
		return new File(path).exists();
	}

	public static boolean isSessionValid(String path) {
		return databaseExists(path);
	}

	public boolean isDatabaseReady() {
		return db.isOpen();
	}

	/**
	 * Returns the registration result kept for the device, or "" when it has none.
	 */
	public String getDeviceRegResult(String deviceId) {
		Cursor c = db.rawQuery("SELECT RegResult FROM DeviceRegistration WHERE DeviceId = ?", new String[] { deviceId });
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/**
	 * Saves a batch; answers "true" when it was stored.
	 */
	public String saveBatch(String processName, String processRefNo, String cabinetName, String sessionId, String clientLanguage) {
		ContentValues values = new ContentValues();
		values.put("ProcessName", processName);
		values.put("ProcessRefNo", processRefNo);
		values.put("CabinetName", cabinetName);
		values.put("SessionId", sessionId);
		values.put("ClientLanguage", clientLanguage);
		return String.valueOf(db.insert("BatchInfo", null, values) != -1);
	}

	/**
	 * Returns the cabinet's saved batches as a JSON array of objects keyed by column name.
	 */
	public String fetchBatch(String cabinetName) throws JSONException {
		JSONArray batches = new JSONArray();
		Cursor c = db.query("BatchInfo", null, "CabinetName = ?", new String[] { cabinetName }, null, null, null);
		try {
			while (c.moveToNext()) {
				JSONObject batch = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					batch.put(c.getColumnName(i), c.getString(i));
				}
				batches.put(batch);
			}
		} finally {
			c.close();
		}
		return batches.toString();
	}
}
