/*
 * Wraps a remote element from the logging driver so that each element call writes a title row and
 * a timed result row into the shared HtmlLog. Elements found from this element are wrapped the
 * same way with the same log. Most action and query methods catch any exception, record FAIL, and
 * return null or false instead of rethrowing. findElement is the exception: it retries and then
 * throws NoSuchElementException. getText is passed straight through with no logging.
 */
package com.dorrivan.uiautomation.framework;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.result.HtmlLog;

import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;

public class ExtendsRemoteWebElement extends RemoteWebElement {
	private static final Log logger = LogFactory.getLog(ExtendsRemoteWebElement.class);
	private static final String FAIL = "FAIL";
	private static final String OK = "OK";
	private static final String HTML_LOG_TITLE = "executing WebElement call()";

	/**
	 * The same HtmlLog object the creating driver or element passed in, so rows from every element
	 * land in one report.
	 */
	private HtmlLog htmlLog;
	
	/**
	 * Takes over the server-side id and parent driver of an existing element instead of looking it
	 * up again. That keeps the wrapped element pointing at the same node.
	 */
	public ExtendsRemoteWebElement(RemoteWebElement remoteWebElement, HtmlLog htmlLog) {
		this.id = remoteWebElement.getId();
		this.setParent((RemoteWebDriver) remoteWebElement.getWrappedDriver());
		// Must follow setParent, because it reads this.parent. The file detector is copied from
		// the parent so sendKeys file paths are handled as they are on the driver.
		this.setFileDetector(this.parent.getFileDetector());
		this.htmlLog = htmlLog;
	}
	
	public void clear() {
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			// Any exception is swallowed. The caller learns of a failure only from the FAIL status
			// in the log.
			super.clear();
		} catch (Exception e) {
			logger.info("Failed to click WebElement call(): " + e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertTitle(HTML_LOG_TITLE);
			htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),result);
		}
	}

	public void click() {
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			super.click();
		} catch (Exception e) {
			logger.info("Failed to click WebElement call(): " + e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertTitle(HTML_LOG_TITLE);
			htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),result);
		}
	}
	
	/**
	 * The 1000 ms pause runs once, before any lookup. A failed pass is retried, up to
	 * FIND_ELEMENT_TIMES passes, and the first found element is logged and returned. When every
	 * pass fails, the method logs "false" and throws with the last failure as its cause.
	 */
	public WebElement findElement(By by) {
		sleep(1000);
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		long end = 0;
		WebElement we = null;
		WebElement we_Target = null;
		Exception cause = null;
		// No pause separates the passes. The single 1000 ms sleep comes before the loop.
		for(int i=0; i<ConstantUtil.FIND_ELEMENT_TIMES; i++) {
			try {
				we = super.findElement(by);
				if (we != null) {
					// Timing starts after the sleep, so the logged duration includes failed passes
					// but not the pause.
					end = System.currentTimeMillis();
					we_Target = new ExtendsRemoteWebElement((RemoteWebElement)we,htmlLog);
					htmlLog.insertComment("findElement", by.toString(), "", Long.toString(end- start),"true");
					return we_Target;
				}
			} catch (Exception e) {
				logger.error("Failed to find Element", e);
				end = System.currentTimeMillis();
				cause = e;
			}
		}
		// The failure row logs a duration of "0", not the elapsed time.
		htmlLog.insertComment("findElement", by.toString(), "", "0","false");
		throw new NoSuchElementException("Web Element Cannot locate an element using " + this.toString(), cause);
	}
	
	@Override
	public List<WebElement> findElements(By by) {
		
		htmlLog.insertTitle(HTML_LOG_TITLE);
		
		long start = System.currentTimeMillis();
		List<WebElement> wes = null;
		List<WebElement> wes_Target = null;
		try {
			wes = super.findElements(by);			
			// Returning from inside the try still runs the finally block, which logs this case as
			// "False".
			if (wes == null) {
				return null;
			}
			wes_Target = new Vector<WebElement>();
			for(WebElement wTarget : wes) {
				WebElement weTarget =new ExtendsRemoteWebElement((RemoteWebElement)wTarget,htmlLog);
				wes_Target.add(weTarget);
			}
			return wes_Target;
		} catch (Exception e) {
			logger.error("Failed to find Element", e);
		} finally {
			// The finally block writes the row on every path. Its status depends only on whether
			// the lookup produced a list, not on which value is returned.
			long end = System.currentTimeMillis();
			if (wes != null) {
				htmlLog.insertComment("findElements", by.toString(), "", Long.toString(end- start),"True");
			} else {
				htmlLog.insertComment("findElements", by.toString(), "", Long.toString(end- start),"False");
			}
		}
		return null;
	}

	/**
	 * A missing attribute is logged as the text "null". An exception also returns null and is
	 * logged with status FAIL.
	 */
	public String getAttribute(String name) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		String attribute = null;
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			attribute = super.getAttribute(name);
			return attribute;
		} catch (Exception e) {
			logger.error("Failed to get Attribute", e);
			result = FAIL;
		} finally {
			// This runs in finally, so the row is written on both the success and the exception
			// path. By then the return value is already fixed.
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			long end = System.currentTimeMillis();
			if (attribute != null) {
				htmlLog.insertComment(method_Name, name, attribute ,Long.toString(end- start),result);
			} else {
				htmlLog.insertComment(method_Name, name, "null" ,Long.toString(end - start),result);
			}
		}
		return null;
	}
 
	/**
	 * Returns the property value. The row records the property name but not the value. On an
	 * exception it logs FAIL and returns null.
	 */
	public String getCssValue(String propertyName) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return super.getCssValue(propertyName);
		} catch (Exception e) {
			logger.error("Failed to getCssValue", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, propertyName, "",Long.toString(end- start),result);
		}
		return null;
	}
 
	/**
	 * Returns null on failure, so callers must check before reading the coordinates. getSize and
	 * getTagName follow the same pattern.
	 */
	public Point getLocation() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return super.getLocation();
		} catch (Exception e) {
			logger.error("Failed to getLocation", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, "", "", Long.toString(end- start),result);
		}
		return null;
	}
 
	public Dimension getSize() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return super.getSize();
		} catch (Exception e) {
			logger.error("Failed to getSize", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, "", "",Long.toString(end- start),result);
		}
		return null;
	}
 
	public String getTagName() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			return super.getTagName();
		} catch (Exception e) {
			logger.error("Failed to getTagName", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, "", "",Long.toString(end- start),result);
		}
		return null;
	}

	/**
	 * Unlike the other members, this writes no row and lets exceptions propagate.
	 */
	public String getText() {
		return super.getText();
	}

	/**
	 * The logged value goes in the column where other methods put their argument. On an exception,
	 * false is logged with status FAIL and returned. isEnabled and isSelected follow the same
	 * pattern.
	 */
	public boolean isDisplayed() {

		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		boolean display = false;
		String result = OK;
		try {
			display =  super.isDisplayed();
			return display;
		} catch (Exception e) {
			logger.error("Failed to isDisplayed", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, Boolean.toString(display), "", Long.toString(end - start),result);
		}
		return display;
	}
 
	public boolean isEnabled() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		boolean enable = false;
		String result = OK;
		try {
			enable = super.isEnabled();
			return enable;
		} catch (Exception e) {
			logger.error("Failed to isEnabled", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, Boolean.toString(enable), "",Long.toString(end- start),result);
		}
		return enable;
	}
 
	public boolean isSelected() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		boolean select = false;
		String result = OK;
		try {
			select = super.isSelected();
			return select;
		} catch (Exception e) {
			logger.error("Failed to isSelected", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, Boolean.toString(select), "", Long.toString(end - start),result);
		}
		return select;
	}
 
	/**
	 * Send failures are swallowed and show only as FAIL in the log.
	 */
	public void sendKeys(CharSequence... keys) {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			super.sendKeys(keys);
		} catch (Exception e) {
			logger.error("Failed to isSelected", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			// Only the first key sequence is logged. With no arguments, keys[0] throws
			// ArrayIndexOutOfBoundsException from this finally block.
			htmlLog.insertComment(method_Name, keys[0].toString(), "", Long.toString(end - start),result);
		}
	}
 
	/**
	 * Submit failures are swallowed. The row has no argument or value, only the duration and the
	 * status.
	 */
	public void submit() {
		htmlLog.insertTitle(HTML_LOG_TITLE);
		long start = System.currentTimeMillis();
		String result = OK;
		try {
			super.submit();
		} catch (Exception e) {
			logger.error("Failed to isSelected", e);
			result = FAIL;
		} finally {
			long end = System.currentTimeMillis();
			String method_Name= new Exception().getStackTrace()[0].getMethodName();
			htmlLog.insertComment(method_Name, "", "", Long.toString(end - start),result);
		}
	}
	
	public HtmlLog getHtmlLog() {
		return htmlLog;
	}
	/**
	 * Changes the log only for this element. Elements it finds later get the new log; elements it
	 * already returned keep the old one.
	 */
	public void setHtmlLog(HtmlLog htmlLog) {
		this.htmlLog = htmlLog;
	}

	/**
	 * Any exception from the pause is ignored, so an interrupt ends the pause early without
	 * reaching the caller.
	 */
	public void sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (Exception e) {
		}
	}
}
