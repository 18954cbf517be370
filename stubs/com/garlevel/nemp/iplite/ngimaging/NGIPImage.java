// Stand-in for the native IPLite imaging library's image handle (com.garlevel.nemp.iplite.ngimaging.NGIPImage):
// holds the decoded pixels as ARGB ints; IPLite fills and frees it.
package com.garlevel.nemp.iplite.ngimaging;

public class NGIPImage {
	int width;
	int height;
	int[] pixels;

	void set(int w, int h, int[] p) {
		width = w;
		height = h;
		pixels = p;
	}
}
