package android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.garlevel.Showtiff.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Lists internal and external storage, then the folders and accepted files of the folder
 * chosen, under a parent-folder row. Choosing a folder opens it; choosing a file hands it to
 * onPostFileAccessIntent. Subclasses supply the images, the row layout and the extensions.
 */
public abstract class FileDialog extends Activity implements View.OnClickListener {

	ListView listView;
	RowAdapter adapter;

	public abstract int getExternalStorageImage();

	public abstract int getFileImage();

	public abstract int getFolderImage();

	public abstract int getInternalStorageImage();

	public abstract int getParentFolderImage();

	/** The row layout: a TextView. */
	public abstract int getRowLayout();

	/** File extensions shown, without the dot. */
	public abstract List<String> getAcceptedFileTypes();

	/** Called with the file chosen. */
	public void onPostFileAccessIntent(File accessedFile) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RowAdapter(this);
		listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RowClickListener(this));
		setContentView(listView);
		showStorage();
	}

	void showStorage() {
		adapter.clear();
		adapter.add(new Row(getFilesDir(), getString(R.string.internal_storage), getInternalStorageImage()));
		adapter.add(new Row(Environment.getExternalStorageDirectory(), getString(R.string.external_storage),
				getExternalStorageImage()));
	}

	/** Lists the folder: the parent row (back to the storage list at a storage root), folders, then accepted files. */
	void showFolder(File folder) {
		adapter.clear();
		boolean root = folder.equals(getFilesDir()) || folder.equals(Environment.getExternalStorageDirectory());
		adapter.add(new Row(root ? null : folder.getParentFile(), "..", getParentFolderImage()));
		File[] files = folder.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files)
			if (file.isDirectory())
				adapter.add(new Row(file, file.getName(), getFolderImage()));
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && getAcceptedFileTypes().contains(name.substring(name.lastIndexOf('.') + 1)))
				adapter.add(new Row(file, name, getFileImage()));
		}
	}

	/** A row: its file (null for the storage list), text and image. */
	static class Row {
		final File file;
		final String text;
		final int image;

		Row(File file, String text, int image) {
			this.file = file;
			this.text = text;
			this.image = image;
		}
	}

	static class RowAdapter extends ArrayAdapter<Row> {
		final FileDialog dialog;

		RowAdapter(FileDialog dialog) {
			super(dialog, dialog.getRowLayout());
			this.dialog = dialog;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) (convertView != null ? convertView
					: dialog.getLayoutInflater().inflate(dialog.getRowLayout(), parent, false));
			Row row = getItem(position);
			view.setText(row.text);
			view.setCompoundDrawablesWithIntrinsicBounds(row.image, 0, 0, 0);
			return view;
		}
	}

	static class RowClickListener implements AdapterView.OnItemClickListener {
		final FileDialog dialog;

		RowClickListener(FileDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = dialog.adapter.getItem(position).file;
			if (file == null)
				dialog.showStorage();
			else if (file.isDirectory())
				dialog.showFolder(file);
			else
				dialog.onPostFileAccessIntent(file);
		}
	}
}
