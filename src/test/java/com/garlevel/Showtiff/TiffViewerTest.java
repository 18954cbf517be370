/*
 * Drives the TIFF picker and viewer end to end under Robolectric. A three-page TIFF is written to
 * external storage with the JDK's ImageIO TIFF writer, and the picker's list is clicked down to
 * it. The intent the picker starts is then used to open the viewer. Each page has its own size and
 * colour, so the shown bitmap identifies the page, and the next and previous buttons are checked
 * at both ends.
 */
package com.garlevel.Showtiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiffViewerTest {

	/**
	 * These are opaque ARGB values; Bitmap.getPixel returns the same packed form, so they compare
	 * directly.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	/** Picks a three-page TIFF from a folder of external storage and pages through it. */
	@Test
	public void picksTiffAndPagesThroughIt() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "scans");
		folder.mkdirs();
		// A non-TIFF file sits beside the TIFF; the later listing shows only ".." and three.tif,
		// so the picker must leave it out.
		new File(folder, "note.txt").createNewFile();
		File tiff = new File(folder, "three.tif");
		writeTiff(tiff, page(4, 3, RED), page(5, 2, GREEN), page(2, 6, BLUE));

		TiffDecoderActivity picker = Robolectric.buildActivity(TiffDecoderActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Arrays.asList("Internal storage", "External storage"), rows(list));
		click(list, "External storage");
		click(list, "scans");
		assertEquals(Arrays.asList("..", "three.tif"), rows(list));
		// Index 0 of getCompoundDrawables is the left drawable, which the TIFF row must have.
		assertNotNull(row(list, 1).getCompoundDrawables()[0]);
		click(list, "three.tif");

		// The picker's click starts the viewer; this is the intent it passed.
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(TiffImageViewer.class.getName(), intent.getComponent().getClassName());
		TiffImageViewer viewer = Robolectric.buildActivity(TiffImageViewer.class, intent).setup().get();
		View next = viewer.findViewById(R.id.nextButton);
		View previous = viewer.findViewById(R.id.previousButton);
		assertShown(viewer, 4, 3, RED);
		next.performClick();
		assertShown(viewer, 5, 2, GREEN);
		next.performClick();
		assertShown(viewer, 2, 6, BLUE);
		assertEquals(View.VISIBLE, next.getVisibility());
		// The button is hidden only by a click past the last page, and that click leaves page
		// three shown.
		next.performClick();
		assertShown(viewer, 2, 6, BLUE);
		assertEquals(View.INVISIBLE, next.getVisibility());

		previous.performClick();
		assertShown(viewer, 5, 2, GREEN);
		assertEquals(View.VISIBLE, next.getVisibility());
		previous.performClick();
		assertShown(viewer, 4, 3, RED);
		previous.performClick();
		assertShown(viewer, 4, 3, RED);
		assertEquals(View.INVISIBLE, previous.getVisibility());
	}

	/**
	 * Fills a width by height image with one colour, so any pixel identifies the page.
	 */
	private static BufferedImage page(int width, int height, int colour) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, colour);
		return image;
	}

	/**
	 * Writing in a sequence puts each image on its own page of one TIFF file.
	 */
	private static void writeTiff(File file, BufferedImage... pages) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (BufferedImage page : pages)
				writer.writeToSequence(new IIOImage(page, null, null), null);
			writer.endWriteSequence();
		}
		writer.dispose();
	}

	/**
	 * Asks the adapter for the row with no view to reuse, so rows can be read without laying out
	 * the list.
	 */
	private static TextView row(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(row(list, i).getText().toString());
		return texts;
	}

	/**
	 * Clicks the row showing this text; if no row does, indexOf gives -1 and the click goes to
	 * that position.
	 */
	private static void click(ListView list, String text) {
		int position = rows(list).indexOf(text);
		list.performItemClick(row(list, position), position, position);
	}

	private static void assertShown(TiffImageViewer viewer, int width, int height, int colour) {
		ImageView image = viewer.findViewById(R.id.tiffImageHolderImageView);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		// This is the bottom-right corner, for example (3, 2) for the 4 by 3 red page.
		assertEquals(colour, bitmap.getPixel(width - 1, height - 1));
	}
}
