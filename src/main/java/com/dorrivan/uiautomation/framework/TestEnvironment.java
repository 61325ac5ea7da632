package com.dorrivan.uiautomation.framework;

import com.adobe.dorrivan.sys.bean.Env;

/**
 * A site the tests run against, as config/config.xml lists it. The statics hold what the current
 * run uses: the browser name, the environment's name and the environment itself.
 */
public class TestEnvironment extends Env {
	public static String browser;
	public static String envName;
	public static TestEnvironment current;

	public TestEnvironment(String name, String baseUrl, String company, String username, String password) {
		setName(name);
		setUrl(baseUrl);
		setCompany(company);
		setUsername(username);
		setPassword(password);
	}

	public String getBaseUrl() {
		return getUrl();
	}
}
