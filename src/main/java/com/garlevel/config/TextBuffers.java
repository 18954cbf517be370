package com.garlevel.config;

public class TextBuffers {

	/** Buffer storing the header text content. */
	private StringBuilder headerBuffer;

	/** Buffer storing the body text content. */
	private StringBuilder bodyBuffer;

	/**
	 * Sets the body text buffer.
	 * 
	 * @param bodyBuffer StringBuilder containing the body text
	 */
	public void setBodyBuffer(StringBuilder bodyBuffer) {
		this.bodyBuffer = bodyBuffer;
	}

	/**
	 * Returns the body text buffer.
	 * 
	 * @return StringBuilder containing the body text
	 */
	public StringBuilder getBodyBuffer() {
		return bodyBuffer;
	}

	/**
	 * Sets the header text buffer.
	 * 
	 * @param headerBuffer StringBuilder containing the header text
	 */
	public void setHeaderBuffer(StringBuilder headerBuffer) {
		this.headerBuffer = headerBuffer;
	}

	/**
	 * Returns the header text buffer.
	 * 
	 * @return StringBuilder containing the header text
	 */
	public StringBuilder getHeaderBuffer() {
		return headerBuffer;
	}
}
