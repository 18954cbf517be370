// Stand-in for the native IPLite imaging library (com.garlevel.nemp.iplite.ngimaging.IPLite): the operations
// ImageProcessor calls, done in Java on the ARGB pixels of an NGIPImage. Decoding and JPEG go through
// android.graphics, the TIFF through javax.imageio. Codes: 1 success, 0 failure; image results are null on failure.
// The unused "options" arguments are always passed as null.
package com.garlevel.nemp.iplite.ngimaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class IPLite {

	public int NGDecompress(byte[] data, NGIPImage image) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (b == null) {
			return 0;
		}
		int w = b.getWidth(), h = b.getHeight();
		int[] p = new int[w * h];
		b.getPixels(p, 0, w, 0, 0, w, h);
		b.recycle();
		image.set(w, h, p);
		return 1;
	}

	/** Freeing twice, or freeing an image that was never filled, does nothing. */
	public int NGFree(NGIPImage image) {
		image.pixels = null;
		return 1;
	}

	/** Quality is clamped to 0..100. */
	public byte[] NGCreateJpeg(NGIPImage image, int quality) {
		if (image.pixels == null) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(image.pixels, image.width, image.height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
		b.recycle();
		return out.toByteArray();
	}

	/** One algorithm: Otsu's threshold on luminance, whatever the algorithm number. */
	public int NGBinarizeNew(NGIPImage image, int algorithm, Object options, NGIPImage out) {
		if (image.pixels == null) {
			return 0;
		}
		int t = otsu(image.pixels);
		return map(image, out, c -> gray(lum(c) > t ? 255 : 0));
	}

	/** Bilevel TIFF with the DPI; compression 0 is none, any other CCITT Group 4. */
	public int NGTifWriterNew(NGIPImage image, int xDPI, int yDPI, int compression, Object options, String path) {
		if (image.pixels == null) {
			return 0;
		}
		BufferedImage bi = new BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_BINARY);
		bi.setRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (OutputStream file = new FileOutputStream(path); ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (compression != 0) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("CCITT T.6");
			}
			TIFFDirectory dir = TIFFDirectory.createFromMetadata(
					writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(bi), param));
			BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
					new long[][] { { xDPI, 1 } }));
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
					new long[][] { { yDPI, 1 } }));
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
					BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
			writer.setOutput(out);
			writer.write(null, new IIOImage(bi, null, dir.getAsMetadata()), param);
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			writer.dispose();
		}
	}

	public int NGAutoDetectCornersNew(NGIPImage image, int[] xs, int[] ys, Object options) {
		return corners(image, xs, ys);
	}

	/**
	 * The result is the target rectangle's bounding box, each pixel taken (nearest) from where the
	 * homography of target onto source corners puts it. The option is not used.
	 */
	public NGIPImage NGPerspectiveCorrectionNew(NGIPImage image, int option, int[] xs, int[] ys, int[] xsNew,
			int[] ysNew, Object options) {
		double[] m = homography(xsNew, ysNew, xs, ys);
		if (image.pixels == null || m == null) {
			return null;
		}
		int x0 = Integer.MAX_VALUE, y0 = x0, x1 = Integer.MIN_VALUE, y1 = x1;
		for (int i = 0; i < 4; i++) {
			x0 = Math.min(x0, xsNew[i]);
			y0 = Math.min(y0, ysNew[i]);
			x1 = Math.max(x1, xsNew[i]);
			y1 = Math.max(y1, ysNew[i]);
		}
		int w = x1 - x0 + 1, h = y1 - y0 + 1;
		int[] p = new int[w * h];
		for (int v = 0; v < h; v++) {
			for (int u = 0; u < w; u++) {
				double tu = u + x0, tv = v + y0, d = m[6] * tu + m[7] * tv + 1;
				int sx = (int) Math.round((m[0] * tu + m[1] * tv + m[2]) / d);
				int sy = (int) Math.round((m[3] * tu + m[4] * tv + m[5]) / d);
				boolean in = sx >= 0 && sy >= 0 && sx < image.width && sy < image.height;
				p[v * w + u] = in ? image.pixels[sy * image.width + sx] : 0xFFFFFFFF;
			}
		}
		NGIPImage out = new NGIPImage();
		out.set(w, h, p);
		return out;
	}

	/** Score: variance of the 4-neighbour Laplacian of luminance; below 100 is out of focus. */
	public int NGIsImageOutOfFocusNew(NGIPImage image, Object options, float[] score, int[] flag) {
		if (image.pixels == null || image.width < 3 || image.height < 3) {
			return 0;
		}
		int w = image.width;
		int[] g = new int[image.pixels.length];
		for (int i = 0; i < g.length; i++) {
			g[i] = lum(image.pixels[i]);
		}
		double sum = 0, sq = 0;
		for (int y = 1; y < image.height - 1; y++) {
			for (int i = y * w + 1; i < y * w + w - 1; i++) {
				int l = g[i - 1] + g[i + 1] + g[i - w] + g[i + w] - 4 * g[i];
				sum += l;
				sq += (double) l * l;
			}
		}
		double n = (double) (w - 2) * (image.height - 2), mean = sum / n;
		score[0] = (float) (sq / n - mean * mean);
		flag[0] = score[0] < 100 ? 1 : 0;
		return 1;
	}

	/** Glare: more than 0.5% of the pixels saturated (all channels 250 or more); rect bounds them. */
	public int NGDetectGlareNew(NGIPImage image, Object options, Rect rect, int[] flag) {
		if (image.pixels == null) {
			return 0;
		}
		int w = image.width, n = 0, l = w, t = image.height, r = -1, b = -1;
		for (int i = 0; i < image.pixels.length; i++) {
			int c = image.pixels[i];
			if ((c >> 16 & 255) >= 250 && (c >> 8 & 255) >= 250 && (c & 255) >= 250) {
				n++;
				l = Math.min(l, i % w);
				t = Math.min(t, i / w);
				r = Math.max(r, i % w);
				b = Math.max(b, i / w);
			}
		}
		flag[0] = n > image.pixels.length / 200 ? 1 : 0;
		if (flag[0] == 1) {
			rect.set(l, t, r + 1, b + 1);
		}
		return 1;
	}

	/** Each channel stretched so its 1% and 99% points become 0 and 255. */
	public int NGAutoAdjustColorNew(NGIPImage image, Object options, NGIPImage out) {
		return levels(image, out, true);
	}

	/** All channels stretched alike by the 1% and 99% points of luminance. */
	public int NGLinearEqualizationNew(NGIPImage image, Object options, NGIPImage out) {
		return levels(image, out, false);
	}

	public int NGConvertColorToGrayNew(NGIPImage image, NGIPImage out) {
		return map(image, out, c -> gray(lum(c)));
	}

	public int NGInvertDataNew(NGIPImage image, Object options, NGIPImage out) {
		return map(image, out, c -> c ^ 0x00FFFFFF);
	}

	/** Median of each channel over a size x size window; the border is always replicated. */
	public int NGMedianFilterNew(NGIPImage image, int size, int borderType, Object options, NGIPImage out) {
		if (image.pixels == null) {
			return 0;
		}
		int w = image.width, h = image.height, r = size / 2, n = (2 * r + 1) * (2 * r + 1);
		int[] src = image.pixels, p = new int[src.length], win = new int[n];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = 0xFF000000;
				for (int s = 0; s <= 16; s += 8) {
					int k = 0;
					for (int dy = -r; dy <= r; dy++) {
						for (int dx = -r; dx <= r; dx++) {
							int sy = Math.max(0, Math.min(h - 1, y + dy)), sx = Math.max(0, Math.min(w - 1, x + dx));
							win[k++] = src[sy * w + sx] >> s & 255;
						}
					}
					Arrays.sort(win);
					c |= win[n / 2] << s;
				}
				p[y * w + x] = c;
			}
		}
		out.set(w, h, p);
		return 1;
	}

	/** Clockwise by angle degrees about the centre, onto a canvas that holds it all; uncovered is white. */
	public NGIPImage NGRotateNew(NGIPImage image, int angle, Object options) {
		if (image.pixels == null) {
			return null;
		}
		double a = Math.toRadians(angle);
		// Rounded so that right angles map pixels exactly.
		double cos = Math.round(Math.cos(a) * 1e9) / 1e9, sin = Math.round(Math.sin(a) * 1e9) / 1e9;
		int w = image.width, h = image.height;
		int nw = (int) Math.round(w * Math.abs(cos) + h * Math.abs(sin));
		int nh = (int) Math.round(w * Math.abs(sin) + h * Math.abs(cos));
		int[] p = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			for (int x = 0; x < nw; x++) {
				double dx = x + 0.5 - nw / 2.0, dy = y + 0.5 - nh / 2.0;
				int sx = (int) Math.floor(cos * dx + sin * dy + w / 2.0);
				int sy = (int) Math.floor(-sin * dx + cos * dy + h / 2.0);
				p[y * nw + x] = sx >= 0 && sy >= 0 && sx < w && sy < h ? image.pixels[sy * w + sx] : 0xFFFFFFFF;
			}
		}
		NGIPImage out = new NGIPImage();
		out.set(nw, nh, p);
		return out;
	}

	/** The document's corners, the angle of its top edge in degrees, and its width and height. */
	public int NGDetectSkewByCornersNew(NGIPImage image, int[] xs, int[] ys, double[] angle, int[] dims, Object options) {
		if (corners(image, xs, ys) != 1) {
			return 0;
		}
		angle[0] = Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
		dims[0] = (int) Math.round(Math.hypot(xs[1] - xs[0], ys[1] - ys[0]));
		dims[1] = (int) Math.round(Math.hypot(xs[3] - xs[0], ys[3] - ys[0]));
		return 1;
	}

	private static int lum(int c) {
		return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000;
	}

	private static int gray(int v) {
		return 0xFF000000 | v << 16 | v << 8 | v;
	}

	private static int map(NGIPImage image, NGIPImage out, IntUnaryOperator f) {
		if (image.pixels == null) {
			return 0;
		}
		int[] p = new int[image.pixels.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = f.applyAsInt(image.pixels[i]);
		}
		out.set(image.width, image.height, p);
		return 1;
	}

	/** Otsu's threshold of the luminance: values above it are the bright class. */
	private static int otsu(int[] pixels) {
		int[] hist = new int[256];
		long sum = 0, sumB = 0;
		for (int c : pixels) {
			hist[lum(c)]++;
			sum += lum(c);
		}
		int t = 0, wB = 0;
		double best = -1;
		for (int i = 0; i < 255; i++) {
			wB += hist[i];
			sumB += (long) i * hist[i];
			int wF = pixels.length - wB;
			if (wB == 0 || wF == 0) {
				continue;
			}
			double d = (double) sumB / wB - (double) (sum - sumB) / wF;
			if ((double) wB * wF * d * d > best) {
				best = (double) wB * wF * d * d;
				t = i;
			}
		}
		return t;
	}

	/**
	 * Document pixels are those on the other side of the Otsu threshold from the mean of the image's
	 * border; the corners are the extreme ones: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
	 */
	private static int corners(NGIPImage image, int[] xs, int[] ys) {
		if (image.pixels == null) {
			return 0;
		}
		int w = image.width, h = image.height, t = otsu(image.pixels);
		long border = 0;
		for (int x = 0; x < w; x++) {
			border += lum(image.pixels[x]) + lum(image.pixels[(h - 1) * w + x]);
		}
		for (int y = 0; y < h; y++) {
			border += lum(image.pixels[y * w]) + lum(image.pixels[y * w + w - 1]);
		}
		boolean darkBackground = border / (2L * (w + h)) <= t;
		int[] best = new int[4];
		Arrays.fill(best, Integer.MIN_VALUE);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (lum(image.pixels[y * w + x]) > t == darkBackground) {
					int[] s = { -x - y, x - y, x + y, y - x };
					for (int k = 0; k < 4; k++) {
						if (s[k] > best[k]) {
							best[k] = s[k];
							xs[k] = x;
							ys[k] = y;
						}
					}
				}
			}
		}
		return best[0] == Integer.MIN_VALUE ? 0 : 1;
	}

	/** The 8 coefficients of the homography taking (us, vs) onto (xs, ys), or null when singular. */
	private static double[] homography(int[] us, int[] vs, int[] xs, int[] ys) {
		double[][] m = new double[8][];
		for (int i = 0; i < 4; i++) {
			double u = us[i], v = vs[i];
			m[2 * i] = new double[] { u, v, 1, 0, 0, 0, -u * xs[i], -v * xs[i], xs[i] };
			m[2 * i + 1] = new double[] { 0, 0, 0, u, v, 1, -u * ys[i], -v * ys[i], ys[i] };
		}
		for (int c = 0; c < 8; c++) {
			int piv = c;
			for (int r = c + 1; r < 8; r++) {
				if (Math.abs(m[r][c]) > Math.abs(m[piv][c])) {
					piv = r;
				}
			}
			double[] row = m[piv];
			m[piv] = m[c];
			m[c] = row;
			if (Math.abs(row[c]) < 1e-9) {
				return null;
			}
			for (int r = 0; r < 8; r++) {
				double f = m[r][c] / row[c];
				for (int k = c; r != c && k < 9; k++) {
					m[r][k] -= f * row[k];
				}
			}
		}
		double[] h = new double[8];
		for (int i = 0; i < 8; i++) {
			h[i] = m[i][8] / m[i][i];
		}
		return h;
	}

	/** Shared by the two stretches: per channel, or every channel by luminance. */
	private static int levels(NGIPImage image, NGIPImage out, boolean perChannel) {
		if (image.pixels == null) {
			return 0;
		}
		int[] src = image.pixels, p = new int[src.length];
		Arrays.fill(p, 0xFF000000);
		for (int s = 0; s <= 16; s += 8) {
			int[] hist = new int[256];
			for (int c : src) {
				hist[perChannel ? c >> s & 255 : lum(c)]++;
			}
			int lo = 0, hi = 255, tail = src.length / 100;
			for (int n = hist[0]; lo < 255 && n <= tail; n += hist[++lo]) {
			}
			for (int n = hist[255]; hi > 0 && n <= tail; n += hist[--hi]) {
			}
			for (int i = 0; i < src.length; i++) {
				int v = src[i] >> s & 255;
				p[i] |= (hi <= lo ? v : Math.max(0, Math.min(255, (v - lo) * 255 / (hi - lo)))) << s;
			}
		}
		out.set(image.width, image.height, p);
		return 1;
	}
}
