package com.garlevel.imageviewer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads MainCode and SubCode from the server's DownloadDocument answer. Elements are matched on
 * qName: a parser without namespace support leaves localName empty.
 */
public class ResponseHandler extends DefaultHandler {

	private ResponseInfo responseInfo = new ResponseInfo();
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("MainCode")) {
			responseInfo.setMainCode(text.toString().trim());
		} else if (qName.equalsIgnoreCase("SubCode")) {
			responseInfo.setSubCode(text.toString().trim());
		}
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}
}
