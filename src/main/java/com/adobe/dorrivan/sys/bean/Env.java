package com.adobe.dorrivan.sys.bean;

/**
 * A test environment read from config/config.xml: the site's base url and the account that logs
 * into it.
 */
public class Env {

	private String company, name, password, url, username;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The result mail shows the environment through this, so it gives the name and never the
	 * password.
	 */
	@Override
	public String toString() {
		return name;
	}
}
