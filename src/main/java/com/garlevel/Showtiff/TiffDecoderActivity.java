package com.garlevel.Showtiff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LoadTiffFileDialog;

import java.io.File;

public class TiffDecoderActivity extends LoadTiffFileDialog{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPostFileAccessIntent(File accessedFile) {
		Intent viewerIntent=new Intent(this,TiffImageViewer.class);
		viewerIntent.setData(Uri.fromFile(accessedFile));
		startActivity(viewerIntent);
		
	}
	
	
	
	
	
	
	
	
}
