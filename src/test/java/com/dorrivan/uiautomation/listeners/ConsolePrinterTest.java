/*
 * Captures System.out while JUnitCore runs a class with one passing and one ignored test under
 * ConsolePrinter. It then checks that the printed total is 1/1, so the ignored test counts neither
 * as run nor as failed.
 */
package com.dorrivan.uiautomation.listeners;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.JUnitCore;

public class ConsolePrinterTest {

	public static class OnePassedOneIgnored {
		@Test
		public void passes() {
		}

		@Ignore
		@Test
		public void ignored() {
		}
	}

	@Test
	public void ignoredTestsAreNotCountedAsFailed() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JUnitCore junit = new JUnitCore();
			junit.addListener(new ConsolePrinter("chrome", "dorrivan"));
			junit.run(OnePassedOneIgnored.class);
		} finally {
			// Restored in finally so that later output reaches the console even if the run throws.
			System.setOut(console);
		}
		assertTrue(printed.toString(), printed.toString().contains("Test Passed: 1/1"));
	}
}
