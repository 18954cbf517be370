/*
 * Sends one image at a time through an image-processing operation and reports whether it
 * succeeded. Each static method base64-encodes the raw bytes and puts them, with fixed settings,
 * into one JSON object inside a JSON array. It then passes that array and an operation name to a
 * new ImageProcessor's runOperation. Binarization and perspective correction return runOperation's
 * boolean, while rotation and color adjustment return it as the text "true" or "false". Any
 * exception is printed and the method reports false. The perspective, rotation and color methods
 * also read SessionState's base64 image after the call.
 */
package com.garlevel.cameracustom;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProcessor2 {
	
	/**
	 * Requests "binarize" with compression type 0, 200 by 200 DPI, algorithm 0, quality "50" and
	 * the caller's offset. The TIFF name is the pattern yyyyMMdd_HHmmss_SSS followed by
	 * "Capture.tif", so two calls in the same millisecond produce the same name.
	 */
	public static boolean binarizeImage(byte[] filedata, Integer offset) { 
		Boolean status = false;
		try {
			 
		       Random random = new Random();
		      
		       int stop = random.nextInt(15) + 65;
		       
		       // The milliseconds keep captures taken within the same second apart; the other
		       // methods name their TIFF only to the second.
		       SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	           Date now = new Date();
	           String fileName = formatter.format(now);
	           ImageProcessor objImage = new ImageProcessor();
	           
	           
	           
	           JSONArray input = new JSONArray();
	           
	           JSONObject items = new JSONObject();
	           // Base64 grows the data by a third, so a 3,000,000-byte JPEG travels as 4,000,000
	           // characters plus the line breaks that Base64.DEFAULT inserts.
	           String imagedata = Base64.encodeToString(filedata, Base64.DEFAULT);
	           
	          
	           int compressiontype  = 0;	           
	           int xDPI  = 200;	           
	           String compressedTiffFile  = fileName+"Capture.tif";
	           System.out.println("Current tillfilename :"+compressedTiffFile);           
	           int yDPI  = 200;	           
	           int  binarizationAlgorithm = 0;  ;
	           String quality  = "50";
	           Integer currrentoffset  = offset;
	     
	           /* Input JSON Data */
	           input = new JSONArray();
	           items = new JSONObject();	          
	           
	           items.put("imagedata", imagedata); // Image data in base64 format
	           items.put("compressionType", compressiontype);
	           items.put("xDPI", xDPI);
	           items.put("compressedTiffFile", compressedTiffFile);
	           items.put("yDPI", yDPI);
	           items.put("binarizationAlgorithm", binarizationAlgorithm);
	           items.put("quality", quality);
	           // The offset goes in unchanged; if it is null, JSONObject.put removes the key
	           // instead of storing a value.
	           items.put("currrentoffset", currrentoffset);
	           input.put(items);     

	           // The returned boolean becomes the method's result, since nothing after this line
	           // can reset it.
	           status = objImage.runOperation("binarize", input);
	           System.out.println("<tracer> binary "+status);
	           
	           
	       } catch (Exception e) {
	           e.printStackTrace();
	       } 
		return status;
	}	
	


	
	/**
	 * Requests "perspectivecorrection" with skew option 1, 200 by 200 DPI, algorithm 0 and quality
	 * "1000", naming the TIFF from a second-precision timestamp plus "Hello.tif".
	 */
	public static boolean correctPerspective(byte[] filedata) { 
		Boolean status = false;
		JSONObject objResult = new JSONObject();
		try {
	           
	           
	           SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
	           Date now = new Date();
	           String fileName = formatter.format(now);
	           ImageProcessor objImage = new ImageProcessor();
	           
	           
	           
	           JSONArray input = new JSONArray();
	           
	           JSONObject items = new JSONObject();
	           String imagedata = Base64.encodeToString(filedata, Base64.DEFAULT);
	           
	          
	           int compressiontype  = 0;	           
	           int iSkewOption  = 1;	           
	           int xDPI  = 200;	           
	           String compressedTiffFile  = fileName+"Hello.tif";	           
	           int yDPI  = 200;	           
	           int  binarizationAlgorithm = 0;  ;
	           String quality  = "1000";
	     
	           /* Input JSON Data */
	           input = new JSONArray();
	           items = new JSONObject();	          
	           
	           items.put("imagedata", imagedata); // Image data in base64 format
	           items.put("compressionType", compressiontype);
	           items.put("iSkewOption", iSkewOption);
	           items.put("xDPI", xDPI);
	           items.put("compressedTiffFile", compressedTiffFile);
	           items.put("yDPI", yDPI);
	           items.put("binarizationAlgorithm", binarizationAlgorithm);
	           items.put("quality", quality);
	           input.put(items);     

	           status = objImage.runOperation("perspectivecorrection", input);
	           // Decoding the session image throws if it is null or not valid base64, and the
	           // catch below then reports false even when the operation itself returned true.
	           byte[] returndata = Base64.decode(SessionState.getImageBase64(), Base64.DEFAULT);
	           System.out.println("<tracer> Perspectivestatus "+status);
	           
	           
	       } catch (Exception e) {
	           e.printStackTrace();
	           status = false;
	       } 
		return status;
	}	
	/**
	 * Only the image, quality "50" and the angle reach the "rotate" operation. The angle is stored
	 * as the caller's string with no parsing or range check, and the result comes back as text for
	 * the JavaScript caller.
	 */
	public static String rotateImage(byte[] filedata, String angle) { 
		Boolean status = false;
		JSONObject objResult = new JSONObject();
		String returnstatus = "false";
		try {
	           
	           
	           SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
	           Date now = new Date();
	           String fileName = formatter.format(now);
	           ImageProcessor objImage = new ImageProcessor();
	           
	           JSONArray input = new JSONArray();
	           JSONObject items = new JSONObject();
	           
	           String imagedata = Base64.encodeToString(filedata, Base64.DEFAULT);
	           
	           int compressiontype = 0;
	           int iSkewOption     = 1;
	           int xDPI            = 200;
	           String compressedTiffFile  = fileName+"Hello.tif";	           
	           int yDPI  = 200;	           
	           int  binarizationAlgorithm = 0;  ;
	           String quality  = "50";

	           /* Input JSON Data */
	           input = new JSONArray();
	           items = new JSONObject();	          
	           
	           items.put("imagedata", imagedata); // Image data to be rotated base64 format
	           items.put("quality", quality);
	           items.put("angle", angle);
	           input.put(items);     
 
	           status = objImage.runOperation("rotate", input);
	           String returndata = SessionState.getImageBase64();
	           // This decode throws on a null or malformed session image, which skips the status
	           // update below and leaves the result at "false".
	           Base64.decode(returndata, Base64.DEFAULT);
	           System.out.println("<tracer> imagedata "+returndata);
	           System.out.println("<tracer> Perspective "+status);
	           objResult.put("Imagedata", returndata);
	           returnstatus = String.valueOf(status);
	           
	       } catch (Exception e) {
	           e.printStackTrace();
	       } 
		return returnstatus;
	}	
	
	
	/**
	 * Runs "autoadjustcolor" with only the image and quality "50". It returns "true" or "false" as
	 * text and falls back to "false" when the session image fails to decode afterwards.
	 */
	public static String autoAdjustColor(byte[] filedata) { 
		Boolean status = false;
		JSONObject objResult = new JSONObject();
		String returnstatus = "false";
		try {
	           
	           
	           SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
	           Date now = new Date();
	           String fileName = formatter.format(now);
	           ImageProcessor objImage = new ImageProcessor();
	           
	           JSONArray input = new JSONArray();
	           JSONObject items = new JSONObject();
	           
	           String imagedata = Base64.encodeToString(filedata, Base64.DEFAULT);
	           
	           int compressiontype = 0;
	           int iSkewOption     = 1;
	           int xDPI            = 200;
	           String compressedTiffFile  = fileName+"Hello.tif";	           
	           int yDPI  = 200;	           
	           int  binarizationAlgorithm = 0;  ;
	           String quality  = "50";

	           /* Input JSON Data */
	           input = new JSONArray();
	           items = new JSONObject();	          
	           
	           items.put("imagedata", imagedata); // Image data in base64 format
	           items.put("quality", quality);
	           input.put(items);     
 
	           status = objImage.runOperation("autoadjustcolor", input);
	           String returndata = SessionState.getImageBase64();
	           Base64.decode(returndata, Base64.DEFAULT);
	           System.out.println("<tracer> imagedata "+returndata);
	           System.out.println("<tracer> Perspective "+status);
	           returnstatus = String.valueOf(status);
	           
	       } catch (Exception e) {
	           e.printStackTrace();
	       } 
		return returnstatus;
	}

}
