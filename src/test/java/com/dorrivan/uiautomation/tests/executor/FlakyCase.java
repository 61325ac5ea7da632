package com.dorrivan.uiautomation.tests.executor;

import static org.junit.Assert.assertTrue;

import com.dorrivan.uiautomation.framework.SeleniumTest;

/** Fails on its first run and passes on the next. */
public class FlakyCase extends SeleniumTest {
	public static int runs;

	@org.junit.Test
	public void passesOnSecondRun() {
		assertTrue("first run fails", ++runs > 1);
	}
}
