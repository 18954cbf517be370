package com.garlevel.config;

public class TextBuffers {

	/** Buffer storing the landscape logo (LandscapeMode). */
	private StringBuilder landscapeBuffer;

	/** Buffer storing the portrait logo (PortraitMode). */
	private StringBuilder portraitBuffer;

	/**
	 * Sets the portrait logo buffer.
	 * 
	 * @param portraitBuffer StringBuilder holding the portrait logo
	 */
	public void setPortraitBuffer(StringBuilder portraitBuffer) {
		this.portraitBuffer = portraitBuffer;
	}

	/**
	 * Returns the portrait logo buffer.
	 * 
	 * @return StringBuilder holding the portrait logo
	 */
	public StringBuilder getPortraitBuffer() {
		return portraitBuffer;
	}

	/**
	 * Sets the landscape logo buffer.
	 * 
	 * @param landscapeBuffer StringBuilder holding the landscape logo
	 */
	public void setLandscapeBuffer(StringBuilder landscapeBuffer) {
		this.landscapeBuffer = landscapeBuffer;
	}

	/**
	 * Returns the landscape logo buffer.
	 * 
	 * @return StringBuilder holding the landscape logo
	 */
	public StringBuilder getLandscapeBuffer() {
		return landscapeBuffer;
	}
}
