/*
 * Base for developer-site JUnit tests: each setup runs the shared Selenium setup, then passes its
 * webDriver to a new DeveloperPage; teardown only delegates to the superclass.
 */
package com.dorrivan.uiautomation.tests;

import com.dorrivan.uiautomation.framework.SeleniumTest;
import com.dorrivan.uiautomation.pages.DeveloperPage;

import org.junit.After;
import org.junit.Before;

public class DeveloperTest extends SeleniumTest {
	@Override
	@Before
	public void setUp() {
		super.setUp();
		DeveloperPage dp=new DeveloperPage();
		dp.setWebDriver(webDriver);
	}
	@Override
	@After
	public void tearDown() {
		super.tearDown();
	}
}
