/*
 * Exposes camera and image actions to JavaScript in a WebView through methods marked
 * @JavascriptInterface, each returning a value the page can read. Most methods read or write the
 * static SessionState. That state holds the current image as a path and as base64, rotated,
 * adjusted, corrected and undo copies, an image id, and imagePathsById, which maps positions
 * counted from 1 to JPEG paths. Image edits read the JPEG from disk and hand the bytes to
 * ImageProcessor2, and the page fetches results through separate getters. Failures are printed and
 * reported as "false" or an empty string rather than thrown.
 */
package com.garlevel.customcameraviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.garlevel.cameracustom.ImageProcessor2;
import com.garlevel.cameracustom.SessionState;
import com.garlevel.fileexplorer.FileExplorerActivity;
import com.garlevel.upload.DocumentUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraScriptBridge {
	Context context;
	iBPSCustomCameraView cameraView;
	private static Integer defaultCode = 1006;
	public String parentFolderIndex="";
	public String sessionid="";
	public String domainId="";
	public String username="";
	public String cabinetName="";
	public String deviceInfo="";
	public String processInstanceId="";
	public String docTypeValue="";
	public String edittext = "";
	private ProgressDialog progressDialog = null;
	
	/**
	 * Leaves cameraView null, so callToCustomcameraActivity hits a NullPointerException, which it
	 * catches and reports as an empty result.
	 */
	public CameraScriptBridge(Context c) {
        context = c;
    }
	
    public CameraScriptBridge(iBPSCustomCameraView cv) {
    	cameraView = cv;
    }
    
    /**
     * Forwards the cabinet, folder, session, domain, user and device details to the camera view
     * and returns its string, or "" if anything throws.
     */
    @JavascriptInterface
    public String  callToCustomcameraActivity(String cabinetName,
			String parentFolderIndex, String sessionId, String domainID, String username, String deviceinfo) {
		String result="";
		try {
			System.out.println("<tracer>$$$$ CustomcameraActivity");
			result=cameraView.openCustomCamera(cabinetName, parentFolderIndex, sessionId, domainID,username,deviceinfo);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/* method which is used to get current base64 image data */
	@JavascriptInterface
	public String getCurrentImageinbase64()
	{
		String jpegdata="";
		try{
			jpegdata= SessionState.getImageBase64();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegdata; 
	}
	
	/* method which is used to get current jpeg image location */
	@JavascriptInterface
	public String getCurrentImageinJpeg()
	{
		String jpegPath="";
		try{
			jpegPath= SessionState.getImagePath();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegPath;
	}
	
	/* method which is used to remove current base64 image data */
	@JavascriptInterface
	public String resetCurrentImageinbase64()
	{
		// Both files are deleted before the session fields are cleared. An exception returns
		// "false" and skips the remaining steps, so some fields may keep their old values.
		String status="true";
		try{
			iBPSCustomCameraView iBpsObj=new iBPSCustomCameraView();
			iBpsObj.deleteImageFile(SessionState.getImagePath());
			iBpsObj.deleteImageFile(SessionState.getCapturedPath());
			SessionState.setImageBase64("");
			SessionState.setImagePath("");
			SessionState.setRotatedImageBase64("");
			
			
		}
		catch (Exception e) {
			status="false";
			e.printStackTrace();
		}
		return status;
		
	}
	
	
	/* method which is used to get current Tiff image location */
	@JavascriptInterface
	public String getCurrentTiffImagepath()
	{
		String tiffPath="";
		try{
			tiffPath = SessionState.getTiffPath();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return tiffPath;
	}
	
	/* method which is used to upload a single captured document */
	@JavascriptInterface
	public String uploadCamDocument(String cabinetName, String folderIndex,
			String sessionId, String imagebase64string, String userIndex,
			String DocmentCategory, String folderPath, String imagename,String uploadedImagePath,String deviceInfo) {
		// Returns "" once the upload has been handed to FileExplorerActivity.showing, whatever the
		// upload's own outcome. It returns "false" if handing it over throws, for instance when
		// showing is null.
		String uploadStatus="";
		try{
			FileExplorerActivity fileExplorer=FileExplorerActivity.showing;
			  fileExplorer.uploadDocument( cabinetName,  folderIndex,
					  sessionId,  imagebase64string,  userIndex,  DocmentCategory,  folderPath,
					  imagename, uploadedImagePath, deviceInfo);
			
		}catch(Exception e){
			uploadStatus="false";
			e.printStackTrace();
		}
		return uploadStatus;
	}
	
	/* method which is used to rotate current image data.*/
	
	@JavascriptInterface
	public String rotateImage(String jpegimagePath,String val) {
		// Reads the whole JPEG into a buffer sized from the file length and returns
		// ImageProcessor2's "true" or "false". A read failure is only printed, so a missing file,
		// whose length() is 0, is processed as an empty array.
		String returnstatus="false";
		ImageProcessor2 rotateobj=new ImageProcessor2();
		File file = new File(jpegimagePath);
        byte[] filedata = new byte[(int) file.length()];
        try {
			InputStream input = new FileInputStream(file);            
		    input.read(filedata);
		    input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		returnstatus = rotateobj.rotateImage(filedata,val);
		return returnstatus;
		
	}
	
	/* method which is used to get current rotate image data.*/
	@JavascriptInterface
	public String getCurrentrotatedImage()
	{
		String jpegdata="";
		try{
			jpegdata= SessionState.getRotatedImageBase64();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegdata; 
	}
	
	/* method which is used to set current rotate image data.*/
	@JavascriptInterface
	public String setCurrentrotatedImageTOsave(String base64String, String filePath)
	{
		// Returns "" after the file has been replaced and its EXIF restored. It returns "false"
		// when the path is outside the picture folder or any file access fails; invalid base64
		// throws IllegalArgumentException, which is not caught here.
		try {
			// Only the camera's own pictures are written over.
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iBPSPerspectiveImage");
			// Both sides are canonicalised and only direct children of the folder pass. For
			// example, iBPSPerspectiveImage/../x.jpg resolves to Pictures and is rejected, and so
			// is any file in a subfolder.
			if (!folder.getCanonicalFile().equals(new File(filePath).getCanonicalFile().getParentFile()))
				throw new FileNotFoundException(filePath);
			byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
			// All metadata is read before the file is opened for writing, because writing the
			// decoded bytes replaces the file together with its old metadata.
			String tagInfo =  DocumentUploadTask.readExifSummary(filePath);
			// The summary has no hemisphere: the reference tags are carried over beside it.
			ExifInterface refs = new ExifInterface(filePath);
			String latitudeRef = refs.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String longitudeRef = refs.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			fileOutputStream.write(decodedString);
			fileOutputStream.close();
			DocumentUploadTask.writeExifData(filePath,tagInfo);
			// A new ExifInterface on the rewritten file adds the reference tags on top of what
			// writeExifData stored. A tag that was absent was read as null, and setting null
			// removes it, so absence carries over too.
			refs = new ExifInterface(filePath);
			refs.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
			refs.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
			refs.saveAttributes();
			
		} catch (FileNotFoundException e) {
			Log.d("File not found: ", e.getMessage());
			return "false";
		} catch (IOException e) {
		Log.e("Error accessing file: ", e.getMessage());
			return "false";
		}
		return "";
	}
	
	
	/* method which is used to autoadjust current image data.*/
	@JavascriptInterface
	public String autoAdjustImage(String jpegimagePath) {
		// Follows the same whole-file read as rotateImage and returns autoAdjustColor's "true" or
		// "false".
		String returnstatus="false";
		ImageProcessor2 processor=new ImageProcessor2();
		File file = new File(jpegimagePath);
        byte[] filedata = new byte[(int) file.length()];
        try {
			InputStream input = new FileInputStream(file);            
		    input.read(filedata);
		    input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		returnstatus = processor.autoAdjustColor(filedata);
		return returnstatus;
		
	}
	
	
	@JavascriptInterface
	public String getCurrenAutoadjustedImage()
	{
		String adjustedImage="";
		try{
			adjustedImage = SessionState.getAdjustedImageBase64();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return adjustedImage;
	}
	
	@JavascriptInterface
	public String hideUploadButton()
	{
		String returnstatus="";
				
		return returnstatus;
	}
	
	@JavascriptInterface
	public String resetviewImage()
	{
		String viewImage="";
		try{
			viewImage = SessionState.getAdjustedImageBase64();
			viewImage = SessionState.getCorrectedImageBase64();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return viewImage;
	}
	
	//method used to correct perspective image
	@JavascriptInterface
	public String perspectivecorrectionImage(String jpegimagePath) {
		// Follows the same whole-file read as rotateImage and turns correctPerspective's boolean
		// into "true" or "false".
		Boolean returnstatus = false;
		ImageProcessor2 processor=new ImageProcessor2();
		File file = new File(jpegimagePath);
        byte[] filedata = new byte[(int) file.length()];
        try {
			InputStream input = new FileInputStream(file);            
		    input.read(filedata);
		    input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		returnstatus = processor.correctPerspective(filedata);
		

		return String.valueOf(returnstatus);
		
	}
	
	
	
	@JavascriptInterface
	public String getCurrenPerspectiveImage()
	{
		String jpegdata="";
		try{
			jpegdata= SessionState.getCorrectedImageBase64();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegdata;
	}
	
	@JavascriptInterface
	public void showToast(String toast) {
		iBPSCustomCameraView  customcameraviewobj=new iBPSCustomCameraView ();
	}
	
	@JavascriptInterface
	public void updateTotalnoofImageindex(String indexvalue) {
		try{
		// Text that is not a whole number, such as "2a", throws NumberFormatException, which is
		// printed, and the stored id keeps its previous value.
		SessionState.setImageId(Integer.valueOf(Integer.parseInt(indexvalue)));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	@JavascriptInterface
	public Integer getTotalnoofImageindex()
	{
	
		return SessionState.getImageId();
		
	}
	@JavascriptInterface
	public void resetTotalnoofImageindex() {
		try{
		SessionState.setImageId(Integer.valueOf(-1));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	@JavascriptInterface
	public void updatetotalImageindex(Integer i ,String jpgImagepath) {
		
		try{
			// Replaces any path already stored under the same number. totalfilesize and the
			// removal method walk keys 1 to size(), so numbers are expected to run without gaps.
			SessionState.imagePathsById.put(i,jpgImagepath);
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	@JavascriptInterface
	public String getPathbyIndex(String indexvalue){
		// Returns the stored JPEG's contents as base64, not its path, or "" when the position has
		// no entry or is not a number.
		String base64data="";
		try{
			String jpgpath=SessionState.imagePathsById.get(Integer.parseInt(indexvalue));
			
			if(jpgpath==null )
			{
				jpgpath="";
			}
			
			if(!jpgpath.equalsIgnoreCase("")){
			File file = new File(jpgpath);
	        byte[] filedata = new byte[(int) file.length()];
	        
	        System.out.println("***************"+filedata);
	        try {
				InputStream input = new FileInputStream(file);            
			    input.read(filedata);
			    input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        base64data = Base64.encodeToString(filedata, Base64.DEFAULT);
	        System.out.println("***************"+base64data);
			}else{
				base64data="";
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return base64data;
		
	}
	@JavascriptInterface
	public void clearimageIndexMap(){
		
		try{
			
			SessionState.imagePathsById.clear();
		
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public String totalfilesize(){
	

		// Sums sizes in whole kilobytes, truncating each file on its own, so files of 1500 and
		// 1600 bytes count as 1 + 1 = 2. A missing key makes new File(null) throw, and the total
		// so far is returned.
		Integer size = 0;
		try{
			
			Integer Listsize=SessionState.imagePathsById.size();
			for (Integer i = 1; i <= Listsize; i++) {
				String jpgpath = SessionState.imagePathsById.get(i);
				File file = new File(jpgpath);
				Integer fileSize=Integer.parseInt(String.valueOf((file.length() / 1024)));
				size=fileSize+size;
				
				System.out.println("total file size<tracer $$> "+size);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return size.toString();
	}
	
	@JavascriptInterface
	public String getCurrentImageinJpegbyindex(String indexval)
	{
		String jpegPath="";
		try{
			jpegPath= SessionState.imagePathsById.get(Integer.parseInt(indexval));
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegPath;
	}
	
	@JavascriptInterface
	public String resetCurrentImageinbase64byindex(String indexvalue)
	{
		// Deletes the file at that position and renumbers the rest from 1 in their original order.
		// For example, removing 2 from {1:a, 2:b, 3:c} gives {1:a, 2:c}. The result is built in a
		// new map, which then replaces the shared one.
		String status="true";
		try{
			iBPSCustomCameraView iBpsObj=new iBPSCustomCameraView();
			Integer value= Integer.parseInt(indexvalue);
			iBpsObj.deleteImageFile(SessionState.imagePathsById.get(value));
			
			Map<Integer, String> imagepathNew = new LinkedHashMap<Integer, String>();
			
			int j=1;
			for(int i=1;i<= SessionState.imagePathsById.size();i++){
				
				if(Integer.parseInt(indexvalue) !=i){
					imagepathNew.put(j, SessionState.imagePathsById.get(i));
					j=j+1;
				}
				
			}
			SessionState.imagePathsById=new LinkedHashMap<Integer, String>(imagepathNew);
			
		}
		catch (Exception e) {
			status="false";
			e.printStackTrace();
		}
		return status;
		
		
		
		
	}
	@JavascriptInterface
	public String retakeCurrentImageinbase64byindex(String indexvalue)
	{
		String status="true";
		return status;
		
		
		
		
	}
	
	@JavascriptInterface
	public String getundoCurrentImageinbase64()
	{
		String jpegdata="";
		try{
			System.out.println(SessionState.getUndoImageBase64());
			jpegdata= SessionState.getUndoImageBase64();
			System.out.println(jpegdata);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return jpegdata;
	}
	/**
	 * Copies the JPEG at the given position into the session's undo slot as base64, or stores ""
	 * when nothing is stored there, for getundoCurrentImageinbase64 to return later.
	 */
	@JavascriptInterface
	public String setundoCurrentImageinbase64 (String indexval){
		String returnstatus="true";
		try{
			String jpgpath=SessionState.imagePathsById.get(Integer.parseInt(indexval));
			String base64data="";
			
			if(jpgpath==null )
			{
				jpgpath="";
			}
			
			if(!jpgpath.equalsIgnoreCase("")){
			File file = new File(jpgpath);
	        byte[] filedata = new byte[(int) file.length()];
	        
	        try {
				InputStream input = new FileInputStream(file);            
			    input.read(filedata);
			    input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        base64data = Base64.encodeToString(filedata, Base64.DEFAULT);
			}else{
				base64data="";
			}
			SessionState.setUndoImageBase64(base64data);
		}
		catch (Exception e) {
			e.printStackTrace();
			returnstatus="false";
		}
		return returnstatus;
		
		
	}
	
	
	@JavascriptInterface
	public String getPathbyIndexforundo(String indexvalue){
		String imagePath="";
		try{
			// Returns the path itself, and null rather than "" when the position has no entry.
			String jpgpath=SessionState.imagePathsById.get(Integer.parseInt(indexvalue));
			
			
			imagePath=jpgpath;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return imagePath;
	}
	
	@JavascriptInterface
	public String sortImageData(String fromIndex,String toIndex)
	{
		// Swaps the two entries instead of moving one, so moving 1 to 3 in {1:a, 2:b, 3:c} gives
		// {1:c, 2:b, 3:a}. A position with no entry places null under the other position.
		String status="true";
		try{
			
			String fromPath=SessionState.imagePathsById.get(Integer.parseInt(fromIndex));
			String toPath=SessionState.imagePathsById.get(Integer.parseInt(toIndex));
			SessionState.imagePathsById.put(Integer.parseInt(fromIndex), toPath);
			SessionState.imagePathsById.put(Integer.parseInt(toIndex), fromPath);
			System.out.println(SessionState.imagePathsById);
			
		}
		catch (Exception e) {
			status="false";
			e.printStackTrace();
		}
		return status;
	}
}
