/*
 * Checks ConfigXMLForAPI.getConfig against config/config.xml: an environment name matches
 * regardless of case yet keeps the caller's spelling, and an unknown name leaves env null but
 * still fills the host. TestLoader is checked on classes inside a jar.
 */
package com.adobe.dorrivan.sys.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.bean.ConfBean;
import com.dorrivan.uiautomation.framework.TestConfig;
import com.dorrivan.uiautomation.framework.TestLoader;

import org.junit.Test;
import org.junit.runner.JUnitCore;

public class ConfigXMLForAPITest {

	@Test
	public void environmentIsMatchedIgnoringCaseAndTestsAreLoaded() {
		ConfBean config = ConfigXMLForAPI.getConfig("DORRIVAN");

		assertEquals("127.0.0.1", config.getHost());
		assertEquals("DORRIVAN", config.getEnv().getName());
		assertEquals("http://127.0.0.1:8000/dorrivan/", config.getEnv().getUrl());
		assertEquals("Example Corp", config.getEnv().getCompany());
		assertEquals(300000L, config.getTimeout());
		// getConfig loads the test classes too, so a filter naming one class returns exactly that
		// class.
		assertTrue(TestConfig.getInstance().getTests(
				"com.dorrivan.uiautomation.tests.example.DorrivanExampleTest").size() == 1);
	}

	@Test
	public void unknownEnvironmentLeavesNoEnv() {
		ConfBean config = ConfigXMLForAPI.getConfig("nowhere");
		assertNull(config.getEnv());
		assertEquals("127.0.0.1", config.getHost());
	}

	@Test
	public void testLoaderFindsClassesInJarsToo() {
		// JUnitCore comes from the JUnit jar, so finding it exercises the jar branch of
		// getClasses.
		assertTrue(TestLoader.getClasses("org.junit.runner", ".class").contains(JUnitCore.class));
	}
}
