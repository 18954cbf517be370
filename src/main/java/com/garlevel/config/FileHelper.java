/*
 * Copies a bundled asset stream into a file, but only when the target file is absent, so an
 * existing copy is kept unchanged and the stream is left unread. readStreamToString turns the
 * stream into text line by line. writeAssetToFile then writes that text with ISO-8859-1, so each
 * char becomes one byte again.
 */
package com.garlevel.config;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileHelper {

	public static boolean writeAssetToFile(InputStream is,String folderPath,String fileName) {
		boolean flag = false;
		String str;
	    FileOutputStream fos = null;
	    try {
	    	File f = new File(folderPath + File.separator + fileName);
	    	// An existing file counts as success without reading the stream.
	    	if(!f.exists()) {
		      str = readStreamToString(is);
		      File folder = new File(folderPath);
		      if(!folder.exists())
		    	  folder.mkdirs();
		      fos = new FileOutputStream(f);
		      fos.write(str.getBytes("ISO-8859-1")); // readLine gave each byte as one char
		      fos.close();
	    	}
	        // Reached both after a fresh write and when the file already existed; any exception
	        // skips it, so the method returns false.
	        flag = true;
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    } finally {
	    	try {
				if (fos != null)
					fos.close();
			} catch (Exception ignore) {
			}
	    	
	    }
	    return flag;
	  }
	
	public static String readStreamToString(InputStream in) {
		StringBuffer sb = new StringBuffer(250);
		String line;
		BufferedInputStream bis = null;
		DataInputStream m_input= null;
	    try {
	    	
	        bis = new BufferedInputStream(in);
	        m_input = new DataInputStream(bis);
	        // Every line comes back ending in CRLF, including a last line with no terminator; for
	        // example, the bytes "a\nb" yield "a\r\nb\r\n".
	        while (m_input.available() != 0) {
	          line = m_input.readLine();
	          sb.append(line);
	          sb.append("\r\n");
	        }
	        bis.close();
	        // Set to null so the finally block does not close it a second time.
	        bis = null;
	        m_input.close();
	     
	      } catch (Exception e) {
	          e.printStackTrace();
	      } finally{
	    		if (bis != null) {
					try {
						bis.close();
					} catch (Exception e) {
					}
				}
	    		if (m_input != null) {
					try {
						m_input.close();
					} catch (Exception e) {
					}
				}
	      }
	      
	      return sb.toString();
	}
}
