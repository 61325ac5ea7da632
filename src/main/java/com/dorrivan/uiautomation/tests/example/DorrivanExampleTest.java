/*
 * Checks product switching, language switching and a report table against a stored baseline, each
 * through a DorrivanPage bound to the inherited driver.
 */
package com.dorrivan.uiautomation.tests.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.api.util.DataExtractUtil;
import com.dorrivan.uiautomation.framework.ExtendsRemoteWebDriver;
import com.dorrivan.uiautomation.pages.DorrivanPage;
import com.dorrivan.uiautomation.tests.DorrivanTest;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

/**
 * Example suite on the Dorrivan app: DorrivanTest logs in once for the class, and each test works
 * on the logged-in page.
 */
public class DorrivanExampleTest extends DorrivanTest {
	private DorrivanPage page;

	@Before
	public void setUpPage() {
		page = new DorrivanPage();
		page.setWebDriver(webDriver);
	}

	@Test
	public void switchProduct() {
		page.switchProduct("Target");
		assertEquals("Target", page.findElement(By.id("current_product")).getText());
	}

	@Test
	public void switchLanguage() {
		page.switchLanguage("de_DE");
		assertTrue(page.checkLanguage("de_DE"));
	}

	@Test
	public void reportTableMatchesItsBaseline() throws IOException {
		String table = new DataExtractUtil(webDriver).getTableText(By.id("report"));
		((ExtendsRemoteWebDriver) webDriver).captureScreen("report table");
		// Passes only when compareText returns null for the table text against its named baseline;
		// any other value fails the test.
		assertNull(new DataExtractUtil(webDriver).compareText("dorrivan_report", table));
	}
}
