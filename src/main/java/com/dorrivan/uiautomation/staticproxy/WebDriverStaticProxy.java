/*
 * Wraps another WebDriver so each driver call is recorded in an HtmlLog before it is passed on.
 * Most overrides follow one pattern: write a section title, note the start time and delegate to
 * webDriverTarget. A finally block then adds a row with the method name, its argument, the elapsed
 * milliseconds and a result. Exceptions from the target go to the logger and become a null return
 * rather than being thrown. Found elements come back wrapped in ExtendsRemoteWebElement, which is
 * handed the same HtmlLog.
 */
package com.dorrivan.uiautomation.staticproxy;

import com.adobe.dorrivan.sys.result.HtmlLog;
import com.dorrivan.uiautomation.framework.ExtendsRemoteWebElement;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.Response;

public class WebDriverStaticProxy extends RemoteWebDriver implements
		TakesScreenshot {

	/**
	 * Script calls and screenshots get their own section headings, and all other driver calls use
	 * HTML_LOG_TITLE.
	 */
	private static final String HTML_JAVASCRIPT_TITLE = "executing JavaScript call()";

	private static final String HTML_SCREENSHOT_TITLE = "executing TakesScreenshot call()";

	private static final Log logger = LogFactory
			.getLog(WebDriverStaticProxy.class);

	/**
	 * These are the result-column values for calls that record an outcome; the two find methods
	 * write TRUE or FALSE instead.
	 */
	private static final String FAIL = "FAIL";

	private static final String OK = "OK";

	private static final String HTML_LOG_TITLE = "executing WebDriver call()";

	/**
	 * This is the real driver that does the work: each override delegates to it, and
	 * setWebDriverTarget can replace it.
	 */
	WebDriver webDriverTarget;

	HtmlLog htmlLog;

	/**
	 * Only the target and the log are kept, so the proxy depends on its overrides to route each
	 * call to the target.
	 */
	public WebDriverStaticProxy(WebDriver driverTarget, HtmlLog log) {
		this.webDriverTarget = driverTarget;
		this.htmlLog = log;
	}

	@Override
	public void close() {
		// Frame 0 of a fresh stack trace is this method, so the name written is "close". Unlike
		// the other calls, no time is measured here, and the row says OK and is written before the
		// target is closed.
		String methodName = new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle(HTML_LOG_TITLE);
		htmlLog.insertComment(methodName, "", "", "", OK);
		webDriverTarget.close();
	}

	@Override
	public WebElement findElement(By by) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		WebElement webElementTarget = null;
		try {
			webElementTarget = webDriverTarget.findElement(by);
			// A null from the target is returned unwrapped, and the finally block then logs FALSE.
			if (webElementTarget == null) {
				return null;
			}
			// The target's element is cast to ExtendsRemoteWebElement and wrapped in a new one
			// that gets the same htmlLog.
			return new ExtendsRemoteWebElement(
					(ExtendsRemoteWebElement) webElementTarget, htmlLog);
		} catch (Exception e) {
			logger.info("Failed to find element", e);
			return null;
		} finally {
			long end = System.currentTimeMillis();
			// TRUE means the target returned an element. If the target throws because nothing
			// matched, the element stays null and FALSE is logged with the time spent searching;
			// for example, a start of 1000 and an end of 1250 write "250".
			if (webElementTarget != null) {
				htmlLog.insertComment("findElement", by.toString(), "", Long
						.toString(end - start), "TRUE");
			} else {
				htmlLog.insertComment("findElement", by.toString(), "", Long
						.toString(end - start), "FALSE");
			}
		}

	}

	@Override
	public List<WebElement> findElements(By by) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		List<WebElement> webElementsTarget = null;
		long start = System.currentTimeMillis();
		try {
			webElementsTarget = webDriverTarget.findElements(by);
			if (webElementsTarget == null) {
				return null;
			}

			// Each target element is wrapped, in order, into a new list. An empty result gives an
			// empty list and still logs TRUE.
			List<WebElement> webElements = new Vector<WebElement>();

			for (WebElement wTarget : webElementsTarget) {
				WebElement elementProxy = new ExtendsRemoteWebElement(
						(ExtendsRemoteWebElement) wTarget, htmlLog);
				webElements.add(elementProxy);
			}
			return webElements;
		} catch (Exception e) {
			logger.info("Failed to find elements", e);
			return null;

		} finally {
			long end = System.currentTimeMillis();
			if (webElementsTarget != null) {
				htmlLog.insertComment("findElements", by.toString(), "", Long
						.toString(end - start), "TRUE");
			} else {
				htmlLog.insertComment("findElements", by.toString(), "", Long
						.toString(end - start), "FALSE");
			}
		}
	}

	@Override
	public void get(String url) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			webDriverTarget.get(url);
		} catch (Exception e) {
			// Navigation failures are swallowed and logged as FAIL.
			logger.info("Failed to get: " + url, e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			// This runs inside the finally block, but the top frame is still this method, so the
			// row reads "get".
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, url.toString(), "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public String getCurrentUrl() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;

		try {
			// The return value is computed before finally runs, so the row is written after a
			// successful call with result still OK. On failure, FAIL is set first and null is
			// returned.
			return webDriverTarget.getCurrentUrl();
		} catch (Exception e) {
			logger.info("Failed to getCurrentUrl", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public String getPageSource() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return webDriverTarget.getPageSource();
		} catch (Exception e) {
			logger.info("Failed to getPageSource", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public String getTitle() {

		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return webDriverTarget.getTitle();
		} catch (Exception e) {
			logger.info("Failed to getTitle", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public String getWindowHandle() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return webDriverTarget.getWindowHandle();
		} catch (Exception e) {
			logger.info("Failed to getWindowHandle", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public Set<String> getWindowHandles() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return webDriverTarget.getWindowHandles();
		} catch (Exception e) {
			logger.info("Failed to getWindowHandles", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public Options manage() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			// The target's own Options object is returned, so later calls made on it go straight
			// to the target and add no rows here.
			return webDriverTarget.manage();
		} catch (Exception e) {
			logger.info("Failed to manage", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}

	}

	@Override
	public Navigation navigate() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			// As with manage, calls made through the returned Navigation reach the target directly
			// without being logged.
			return webDriverTarget.navigate();
		} catch (Exception e) {
			logger.info("Failed to navigate", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}

	}

	@Override
	public void quit() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		try {
			webDriverTarget.quit();
		} catch (Exception e) {
			logger.info("Failed to quit", e);
		} finally {
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			// A failed quit only reaches the logger, and the row records OK with no duration.
			htmlLog.insertComment(methodName, "", "", "", OK);
		}
	}

	@Override
	public TargetLocator switchTo() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			// Frame and window switches made through the returned locator are not logged by this
			// class.
			return webDriverTarget.switchTo();
		} catch (Exception e) {
			logger.info("Failed to switchTo", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@SuppressWarnings("unchecked")
	public <X> X getScreenshotAs(OutputType<X> outputType)
			throws WebDriverException {
		htmlLog.insertTitle(HTML_SCREENSHOT_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {

			// The target must implement TakesScreenshot. If it does not, the cast fails inside the
			// try, so the call logs FAIL and returns null.
			return (X) ((TakesScreenshot) webDriverTarget)
					.getScreenshotAs(outputType);
		} catch (Exception e) {
			logger.info("Failed to getScreenshotAs", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	@Override
	public Object executeScript(String script, Object... args) {
		htmlLog.insertTitle(HTML_JAVASCRIPT_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {

			// The target must implement JavascriptExecutor, and the varargs array is passed
			// through unchanged.
			return ((JavascriptExecutor) webDriverTarget).executeScript(script,
					args);
		} catch (Exception e) {
			logger.info("Failed to executeScript", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	// calls the protected RemoteWebDriver.execute of the target through reflection
	@Override
	protected Response execute(String command, Map<String, ?> parameters) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			// getDeclaredMethod finds the protected method on RemoteWebDriver, and setAccessible
			// lets it be called from here. invoke needs the target to be a RemoteWebDriver,
			// otherwise it throws. Errors raised by the target arrive wrapped in
			// InvocationTargetException; all of these are caught, logged as FAIL, and null is
			// returned.
			Class<?> clazz = Class
					.forName("org.openqa.selenium.remote.RemoteWebDriver");
			Method mtd = clazz.getDeclaredMethod("execute", String.class,
					Map.class);
			mtd.setAccessible(true);
			return (Response) mtd.invoke(webDriverTarget, command, parameters);
		} catch (Exception e) {
			logger.info("Failed to executeScript", e);
			result = FAIL;
			return null;
		} finally {
			long end = System.currentTimeMillis();
			String methodName = new Exception().getStackTrace()[0]
					.getMethodName();
			htmlLog.insertComment(methodName, "", "", Long
					.toString(end - start), result);
		}
	}

	public WebDriver getWebDriverTarget() {
		return webDriverTarget;
	}

	/**
	 * Replaces the delegate for every later call, while htmlLog stays the same, so calls on the
	 * old and new drivers share one log.
	 */
	public void setWebDriverTarget(WebDriver webDriverTarget) {
		this.webDriverTarget = webDriverTarget;
	}

}
