package com.garlevel.upload;

/**
 * Each field holds the raw text of one response element; nothing is parsed into numbers, and
 * fields stay null until the handler sets them.
 */
public class UploadResponse {

	private String fileSize;
	private String addDocument;
	private String smsUploadInfo;
	private String sessionError;
	private String docInfo;
	private String orderOfImageFile;
	
	/**
	 * orderOfImageFile can be set but has no getter here.
	 */
	public void setOrderOfImageFile(String orderOfImageFile) {
		this.orderOfImageFile = orderOfImageFile;
	}
	
	public String getAddDocument() {
		return addDocument;
	}
	public void setAddDocument(String addDocument) {
		this.addDocument = addDocument;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getSmsUploadInfo() {
		return smsUploadInfo;
	}
	public void setSmsUploadInfo(String smsUploadInfo) {
		this.smsUploadInfo = smsUploadInfo;
	}
	public String getSessionError() {
		return sessionError;
	}
	public void setSessionError(String sessionError) {
		this.sessionError = sessionError;
	}
	public String getDocInfo() {
		return docInfo;
	}
	public void setDocInfo(String docInfo) {
		this.docInfo = docInfo;
	}
	
	
}
