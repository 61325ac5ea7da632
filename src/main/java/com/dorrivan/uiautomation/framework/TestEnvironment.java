package com.dorrivan.uiautomation.framework;

/**
 * A site the tests run against, as config/config.xml lists it. The statics hold what the current
 * run uses: the browser name, the environment's name and the environment itself.
 */
public class TestEnvironment {
	public static String browser;
	public static String envName;
	public static TestEnvironment current;

	private String name, baseUrl, company, username, password;

	public TestEnvironment(String name, String baseUrl, String company, String username, String password) {
		this.name = name;
		this.baseUrl = baseUrl;
		this.company = company;
		this.username = username;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getCompany() {
		return company;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return name + " (" + baseUrl + ")";
	}
}
