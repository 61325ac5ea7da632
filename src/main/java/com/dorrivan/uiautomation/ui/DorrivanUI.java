/*
 * Selenium locators for the main site's login form, company header, product menu and language
 * selector, with helpers that build locators from a product name or a language value.
 */
package com.dorrivan.uiautomation.ui;

import org.openqa.selenium.By;

public class DorrivanUI {
	public static By LOGIN_BUTTON = By.xpath("//button[@id=\'login_button\']/span");
	public static By COMPANY_INPUT = By.id("company_input_field");
	public static By USERNAME_INPUT = By.id("username_input_field");
	public static By PASSWORD_INPUT = By.id("password_input_field");
	public static By VERSION_OPTIONS = By.id("version_options");
	public static By COMPANY_NAME_HEADER = By.id("company_name_header");
	public static By ADOBE_DIGITAL_MARKETING_SUITE_BUTTON=By.id("suite_products_menu");
	public static By getProductButton(String productName){
		return By.xpath("//ul/li[@class=\'header_product\']/a[text()="+"\'"+productName+"\'"+"]");
	}
	public static By PRODUCT_ITEM_BUTTON = By.id("prod_gen_link");
	public static By LANGUAGE_SELECTION_DROPDOWN_BUTTON = By.xpath("//div[@id=\'contact_support_language\']/div[@class=\'CustomSelect\']/a");
	/**
	 * Points at the hidden input inside the same CustomSelect whose link opens the language list.
	 */
	public static By LANGUAGE_WATCH = By.xpath("//div[@id=\'contact_support_language\']/div[@class=\'CustomSelect\']/input[@type=\'hidden\']");
	public static By getLanguageButton(String languageID){
		return By.xpath("//ul[@class=\'CustomSelect-list\']/li/a[@data-value="+"\'"+languageID+"\'"+"]");
	}
}
