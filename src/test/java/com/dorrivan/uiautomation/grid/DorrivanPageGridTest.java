/*
 * Runs DorrivanExampleTest once on the grid with chrome before the tests and keeps the JUnit
 * result and the driver. The tests then check that all three tests passed, that the session ID is
 * hex, and that the class's HTML log records driver and element calls plus a saved screenshot.
 */
package com.dorrivan.uiautomation.grid;

import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.RunCaseThread;
import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.dorrivan.uiautomation.framework.ExtendsRemoteWebDriver;
import com.dorrivan.uiautomation.tests.example.DorrivanExampleTest;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.Result;

public class DorrivanPageGridTest {
	private static Result result;
	private static ExtendsRemoteWebDriver driver;

	@BeforeClass
	public static void runExample() {
		result = GridRun.run("dorrivan", "chrome", DorrivanExampleTest.class);
		// GridRun runs the worker on this thread, so the thread-local still holds the driver it
		// used.
		driver = (ExtendsRemoteWebDriver) RunCaseThread.threadLocalWebDriver.get();
	}

	@Test
	public void exampleSuitePassesAndKeepsTheSessionId() {
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertTrue(result.getRunCount() == 3);
		assertTrue(driver.getSession_id(), driver.getSession_id().matches("[0-9a-f]{8,}"));
	}

	@Test
	public void htmlLogHoldsDriverAndElementCallsAndTheScreenshot() throws Exception {
		String log = FileUtils.readFileToString(new File(ConstantUtil.REPORT_FOLDER, "DorrivanExampleTest.html"), "UTF-8");
		assertTrue(log.contains("executing WebDriver call()") && log.contains("<td>findElement</td>"));
		assertTrue(log.contains("executing WebElement call()") && log.contains("<td>click</td>"));
		assertTrue(log.contains("<td>sendKeys</td><td>Example Corp</td>"));
		assertTrue(log.contains("<td>quit</td>"));
		int at = log.indexOf("<img src=\"DorrivanExampleTest_files/");
		assertTrue(log, at > 0);
		// Adding 10 skips the characters <img src=" so the substring is the relative image path up
		// to the closing quote, resolved against the report folder.
		String image = log.substring(at + 10, log.indexOf('"', at + 10));
		assertTrue(image, new File(ConstantUtil.REPORT_FOLDER, image).length() > 0);
	}
}
