/*
 * Selenium locators for developer-site elements, shared as constants: navigation links built by
 * one helper from a list item's class, plus the account bar, sign-in form, version options,
 * header, footer, language selector and page heading.
 */
package com.dorrivan.uiautomation.ui;

import org.openqa.selenium.By;

public class DeveloperUI {
	/**
	 * Field initializers may call the static helper even though it is declared further down.
	 */
	public static final By GET_STARTED = DeveloperUI.getNavigationXpath("get-started");
	public static final By DOCUMENTATION = DeveloperUI.getNavigationXpath("documentation");
	public static final By GALLERY = DeveloperUI.getNavigationXpath("gallery");
	public static final By BLOG = DeveloperUI.getNavigationXpath("blog");
	public static final By FORUM = DeveloperUI.getNavigationXpath("forum");
	public static final By DEV_CENTER = DeveloperUI.getNavigationXpath("dev-center");
	public static final By WELCOME = By.xpath("//div[@class=\'account-nav\']/span");
	public static final By LOGIN_LINK = By.xpath("//a[@class=\'login\']");
	public static final By LOGIN_BUTTON = By.id("login-button");
	public static final By COMPANY_INPUT = By.id("signin_company");
	public static final By USERNAME_INPUT = By.id("signin_username");
	public static final By PASSWORD_INPUT = By.id("signin_password");
	public static final By VERSION_OPTIONS = By.id("version_options");
	public static final By LOGOUT_LINK = By.xpath("//div[@class=\'account-nav\']/a");
	/**
	 * Locates h1 elements; CONTENT_TITLE uses the same expression.
	 */
	public static final By PAGE_CONTENT_TITLE = By.xpath("//h1");
	public static final By ACCOUNT_NAV = By.xpath("//div[@class=\'account-nav\']");
	public static final By FOOT_NAV=By.id("footer");
	public static final By HEAD_NAV=By.id("header");
	public static final By LANGUAGE_SELECTION = By.xpath("//div[@class=\'selector\']");
	public static final By CONTENT_TITLE = By.xpath("//h1");
	
	public static By getNavigationXpath(String nav){
		return By.xpath("//Li[@class=\'"+nav+"\']//a");
	}
	
}
