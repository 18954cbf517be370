/*
 * Each LandscapeMode or PortraitMode start tag creates a new builder and puts it into TextBuffers
 * straight away. The parser may deliver an element's text over several characters calls, so each
 * piece is appended while capture is on. A repeated element replaces the earlier buffer.
 */
package com.garlevel.config;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the logo config (LogoConfig) into TextBuffers: LandscapeMode into the landscape buffer,
 * PortraitMode into the portrait buffer.
 */
public class BufferSaxHandler extends DefaultHandler {

	private TextBuffers buffers = new TextBuffers();
	private StringBuilder current;

	public TextBuffers getBuffers() {
		return buffers;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("LandscapeMode")) {
			current = new StringBuilder();
			buffers.setLandscapeBuffer(current);
		} else if (qName.equals("PortraitMode")) {
			current = new StringBuilder();
			buffers.setPortraitBuffer(current);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (current != null) {
			current.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Any end tag stops capture, including a nested child's. In
		// "<LandscapeMode>a<b/>c</LandscapeMode>" only "a" is kept.
		current = null;
	}
}
