/*
 * Base for main-site JUnit tests that makes sure a session is logged in before each test, with
 * both constructors forwarding to the Selenium base class.
 */
package com.dorrivan.uiautomation.tests;

import com.dorrivan.uiautomation.framework.SeleniumTest;
import com.dorrivan.uiautomation.pages.DorrivanPage;

import org.junit.After;
import org.junit.Before;

public class DorrivanTest extends SeleniumTest {
	public DorrivanTest() {
		super();
	}
	public DorrivanTest(String loginOrOpenAPath) {
		super(loginOrOpenAPath);
	}
	@Override
	@Before
	public void setUp() {
		super.setUp();
		DorrivanPage dp=new DorrivanPage();
		dp.setWebDriver(webDriver);
		// Logs in only when the page reports no existing login, so an already logged-in session is
		// left as it is.
		if(!dp.isLogined())
			dp.login();
	}
	@Override
	@After
	public void tearDown() {
		super.tearDown();
	}
}
