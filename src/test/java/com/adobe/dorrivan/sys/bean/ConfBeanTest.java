/*
 * Adding a second TestCase with an already-added class name keeps only the first, adding cases
 * leaves logins null, and getTestCaseID returns the ID given with the class.
 */
package com.adobe.dorrivan.sys.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class ConfBeanTest {

	@Test
	public void testCasesAndLoginsAreKeptApart() {
		ConfBean conf = new ConfBean();
		TestCase search = new TestCase("a.SearchTest", 2);
		conf.addTestCase(search);
		conf.addTestCase(new TestCase("a.SearchTest", 2));

		assertEquals(Arrays.asList(search), conf.getCases());
		assertNull(conf.getLogins());
		assertEquals(2, conf.getTestCaseID("a.SearchTest"));
	}
}
