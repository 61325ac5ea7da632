/*
 * Checks DataExtractUtil.compareText against baseline files kept in a temporary folder. With no
 * baseline it returns a message naming the case, and passing true writes name.html and name.md5 so
 * that a later matching call returns null. It also checks that a multi-line baseline matches the
 * text with its lines joined and that a missing hash file is then created. A stored hash alone
 * lets identical text pass.
 */
package com.adobe.dorrivan.sys.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataExtractUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DataExtractUtil util = new DataExtractUtil(null);

	@Before
	public void setUp() {
		// Runs before each test, so every baseline is read and written in that test's own folder;
		// the assertions expect report.html directly in the root.
		ConstantUtil.DATA_BASELINE_FOLDER = folder.getRoot().getPath() + File.separator;
	}

	@Test
	public void withoutBaselineReportsItAndReplaceExpCreatesOne() throws Exception {
		String table = "<table border=1><tr><td>Visits</td><td>10</td></tr></table>";
		assertEquals("There is no date baseline for this test case:report", util.compareText("report", table));

		util.compareText("report", table, true);
		assertEquals(table, FileUtils.readFileToString(new File(folder.getRoot(), "report.html"), "UTF-8"));
		assertTrue(new File(folder.getRoot(), "report.md5").exists());
		assertNull(util.compareText("report", table));
	}

	@Test
	public void baselineWithoutHashGetsOneAndAChangeGivesAnHtmlDiff() throws Exception {
		FileUtils.writeStringToFile(new File(folder.getRoot(), "report.html"),
				"<table border=1>\n<tr><td>Visits</td><td>10</td></tr></table>", "UTF-8");
		assertNull("lines of the baseline are joined", util.compareText("report",
				"<table border=1><tr><td>Visits</td><td>10</td></tr></table>"));
		assertTrue(new File(folder.getRoot(), "report.md5").exists());

		String diff = util.compareText("report", "<table border=1><tr><td>Visits</td><td>12</td></tr></table>");
		// Only 10 becoming 12 differs, so the diff must hold 0 as deleted and 2 as inserted.
		assertTrue(diff, diff.contains(">0</del>") && diff.contains(">2</ins>"));
	}

	@Test
	public void matchingHashPassesWithoutReadingTheBaseline() throws Exception {
		String table = "<table border=1><tr><td>a</td></tr></table>";
		util.compareText("hashed", table, true);
		new File(folder.getRoot(), "hashed.html").delete();
		assertNull(util.compareText("hashed", table));
		// With the html gone, text that misses the stored hash is reported as having no baseline.
		assertEquals("There is no date baseline for this test case:hashed", util.compareText("hashed", "other"));
	}
}
