package com.garlevel.upload;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.garlevel.config.AppConfig;

public class UploadClient {
	
	/**
	 * Opens a POST connection to the configured URL, trying up to three times; returns null if
	 * every attempt fails.
	 */
	public static HttpURLConnection openConnection(String queryString,int  contentLength,Context context){
		HttpURLConnection connection = null;
		int MAX_TRIES = 3;
		int triesCount=0;

	// Read as milliseconds for Thread.sleep; a non-numeric setting throws before the first
	// attempt.
	int	retryDelay = Integer.parseInt(AppConfig.getInstance().getSettings().getTimeout());
	while(triesCount < MAX_TRIES){
		try{

		connection = (HttpURLConnection) buildUrl(queryString,context).openConnection();

		if ( connection != null ) {

			connection.setRequestProperty( "Content-Type","text/plain; charset=utf-8");

			connection.setRequestProperty( "Expect", "100-continue" );

			connection.setRequestMethod( "POST" );									
			connection.setDoInput( true );


			// keep-alive is turned off on API level 8 and below
			if(Integer.parseInt(Build.VERSION.SDK) <=  Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
				connection.setRequestProperty("connection", "close");
			}
			else{
				System.setProperty("http.keepAlive", "true");
			}
			connection.setDoOutput( true );

			connection.setRequestProperty( "Content-Length", String.valueOf(contentLength) );

			// Overwrites the text/plain Content-Type set above, since setRequestProperty replaces
			// an existing key.
			connection.setRequestProperty( "Content-Type", "image/tiff; charset=utf-8" );

			// Read timeout is 30 seconds and connect timeout 20 seconds.
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(20000);
			if(connection instanceof HttpsURLConnection){
				((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			}
			connection.connect();
			
			break;
		}
		else if(triesCount == MAX_TRIES-1 && shouldRetry()){

			try{
				Thread.sleep(retryDelay);
			}catch(Exception e){
			}
			triesCount = 0;
		}

	}catch(Exception e){
		try{
			if(connection != null){
				connection.disconnect();
				connection = null;
			}
		}catch(Exception ee){
		}

	}
	// A successful connect breaks out first, so only failed tries are counted.
	triesCount++;

}
return connection;
}

	private static boolean shouldRetry(){
		return false;
	}


	private static URL buildUrl(String queryString,Context context){		
		String host = AppConfig.getInstance().getSettings().getHost();
		String port = AppConfig.getInstance().getSettings().getPort();
		String path = AppConfig.getInstance().getSettings().getPath();	
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(AppConfig.getInstance().getSettings().getProtocol() + "://");
		buffer.append(host);
		if(port != null && port.length() > 0){
			buffer.append(":");
			buffer.append(port);			
		}
		buffer.append(path).append("?").append(queryString);			
		URL url;	
		try {
			url = new URL(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}
		return url;
	}


	public static String buildBaseUrl(){
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(AppConfig.getInstance().getSettings().getProtocol() + "://");
		buffer.append(AppConfig.getInstance().getSettings().getHost());
		if(AppConfig.getInstance().getSettings().getPort() != null && !AppConfig.getInstance().getSettings().getPort().equalsIgnoreCase("") ){
			buffer.append(":");
			buffer.append(AppConfig.getInstance().getSettings().getPort());			
		}
		// The retry delay follows a tilde, so path /svc with delay 500 ends in /svc~500.
		buffer.append(AppConfig.getInstance().getSettings().getPath() + "~").append(AppConfig.getInstance().getSettings().getTimeout());
		return buffer.toString();

	}

}
