package com.dorrivan.uiautomation.tests.executor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dorrivan.uiautomation.framework.SeleniumTest;

/** One test that passes on the grid driver and one that always fails. */
public class FailingCase extends SeleniumTest {

	@org.junit.Test
	public void hasDriver() {
		assertNotNull(webDriver);
	}

	@org.junit.Test
	public void alwaysFails() {
		fail("expected failure");
	}
}
