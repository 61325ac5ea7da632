package com.adobe.dorrivan.sys.util;

import com.adobe.dorrivan.sys.bean.HttpRespons;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Fetches a page over HTTP, e.g. the grid console that BrowserInstances parses.
 */
public class HttpRequester {

	/**
	 * An error status or a refused connection throws IOException.
	 */
	public HttpRespons sendGet(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return new HttpRespons(IOUtils.toString(in, "UTF-8"));
		} finally {
			in.close();
		}
	}
}
