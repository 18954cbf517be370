/*
 * Holds the server connection values as raw strings, as SettingsSaxHandler reads them from the
 * config XML. Each field stays null until its element has been read.
 */
package com.garlevel.config;

public class Settings {

	private String host;
	/**
	 * Kept as text, like timeout, so a caller must parse it, for example "8080", before using it
	 * as a number.
	 */
	private String port;
	private String protocol;
	private String path;
	private String timeout;
	private String connectionString;

	

	// Getter for connectionString
	public String getConnectionString() {
		return connectionString;
	}

	// Setter for connectionString
	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	

}
