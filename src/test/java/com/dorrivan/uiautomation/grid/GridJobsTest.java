package com.dorrivan.uiautomation.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.api.util.DataExtractUtil;
import com.adobe.dorrivan.sys.api.util.HubChecker;
import com.adobe.dorrivan.sys.result.HtmlLog;
import com.adobe.dorrivan.sys.util.BrowserInstances;
import com.dorrivan.uiautomation.framework.SeleniumTest;
import com.dorrivan.uiautomation.staticproxy.WebDriverStaticProxy;
import com.dorrivan.uiautomation.tests.DorrivanTest;
import com.dorrivan.uiautomation.tests.example.DeveloperExampleTest;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.Result;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

public class GridJobsTest {

	/**
	 * Requiring a run count above zero keeps a class whose tests never ran from passing.
	 */
	private static void assertPasses(Result result) {
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertTrue(result.getRunCount() > 0);
	}

	@Test
	public void developerPortalExampleSuitePasses() {
		assertPasses(GridRun.run("developer", "chrome", DeveloperExampleTest.class));
	}

	/** Reads the stand-in's report table, whose header spans two rows and two columns. */
	public static class TableCase extends DorrivanTest {
		@Test
		public void extractTableParts() {
			DataExtractUtil util = new DataExtractUtil(webDriver);
			By table = By.id("report");
			assertTrue(util.getTableText(table).startsWith("<table border=1><tr><td>Page</td><td colspan=2>Visits</td>"));
			// Row 2 is the third row, Home, after the two header rows; -1 picks the last row,
			// Total.
			assertEquals(Arrays.asList("Home", "120", "80", "35%"), util.getRowTextasList(table, 2));
			assertTrue(util.getRowText(table, -1).contains("<td>Total</td><td colspan=2>265</td>"));
			// Column 1 takes the second cell of each row, whatever header it falls under: Visits,
			// Returning, then the body values and the spanning total.
			assertEquals(Arrays.asList("Visits", "Returning", "120", "40", "265"), util.getColumnTextasList(table, 1));
			assertEquals("<table border=1><tr><td colspan=2>Visits</td></tr><tr><td>Returning</td></tr>"
					+ "<tr><td>120</td><td>80</td></tr><tr><td>40</td><td>25</td></tr><tr><td colspan=2>265</td></tr></table>",
					util.getColumnText(table, 0, "visits "));
			// The last argument 2 picks the second column under the two-column Visits header,
			// giving 80 and 25, and the spanning total 265 is kept.
			assertEquals(Arrays.asList("Visits", "80", "25", "265"), util.getColumnTextasList(table, 0, "Visits", 2));
			assertEquals("35%", util.getCellText(table, 2, 3));
			// A header name not found in the given row gives null.
			assertEquals(null, util.getColumnText(table, 0, "Missing"));
		}

		@Test
		public void missingRowsAndCellsAndOtherHeaderWidths() {
			DataExtractUtil util = new DataExtractUtil(webDriver);
			By table = By.id("report");
			// Row 9 and column 9 lie beyond the table, so both lookups return null rather than
			// throwing.
			assertEquals(null, util.getRowTextasList(table, 9));
			assertEquals(null, util.getCellText(table, 2, 9));
			// Under a one-column header, column 1 is that header's only column.
			assertEquals(Arrays.asList("Page", "New", "Home", "Pricing", "Total"), util.getColumnTextasList(table, 0, "Page", 1));
			((JavascriptExecutor) webDriver).executeScript("document.body.insertAdjacentHTML('beforeend', '<table id=\"wide\">"
					+ "<tr><td>Name</td><td colspan=\"3\">Scores</td></tr><tr><td>a</td><td>1</td><td>2</td><td>3</td></tr></table>');");
			By wide = By.id("wide");
			assertEquals("<table border=1><tr><td colspan=3>Scores</td></tr><tr><td>1</td><td>2</td><td>3</td></tr></table>",
					util.getColumnText(wide, 0, "Scores"));
			// On a header spanning three columns, column 1 is the first of them, so only 1 follows
			// Scores.
			assertEquals(Arrays.asList("Scores", "1"), util.getColumnTextasList(wide, 0, "Scores", 1));
		}
	}

	@Test
	public void tableDataIsExtractedFromThePage() {
		assertPasses(GridRun.run("dorrivan", "chrome", TableCase.class));
	}

	/** Drives the stand-in's login page through a WebDriverStaticProxy around the grid driver. */
	public static class ProxyCase extends SeleniumTest {
		public ProxyCase() {
			super("");
		}

		@Test
		public void callsAreForwardedAndLogged() throws Exception {
			File logFile = new File(ConstantUtil.REPORT_FOLDER, "ProxyCase_proxy.html");
			// Every call made through the proxy is also written as a row to the given HtmlLog
			// file.
			WebDriverStaticProxy proxy = new WebDriverStaticProxy(webDriver, new HtmlLog(logFile.getPath()));
			assertEquals("Dorrivan - Sign in", proxy.getTitle());
			WebElement company = proxy.findElement(By.id("company_input_field"));
			company.sendKeys("Proxy Corp");
			assertEquals("Proxy Corp", proxy.executeScript("return arguments[0].value;", company));
			assertTrue(proxy.getScreenshotAs(OutputType.BYTES).length > 0);
			// A lookup that finds nothing returns null through the proxy instead of throwing, and
			// its log row is marked FALSE.
			assertEquals(null, proxy.findElement(By.id("no_such_element")));

			String log = FileUtils.readFileToString(logFile, "UTF-8");
			assertTrue(log.contains("<td>getTitle</td>"));
			assertTrue(log.contains("<td>findElement</td><td>By.id: company_input_field</td><td></td>"));
			assertTrue(log.contains("<td>sendKeys</td><td>Proxy Corp</td>"));
			assertTrue(log.contains("<td>executeScript</td>"));
			assertTrue(log.contains("<td>getScreenshotAs</td>"));
			assertTrue(log.contains("<td>By.id: no_such_element</td><td></td>") && log.contains("<td>FALSE</td>"));
		}
	}

	@Test
	public void staticProxyForwardsAndLogsCalls() {
		assertPasses(GridRun.run("dorrivan", "chrome", ProxyCase.class));
	}

	@Test
	public void hubCheckerSeesTheGridAndNotAPortWithoutHub() {
		assertTrue(HubChecker.urlAvailable("http://127.0.0.1:4444/grid/console"));
		// With no hub on port 4499, the same console path must be reported unavailable.
		assertFalse(HubChecker.urlAvailable("http://127.0.0.1:4499/grid/console"));
	}

	/** Looks up a child that the page adds only after the first lookup has timed out. */
	public static class ElementCase extends SeleniumTest {
		public ElementCase() {
			super("");
		}

		@Test
		public void childLookupIsRetriedAndLoggedOnce() throws Exception {
			WebElement form = webDriver.findElement(By.tagName("form"));
			// The 1-second implicit wait ends before the span is added at 2.5 seconds, so the
			// lookup succeeds only if it is retried.
			webDriver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);
			((JavascriptExecutor) webDriver).executeScript("setTimeout(function () {"
					+ "document.querySelector('form').insertAdjacentHTML('beforeend', '<span id=\"late\">x</span>');}, 2500);");
			assertEquals("late", form.findElement(By.id("late")).getAttribute("id"));

			String log = FileUtils.readFileToString(new File(ConstantUtil.REPORT_FOLDER, "ElementCase.html"), "UTF-8");
			// Splitting on the row pattern and subtracting one counts its occurrences, so the
			// retried lookup must be logged exactly once, with a number and true.
			assertEquals(1, log.split("<td>By.id: late</td><td></td><td>[0-9]+</td><td>true</td>").length - 1);
		}
	}

	@Test
	public void elementLookupRetriesUntilTheChildAppears() {
		assertPasses(GridRun.run("dorrivan", "chrome", ElementCase.class));
	}

	/** Records the browser of the driver it was given. */
	public static class BrowserCase extends SeleniumTest {
		/**
		 * Static, so the value outlives the test instance and the outer test can read it after the
		 * run.
		 */
		static String browserName;

		@Test
		public void recordBrowser() {
			browserName = ((RemoteWebDriver) webDriver).getCapabilities().getBrowserName();
		}
	}

	@Test
	public void otherBrowserNameGetsAFreeBrowserFromTheConsole() throws Exception {
		BrowserInstances.init("127.0.0.1");
		assertEquals(Integer.valueOf(2), BrowserInstances.getBrowserInstancesCount().get("chrome"));
		// The name any is not a browser, so the run takes a free browser from the console counts,
		// here chrome.
		assertPasses(GridRun.run("dorrivan", "any", BrowserCase.class));
		assertNotNull(BrowserCase.browserName);
		assertEquals("chrome", BrowserCase.browserName);
	}
}
