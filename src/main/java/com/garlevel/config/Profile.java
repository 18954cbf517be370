/*
 * Plain holder for user-data values. It is returned by ConfigParser's profile parse and kept on
 * AppConfig by loadUserData(), and each accessor just reads or writes one field.
 */
package com.garlevel.config;

public class Profile {

	private String userName;
	private String password;
	private String userToken;
	private String skipRegistration;
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getSkipRegistration() {
		return skipRegistration;
	}
	public void setSkipRegistration(String skipRegistration) {
		this.skipRegistration = skipRegistration;
	}

	
    
}
