/*
 * Holds process-wide static state: image paths, base64 strings, option flags, the current image id
 * and maps of paths by id. Every field is public and static, so any class can read or write it
 * directly or through the plain getters and setters. Nothing here is synchronized or cleared, and
 * values last until overwritten or the process ends. CustomActivity and PictureSaveCallback write
 * the captured and saved paths, the saved image's base64, the option flags and an entry keyed by
 * imageId.
 */
package com.garlevel.cameracustom;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SessionState {

	public static String adjustedImageBase64;
	public static String correctedImageBase64;
	/**
	 * Path of the second, location-tagged copy written by saveImage.
	 */
	public static String imagePath;
	/**
	 * Base64 of the saved image recompressed at quality 100, or empty when that file was missing
	 * or empty.
	 */
	public static String imageBase64;
	/**
	 * Path named by createOutputFile, stored before the file is written.
	 */
	public static String capturedPath;
	/**
	 * Key under which saveImage files its path; this class changes it only through setImageId and
	 * decrementImageId.
	 */
	public static Integer imageId;
	public static String tiffPath;
	public static String rotatedImageBase64;
	public static String tagText;
	/**
	 * Set to true by CustomActivity.applyOptions when the matching intent string is "true"; only a
	 * setter call with false clears one.
	 */
	public static boolean optionOne;
	public static boolean optionTwo;
	public static boolean optionThree;
	public static boolean optionFour;
	public static boolean optionFive;
	public static boolean optionSix;
	public static String undoImageBase64;

	/**
	 * Insertion-ordered map from image id to saved path; putting an existing id replaces its path
	 * but keeps its original position.
	 */
	public static LinkedHashMap<Integer, String> imagePathsById = new LinkedHashMap<Integer, String>();
	public static LinkedHashMap<Integer, String> pendingPaths = new LinkedHashMap<Integer, String>();
	/**
	 * A plain HashMap, so its iteration order is not defined, unlike the two maps above.
	 */
	public static HashMap<Integer, String> cachedPaths = new HashMap<Integer, String>();

	public static String getUndoImageBase64() {
		return undoImageBase64;
	}

	public static void setUndoImageBase64(String undoImageBase64) {
		SessionState.undoImageBase64 = undoImageBase64;
	}

	public static Integer getImageId() {
		return imageId;
	}
	
	public static void setImageId(Integer imageId) {
		SessionState.imageId = imageId;
	}

	public static String getCapturedPath() {
		return capturedPath;
	}

	public static void setCapturedPath(String capturedPath) {
		SessionState.capturedPath = capturedPath;
	}

	public static String getCorrectedImageBase64() {
		return correctedImageBase64;
	}

	public static void setCorrectedImageBase64(String correctedImageBase64) {
		SessionState.correctedImageBase64 = correctedImageBase64;
	}

	public static String getAdjustedImageBase64() {
		return adjustedImageBase64;
	}

	public static void setAdjustedImageBase64(String adjustedImageBase64) {
		SessionState.adjustedImageBase64 = adjustedImageBase64;
	}

	public static String getRotatedImageBase64() {
		return rotatedImageBase64;
	}

	public static void setRotatedImageBase64(String rotatedImageBase64) {
		SessionState.rotatedImageBase64 = rotatedImageBase64;
	}

	/**
	 * Get imagePath name for image added
	 * 
	 * @return imagePath
	 */
	public static String getImagePath() {
		return imagePath;
	}

	/**
	 * Set imagePath name for image added
	 * 
	 * @param imagePath
	 */
	public static void setImagePath(String imagePath) {
		SessionState.imagePath = imagePath;
	}

	/**
	 * Get imageBase64 for image added
	 * 
	 * @return imageBase64
	 */
	public static String getImageBase64() {
		return imageBase64;
	}

	/**
	 * Set imageBase64 for image added
	 * 
	 * @param imageBase64
	 */
	public static void setImageBase64(String imageBase64) {
		SessionState.imageBase64 = imageBase64;
	}

	/**
	 * Get the path of the binarized TIFF
	 * 
	 * @return tiffPath
	 */
	public static String getTiffPath() {
		return tiffPath;
	}

	/**
	 * Set the path of the binarized TIFF
	 * 
	 * @param tiffPath
	 */
	public static void setTiffPath(String tiffPath) {
		SessionState.tiffPath = tiffPath;
	}

	/**
	 * @param tagText
	 *            the tagText to set
	 */
	public static void setTagText(String tagText) {
		SessionState.tagText = tagText;
	}

	/**
	 * 
	 * @param optionOne
	 */
	public static void setOptionOne(boolean optionOne){
		SessionState.optionOne = optionOne;
	}
	
	/**
	 * 
	 * @param optionTwo
	 */
	public static void setOptionTwo(boolean optionTwo){
		SessionState.optionTwo = optionTwo;
	}
 
	/**
	 * 
	 * @param optionThree
	 */
	public static void setOptionThree(boolean optionThree){
		SessionState.optionThree = optionThree;
	}
	
	/**
	 * @param optionFour
	 */
	public static void setOptionFour(boolean optionFour){
		SessionState.optionFour = optionFour;
	}
	
	/**
	 * 
	 * @param optionFive
	 */
	public static void setOptionFive(boolean optionFive){
		SessionState.optionFive = optionFive;
	}
	
	/**
	 * 
	 * @param optionSix
	 */
	public static void setOptionSix(boolean optionSix){
		SessionState.optionSix = optionSix;
	}
	
	/**
	 * Lowers imageId by one through unboxing, so imageId must be set first, since a null id throws
	 * NullPointerException. Example: id 5 becomes 4.
	 */
	public static void decrementImageId() {
		Integer id = getImageId() - 1;
		setImageId(id);
	}

}
