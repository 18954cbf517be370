/*
 * Fills a Profile from the user-data XML. Each start tag clears the shared text buffer, and each
 * end tag hands that text to the matching Profile setter.
 */
package com.garlevel.config;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the saved user data (ServerConfig) into Profile.
 */
public class ProfileSaxHandler extends DefaultHandler {

	private Profile profile = new Profile();
	private StringBuilder text = new StringBuilder();

	public Profile getProfile() {
		return profile;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here means a value holds only the text since the last start tag. For a leaf
		// such as "<UserName>bob</UserName>" that gives "bob". Values are not trimmed, so
		// surrounding whitespace stays.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		// Element names not listed here are ignored. If an element repeats, its last occurrence
		// sets the field.
		if (qName.equals("UserName")) {
			profile.setUserName(value);
		} else if (qName.equals("UserPassword")) {
			profile.setPassword(value);
		} else if (qName.equals("UserStrToken")) {
			profile.setUserToken(value);
		} else if (qName.equals("SkipRegistration")) {
			profile.setSkipRegistration(value);
		}
	}
}
