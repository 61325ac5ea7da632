package com.adobe.dorrivan.sys.bean;

/**
 * The answer to an HttpRequester call: the page's body.
 */
public class HttpRespons {

	private String content;

	public HttpRespons(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
