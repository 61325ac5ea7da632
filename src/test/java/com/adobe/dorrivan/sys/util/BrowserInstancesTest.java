/*
 * Checks that getBrowserInstances parses grid console HTML into counts of free WebDriver slots per
 * browser. It also checks that releaseBrowser hands out browsers from a static map of free slots
 * and refills that map from the static totals once it is empty.
 */
package com.adobe.dorrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BrowserInstancesTest {

	/**
	 * Builds a console-style slot image whose title lists the capabilities; extra attributes such
	 * as a busy class go before the title.
	 */
	private static String slot(String capabilities, String attributes) {
		return "<img src='/grid/resources/org/openqa/grid/images/slot.png' width='16' height='16'" + attributes
				+ " title='{" + capabilities + "}' />";
	}

	@Test
	public void countsFreeWebDriverSlotsPerBrowser() {
		// Expected counts: chrome is 2 because the busy slot is skipped, firefox is 1 because the
		// Selenium-protocol slot is skipped, and internet explorer is reported as ie.
		String page = "<html><body><div>" + slot("seleniumProtocol=WebDriver, browserName=chrome, type=WebDriver", "")
				+ slot("browserName=chrome, type=WebDriver", "")
				+ slot("browserName=chrome, type=WebDriver", " class='busy'")
				+ slot("browserName=firefox, type=WebDriver", "")
				+ slot("browserName=internet explorer, type=WebDriver", "")
				+ slot("seleniumProtocol=Selenium, browserName=*firefox", "") + "</div></body></html>";

		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("chrome", 2);
		expected.put("firefox", 1);
		expected.put("ie", 1);
		assertEquals(expected, BrowserInstances.getBrowserInstances(page));
	}

	@Test
	public void releaseBrowserHandsOutEachSlotThenRefills() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("chrome", 2);
		BrowserInstances.setBrowserInstancesCount(counts);
		// A copy, so taking slots from the free map leaves the totals intact for refilling.
		BrowserInstances.setBrowserInstances(new HashMap<String, Integer>(counts));

		assertEquals("chrome", BrowserInstances.releaseBrowser());
		assertEquals(Integer.valueOf(1), BrowserInstances.getBrowserInstances().get("chrome"));
		assertEquals("chrome", BrowserInstances.releaseBrowser());
		// A browser whose count reaches zero is removed from the map.
		assertEquals(0, BrowserInstances.getBrowserInstances().size());
		// With the map empty, it is refilled from the totals before one chrome is handed out,
		// leaving 1.
		assertEquals("chrome", BrowserInstances.releaseBrowser());
		assertEquals(Integer.valueOf(1), BrowserInstances.getBrowserInstances().get("chrome"));
	}

	@Test
	public void gridWithoutFreeBrowsersGivesNoBrowser() {
		BrowserInstances.setBrowserInstancesCount(new HashMap<String, Integer>());
		BrowserInstances.setBrowserInstances(new HashMap<String, Integer>());
		assertNull(BrowserInstances.releaseBrowser());
	}
}
