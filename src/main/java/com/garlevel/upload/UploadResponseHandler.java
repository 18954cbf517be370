package com.garlevel.upload;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UploadResponseHandler extends DefaultHandler{

	/**
	 * Static, so every handler instance and every parse shares this one text buffer.
	 */
	public static  String lastText;
	
	UploadResponse response = null;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		lastText = "";
		// A new response starts at each DocumentUploadResponse tag; child elements seen before it
		// would find response null.
		if(qName.equalsIgnoreCase("DocumentUploadResponse")){
			response = new UploadResponse();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// End tags are matched on qName, as start tags are: a parser without namespace support
		// leaves localName empty.
		if(qName.equalsIgnoreCase("FileSize")){
			response.setFileSize(lastText);
		}
		 if(qName.equalsIgnoreCase("SmsUploadInfo")){
			response.setSmsUploadInfo(lastText);
		}
		 if(qName.equalsIgnoreCase("addDocument")){
			response.setAddDocument(lastText);
		}
		 if(qName.equalsIgnoreCase("SessionError")){
			response.setSessionError(lastText);
		}
		 if(qName.equalsIgnoreCase("DocInfo")){
			response.setDocInfo(lastText);
		}
		 if(qName.equalsIgnoreCase("OrderofImagefile")){
			response.setOrderOfImageFile(lastText);
		}
		 
		 // Cleared after each end tag so text from one element is not stored under the next.
		 lastText = "";
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text may come in several calls (an entity reference splits it), so each call appends.
		lastText += new String(ch, start, length);
	}
	
	public UploadResponse getResponse(){
		return response;
	}
}
