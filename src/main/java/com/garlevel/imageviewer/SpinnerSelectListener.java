package com.garlevel.imageviewer;

import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

/**
 * Downloads and shows the document chosen in the viewer's document list; the first row is
 * "Select" and does nothing.
 */
class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	private DocumentViewer viewer;

	SpinnerSelectListener(DocumentViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			return;
		}
		try {
			viewer.downloadDocument(viewer.documentNames.get(position),
					viewer.documentIndexes.get(position));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
