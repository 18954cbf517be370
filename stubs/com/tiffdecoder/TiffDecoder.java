// Stands in for the native TIFF decoder library (com.tiffdecoder.TiffDecoder); hands on to the
// JDK's TIFF reader in javax.imageio. One file and page is open at a time.
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffDecoder {

	private static int pages;
	private static int pageNumber;
	private static BufferedImage image;

	/** Opens the file and decodes the page (from 0); returns the page count, or -1 on failure. */
	public static int nativeTiffOpen(String path, int page) {
		nativeTiffClose();
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			try {
				reader.setInput(in);
				pages = reader.getNumImages(true);
				image = reader.read(page);
				pageNumber = page;
			} finally {
				reader.dispose();
			}
			return pages;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static int nativeTiffGetNumberOfDirectories() {
		return pages;
	}

	public static int nativeTiffPageNumber() {
		return pageNumber;
	}

	public static int nativeTiffGetWidth() {
		return image.getWidth();
	}

	public static int nativeTiffGetHeight() {
		return image.getHeight();
	}

	/** The open page as ARGB ints, row by row, width times height. */
	public static int[] nativeTiffGetBytes() {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	public static void nativeTiffClose() {
		pages = 0;
		pageNumber = 0;
		image = null;
	}
}
