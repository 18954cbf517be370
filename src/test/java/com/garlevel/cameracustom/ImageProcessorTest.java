/*
 * Tests the image operations on a synthetic 200 by 300 scan whose layout is known pixel by pixel,
 * so each result can be checked at fixed points. Images go in as JPEG bytes, either straight to
 * ImageProcessor2's static methods or as Base64 inside the one-item JSON array that
 * ImageProcessor.runOperation takes. Results come back as a boolean or a string, and the produced
 * images are read from SessionState.
 */
package com.garlevel.cameracustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

	private static final int W = 200, H = 300;

	/** A light page, narrower at the top, with dark text lines, on a dark background. */
	private static int[] page() {
		// Pixels are stored row by row as ARGB, at index y * W + x.
		int[] px = new int[W * H];
		for (int y = 0; y < H; y++) {
			// The inset is 0 above the page and falls from 10 at y 40 to 0 at y 260, so the page
			// spans x 40 to 160 at the top and x 30 to 170 at the bottom.
			int inset = y < 40 ? 0 : 10 - 10 * (y - 40) / 220;
			for (int x = 0; x < W; x++) {
				boolean in = y >= 40 && y <= 260 && x >= 30 + inset && x <= 170 - inset;
				// Text rows are the first 4 of every 12 between y 60 and 239: y 62 is text, while
				// y 55 is plain page.
				boolean text = in && x >= 50 && x < 150 && y >= 60 && y < 240 && y % 12 < 4;
				px[y * W + x] = text ? Color.rgb(30, 30, 30) : in ? Color.rgb(215, 210, 200) : Color.rgb(40, 45, 50);
			}
		}
		return px;
	}

	private static byte[] jpeg(int[] px) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static boolean run(String operation, byte[] image, Object... keys) throws Exception {
		// Every operation gets these defaults; the keys arguments, taken as name and value pairs,
		// override them or add to them.
		JSONObject item = new JSONObject().put("imagedata", Base64.encodeToString(image, Base64.DEFAULT))
				.put("quality", 90).put("angle", 90).put("iSkewOption", 1).put("filterSize", 3).put("iOption", 0)
				.put("compressionType", 0);
		for (int i = 0; i < keys.length; i += 2) {
			item.put((String) keys[i], keys[i + 1]);
		}
		return new ImageProcessor().runOperation(operation, new JSONArray().put(item));
	}

	private static Bitmap decode(String base64) {
		byte[] b = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void binarizeWritesBilevelTiffWithItsDpiAndRecordsIt() throws Exception {
		assertTrue(ImageProcessor2.binarizeImage(jpeg(page()), 7));

		File tif = new File(SessionState.pendingPaths.get(7));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "iBPS/Images"), tif.getParentFile());
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(tif)) {
			reader.setInput(in);
			BufferedImage bw = reader.read(0);
			assertEquals(1, bw.getColorModel().getPixelSize());
			assertEquals(W, bw.getWidth());
			assertEquals(0xFFFFFFFF, bw.getRGB(100, 55));
			assertEquals(0xFF000000, bw.getRGB(100, 62));
			assertEquals(0xFF000000, bw.getRGB(10, 10));
			// Tag 282 is XResolution in the TIFF standard; its first numerator must be 200.
			assertEquals(200, TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(282)
					.getAsRational(0)[0]);
		}

		// A target name that climbs out with ../ must make binarize fail and leave no out.tif one
		// level up.
		assertFalse(run("binarize", jpeg(page()), "compressedTiffFile", "../out.tif", "currrentoffset", 8));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "iBPS/out.tif").exists());
	}

	@Test
	public void blurredCopyIsOutOfFocusAndSharpIsNot() throws Exception {
		int[] sharp = page(), blurred = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int sum = 0;
				// A 9 by 9 box blur of the blue channel with clamped edges: d 0 reads offset (-4,
				// -4), and d 80 reads (+4, +4).
				for (int d = 0; d < 81; d++) {
					sum += Color.blue(sharp[Math.max(0, Math.min(H - 1, y + d / 9 - 4)) * W + Math.max(0, Math.min(W - 1, x + d % 9 - 4))]);
				}
				blurred[y * W + x] = Color.rgb(sum / 81, sum / 81, sum / 81);
			}
		}
		assertFalse(run("isDefocusDetected", jpeg(sharp)));
		assertTrue(run("isDefocusDetected", jpeg(blurred)));
	}

	@Test
	public void glareOnlyWhereSaturated() throws Exception {
		int[] px = page();
		assertFalse(run("isGlareDetected", jpeg(px)));
		// A 40 by 40 block of pure white inside the page is what turns the answer to true.
		for (int y = 100; y < 140; y++) {
			for (int x = 80; x < 120; x++) {
				px[y * W + x] = Color.WHITE;
			}
		}
		assertTrue(run("isGlareDetected", jpeg(px)));
	}

	@Test
	public void rotateBy90SwapsWidthAndHeight() throws Exception {
		ImageProcessor2.rotateImage(jpeg(page()), "90");

		Bitmap turned = decode(SessionState.getRotatedImageBase64());
		assertEquals(H, turned.getWidth());
		assertEquals(W, turned.getHeight());
		// These checks show the turn is clockwise: plain page at source (100, 150) lands at (149,
		// 100), and background at source (100, 10) lands at (289, 100).
		assertTrue(Color.red(turned.getPixel(H - 1 - 150, 100)) > 180);
		assertTrue(Color.red(turned.getPixel(H - 1 - 10, 100)) < 80);
	}

	@Test
	public void perspectiveCorrectionStretchesThePageOverItsBoundingBox() throws Exception {
		assertTrue(run("perspectivecorrection", jpeg(page())));

		Bitmap flat = decode(SessionState.getCorrectedImageBase64());
		// The page's bounding box runs from x 30 to 170 and y 40 to 260, which is 141 by 221; the
		// narrow top must be stretched into both top corners.
		assertTrue(Math.abs(flat.getWidth() - 141) <= 2 && Math.abs(flat.getHeight() - 221) <= 2);
		assertTrue(Color.red(flat.getPixel(3, 3)) > 180);
		assertTrue(Color.red(flat.getPixel(flat.getWidth() - 4, 3)) > 180);
	}

	@Test
	public void autoAdjustColorStretchesThePageToWhite() throws Exception {
		assertTrue(run("autoadjustcolor", jpeg(page())));

		Bitmap adjusted = decode(SessionState.getAdjustedImageBase64());
		// Before adjusting, the page's blue is 200 and the background's red is 40.
		assertTrue(Color.blue(adjusted.getPixel(100, 55)) > 235);
		assertTrue(Color.red(adjusted.getPixel(10, 10)) < 30);
	}

	@Test
	public void rotateAndAutoAdjustOfAnEmptyPageSayFalse() throws Exception {
		SessionState.setImageBase64(""); // as a capture leaves it
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes
		assertEquals("false", ImageProcessor2.rotateImage(new byte[0], "90"));
		assertEquals("false", ImageProcessor2.autoAdjustColor(new byte[0]));
	}

	@Test
	public void everyOperationFollowsThePixelsAndUnknownNamesFail() throws Exception {
		String[] names = { "autodetectcorners", "detectskewbycorners", "convertcolortogray", "linearequalization",
				"medianfilter", "invertdata", "rotate", "autoadjustcolor", "perspectivecorrection", "binarize" };
		int[] flat = new int[W * H];
		// A uniform grey image has no page edges, so both corner detection and skew detection must
		// report false.
		java.util.Arrays.fill(flat, Color.rgb(128, 128, 128));
		for (String name : names) {
			assertTrue(name, run(name, jpeg(page()), "compressedTiffFile", name + ".tif", "currrentoffset", 1));
		}
		assertFalse(run("autodetectcorners", jpeg(flat)));
		assertFalse(run("detectskewbycorners", jpeg(flat)));
		// An operation name that runOperation does not know returns false.
		assertFalse(run("sharpen", jpeg(page())));
	}
}
