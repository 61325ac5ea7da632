package com.dorrivan.uiautomation.framework;

import com.adobe.dorrivan.sys.RunCaseThread;

import org.junit.After;
import org.junit.Before;
import org.openqa.selenium.WebDriver;

/**
 * Base of the test classes. Each test runs on the driver that RunCaseThread created for its class,
 * so the browser, and a login made in it, stays for all the class's tests.
 */
public class SeleniumTest {
	protected WebDriver webDriver;
	private String loginOrOpenAPath;

	public SeleniumTest() {
	}

	/**
	 * @param loginOrOpenAPath a path opened under the current environment's base url before each test
	 */
	public SeleniumTest(String loginOrOpenAPath) {
		this.loginOrOpenAPath = loginOrOpenAPath;
	}

	@Before
	public void setUp() {
		webDriver = RunCaseThread.threadLocalWebDriver.get();
		if (loginOrOpenAPath != null) {
			webDriver.get(TestEnvironment.current.getBaseUrl() + loginOrOpenAPath);
		}
	}

	/**
	 * The driver outlives the test: RunCaseThread ends it once the class is done.
	 */
	@After
	public void tearDown() {
	}
}
