package android.widget;

import android.view.View;

import com.garlevel.Showtiff.R;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies the icons, row layout and accepted file extensions for FileDialog.
 */
public class LoadTiffFileDialog extends FileDialog{
	
	@Override
	public int getExternalStorageImage() {
		return R.drawable.disc;
	}

	@Override
	public int getFileImage() {
		return R.drawable.file_icon_new;
	}

	@Override
	public int getFolderImage() {
		return R.drawable.folder_icon;
	}

	@Override
	public int getInternalStorageImage() {
		return R.drawable.phone_icon;
	}

	@Override
	public int getParentFolderImage() {
		return R.drawable.previous_folder;
	}

	@Override
	public int getRowLayout() {
		return R.layout.choose_file_select;
	}
	
	
	@Override
	public void onClick(View view) {

		
	}
	
	
	@Override
	public List<String> getAcceptedFileTypes(){
		// Extensions have no dot; PNG and PDF appear in both cases, tif, tiff, jpg and jpeg in
		// lower case only.
		return Arrays.asList(new String[]{"tif", "tiff", "jpg", "jpeg", "png", "PNG", "PDF", "pdf"});
	}
	
}
