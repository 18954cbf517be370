/*
 * Uploads one file, or a numbered set of captured images, to a server in chunks on a background
 * thread, with a spinner dialog shown until the result is reported. doInBackground passes the
 * string parameters to uploadFiles. uploadFiles checks each file's first bytes, sends the file in
 * slices of at most 3,520,000 bytes through UploadClient.openConnection, and parses each
 * single-line XML reply with UploadResponseHandler. The reply codes it keeps in resultCode and
 * responseData are read back on the UI thread by showResult, which picks a toast and, on success,
 * records the document in FileExplorerActivity's static upload tables. Static helpers turn EXIF
 * degree/minute/second text into decimal degrees and read or write a semicolon-joined EXIF
 * summary.
 */
package com.garlevel.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garlevel.cameracustom.SessionState;
import com.garlevel.fileexplorer.FileExplorerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * As an AsyncTask, it receives the String parameters in doInBackground, and the Boolean returned
 * there reaches onPostExecute. The fields below carry state from the background upload to the
 * UI-thread result, so one instance serves one execution.
 */
public class DocumentUploadTask extends AsyncTask<String, Void, Boolean>
{
	// Resolves every external entity to empty content so a server response cannot pull in other resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Used for the dialog and toasts and passed to UploadClient. showResult casts it to
	 * FileExplorerActivity after a 1005 reply, so a successful upload needs the task to be created
	 * with that activity.
	 */
	private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * The last reply code kept from the server. It is cleared in onPreExecute and again at the
	 * start of uploadFiles, written on the background thread, and read by showResult after the
	 * task ends.
	 */
	private String resultCode = null;
	/**
	 * The document info from a reply whose add-document code is 1005. showResult parses it as JSON
	 * for docName, docExt and currenttime.
	 */
	private String responseData = null;
	/**
	 * Set from params[0], or in the multi-file branch to each path in turn, so after a set upload
	 * it holds the last path processed.
	 */
	String filePath;
	String documentType;
	/**
	 * The upload start time, formatted as yyyy-MM-dd-HH-mm-ss, for use by showResult.
	 */
	String timestamp;
	/**
	 * The file name without its folder and without its last extension, after spaces are replaced
	 * by underscores. It is sent as Docname.
	 */
	String docName;
	/**
	 * In the multi-file branch, the path stored under the same id in SessionState.imagePathsById.
	 * It is read for EXIF data even when the uploaded bytes come from pendingPaths.
	 */
	String exifPath;

	public DocumentUploadTask(Context context)
	{
		this.context = context;
	}	

	@Override
	protected void onPreExecute() {
		resultCode = null;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(R.string.check_internet_connection));
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) 
	{
		return uploadFiles(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	/**
	 * Chooses the user message from the Boolean outcome and resultCode. With true and a code: 1005
	 * records the document and clears browsing data, 1009 and 1001 show their own toasts, and 1111
	 * shows nothing. Otherwise, code 100 shows the logged-in message, and a null code or any other
	 * code shows the generic upload error. Each message appears only while the dialog is still
	 * showing.
	 */
	protected void showResult(Boolean result)
	{
		super.onPostExecute(result);
		// Unboxes result, so it must not be null; uploadFiles only returns boxed primitive values,
		// so it never is.
		if (result == true && resultCode != null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
				if (resultCode.equalsIgnoreCase("1005"))
				{
					JSONObject object;
					try {
						// If responseData is not valid JSON or lacks one of the keys, the
						// exception is caught and nothing is recorded, but the success toast and
						// the browsing-data reset below still run.
						object = new JSONObject(responseData);	
						String docname = object.getString("docName");
						String docExt=object.getString("docExt");
						String currenttime=object.getString("currenttime");

						String ModifiedDocumentName = documentType + "("+timestamp+")" +"("+ docName + ")."+filePath.split(Pattern.quote("."))[1];
						
						// The entry is keyed by server name plus extension. For example, docName
						// report and docExt pdf give the key report.pdf, stored with the full
						// reply JSON.
						FileExplorerActivity.uploadedFiles.put(docname+"."+docExt, responseData);
						FileExplorerActivity.uploadedFileCount ++;

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(context,R.string.upload_success, Toast.LENGTH_SHORT).show();
					// The cast on the next line requires the task's context to be a
					// FileExplorerActivity.
					System.out.println("<$$$$>Clearing the browsing data");
					((FileExplorerActivity) context).clearBrowsingData();
				}
				else if (resultCode.equalsIgnoreCase("1009"))
					Toast.makeText(context,R.string.document_size_exceeded, Toast.LENGTH_LONG).show();
				else if(resultCode.equalsIgnoreCase("1001"))
					Toast.makeText(context,R.string.upload_failed, Toast.LENGTH_SHORT).show();
				else if (resultCode.equalsIgnoreCase("1111"))	
				{
				}
			}
		}
		else
		{
			// Reached on false, or on true with no code. An upload that returns true without any
			// code being set, such as an empty file, therefore gets the generic error toast.
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();   
				if(resultCode == null)
					Toast.makeText(context,R.string.upload_error, Toast.LENGTH_SHORT).show();
				else if(resultCode.equalsIgnoreCase("100"))
					Toast.makeText(context,R.string.someone_logged_in,Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context,R.string.upload_error, Toast.LENGTH_SHORT).show();	
			}
		}
	}



	/**
	 * Reads 13 positional parameters, then takes one of two paths. With an empty mergeType it
	 * uploads params[0] alone; otherwise it uploads the path stored for each id from 1 up to the
	 * chosen map's size. Each file is streamed in chunks, and each chunk is a separate request
	 * whose query string carries the chunk number, offset, count and file size, with the chunk
	 * bytes as the body.
	 */
	protected Boolean uploadFiles(String... params) 
	{
		InputStreamReader inputStreamReader = null;
		BufferedInputStream bis = null;
		BufferedReader bufferedReader = null;
		HttpURLConnection conn = null;		
		resultCode = null;
		// The overall result shared by both branches; it is returned at the end unless a branch
		// returns early.
		boolean status=true;

		// Expects at least 13 parameters in this fixed order; params[0] is used as the file only
		// when mergeType is empty.
		filePath = params[0];
		String parentFolderIndex = params[1];
		String sessionId = params[2];
		String domainId = params[3];
		String userName = params[4];
		String engineName = params[5];
		String deviceInfo = params[6];
		String processInstanceId = params[7];
		documentType = params[8];
		String comments = params[9];
		String watermark = params[10];
		String mergeType = params[11];
		String userDocComment=params[12];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		timestamp= sdf.format(new Date());
		// An empty mergeType selects the single-file branch below; "original" uploads
		// imagePathsById, and any other value uploads pendingPaths.
		if(!mergeType.equalsIgnoreCase("")){
			try 
			{
				// Builds the hashmap parameter from imagePathsById keys only. Each key becomes a
				// pathN entry whose value is the key with a leading zero when it is below 9. For
				// example, key 3 gives path3 = "03" as a string, and key 12 gives path12 = 12 as a
				// number.
				JSONObject jsonObj = new JSONObject();
				ArrayList mapEntries=null;
				mapEntries = new ArrayList(SessionState.imagePathsById.entrySet());
				System.out.println("ArrayList of Key-Values :");
				for(Iterator i = mapEntries.iterator(); i.hasNext();)
				{
					Map.Entry m = (Map.Entry)i.next();
					System.out.println(m.getKey() + " : " + m.getValue());
					 if((Integer)m.getKey()<9)
					 {
						 jsonObj.put("path"+m.getKey(), "0"+m.getKey());
					 }
					 else
					 {
						 jsonObj.put("path"+m.getKey(), m.getKey());
					 }
				}

				LinkedHashMap<Integer, String> filePaths;
				// The loop below looks each id up by number from 1 to the map size, so the chosen
				// map's keys are expected to run 1, 2, 3 and so on without gaps.
				if(mergeType.equalsIgnoreCase("original"))
				{
					filePaths = SessionState.imagePathsById;
				}
				else
				{
					filePaths = SessionState.pendingPaths;
				}
				int totalSize = filePaths.size();
				
				System.out.println("Total size of filepathHashMap :"+ totalSize);

				String imgHashmap=jsonObj.toString();
				// The image count is taken from imagePathsById, even when pendingPaths is the map
				// being uploaded.
				String totalImages=String.valueOf(mapEntries.size());
				// Keeps the last name seen when a path has no folder part
				String fileName = null;

				// Each id is one file with its own chunk series, starting at offset 0 and chunk 1.
				// The id is sent as currentpathoffset.
				for (Integer id = 1; id <= totalSize; id = id + 1)
				{
					exifPath=SessionState.imagePathsById.get(id);
					System.out.println("inside do Files in filepathHashMap"+id+" : "+ filePaths.get(id));
					filePath = filePaths.get(id);
					// An empty path throws before any request is sent for that id: either in the
					// name handling or when the file is opened. The outer catch then ends all
					// remaining files with false.
					if(filePath==null)
					{
						filePath="";
					}
					String cur_pathoffset=id.toString();
					System.out.println("file path set : " + filePath);
			        // strip off path
			        if (filePath.contains("/")) {
			        	fileName  = filePath
			                .substring(filePath.lastIndexOf('/') + 1, filePath.length());
			        }
				
			        // fileName is still null if the first path has no '/', so this call throws and
			        // control goes to the outer catch.
			        if(fileName.contains(" ")){
			        	fileName = fileName.replaceAll(" ", "_");
			        }
			        
			        // Splits at the last dot: "IMG 01.jpg" becomes "IMG_01.jpg", giving extension "jpg"
			        // and docName "IMG_01"; for "a.b.jpg" the extension is "jpg" and docName "a.b". A
			        // name without a dot throws and the outer catch returns false.
			        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
			        // The name sent as FileName is the document type plus the original extension.
			        // For example, type Invoice and IMG_01.jpg give Invoice.jpg.
			        String uploadName = documentType+ "."+extension;
			        docName = fileName.substring(0, fileName.lastIndexOf('.'));
			        File obj = new File(filePath);	
					System.out.println("File Path before Upload"+filePath);
					// The helper is given exifPath and then called with no arguments before its
					// values are read. Whether latitude and longitude are both non-null decides if
					// a watermark is built.
					org.apache.cordova.a.a myexif = new org.apache.cordova.a.a();
					System.out.println("Read file path in Exif"+exifPath);
					myexif.a(exifPath);
					myexif.a();
					String strTowaterMark = "";
					String latitude = myexif.b();
					String longitude = myexif.c();
					String extra = myexif.e();
					System.out.println("Read file path in Exif"+longitude);
					if ((latitude != null) && (longitude != null)) 
		    	     {    
		    	    	double dLatitude  =  parseDms(latitude); 
				        double dlongitude = parseDms(longitude);
				        // parseDms gives no sign: south and west come from the reference tags.
				        ExifInterface refs = new ExifInterface(exifPath);
				        if ("S".equals(refs.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) dLatitude = -dLatitude;
				        if ("W".equals(refs.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) dlongitude = -dlongitude;
				        String DateTimeFormat = ("yyyy:MM:dd HH:mm:ss");
				        SimpleDateFormat exifDateFormat = new SimpleDateFormat(DateTimeFormat);
				        SimpleDateFormat watermarkDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				        // The helper's capture-time text must match yyyy:MM:dd HH:mm:ss. Otherwise
				        // parse throws and the outer catch fails the whole call, as does an
				        // ExifInterface that cannot open exifPath.
				        Date date =  exifDateFormat.parse(myexif.d());
				    	String captureTime = watermarkDateFormat.format(date);
				    	
				    	// The watermark is latitude;longitude;dd/MM/yyyy HH:mm:ss;extra, with both
				    	// coordinates in signed decimal degrees.
				    	strTowaterMark = dLatitude+";"+dlongitude+";" +captureTime+";"+extra;
				        System.out.println("strTowaterMark"+strTowaterMark);
		    	     }

					// Read the first bytes of the file to check its type.
					byte[]	checkArray = new byte[4];
					
					// Reads up to four bytes, but only the first two are tested. A file shorter
					// than two bytes leaves zeros in the array, which match none of the checks.
					FileInputStream objInputStream = new FileInputStream(obj);
					objInputStream.read(checkArray);
					objInputStream.close();

					// Executables (MZ), zip archives (PK) and scripts (#!) are skipped
					if(checkArray[0] == 77 && checkArray[1] == 90)
					{
						// Skipping sets status false, and no later reply sets it back to true.
						status = false;
						// Moves on to the next id without sending anything, so later files in the
						// set are still uploaded.
						continue;
					}
					if(checkArray[0] == 80 && checkArray[1] == 75)
					{
						status=false;
						continue;
					}
					if(checkArray[0] == 35 && checkArray[1] == 33)
					{
						status=false;
						continue;
					}
					// This stream feeds every chunk of the current file and is closed after its
					// last chunk is read.
					bis = new BufferedInputStream(new FileInputStream(obj));

					// Each request carries at most 3,520,000 bytes, and Chunk_Count rounds up. A
					// 7,100,000-byte file is 2 full chunks plus 60,000 bytes left over, so 3
					// chunks; exactly 7,040,000 bytes gives 2.
					int Chunk_Size = 3520000;
					File file = new File(filePath);
					long Chunk_offset = 0;
					int Chunk_Number = 1;
					long FileSize = file.length();
					long remainder = FileSize%Chunk_Size;
					int Chunk_Count = (int)(FileSize/Chunk_Size);
					if(remainder!=0)
					{
						Chunk_Count++;
					}
					// One buffer is reused for every chunk; each request sends only its first
					// readCount bytes.
					byte[] readBuffer = new byte[Chunk_Size];
					
					int readCount = -1;
					
					// A read may return fewer than Chunk_Size bytes before the end, so the offset
					// moves forward by readCount rather than by Chunk_Size.
					while((readCount = bis.read(readBuffer,0,Chunk_Size)) > 0)
					{
						bufferedReader = null;
						inputStreamReader = null;
						conn = null;

						try {
							// Request to server
							StringBuffer urlStringBuffer = new StringBuffer();
							// Every field goes into the query string given to openConnection, but
							// only some are URL-encoded. mergeType and the session, user, device,
							// domain, engine and folder values are appended as they are, so they
							// must not contain & or =.
							urlStringBuffer.append("MethodName="+"UploadDocument");
							urlStringBuffer.append("&currentpathoffset=");
							urlStringBuffer.append(cur_pathoffset);
							urlStringBuffer.append("&hashmap=");
							urlStringBuffer.append(URLEncoder.encode(imgHashmap,"UTF-8"));
							urlStringBuffer.append("&totalnoofimage=");
							urlStringBuffer.append(totalImages);
							urlStringBuffer.append("&multiplefileMergetype=");
							urlStringBuffer.append(mergeType);
							urlStringBuffer.append("&FileName=");
							urlStringBuffer.append(URLEncoder.encode(uploadName,"UTF-8"));
							urlStringBuffer.append("&Chunk_Trail=");
							urlStringBuffer.append("");
							urlStringBuffer.append("&Chunk_Size=");
							urlStringBuffer.append("" + Chunk_Size);
							urlStringBuffer.append("&Chunk_Count=");
							urlStringBuffer.append("" + Chunk_Count);
							urlStringBuffer.append("&FileSize=");
							urlStringBuffer.append("" + FileSize);
							urlStringBuffer.append("&Chunk_OffSet=");
							urlStringBuffer.append("" + Chunk_offset);
							urlStringBuffer.append("&Chunk_Number=");
							urlStringBuffer.append("" + Chunk_Number);
							urlStringBuffer.append("&Write_Mode=");
							urlStringBuffer.append("N");
							urlStringBuffer.append("&ParentFolderIndex=");
							urlStringBuffer.append(parentFolderIndex);
							urlStringBuffer.append("&SessionId=");
							urlStringBuffer.append(sessionId);
							urlStringBuffer.append("&deviceInfo=");
							urlStringBuffer.append(deviceInfo);
							urlStringBuffer.append("&domainId=");
							urlStringBuffer.append(domainId);
							urlStringBuffer.append("&engineName=");
							urlStringBuffer.append(engineName);
							urlStringBuffer.append("&userName=");
							urlStringBuffer.append(userName);
							urlStringBuffer.append("&ProcessInstanceId=");
							urlStringBuffer.append(URLEncoder.encode(processInstanceId,"UTF-8"));
							urlStringBuffer.append("&Comments=");
							urlStringBuffer.append(URLEncoder.encode(comments,"UTF-8"));
							urlStringBuffer.append("&Docname=");
							urlStringBuffer.append(URLEncoder.encode(docName,"UTF-8"));
							urlStringBuffer.append("&userDocComment=");
							urlStringBuffer.append(URLEncoder.encode(userDocComment,"UTF-8"));
							urlStringBuffer.append("&OS=");
							urlStringBuffer.append("android");
							urlStringBuffer.append("&strTowaterMark=");
							urlStringBuffer.append(URLEncoder.encode(strTowaterMark,"UTF-8"));
							
							// With a null connection this chunk sends nothing and leaves status as
							// it was, and the loop still moves on to the next chunk.
							conn = UploadClient.openConnection(urlStringBuffer.toString(), readCount,context);
							if (conn != null) 
							{
								OutputStream oStream = conn.getOutputStream();
								// The chunk bytes form the request body, and the stream is closed
								// before the reply is read.
								oStream.write(readBuffer,0,readCount);

								oStream.flush();
								oStream.close();

								inputStreamReader = new InputStreamReader(new BufferedInputStream(conn.getInputStream()));
								bufferedReader = new BufferedReader(inputStreamReader);

								// Only the first line of the reply is parsed, so the XML must
								// arrive on a single line. An empty body gives null here, the
								// StringReader below throws, and the catch turns that into status
								// false.
								String responseString = bufferedReader.readLine();
								bufferedReader.close();
								bufferedReader = null;

								// Each reply is parsed by a fresh SAX reader with the empty-entity
								// resolver set. The handler collects the codes tested below.
								InputSource inputSource = new InputSource(new StringReader(responseString));
								SAXParserFactory factory = SAXParserFactory.newInstance();
								SAXParser saxParser = factory.newSAXParser();
								XMLReader reader = saxParser.getXMLReader();
								reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
								UploadResponseHandler responseHandler = new UploadResponseHandler();
								reader.setContentHandler(responseHandler);
								reader.parse(inputSource);
								UploadResponse response = responseHandler.getResponse();
								// Codes are checked in priority order. Session error 100 stops
								// this file's chunks. Otherwise, an upload-info of 1002 or empty
								// lets the add-document code decide. Any other upload-info stores
								// 1009 from the file-size code, or 1001 or 1111 from upload-info.
								if (response.getSessionError().equalsIgnoreCase("100")) 
								{
									resultCode = response.getSessionError();
									status = false;
									// This leaves only this file's chunk loop. The for loop goes
									// on to the next id, and a later reply can replace resultCode.
									break;
								} 
								else if (response.getSmsUploadInfo().equalsIgnoreCase("1002")
										|| response.getSmsUploadInfo().equalsIgnoreCase(""))
								{
									if (response.getAddDocument().equalsIgnoreCase("1005")) 
									{
										resultCode = response.getAddDocument();
										// A later reply that sets a code replaces this one, so the
										// code reported is the last one any chunk set.
										this.responseData = response.getDocInfo();
									}
									else if (response.getAddDocument().equalsIgnoreCase("1111"))
									{
										resultCode = response.getAddDocument();
									}
									else
									{
										status = false;	
									}
								} 
								else
								{
									if (response.getFileSize().equalsIgnoreCase("1009"))
									{
										resultCode = response.getFileSize();
									}
									else if (response.getSmsUploadInfo().equalsIgnoreCase("1001")) 
									{
										resultCode = response.getSmsUploadInfo();
									}
									else if (response.getSmsUploadInfo().equalsIgnoreCase("1111"))
									{
										resultCode = response.getSmsUploadInfo();
									}
								}
							} 
							
						} catch (Exception e) 
						{
							// A failed chunk is logged and marked false, but the loop still sends
							// the following chunks.
							e.printStackTrace();
							status = false;
						}
						finally 
						{
							// Runs before break leaves the loop too, so the connection is always
							// disconnected.
							if (conn != null) 
								conn.disconnect();

							if (bufferedReader != null) 
							{
								try 
								{
									bufferedReader.close();
								} 
								catch (Exception e) 
								{
								}
							}
						}
						// Moves forward by the bytes actually read. For example, after one full
						// chunk the offset is 3,520,000 and Chunk_Number is 2.
						Chunk_offset += readCount;
						Chunk_Number++;
					}
					bis.close();
				}
			} 
			catch (Exception e) 
			{
				// Any exception outside a chunk's own try, such as from name handling, file access
				// or EXIF date parsing, ends the remaining files with false.
				status = false;
			} 
			finally 
			{
				// bis refers to the most recently opened file stream; this closes it if an
				// exception left it open.
				if (bis != null) 
				{
					try 
					{
						bis.close();
					} 
					catch (Exception e) {}
				}
			}
			
			return status;
		}
		else
		{

		// Uses the same chunking for params[0] alone, with the set fields empty, totalnoofimage
		// set to 1 and no watermark. A rejected file type or a session error returns false at
		// once.
		try
		{
			// Stays empty when the path has no '/', so taking docName below throws and the outer
			// catch returns false.
			String fileName = "";
		        // strip off path
		        if (filePath.contains("/")) {
		        	fileName  = filePath
		                .substring(filePath.lastIndexOf('/') + 1, filePath.length());
		        }
			
		        if(fileName.contains(" ")){
		        	fileName = fileName.replaceAll(" ", "_");
		        }
		        
		        // For /docs/My Scan.pdf the name becomes My_Scan.pdf, the extension pdf and
		        // docName My_Scan.
		        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
		        String uploadName = documentType+ "."+extension;
		        docName = fileName.substring(0, fileName.lastIndexOf('.'));
			
			// Read the first bytes of the file to check its type.
			byte[]	checkArray = new byte[4];
			File obj = new File(filePath);
			FileInputStream objInputStream = new FileInputStream(obj);
			objInputStream.read(checkArray);
			objInputStream.close();

			// Executables (MZ), zip archives (PK) and scripts (#!) are rejected
			if(checkArray[0] == 77 && checkArray[1] == 90)
			{
				// Returns before any request is sent, leaving resultCode null.
				return false;
			}
			if(checkArray[0] == 80 && checkArray[1] == 75)
			{
				return false;
			}
			if(checkArray[0] == 35 && checkArray[1] == 33)
			{
				return false;
			}
			bis = new BufferedInputStream(
					new FileInputStream(obj) );

			int Chunk_Size = 3520000;
			File file = new File(filePath);
			long Chunk_offset = 0;
			int Chunk_Number = 1;
			long FileSize = file.length();
			long remainder = FileSize%Chunk_Size;
			int Chunk_Count = (int)(FileSize/Chunk_Size);
			if(remainder!=0)
			{
				Chunk_Count++;
			}
			byte[] readBuffer = new byte[Chunk_Size];
			int readCount = -1;
			
			while((readCount = bis.read(readBuffer,0,Chunk_Size)) > 0)
			{
				bufferedReader = null;
				inputStreamReader = null;
				conn = null;

				try {
						// Request to server
						StringBuffer urlStringBuffer = new StringBuffer();
						urlStringBuffer.append("MethodName="+"UploadDocument");
						urlStringBuffer.append("&FileName=");
						urlStringBuffer.append(URLEncoder.encode(uploadName,"UTF-8"));
						urlStringBuffer.append("&currentpathoffset=");
						urlStringBuffer.append("");
						urlStringBuffer.append("&hashmap=");
						urlStringBuffer.append("");
						urlStringBuffer.append("&totalnoofimage=");
						urlStringBuffer.append("1");
						urlStringBuffer.append("&multiplefileMergetype=");
						urlStringBuffer.append("");
						urlStringBuffer.append("&Chunk_Trail=");
						urlStringBuffer.append("");
						urlStringBuffer.append("&Chunk_Size=");
						urlStringBuffer.append("" + Chunk_Size);
						urlStringBuffer.append("&Chunk_Count=");
						urlStringBuffer.append("" + Chunk_Count);
						urlStringBuffer.append("&FileSize=");
						urlStringBuffer.append("" + FileSize);
						urlStringBuffer.append("&Chunk_OffSet=");
						urlStringBuffer.append("" + Chunk_offset);
						urlStringBuffer.append("&Chunk_Number=");
						urlStringBuffer.append("" + Chunk_Number);
						urlStringBuffer.append("&Write_Mode=");
						urlStringBuffer.append("N");
						urlStringBuffer.append("&ParentFolderIndex=");
						urlStringBuffer.append(parentFolderIndex);
						urlStringBuffer.append("&SessionId=");
						urlStringBuffer.append(sessionId);
						urlStringBuffer.append("&deviceInfo=");
						urlStringBuffer.append(deviceInfo);
						urlStringBuffer.append("&domainId=");
						urlStringBuffer.append(domainId);
						urlStringBuffer.append("&engineName=");
						urlStringBuffer.append(engineName);
						urlStringBuffer.append("&userName=");
						urlStringBuffer.append(userName);
						urlStringBuffer.append("&ProcessInstanceId=");
						urlStringBuffer.append(URLEncoder.encode(processInstanceId,"UTF-8"));
						urlStringBuffer.append("&Comments=");
						urlStringBuffer.append(URLEncoder.encode(comments,"UTF-8"));
						urlStringBuffer.append("&Docname=");
						urlStringBuffer.append(URLEncoder.encode(docName,"UTF-8"));
						urlStringBuffer.append("&userDocComment=");
						urlStringBuffer.append(URLEncoder.encode(userDocComment,"UTF-8"));
						urlStringBuffer.append("&OS=");
						urlStringBuffer.append("android");
						urlStringBuffer.append("&strTowaterMark=");
						urlStringBuffer.append("");

						conn = UploadClient.openConnection(urlStringBuffer.toString(), readCount,context);


					if (conn != null) 
					{
						OutputStream oStream = conn.getOutputStream();
						oStream.write(readBuffer,0,readCount);

						oStream.flush();
						oStream.close();

						inputStreamReader = new InputStreamReader(new BufferedInputStream(conn.getInputStream()));
						bufferedReader = new BufferedReader(inputStreamReader);

						String responseString = bufferedReader.readLine();
						bufferedReader.close();
						bufferedReader = null;

						InputSource inputSource = new InputSource(new StringReader(responseString));
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser saxParser = factory.newSAXParser();
						XMLReader reader = saxParser.getXMLReader();
						reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
						UploadResponseHandler responseHandler = new UploadResponseHandler();
						reader.setContentHandler(responseHandler);
						reader.parse(inputSource);
						UploadResponse response = responseHandler.getResponse();
						if (response.getSessionError().equalsIgnoreCase("100")) 
						{
							resultCode = response.getSessionError();
							// Returning from inside the loop still runs both finally blocks, so
							// the connection and the file stream are closed.
							return false;
						} 
						else if (response.getSmsUploadInfo().equalsIgnoreCase("1002")
								|| response.getSmsUploadInfo().equalsIgnoreCase(""))
						{
							// A 1111 add-document code is accepted without being stored. If no
							// other reply set a code, the call returns true with a null code and
							// showResult shows the upload error.
							if (response.getAddDocument().equalsIgnoreCase("1005")) 
							{
								resultCode = response.getAddDocument();
								this.responseData = response.getDocInfo();
							}
							else if (!response.getAddDocument().equalsIgnoreCase("1111"))
								status = false;	
						} 
						else
						{
							if (response.getFileSize().equalsIgnoreCase("1009"))
							{
								resultCode = response.getFileSize();
							}
							else if (response.getSmsUploadInfo().equalsIgnoreCase("1001")) 
								resultCode = response.getSmsUploadInfo();
						}
					} 
				} catch (Exception e) 
				{
					// Unlike the multi-file branch, the exception is not logged. The chunk is
					// marked failed and the next chunk is still sent.
					status = false;
				}
				finally 
				{
					if (conn != null) 
						conn.disconnect();

					if (bufferedReader != null) 
					{
						try 
						{
							bufferedReader.close();
						} 
						catch (Exception e) 
						{
						}
					}
				}
				Chunk_offset += readCount;
				Chunk_Number++;
			}
		} 
		catch (Exception e) 
		{
			// Covers name parsing, file access and stream reads outside a chunk's own try.
			return false;
		} 
		finally 
		{
			if (bis != null) 
			{
				try 
				{
					bis.close();
				} 
				catch (Exception e) {}
			}
		}
		}
		// A failed chunk sets the result false and no later reply sets it back. A zero-byte file
		// sends nothing and returns true with resultCode still null, which showResult reports as
		// an upload error.
		return status;
		}

	
	/**
	 * Parses text such as 40/1,26/1,46302/1000. Degrees come from before the first slash, minutes
	 * from after the comma in the second slash field, and seconds from after the comma in the
	 * third field, divided by 1000. That example gives 40 + 26/60 + 46.302/3600 = 40.446195. The
	 * denominators of degrees and minutes are not used.
	 */
	public static double parseDms(String dms) 
	{
		System.out.println("Check "+dms);
        String[] splitDMS = dms.split("/");

        double degrees = Double.parseDouble(splitDMS[0]);

        double minutes = Double.parseDouble(splitDMS[1].split(",")[1]);

        double seconds = Double.parseDouble(splitDMS[2].split(",")[1])/1000;
        System.out.println("Check "+degrees+"+"+minutes+"+"+seconds);
        // Multiplying by 10,000,000, rounding and dividing back keeps seven decimal places.
        return Math.round((degrees + (minutes / 60) + (seconds / 3600))*10000000) / 10000000d;
    }
	
	/**
	 * Returns latitude;longitude;dateTime;extra exactly as the helper gives them, with no parseDms
	 * conversion, or an empty string when either coordinate is null. writeExifData splits this
	 * same four-field format.
	 */
	public static String readExifSummary(String filePath) throws IOException {
		    org.apache.cordova.a.a myexif = new org.apache.cordova.a.a();
		    System.out.println("Read file path in Exif"+filePath);
		    myexif.a(filePath);
		    myexif.a();
		    String latitude = myexif.b();   
		    String longitude = myexif.c();    
		    String dateTime= myexif.d();    
		    String extra= myexif.e(); 
		    return (latitude != null) && (longitude != null)
		    		? latitude+";"+longitude+";"+dateTime+";"+extra
		    		: "";
		   }
	
	/**
	 * Passes filePath to the helper, then hands it the four split fields. Any exception, including
	 * from fewer than four fields or a null exifData, is printed and swallowed, so the caller gets
	 * no sign of failure.
	 */
	public static void writeExifData(String filePath, String exifData){
		try {
			org.apache.cordova.a.a exifHelper = new org.apache.cordova.a.a();
			exifHelper.b(filePath);
			// Expected as latitude;longitude;dateTime;extra
			String[] exifStringarr = exifData.split(";", -1);
			
	        // Needs four fields; an empty trailing one (no address) is kept. A field containing ';'
	        // shifts the rest.
	        exifHelper.a(exifStringarr[0], exifStringarr[1], exifStringarr[2], exifStringarr[3]);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	
}
