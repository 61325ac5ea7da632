package com.adobe.dorrivan.sys.api.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class decides whether the selenium hub is alive.
 *
 */
public class HubChecker {

	private static final Log  logger            = LogFactory.getLog(HubChecker.class);
	
	/**
	 * Decides if a given URL is alive.
	 * @param url
	 * @return true if the URL is alive;
	 *         false if not.
	 */
	public static boolean urlAvailable(String url) {
		try {		    
			 URL u = new URL(url);
			 HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			 huc.connect();
			 int code = huc.getResponseCode();		
			 // Only an exact 200 counts as alive; any other status, including other 2xx codes,
			 // returns false.
			 if (code == HttpURLConnection.HTTP_OK) {	
				 return true;
			 }
			 return false;
			 
		} catch (ConnectException e){
			// ConnectException extends IOException, so it has to be caught first; both paths log
			// and report the hub as down.
			logger.error("ConnectExcption!", e);
		    return false;
				     
		} catch (IOException e) {
			logger.error("IOException.", e);
		    return false;
		}
	}
	
	public static void main(String args[]) {
		System.out.println(urlAvailable("http://203.0.113.10:4444/grid/console"));
	}
}
