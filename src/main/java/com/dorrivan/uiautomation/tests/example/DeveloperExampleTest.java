/*
 * Example test that logs in through DeveloperPage on the driver inherited from the base class,
 * checks the Documentation page's title and regions, saves a screenshot, then logs out and expects
 * the login link to be back.
 */
package com.dorrivan.uiautomation.tests.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrivan.uiautomation.framework.ExtendsRemoteWebDriver;
import com.dorrivan.uiautomation.pages.DeveloperPage;
import com.dorrivan.uiautomation.tests.DeveloperTest;
import com.dorrivan.uiautomation.ui.DeveloperUI;

import java.io.IOException;

import org.junit.Test;

/**
 * Example suite on the developer portal: log in, open a head-nav page, check its regions, log out.
 */
public class DeveloperExampleTest extends DeveloperTest {

	@Test
	public void loginVisitDocumentationAndLogout() throws IOException {
		DeveloperPage page = new DeveloperPage();
		// The page object acts only on the driver it is given, so this must precede login.
		page.setWebDriver(webDriver);
		page.login();
		assertTrue(page.isLogined());

		page.navTo(DeveloperUI.DOCUMENTATION);
		assertEquals("Documentation", page.findElement(DeveloperUI.PAGE_CONTENT_TITLE).getText());
		page.assertDevConDisplay();
		((ExtendsRemoteWebDriver) webDriver).captureScreen("documentation page");

		page.logout();
		page.assertElementExists(DeveloperUI.LOGIN_LINK);
	}
}
