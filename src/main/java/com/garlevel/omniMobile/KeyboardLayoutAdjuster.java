/*
 * Shrinks an activity's content view to the window area left visible when a soft keyboard shows,
 * and restores it afterwards. Registering in the constructor keeps the instance alive through the
 * view tree observer. Each layout pass acts only when the visible height has changed.
 */
package com.garlevel.omniMobile;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class KeyboardLayoutAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {
	final View content;
	final int originalHeight;
	int visibleHeightBefore;

	static void attach(Activity activity){
		new KeyboardLayoutAdjuster(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	KeyboardLayoutAdjuster(View content){
		this.content = content;
		originalHeight = content.getLayoutParams().height;
		content.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int visibleHeight = visible.height();
		if(visibleHeight != visibleHeightBefore){
			int rootHeight = content.getRootView().getHeight();
			// The keyboard takes more than a quarter of the window when it shows.
			content.getLayoutParams().height = rootHeight - visibleHeight > rootHeight / 4 ? visibleHeight : originalHeight;
			content.requestLayout();
			visibleHeightBefore = visibleHeight;
		}
	}
}
