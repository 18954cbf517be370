package com.garlevel.config;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses configuration files and provides access to parsed data.
 * Uses SAX parsing.
 */
public class ConfigParser {
	
	private static Settings settingsResult;
	private static TextBuffers bufferResult;
	private static Profile profileResult;
	
	private static SettingsSaxHandler settingsHandler;
	private static BufferSaxHandler bufferHandler;
	private static ProfileSaxHandler  profileHandler;
	
	private SAXParserFactory settingsFactory = null;
	private SAXParser settingsParser = null;
	
	private SAXParserFactory bufferFactory = null;
	private SAXParser bufferParser = null;

	private SAXParserFactory profileFactory = null;
	private SAXParser profileParser = null;
	
	/**
	 * Constructor for parsing settings from InputStream.
	 * Used by AppConfig to parse the cached capture config XML.
	 * 
	 * @param config InputStream of the settings XML file
	 */
	public ConfigParser(InputStream config) {
		try {
			settingsHandler = new SettingsSaxHandler();
			settingsFactory = SAXParserFactory.newInstance();
			settingsParser = settingsFactory.newSAXParser();
			settingsParser.parse(config, settingsHandler);
			settingsResult = settingsHandler.getSettings();					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor for parsing text buffers from InputStream.
	 * Used by AppConfig to parse iBPSMobileLogo.xml
	 * 
	 * @param config InputStream of the buffer/logo XML file
	 * @param buffers Unused; selects buffer parsing
	 */
	public ConfigParser(InputStream config, String buffers) {
		try {
			bufferHandler = new BufferSaxHandler();
			bufferFactory = SAXParserFactory.newInstance();
			bufferParser = bufferFactory.newSAXParser();
			bufferParser.parse(config, bufferHandler);
			bufferResult = bufferHandler.getBuffers();					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ConfigParser(InputStream config, String userData, String profile) {
		try {
			profileHandler = new ProfileSaxHandler();
			profileFactory = SAXParserFactory.newInstance();
			profileParser = profileFactory.newSAXParser();
			profileParser.parse(config, profileHandler);
			profileResult = profileHandler.getProfile();					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the settings parsed from the configuration file.
	 * 
	 * @return Settings object parsed from the configuration file
	 */
	public Settings getSettings() {
		return settingsResult;
	}

	/**
	 * Returns the text buffers parsed from the buffer XML file.
	 * 
	 * @return  Buffers object holding the landscape and portrait logos
 	 */
	public TextBuffers getBuffers() {
		return bufferResult;
	}

	public static Profile getProfile() {
		return profileResult;
	}
}
