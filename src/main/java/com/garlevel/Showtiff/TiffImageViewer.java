package com.garlevel.Showtiff;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tiffdecoder.TiffDecoder;

import java.io.File;

public class TiffImageViewer extends Activity implements View.OnClickListener{

	private ImageView imageView;
	Bitmap bitmap;
	private String filePath;
	RelativeLayout layout;
	private Button nextButton;
	private Button previousButton;
	int pageIndex=0;
	int numberOfPages;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiff_image_viewer);
		// findViews must run before bindListeners, or the buttons are still null when listeners
		// are set.
		findViews();
		bindListeners();
		layout = findViewById(R.id.tiffImageViewRelativeLayout);
		imageView = findViewById(R.id.tiffImageHolderImageView);
		// The viewer opens the file it is handed in the intent's data; the existence check below
		// only logs and does not stop the load.
		filePath = getIntent().getData().getPath();
		
		File file = new File(filePath);
		if (file.exists()) {
			System.out.println("Hello Morgan Well Done");
		}
		
		loadPage(filePath, pageIndex);
	}

	/**
	 * Opens the file at page index, refreshes the page count, decodes that page and closes the
	 * decoder again.
	 */
	private void loadPage(String filePath, int index) {
		TiffDecoder.nativeTiffOpen(filePath,index);
		numberOfPages = TiffDecoder.nativeTiffGetNumberOfDirectories();
		if(numberOfPages == 1){
			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		}
		Log.i("TiffImageViewer", "width = "
						+ TiffDecoder.nativeTiffGetWidth() + " height = "
						+ TiffDecoder.nativeTiffGetHeight()
						+ " Number Of Pages In The Image = "
						+ TiffDecoder.nativeTiffGetNumberOfDirectories());
		long start = System.currentTimeMillis();
		int[] pixels = TiffDecoder.nativeTiffGetBytes();
		long cost = System.currentTimeMillis() - start;
		Log.i("TiffImageViewer", "the cost time is " + cost);
		// The pixel array must hold at least width times height ints; a 100 by 50 page needs 5000.
		bitmap = Bitmap.createBitmap(pixels, TiffDecoder.nativeTiffGetWidth(),
				TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888);
		imageView.setImageBitmap(bitmap);
		// Closed only after createBitmap, because width and height are read from the open decoder.
		TiffDecoder.nativeTiffClose();
	}

	private void bindListeners() {
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
	}

	private void findViews() {
		imageView=findViewById(R.id.tiffImageHolderImageView);
		nextButton=findViewById(R.id.nextButton);
		previousButton=findViewById(R.id.previousButton);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.previousButton:
			pageIndex--;
			
			// Stepping below page 0 is undone, keeping pageIndex at zero or above.
			if(pageIndex<0)
			{
				pageIndex++;
				previousButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				nextButton.setVisibility(View.VISIBLE);
				loadPage(filePath, pageIndex);
			}
			break;
		case R.id.nextButton:
			pageIndex++;
			
			// With 3 pages, moving to index 3 fails this test, so index 2 stays and Next is
			// hidden.
			if((pageIndex+1)> numberOfPages)
			{
				pageIndex--;
				nextButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				previousButton.setVisibility(View.VISIBLE);
			loadPage(filePath, pageIndex);
			}
			break;
		}
	}
	

}
