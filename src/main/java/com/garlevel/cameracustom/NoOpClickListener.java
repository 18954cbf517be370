/*
 * Click listener whose onClick does nothing; CustomActivity attaches it when focus is enabled,
 * making that layout clickable without any action.
 */
package com.garlevel.cameracustom;

import android.view.View;

/**
 * Click listener that does nothing.
 */
class NoOpClickListener implements View.OnClickListener {
	final CustomActivity activity;

	NoOpClickListener(CustomActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View paramView) {
	}
	
	
}
