/*
 * Fills a Settings from the capture config XML. Each start tag clears the shared text buffer, and
 * each end tag passes the collected text to the setter for that element's name.
 */
package com.garlevel.config;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the capture config (ServerConfig) into Settings.
 */
public class SettingsSaxHandler extends DefaultHandler {

	private Settings settings = new Settings();
	private StringBuilder text = new StringBuilder();

	public Settings getSettings() {
		return settings;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		// Element names map to fields as follows: ServerIP to host, ServerWarInfo to path, TimeOut
		// to timeout. For example, "<ServerPort>8080</ServerPort>" gives setPort("8080") with no
		// trimming. Other names are ignored, and a field whose element never appears stays null.
		if (qName.equals("ServerIP")) {
			settings.setHost(value);
		} else if (qName.equals("ServerPort")) {
			settings.setPort(value);
		} else if (qName.equals("ServerProtocol")) {
			settings.setProtocol(value);
		} else if (qName.equals("ServerWarInfo")) {
			settings.setPath(value);
		} else if (qName.equals("TimeOut")) {
			settings.setTimeout(value);
		} else if (qName.equals("ConnectionString")) {
			settings.setConnectionString(value);
		}
	}
}
