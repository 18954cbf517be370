// Stands in for the hybrid web engine's EXIF helper (org.apache.cordova.a.a); hands on to
// android.media.ExifInterface.
package org.apache.cordova.a;

import android.media.ExifInterface;

import java.io.IOException;

public class a {

	private ExifInterface exif;
	private String latitude;
	private String longitude;
	private String dateTime;
	private String extra;

	/** Opens an image to read. */
	public void a(String path) throws IOException {
		exif = new ExifInterface(path);
	}

	/** Reads the values of the open image. */
	public void a() {
		latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
		extra = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
	}

	/** Latitude as EXIF rationals, e.g. 12/1,30/1,45000/1000. */
	public String b() {
		return latitude;
	}

	/** Longitude as EXIF rationals. */
	public String c() {
		return longitude;
	}

	/** Date-time, yyyy:MM:dd HH:mm:ss. */
	public String d() {
		return dateTime;
	}

	/** The extra text (the address). */
	public String e() {
		return extra;
	}

	/** Opens an image to write: the same as opening it to read. */
	public void b(String path) throws IOException {
		a(path);
	}

	/** Writes latitude, longitude, date-time and extra text and saves the image. */
	public void a(String latitude, String longitude, String dateTime, String extra) throws IOException {
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
		exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
		exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, extra);
		exif.saveAttributes();
	}
}
