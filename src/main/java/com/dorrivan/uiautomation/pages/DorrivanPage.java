/*
 * Drives the application's login page and header controls through the inherited Selenium helpers.
 * login loads the environment's base URL, fills in company, username and password, picks the
 * version and submits. It then waits for the company header and copies the ssSession query value
 * from the resulting URL onto the driver, where isLogined later reads it. The switch methods end
 * by waiting for that same header again.
 */
package com.dorrivan.uiautomation.pages;

import com.adobe.dorrivan.sys.bean.ConfBean;
import com.dorrivan.uiautomation.framework.ExtendsRemoteWebDriver;
import com.dorrivan.uiautomation.framework.SeleniumPage;
import com.dorrivan.uiautomation.framework.TestEnvironment;
import com.dorrivan.uiautomation.ui.DorrivanUI;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DorrivanPage extends SeleniumPage {
	
	private static Log logger = LogFactory.getLog(DorrivanPage.class);
		
	// check if has been logined
	public boolean isLogined() {
		// Only a null session id counts as logged out, and any stored value counts as logged in.
		// The driver must be an ExtendsRemoteWebDriver, or the cast throws.
		if ( ((ExtendsRemoteWebDriver) getWebDriver()).getSession_id() == null  ) {
			return false;
		}
		return true;
	}
	
	//login into dorrivan
	public void login(){
		if(webDriver ==null){
			logger.info("webDriver is null");
		}
		if (TestEnvironment.current == null ){
			logger.info("url is null");
		}
		webDriver.get(TestEnvironment.current.getBaseUrl());
		clear(DorrivanUI.COMPANY_INPUT);
		type(DorrivanUI.COMPANY_INPUT,TestEnvironment.current.getCompany());
		clear(DorrivanUI.USERNAME_INPUT);
		type(DorrivanUI.USERNAME_INPUT,TestEnvironment.current.getUsername());
		clear(DorrivanUI.PASSWORD_INPUT);
		type(DorrivanUI.PASSWORD_INPUT,TestEnvironment.current.getPassword());
		// The version list is set by option value to ConfBean.VERSION, so that value must exactly
		// match the value of one of the options.
		selectByValue(DorrivanUI.VERSION_OPTIONS, ConfBean.VERSION);
		click(DorrivanUI.LOGIN_BUTTON);
		waitUntilPageLoad();
		URL currentURL = null;
		try {
			currentURL = new URL(webDriver.getCurrentUrl());
		} catch (Exception e) {
			logger.error("Failed to read the URL after login", e);
		}
		// take the session id from the ssSession query parameter; without one it stays unset
		String[] parts=currentURL == null || currentURL.getQuery() == null ? new String[0] : currentURL.getQuery().split("&");
		// Worked example: the query "a=1&ssSession=xyz" splits into "a=1" and "ssSession=xyz". The
		// second part splits into "ssSession" and "xyz", so the session id becomes "xyz". If the
		// key appears twice, the later value overwrites the earlier one.
		for(int i=0;i<parts.length;i++){
			String[] varValue=parts[i].split("=");
			if(varValue[0].equals("ssSession")){
				((ExtendsRemoteWebDriver) getWebDriver()).setSession_id(varValue[1]);
			}
		}
		
	}

	/**
	 * login and both switch methods return only once the company name header is present again.
	 */
	public void waitUntilPageLoad() {
		waitUntilElement( DorrivanUI.COMPANY_NAME_HEADER );
	}

	
	public void switchProduct(String productName) {
		waitUntilElementClickable(DorrivanUI.ADOBE_DIGITAL_MARKETING_SUITE_BUTTON);
		click(DorrivanUI.ADOBE_DIGITAL_MARKETING_SUITE_BUTTON);
		waitUntilElementClickable(DorrivanUI.PRODUCT_ITEM_BUTTON);
		sleep(500);
		click(DorrivanUI.getProductButton(productName));
		waitUntilPageLoad();
	}
	
	/**
	 * switch language according language id
	 * 
	 * @param languageID
	 */
	public void switchLanguage(String languageID) {
		waitUntilElementClickable(DorrivanUI.LANGUAGE_SELECTION_DROPDOWN_BUTTON);
		click(DorrivanUI.LANGUAGE_SELECTION_DROPDOWN_BUTTON);
		waitUntilElement(DorrivanUI.getLanguageButton(languageID));
		sleep(5000);
		click(DorrivanUI.getLanguageButton(languageID));
		waitUntilPageLoad();
	}
	
	/**
	 * check current language
	 * 
	 * @param languageID
	 * @return true if current language is same as language id, false if not.
	 */
	public boolean checkLanguage(String languageID) {
		// Compares the value attribute of the language field with languageID as an exact,
		// case-sensitive match.
		return findElement(DorrivanUI.LANGUAGE_WATCH).getAttribute("value")
				.equals(languageID);
	}

}
