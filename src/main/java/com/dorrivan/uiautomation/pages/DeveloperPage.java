package com.dorrivan.uiautomation.pages;

import com.dorrivan.uiautomation.framework.SeleniumPage;
import com.dorrivan.uiautomation.framework.TestEnvironment;
import com.dorrivan.uiautomation.ui.DeveloperUI;

import java.util.ArrayList;

import org.openqa.selenium.By;

public class DeveloperPage extends SeleniumPage{
	
	//check if has been logined
	public boolean isLogined() {
		// Presence of the WELCOME element is the only sign of a session checked here.
		if ( isElementExists(DeveloperUI.WELCOME) ) {
			return true;
		}
		return false;
	}
	
	//check if the url base from test environment match the current url
	public boolean matchBaseUrl() {
		String currentSite = getDriver().getCurrentUrl();
		// This is a substring match, so any current URL containing the configured base URL counts,
		// including deeper pages of the same site.
		if ( currentSite.contains(TestEnvironment.current.getBaseUrl()) ) {
			return true;
		}
		return false;
	}
	
	//after login, welcome shown in the head nav bar
	public void login() {
		// Does nothing when already logged in, so calling it twice is harmless.
		if (!isLogined()) {
			// if currentSite is not correct, nav to the test environment base url
			if (!matchBaseUrl()) {
				getDriver().get(TestEnvironment.current.getBaseUrl());
			}
			//check if the login link is exists
			assertElementExists(DeveloperUI.LOGIN_LINK);
			click(DeveloperUI.LOGIN_LINK);
			waitUntilLoginWindow();
			//fill the blank of login window
			clear(DeveloperUI.COMPANY_INPUT);
			type(DeveloperUI.COMPANY_INPUT,TestEnvironment.current.getCompany());
			clear(DeveloperUI.USERNAME_INPUT);
			type(DeveloperUI.USERNAME_INPUT,TestEnvironment.current.getUsername());
			clear(DeveloperUI.PASSWORD_INPUT);
			type(DeveloperUI.PASSWORD_INPUT,TestEnvironment.current.getPassword());
			click(DeveloperUI.LOGIN_BUTTON);
			// Returns once WELCOME is shown, which is the same element isLogined checks.
			waitUntilLogoutLink();
		}
				
	}
	
	//after logout, login link shows in head nav bar
	public void logout() {
		if ( isLogined() ) {
			assertElementExists(DeveloperUI.LOGOUT_LINK);
			click(DeveloperUI.LOGOUT_LINK);
			// Waiting for the login link leaves the page ready for a following login.
			waitUntilLoginLink();
		}
	}
	
	//nav to devcon home page
	public void navToHomePage() {
		webDriver.get(TestEnvironment.current.getBaseUrl());
		waitUntilPageLoad();
	}
	
	//wait until the login window shows out
	public void waitUntilLoginWindow() {
		ArrayList <By> list = new ArrayList <By>();
		list.add(DeveloperUI.COMPANY_INPUT);
		list.add(DeveloperUI.USERNAME_INPUT);
		list.add(DeveloperUI.PASSWORD_INPUT);
		list.add(DeveloperUI.LOGIN_BUTTON);
		waitUntilElements(list);
		list.clear();
	}
	
	//wait until the page content title was loaded
	public void waitUntilPageLoad() {
		waitUntilElement(DeveloperUI.PAGE_CONTENT_TITLE);
	}
	
	//wait until the welcome shows out after login
	public void waitUntilLogoutLink() {
		waitUntilElement(DeveloperUI.WELCOME);
	}
	
	//wait until login link shows out
	public void waitUntilLoginLink() {
		waitUntilElement(DeveloperUI.LOGIN_LINK);
	}
	
	//nav to head nav according to the given param
	public void navTo(By headNavTag) {
		click(headNavTag);
		// The clicked page must contain PAGE_CONTENT_TITLE for this wait to succeed.
		waitUntilPageLoad();
	}
	
	//assert the five regions exist
	public void assertDevConDisplay() {
		assertElementExists(DeveloperUI.ACCOUNT_NAV);
		assertElementExists(DeveloperUI.FOOT_NAV);
		assertElementExists(DeveloperUI.HEAD_NAV);
		assertElementExists(DeveloperUI.LANGUAGE_SELECTION);
		assertElementExists(DeveloperUI.CONTENT_TITLE);
	}
	
	
}
