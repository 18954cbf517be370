/*
 * Shows the splash layout and asks at runtime for any of eight permissions not yet granted. It
 * then empties the external documents folder and posts a SplashNavigator to run after one second.
 * permissionsGranted is set to true at once when nothing needs asking, or below API 23. When the
 * permission answer arrives, a rationale dialog may ask again; otherwise the splash opens
 * OmniFlowMobileLogin and finishes.
 */
package com.garlevel.omniMobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import java.io.File;
import java.util.ArrayList;

public class OmniSplash extends Activity {

	/**
	 * Delay in milliseconds before the posted SplashNavigator runs.
	 */
	private final int splashDelayMs = 1000;
	private ArrayList<String> requiredPermissions,ungrantedPermissions;
	ArrayList <String> deniedPermissions= new ArrayList();
	/**
	 * Set only in onCreate, and true only when no runtime request was made.
	 */
	boolean permissionsGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		KeyboardLayoutAdjuster.attach(this);
		
		requiredPermissions=new ArrayList<String>();
		requiredPermissions.add(android.Manifest.permission.INTERNET);
		requiredPermissions.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
		requiredPermissions.add(android.Manifest.permission.GET_TASKS);
		requiredPermissions.add(android.Manifest.permission.CAMERA);
		requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		requiredPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		requiredPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
		requiredPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		ungrantedPermissions = filterUngrantedPermissions(requiredPermissions);
		// Below API 23 the filtered list is empty, and both branches there set permissionsGranted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
		if(ungrantedPermissions.size() > 0)
		requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]),101);
		else
			permissionsGranted=true;
		}
		else permissionsGranted=true;
		
		prepareDocumentsFolder();
		
		// Posted on a Handler for this thread's looper, so it runs after 1000 ms whether or not
		// the permission dialog has been answered.
		new Handler().postDelayed(new SplashNavigator(OmniSplash.this), splashDelayMs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.omni_splash, menu);
		return true;
	}

	public void prepareDocumentsFolder() {
		// App-specific external storage; a missing folder is created, and an existing one is
		// emptied entry by entry.
		File documentsFolder = getBaseContext().getExternalFilesDir("OmniFlowMobileDocumets");
		String path = documentsFolder.getAbsolutePath();
		if (!documentsFolder.exists())
			documentsFolder.mkdir();
		else {
			String[] leftoverEntries = documentsFolder.list();
			if (leftoverEntries.length > 0) {
				for (String file : leftoverEntries)
					deleteDocumentEntry(file, path);
			}
		}
	}

	/**
	 * Deletes the entry named file under path, together with its contents.
	 */
	public void deleteDocumentEntry(String file, String path) {
		// Works one level deep: each child goes through File.delete, which removes files and empty
		// folders only, and the entry is deleted last. A plain file lists as null and is simply
		// deleted.
		String filePath = path + "/" + file;
		File folder = new File(filePath);
		String[] files = folder.list();
		if (files != null && files.length > 0) {
			for (String eachFile : files)
				new File(folder.getPath(), eachFile).delete();
		}

		folder.delete();
	}
	
	private ArrayList filterUngrantedPermissions(ArrayList<String>permissions)
	{
		ArrayList result = new ArrayList();
		for(String permission:permissions)
			if(!isPermissionGranted(permission))
				result.add(permission);
		
		return result;
	}
	
	private boolean isPermissionGranted(String permission)
	{
		// True for every permission below API 23; from API 23 onward checkSelfPermission decides.
		return (!isRuntimePermissionSupported() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}
	
	private boolean isRuntimePermissionSupported()
	{
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}
	
	/**
	 * Checks ungrantedPermissions again instead of reading grantResults, and only the first denied
	 * permission decides on the rationale dialog. Its text is the location-permission string
	 * whatever was denied. Every other outcome, including all granted, opens the login screen and
	 * finishes the splash.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		
		boolean requestRetry;
		switch (requestCode) {
			case 101:
				deniedPermissions.clear();
				for(String permission:ungrantedPermissions){
						if(!isPermissionGranted(permission))
							deniedPermissions.add(permission);
				}
			if(deniedPermissions.size()>0){
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			requestRetry = shouldShowRequestPermissionRationale(deniedPermissions.get(0));
			if (requestRetry) {
				showPermissionRationale(getString(R.string.locationPermission), new PermissionRequestListener(OmniSplash.this));
			}  else {
				Intent i = new Intent(OmniSplash.this, OmniFlowMobileLogin.class);
				startActivity(i);
				OmniSplash.this.finish();
			}
			}
			else{
				Intent i = new Intent(OmniSplash.this, OmniFlowMobileLogin.class);
				startActivity(i);
				OmniSplash.this.finish();
			}
			}
			else{
				Intent i = new Intent(OmniSplash.this, OmniFlowMobileLogin.class);
				startActivity(i);
				OmniSplash.this.finish();
			}
			break;
		}
	}
	private void showPermissionRationale(String query, DialogInterface.OnClickListener listner) {
		new AlertDialog.Builder(this).setMessage(query).setPositiveButton(R.string.retry, listner).create().show();
	}
}
