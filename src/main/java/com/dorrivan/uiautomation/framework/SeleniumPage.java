/*
 * Page-object base that holds one WebDriver and wraps finding, clicking, typing, selecting and
 * existence checks, plus waits bounded by TestConfig's timeout. Every action goes through the
 * webDriver field, so setWebDriver must be called before any other method.
 */
package com.dorrivan.uiautomation.framework;

import java.util.List;

import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Base of the page objects: element actions and waits on the driver set with setWebDriver.
 */
public class SeleniumPage {
	protected WebDriver webDriver;

	public void setWebDriver(WebDriver webDriver) {
		this.webDriver = webDriver;
	}

	public WebDriver getWebDriver() {
		return webDriver;
	}

	public WebDriver getDriver() {
		return getWebDriver();
	}

	public WebElement findElement(By by) {
		return webDriver.findElement(by);
	}

	public boolean isElementExists(By by) {
		// findElements returns an empty list instead of throwing when nothing matches, so this
		// tests presence without a NoSuchElementException.
		List<WebElement> elements = webDriver.findElements(by);
		return elements != null && !elements.isEmpty();
	}

	public void assertElementExists(By by) {
		Assert.assertTrue("Element not found: " + by, isElementExists(by));
	}

	/**
	 * findElement throws when the element is absent, so the actions fail at once; call a wait
	 * first for an element that appears later.
	 */
	public void click(By by) {
		findElement(by).click();
	}

	public void clear(By by) {
		findElement(by).clear();
	}

	public void type(By by, String text) {
		findElement(by).sendKeys(text);
	}

	public void selectByValue(By by, String value) {
		new Select(findElement(by)).selectByValue(value);
	}

	/**
	 * The waits give up after TestConfig's timeout and throw TimeoutException, which fails the test.
	 */
	public void waitUntilElement(By by) {
		newWait().until(ExpectedConditions.presenceOfElementLocated(by));
	}

	/**
	 * Waits for each locator in turn, each with its own full timeout, so three slow locators can
	 * take up to three timeouts.
	 */
	public void waitUntilElements(List<By> bys) {
		for (By by : bys) {
			waitUntilElement(by);
		}
	}

	public void waitUntilElementClickable(By by) {
		newWait().until(ExpectedConditions.elementToBeClickable(by));
	}

	private WebDriverWait newWait() {
		// TestConfig's timeout is in milliseconds and WebDriverWait takes seconds: 300000 gives
		// 300 seconds, while anything under 1000 divides down to 0, a wait that checks once.
		return new WebDriverWait(webDriver, TestConfig.getInstance().getTimeout() / 1000);
	}

	/**
	 * Interruption is swallowed, as in the driver's sleep.
	 */
	public void sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
		}
	}
}
