/*
 * Turns a Base64 image from a JSON request into a native NGIPImage with IPLite, runs one named
 * imaging operation on it and reports success as a boolean. runOperation first builds the output
 * folder path into the shared outputPath builder, then passes the decoded image to a single
 * handler, which releases it and any result image through NGFree when done. Results leave through
 * static SessionState setters rather than the return value: a Base64 JPEG for perspective
 * correction, colour adjustment and rotation, and a TIFF file path for binarization. binarizeImage
 * appends its file name to outputPath, so ensureImageFolder must reset that builder before each
 * binarization, as runOperation does. The static quality field is overwritten by each handler that
 * encodes a JPEG, so its value is shared by every instance.
 */
package com.garlevel.cameracustom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;

import com.garlevel.nemp.iplite.ngimaging.IPLite;
import com.garlevel.nemp.iplite.ngimaging.NGIPImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageProcessor {

	private Context context;
	private Activity activity = null;

	/**
	 * JPEG quality, read from the request's "quality" key just before each NGCreateJpeg call;
	 * being static, concurrent processors overwrite one another's value.
	 */
	private static int quality;

	private String defaultText = "";
	/**
	 * One native wrapper per processor, used for decompression, every operation, encoding and
	 * every NGFree.
	 */
	private IPLite ipLite = new IPLite();

	// Directory Path
	private StringBuilder outputPath = null;

	/**
	 * Decodes the first array element's "imagedata" and dispatches on the operation name. Each
	 * handler is given the decoded image and releases it through NGFree on the paths shown. An
	 * unknown operation, or a folder that cannot be ensured, frees it and returns false. "ptest"
	 * always returns false because flag is never set on that branch.
	 */
	public boolean runOperation(String operation, JSONArray jsonArray) throws JSONException {
		boolean flag = false;
		System.out.println("imageprocesstest1");


		// Only element 0 of the array is read. An empty array, or a missing "imagedata" key,
		// throws JSONException out of this method before any native image exists.
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		String imageData = jsonObject.getString("imagedata");
		// Base64.DEFAULT accepts line breaks in the input.
		final byte[] decodedBytes = Base64.decode(imageData, Base64.DEFAULT);

		NGIPImage imageNew = new NGIPImage();

		// The decompression status is used only in the binarize failure message; each handler
		// receives imageNew whatever this call returned.
		int res = ipLite.NGDecompress(decodedBytes, imageNew);

		// Besides checking the folder, this call resets outputPath to the bare folder path, which
		// binarizeImage then extends with its file name.
		if (ensureImageFolder()) {
			if ("binarize".equals(operation)) {
				flag = binarizeImage(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "Binarization Failed :" + res);
				}

			} else if ("isDefocusDetected".equals(operation)) {
				flag = detectDefocus(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "Image is out of focus error detected");
				}
			} else if ("isGlareDetected".equals(operation)) {
				flag = detectGlare(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "Glare detection failed");
				}
			} else if ("autodetectcorners".equals(operation)) {
				flag = autoDetectCorners(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "AutoDetect Corners Failed");
				}
			} else if ("autoadjustcolor".equals(operation)) {
				flag = autoAdjustColor(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "AutoAdjust Color Failed");
				}
			} else if ("rotate".equals(operation)) {
				flag = rotateImage(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "Rotate Image operation Failed");
				}
			} else if ("convertcolortogray".equals(operation)) {
				flag = convertColorToGray(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "convert Color to gray operation Failed");
				}
			} else if ("linearequalization".equals(operation)) {
				flag = applyLinearEqualization(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "LinearEqualizationOperation Failed");
				}
			} else if ("medianfilter".equals(operation)) {
				flag = applyMedianFilter(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "LinearEqualizationOperation Failed");
				}
			} else if ("invertdata".equals(operation)) {
				flag = invertData(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "inverseDataOperation Failed");
				}
			} else if ("detectskewbycorners".equals(operation)) {
				flag = detectSkewByCorners(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "DetectSkewByCornersOperation Failed");
				}

			} else if ("perspectivecorrection".equals(operation)) {
				flag = perspectiveCorrection(jsonObject, imageNew);
				if (flag == false) {
					JSONObject jsonObjectTemp = new JSONObject();
					jsonObjectTemp.put("code", "0");
					jsonObjectTemp.put("Message", "PerspectiveCorrectiveOperation Failed");
				}

			} else if ("ptest".equals(operation)) {
				correctPerspectiveData(jsonObject, imageNew);
				JSONObject jsonObjectTemp = new JSONObject();
				jsonObjectTemp.put("code", "0");
				jsonObjectTemp.put("Message", "PerspectiveCorrectiveOperation Failed");

			} else {
				ipLite.NGFree(imageNew);
			}
		} else {
			ipLite.NGFree(imageNew);
			JSONObject jsonObjectTemp = new JSONObject();
			jsonObjectTemp.put("code", "0");
			jsonObjectTemp.put("Message", "ImageOperation Failed");

		}
		return flag;
	}

	/**
	 * Builds "<external storage>/iBPS/Images/" into outputPath and creates the folder if it is
	 * missing. Returns true when the folder already exists or mkdirs succeeds; an exception or
	 * OutOfMemoryError yields false.
	 */
	public boolean ensureImageFolder() {
		boolean result = false;

		try {
			// A fresh builder on each call drops any file name a previous binarization appended.
			outputPath = new StringBuilder("");
			String extr = Environment.getExternalStorageDirectory().toString();
			outputPath.append(extr);
			outputPath.append("/iBPS/Images/");

			File mymFolder = new File(outputPath.toString());
			boolean folderCreated = false;

			// Create the folder if it does not exist yet
			if (!mymFolder.exists()) {
				// mkdirs also creates missing parent folders and returns false if any of them
				// cannot be made.
				folderCreated = mymFolder.mkdirs();
			} else {

				folderCreated = true;
			}

			if (!folderCreated) {
				System.out.println("Failurein creating folder :: ");

			} else {
				result = true;
			}
		} catch (Exception e) {

		} catch (OutOfMemoryError oomError) {

		}

		return result;
	}

	/**
	 * Binarizes the image and writes it as a TIFF named by "compressedTiffFile" inside the output
	 * folder. On success the full path is recorded in SessionState.pendingPaths under the
	 * request's "currrentoffset" value and set as the session's TIFF path.
	 */
	public boolean binarizeImage(JSONObject jsonObject, NGIPImage image) {

		JSONObject jsonObjectNew = new JSONObject();

		NGIPImage ipImageNew = new NGIPImage();

		try {

			int compressionType = jsonObject.getInt("compressionType");

			int xDPI = 300;
			int yDPI = 300;
			int binarizationAlgorithm = 0;

			// The three optional keys share one try block. A missing xDPI leaves all defaults. A
			// missing yDPI or binarizationAlgorithm resets both DPIs to 300 even if they were
			// read. For {"xDPI":200,"yDPI":200} without an algorithm, the file is written at
			// 300x300 with algorithm 0.
			try {
				xDPI = jsonObject.getInt("xDPI");
				yDPI = jsonObject.getInt("yDPI");
				binarizationAlgorithm = jsonObject.getInt("binarizationAlgorithm");

			} catch (Exception e) {
				xDPI = 300;
				yDPI = 300;
			}

			String tiffFileName = jsonObject.getString("compressedTiffFile");

			// Rejects names that resolve outside the output folder, such as "../x.tif". It runs
			// before the append below, so outputPath still holds only the folder here.
			if (!isInsideFolder(new File(outputPath.toString()), tiffFileName)) {
				return false;
			}

			// This changes the shared builder. A second binarization without calling
			// ensureImageFolder first would append its name after the previous file name.
			outputPath.append(tiffFileName);
			int res = ipLite.NGBinarizeNew(image, binarizationAlgorithm, null, ipImageNew);

			// The input is freed as soon as binarization has run, before res is checked, because
			// only ipImageNew is needed from here on.
			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oomError) {
					oomError.printStackTrace();
				}

			}

			if (1 == res) {

				res = ipLite.NGTifWriterNew(ipImageNew, xDPI, yDPI, compressionType, null, outputPath.toString());

				if (1 == res) {
					jsonObjectNew.put("code", "1");
					jsonObjectNew.put("Message", "Tiff file has been sucessfully saved");
					jsonObjectNew.put("imageData", outputPath);

					// "currrentoffset" is read only after the file has been written. If the key is
					// missing, the JSONException is caught and the method returns false while the
					// TIFF stays on disk.
					Integer offset = jsonObject.getInt("currrentoffset");
					SessionState.pendingPaths.put(offset, outputPath.toString());
					System.out.println("Current value i " + offset);

					System.out.println("Current path " + outputPath.toString());
					SessionState.setTiffPath(outputPath.toString());

				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError oomError) {
			oomError.printStackTrace();
			return false;
		} finally {
			// The finally block frees the binarized image on every exit, including the early
			// returns. A return from this block replaces the try block's result, so a failure
			// while freeing turns a success into false.
			if (ipImageNew != null) {
				try {

					ipLite.NGFree(ipImageNew);
				} catch (Exception exp) {
					exp.printStackTrace();
					return false;
				} catch (OutOfMemoryError oomError) {
					oomError.printStackTrace();
					return false;
				}
			}

		}

		return true;

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator appended to base stops a
	 * sibling folder such as "Images2" from passing the prefix test against "Images". Example:
	 * folder /s/iBPS/Images with name "../x" resolves to /s/iBPS/x, which lacks the prefix
	 * "/s/iBPS/Images/", so false. IOException from resolution propagates to the caller.
	 */
	private static boolean isInsideFolder(File folder, String name) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return new File(folder, name).getCanonicalPath().startsWith(base);
	}

	// Perspective correction
	public boolean perspectiveCorrection(JSONObject jsonObject, NGIPImage image) {

		// Detects the document's four corners, maps them onto their enclosing upright rectangle,
		// encodes the result as a JPEG at "quality" and stores the Base64 text in SessionState as
		// both tag text and corrected image. Returns false when corner detection fails or any step
		// throws.
		NGIPImage nCorrectedImg = null;

		try {
			int option = jsonObject.getInt("iSkewOption");
			quality = jsonObject.getInt("quality");

			nCorrectedImg = new NGIPImage();

			// The min/max choices below treat indexes 0 and 3 as the left edge, 1 and 2 as the
			// right edge, 0 and 1 as the top and 2 and 3 as the bottom. Example: x {12,410,400,20}
			// and y {30,25,590,600} give targets x {12,410,410,12} and y {25,25,600,600}.
			int[] aXPoints = new int[4];
			int[] aYPoints = new int[4];

			int res = ipLite.NGAutoDetectCornersNew(image, aXPoints, aYPoints, null);
			int[] aXPointsNew = new int[4];
			int[] aYPointsNew = new int[4];

			if (1 == res) {

				// Target corners: an axis-aligned rectangle enclosing the detected corners
				aXPointsNew[0] = aXPoints[0] < aXPoints[3] ? aXPoints[0] : aXPoints[3];
				aXPointsNew[3] = aXPointsNew[0];

				aXPointsNew[1] = aXPoints[1] > aXPoints[2] ? aXPoints[1] : aXPoints[2];
				aXPointsNew[2] = aXPointsNew[1];

				aYPointsNew[0] = aYPoints[0] < aYPoints[1] ? aYPoints[0] : aYPoints[1];
				aYPointsNew[1] = aYPointsNew[0];

				aYPointsNew[2] = aYPoints[2] > aYPoints[3] ? aYPoints[2] : aYPoints[3];
				aYPointsNew[3] = aYPointsNew[2];

				nCorrectedImg = ipLite.NGPerspectiveCorrectionNew(image, option, aXPoints, aYPoints, aXPointsNew, aYPointsNew, null);
				// When correction yields no image, the uncorrected input is encoded instead, so
				// success is still reported with a JPEG.
				if (null == nCorrectedImg) {
					nCorrectedImg = image;
				}

				byte[] jpegBytes = ipLite.NGCreateJpeg(nCorrectedImg, quality);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Base64.DEFAULT output contains a line break every 76 characters.
				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

				if (nCorrectedImg != null) {
					try {
						ipLite.NGFree(nCorrectedImg);
					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						oomError.printStackTrace();
					}
				}
				// When the input stood in for the result, it was freed just above.
				if (image != null && image != nCorrectedImg) {
					try {
						ipLite.NGFree(image);

					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						System.gc();
						oomError.printStackTrace();
					}
				}

				JSONObject jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Perspective correction has been applied on the Image");
				jsonObjectNew.put("imageData", encodedImage);

				// The same Base64 string is stored under two SessionState setters.
				SessionState.setTagText(encodedImage);
				SessionState.setCorrectedImageBase64(encodedImage);

				return true;

			} else {
				// A failed corner detection frees the input here because no later step will.
				if (image != null) {
					try {
						ipLite.NGFree(image);

					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						System.gc();
						oomError.printStackTrace();
					}
				}
				return false;
			}
		} catch (JSONException e) {

			e.printStackTrace();

			return false;
		} catch (Exception e) {

			e.printStackTrace();

			return false;
		} catch (OutOfMemoryError oomError) {

			oomError.printStackTrace();

			System.gc();
			return false;
		}

	}

	// Perspective correction
	public String correctPerspectiveData(JSONObject jsonObject, NGIPImage image) {

		// Runs the same corner detection and perspective mapping as perspectiveCorrection, but
		// returns the Base64 JPEG and stores it through setImageBase64. An empty string stands for
		// every failure, including detection failure and any caught exception.
		NGIPImage nCorrectedImg = null;

		try {
			int option = jsonObject.getInt("iSkewOption");
			quality = jsonObject.getInt("quality");

			nCorrectedImg = new NGIPImage();

			int[] aXPoints = new int[4];
			int[] aYPoints = new int[4];

			int res = ipLite.NGAutoDetectCornersNew(image, aXPoints, aYPoints, null);
			int[] aXPointsNew = new int[4];
			int[] aYPointsNew = new int[4];

			// The target rectangle is derived exactly as in perspectiveCorrection: left and top
			// take the minimum, right and bottom the maximum of the paired corners.
			if (1 == res) {

				// Target corners: an axis-aligned rectangle enclosing the detected corners
				aXPointsNew[0] = aXPoints[0] < aXPoints[3] ? aXPoints[0] : aXPoints[3];
				aXPointsNew[3] = aXPointsNew[0];

				aXPointsNew[1] = aXPoints[1] > aXPoints[2] ? aXPoints[1] : aXPoints[2];
				aXPointsNew[2] = aXPointsNew[1];

				aYPointsNew[0] = aYPoints[0] < aYPoints[1] ? aYPoints[0] : aYPoints[1];
				aYPointsNew[1] = aYPointsNew[0];

				aYPointsNew[2] = aYPoints[2] > aYPoints[3] ? aYPoints[2] : aYPoints[3];
				aYPointsNew[3] = aYPointsNew[2];

				nCorrectedImg = ipLite.NGPerspectiveCorrectionNew(image, option, aXPoints, aYPoints, aXPointsNew, aYPointsNew, null);
				if (null == nCorrectedImg) {
					nCorrectedImg = image;
				}

				byte[] jpegBytes = ipLite.NGCreateJpeg(nCorrectedImg, quality);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

				if (nCorrectedImg != null) {
					try {
						ipLite.NGFree(nCorrectedImg);
					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						oomError.printStackTrace();
					}
				}
				// When the input stood in for the result, it was freed just above.
				if (image != null && image != nCorrectedImg) {
					try {
						ipLite.NGFree(image);

					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						oomError.printStackTrace();
						System.gc();
					}
				}

				JSONObject jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Perspective correction has been applied on the Image");

				SessionState.setImageBase64(encodedImage);
				jsonObjectNew.put("imageData", encodedImage);

				return encodedImage;

			} else {
				if (image != null) {
					try {
						ipLite.NGFree(image);

					} catch (Exception exp) {

						exp.printStackTrace();
					} catch (OutOfMemoryError oomError) {
						oomError.printStackTrace();
						System.gc();
					}
				}
				return "";
			}
		} catch (JSONException e) {

			e.printStackTrace();

			return "";
		} catch (Exception e) {

			e.printStackTrace();

			return "";
		} catch (OutOfMemoryError oomError) {

			oomError.printStackTrace();

			System.gc();
			return "";
		}

	}

	/**
	 * Returns true only when the native call succeeds and sets the out-of-focus flag to 1. The
	 * float score is filled but not consulted. An in-focus image and a failed call both give
	 * false.
	 */
	public boolean detectDefocus(JSONObject jsonObject, NGIPImage image) {
		// One-element arrays act as out-parameters that the native call fills.
		final float[] flOutScore = new float[1];
		final int[] bOutScore = new int[1];

		JSONObject jsonObjectNew = new JSONObject();

		try {

			int res = ipLite.NGIsImageOutOfFocusNew(image, null, flOutScore, bOutScore);

			if (1 == res) {
				if (bOutScore[0] == 1) {
					jsonObjectNew.put("code", "1");
					jsonObjectNew.put("Message", "Image is out of focus");
					return true;
				}
			}

		} catch (JSONException e) {

			return false;
		} catch (OutOfMemoryError oomError) {

			return false;
		} finally {
			// The finally block frees the image on every path, including after the true return. A
			// failure while freeing turns any result into false.
			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception e) {
					return false;
				} catch (OutOfMemoryError oomError) {
					return false;
				}
			}
		}
		return false;

	}

	public boolean detectGlare(JSONObject jsonObject, NGIPImage image) {

		// The Rect and one-element array receive the glare region and flag from the native call;
		// only the flag decides the result.
		final Rect rect = new Rect(0, 0, 0, 0);
		final int[] bOutGlare = { 0 };

		JSONObject jsonObjectNew = new JSONObject();

		int res = 0;

		try {
			res = ipLite.NGDetectGlareNew(image, null, rect, bOutGlare);

			// The image is freed before the outputs are examined, since the detection results live
			// in rect and bOutGlare.
			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception e) {

				} catch (OutOfMemoryError oomError) {

				}
			}

			if (1 == res) {
				if (bOutGlare[0] == 1) {
					jsonObjectNew.put("code", "1");
					jsonObjectNew.put("message", "Glare has been detected");

					return true;
				}
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return false;

	}

	/**
	 * Detects four corners into local arrays and returns true when detection reports 1. The
	 * coordinates stay in this method's local JSON object; only the boolean reaches the caller.
	 */
	public boolean autoDetectCorners(JSONObject jsonObject, NGIPImage image) {

		JSONObject jsonObjectNew = new JSONObject();

		int res = 0;
		int aXPoints[] = new int[4];
		int aYPoints[] = new int[4];

		try {
			res = ipLite.NGAutoDetectCornersNew(image, aXPoints, aYPoints, null);

			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception e) {

				} catch (OutOfMemoryError oomError) {

				}
			}

			if (1 == res) {
				if (aXPoints != null && aYPoints != null) {
					jsonObjectNew.put("code", "1");
					jsonObjectNew.put("message", "Tiff file has been sucessfully saved");
					jsonObjectNew.put("xPoints", aXPoints);
					jsonObjectNew.put("yPoints", aYPoints);

					return true;
				}
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return false;
	}

	public boolean autoAdjustColor(JSONObject jsonObject, NGIPImage image) {

		JSONObject jsonObjectNew = new JSONObject();

		int res = 0;
		byte[] jpegBytes = null;

		try {
			quality = jsonObject.getInt("quality");

			NGIPImage enhanceImg = new NGIPImage();
			// The adjusted pixels are written into the preallocated enhanceImg rather than
			// returned.
			res = ipLite.NGAutoAdjustColorNew(image, null, enhanceImg);

			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception e) {

				} catch (OutOfMemoryError oomError) {

				}
			}

			// The JPEG is built before res is checked, so encoding runs even when adjustment
			// failed. Only a result of 1 stores the Base64 in SessionState.
			jpegBytes = ipLite.NGCreateJpeg(enhanceImg, quality);

			String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

			if (enhanceImg != null) {
				try {
					ipLite.NGFree(enhanceImg);
				} catch (Exception e) {

				} catch (OutOfMemoryError oomError) {

				}
			}
			if (1 == res) {

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Auto color has been adjusted on the image");
				jsonObjectNew.put("imageData", encodedImage);

				SessionState.setAdjustedImageBase64(encodedImage);
				return true;
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return false;
	}

	/**
	 * Rotates by the request's "angle" with no range check here, encodes the result at "quality"
	 * and stores the Base64 through setRotatedImageBase64. Missing keys or a null result from the
	 * native call give false.
	 */
	public boolean rotateImage(JSONObject jsonObject, NGIPImage image) {
		byte[] jpegBytes = null;

		try {
			quality = jsonObject.getInt("quality");

			NGIPImage nIpOutputImage = new NGIPImage();
			int angle = jsonObject.getInt("angle");

			// NGRotateNew returns a new image, which replaces the one allocated just above; a null
			// return skips encoding.
			nIpOutputImage = ipLite.NGRotateNew(image, angle, null);

			if (image != null) {

				try {
					ipLite.NGFree(image);
				} catch (Exception e) {

				}
			}

			if (nIpOutputImage != null) {
				jpegBytes = ipLite.NGCreateJpeg(nIpOutputImage, quality);

				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

				if (nIpOutputImage != null) {
					try {
						ipLite.NGFree(nIpOutputImage);
					} catch (Exception | OutOfMemoryError e) {

					}

				}

				JSONObject jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Rotated Image sucessfully generated");
				jsonObjectNew.put("imageData", encodedImage);

				SessionState.setRotatedImageBase64(encodedImage);

				return true;
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}
		return false;
	}

	/**
	 * Both images are freed once the conversion has run, whether it succeeded or not.
	 */
	public boolean convertColorToGray(JSONObject jsonObject, NGIPImage image) {

		int res = 0;
		byte[] jpegBytes = null;

		try {
			quality = jsonObject.getInt("quality");

			NGIPImage ngipImageNew = new NGIPImage();
			// Unlike rotation, the conversion fills the preallocated ngipImageNew and signals
			// success with a return code of 1.
			res = ipLite.NGConvertColorToGrayNew(image, ngipImageNew);

			if (1 == res) {
				jpegBytes = ipLite.NGCreateJpeg(ngipImageNew, quality);

				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

				JSONObject jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Image has been converted from color to grey");
				jsonObjectNew.put("imageData", encodedImage);

				if (image != null) {
					try {
						ipLite.NGFree(image);
					} catch (Exception | OutOfMemoryError e) {

					}

				}
				if (ngipImageNew != null) {
					try {
						ipLite.NGFree(ngipImageNew);
					} catch (Exception | OutOfMemoryError e) {

					}
				}

				return true;
			}
			ipLite.NGFree(image);
			ipLite.NGFree(ngipImageNew);

		} catch (JSONException e) {

			return false;
		} catch (Exception e) {

			return false;
		} catch (OutOfMemoryError oomError) {
			oomError.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Equalizes the image into a preallocated result and encodes it as a JPEG at "quality".
	 * Nothing is stored in SessionState, so only the boolean reaches the caller.
	 */
	public boolean applyLinearEqualization(JSONObject jsonObject, NGIPImage image) {

		int res = 0;
		byte[] jpegBytes = null;

		try {
			quality = jsonObject.getInt("quality");

			NGIPImage equalizedImage = new NGIPImage();

			res = ipLite.NGLinearEqualizationNew(image, null, equalizedImage);

			// The input is freed before res is checked, since only equalizedImage is needed
			// afterwards.
			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception | OutOfMemoryError e) {

				}
			}

			if (1 == res) {
				jpegBytes = ipLite.NGCreateJpeg(equalizedImage, quality);

				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

				JSONObject jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Linear Equalization has been applied on the Image");
				jsonObjectNew.put("imageData", encodedImage);

				if (equalizedImage != null) {
					try {
						ipLite.NGFree(equalizedImage);
					} catch (Exception | OutOfMemoryError e) {

					}
				}

				return true;
			}
		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return false;
	}

	public boolean applyMedianFilter(JSONObject jsonObject, NGIPImage image) {
		int res = 0;

		byte[] jpegBytes = null;

		try {
			// "filterSize", "iOption" (passed as the border type) and "quality" are all required;
			// a missing key throws JSONException, caught below as false.
			int mfsize = jsonObject.getInt("filterSize");
			int mfBorderType = jsonObject.getInt("iOption");
			quality = jsonObject.getInt("quality");

			NGIPImage nMedianChangeColourImg = new NGIPImage();
			res = ipLite.NGMedianFilterNew(image, mfsize, mfBorderType, null, nMedianChangeColourImg);

			// On a failed filter both images are freed before returning, because the success
			// path's frees below are not reached.
			if (1 != res) {
				ipLite.NGFree(image);
				ipLite.NGFree(nMedianChangeColourImg);
				return false;
			}

			jpegBytes = ipLite.NGCreateJpeg(nMedianChangeColourImg, quality);

			String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

			JSONObject jsonObjectNew = new JSONObject();

			jsonObjectNew.put("code", "1");
			jsonObjectNew.put("message", "Median Filter has been applied on the Image");
			jsonObjectNew.put("imageData", encodedImage);

			if (image != null) {
				try {
					ipLite.NGFree(image);
				} catch (Exception | OutOfMemoryError e) {

				}
			}

			if (nMedianChangeColourImg != null) {
				try {
					ipLite.NGFree(nMedianChangeColourImg);
				} catch (Exception | OutOfMemoryError e) {

				}
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return true;
	}

	public boolean invertData(JSONObject jsonObject, NGIPImage image) {

		byte[] jpegBytes = null;
		int res = 0;

		try {

			quality = jsonObject.getInt("quality");

			NGIPImage nIpOutputImage = new NGIPImage();
			res = ipLite.NGInvertDataNew(image, null, nIpOutputImage);

			if (image != null) {
				try {
					ipLite.NGFree(image);
					// Clearing the parameter only affects this method's copy; the caller's
					// reference is unchanged.
					image = null;
				} catch (Exception | OutOfMemoryError e) {
					image = null;
				}
			}

			// The input was already freed above, so this early return needs no cleanup for it.
			if (1 != res) {
				return false;
			}

			jpegBytes = ipLite.NGCreateJpeg(nIpOutputImage, quality);

			String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

			JSONObject jsonObjectNew = new JSONObject();

			jsonObjectNew.put("code", "1");
			jsonObjectNew.put("message", "inverseDataOperation has been applied on the Image");
			jsonObjectNew.put("imageData", encodedImage);

			if (nIpOutputImage != null) {
				try {
					ipLite.NGFree(nIpOutputImage);
				} catch (Exception | OutOfMemoryError e) {

				}
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception | OutOfMemoryError e) {

			return false;
		}

		return true;
	}

	/**
	 * Detects skew from the four corners and encodes the unchanged input as a JPEG; the image
	 * itself is not deskewed. The angles and dimensions go into local arrays and local JSON, so
	 * only the boolean reaches the caller.
	 */
	public boolean detectSkewByCorners(JSONObject jsonObject, NGIPImage image) {
		JSONObject jsonObjectNew;
		byte[] jpegBytes = null;
		int res = 0;

		try {
			quality = jsonObject.getInt("quality");
			int aXPoints[] = new int[4];
			int aYPoints[] = new int[4];
			double dSkewAngle[] = new double[4];
			int ndimensions[] = new int[4];
			res = ipLite.NGDetectSkewByCornersNew(image, aXPoints, aYPoints, dSkewAngle, ndimensions, null);

			if (1 == res) {
				jpegBytes = ipLite.NGCreateJpeg(image, quality);

				String encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);
				jsonObjectNew = new JSONObject();

				jsonObjectNew.put("code", "1");
				jsonObjectNew.put("message", "Skew has been detected");
				jsonObjectNew.put("skewAngle", dSkewAngle);
				jsonObjectNew.put("dimensions", ndimensions);

				return true;
			} else {
				return false;
			}

		} catch (JSONException e) {

			return false;
		} catch (Exception e) {

			return false;
		} catch (OutOfMemoryError oomError) {

			return false;
		} finally {
			// The finally block frees the input on every path, after the JPEG has been encoded
			// from it on success.
			if (null != image) {
				try {
					ipLite.NGFree(image);
				} catch (Exception | OutOfMemoryError e) {

				}
			}
		}

	}

}
