/*
 * Checks how ResultUtil turns run output into results for a run ID. A PHPUnit log or plain "name,
 * status" rows become pass and fail counts, an HTML table of failed rows and an ID_result.xml
 * grouped by class, while a JUnit XML report is filed under the suite's case ID. It also checks
 * the rerun cycle: generateResult builds ID_result.xml from ID_result_temp.xml, and resultRerun
 * snapshots the current files under the next index before a new run is merged in. REPORT_FOLDER
 * points at a temporary folder before each test.
 */
package com.adobe.dorrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.bean.ConfBean;
import com.adobe.dorrivan.sys.bean.ResultInfo;
import com.adobe.dorrivan.sys.bean.TestCase;
import com.adobe.dorrivan.sys.dao.DataAccess;
import com.adobe.dorrivan.sys.dao.TestRunDAO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		MailProcessor.init();
		ConstantUtil.REPORT_FOLDER = folder.getRoot().getPath();
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private Document read(String name) throws Exception {
		return new SAXReader().read(new File(folder.getRoot(), name));
	}

	@Test
	public void phpunitLogGivesCountsFailedRowsAndGroupedXml() throws Exception {
		// The progress line .F..F gives five tests with two F marks, so pass is 3 and fail is 2
		// although three failure entries are listed. Both the "method(Class)" and "Class::method"
		// forms are parsed, and rows are numbered per class in order of first appearance: both
		// LoginTest failures share #1 and SearchTest gets #2.
		File log = write("7.log", "PHPUnit 3.7.21 by Sebastian Bergmann.\n\n.F..F\n\nTime: 12 seconds, Memory: 5.00Mb\n\n"
				+ "There were 3 failures:\n\n1) testLogin(LoginTest)\nFailed asserting that false is true.\n\n"
				+ "2) LoginTest::testLogout\nFailed.\n\n3) SearchTest::testFind\nFailed.\n");

		// No connection or configuration is needed to parse a log file.
		ResultInfo info = ResultUtil.updateResultSSH(null, 7, log.getPath(), null);

		assertEquals(3, info.getPass());
		assertEquals(2, info.getFail());
		assertEquals("12", info.getExecuteTime());
		assertTrue(info.getFailedCases().contains("<td>#1</td><td>7/#1/LoginTest</td><td>LoginTest</td><td>testLogin</td><td>FAIL</td>"));
		assertTrue(info.getFailedCases().contains("<td>7/#1/LoginTest</td><td>LoginTest</td><td>testLogout</td>"));
		assertTrue(info.getFailedCases().contains("<td>#2</td><td>7/#2/SearchTest</td><td>SearchTest</td><td>testFind</td>"));
		Element root = read("7_result.xml").getRootElement();
		assertEquals(2, root.elements("testcase").size());
		Element login = root.elements("testcase").get(0);
		assertEquals("LoginTest", login.elementText("name"));
		assertEquals(2, login.element("cases").elements("case").size());
	}

	@Test
	public void plainRowsCountPassAndFailAndListOnlyFailures() throws Exception {
		// Status is matched regardless of case and spaces around the comma are dropped. The line
		// that is no name-status pair is ignored, so the failed row is numbered #2 and its method
		// cell stays empty.
		File log = write("8.log", "loginTest , pass\nsearchTest, FAIL\nnot a result row\n");

		ResultInfo info = ResultUtil.updateResultSSH(null, 8, log.getPath(), null);

		assertEquals(1, info.getPass());
		assertEquals(1, info.getFail());
		assertFalse(info.getFailedCases().contains("loginTest"));
		assertTrue(info.getFailedCases().contains("<td>#2</td><td>8/#2/searchTest</td><td>searchTest</td><td></td><td>FAIL</td>"));
		Element root = read("8_result.xml").getRootElement();
		assertEquals(2, root.elements("testcase").size());
		assertEquals("PASS", root.elements("testcase").get(0).element("cases").element("case").elementText("status"));
		assertEquals("0", root.elements("testcase").get(1).elementText("rerun"));
	}

	@Test
	public void missingLogGivesNull() {
		assertNull(ResultUtil.updateResultSSH(null, 9, new File(folder.getRoot(), "9.log").getPath(), null));
	}

	@Test
	public void suiteCaseIsNamedAfterTheSuiteClassWhateverItsTestsClasses() throws Exception {
		// The suite suites.AllTests holds a test from class com.example.LoginTest. Because the
		// configuration registers the suite with ID 1, the suite's files land in 6/1 and its
		// result entry is named AllTests.
		write("6.xml", "<testsuites tests=\"1\" failures=\"0\"><testsuite name=\"suites.AllTests\">"
				+ "<testcase name=\"testLogin\" classname=\"com.example.LoginTest\" time=\"1.0\"/></testsuite></testsuites>");
		write("AllTests.xml", "<testsuite/>");
		write("AllTests.html", "<html/>");
		ConfBean config = new ConfBean();
		config.addTestCase(new TestCase("suites.AllTests", 1));
		// updateResultXML gets a live connection from DataAccess after TestRunDAO.init, and the
		// finally block closes it even if the update throws.
		TestRunDAO.init();
		Connection conn = DataAccess.getConnection();
		try {
			ResultUtil.updateResultXML(conn, 6, new File(folder.getRoot(), "6.xml").getPath(), config);
		} finally {
			DataAccess.attemptClose(conn);
		}

		assertTrue(new File(folder.getRoot(), "6/1/AllTests.html").exists());
		assertEquals("AllTests", read("6/6_result_temp.xml").getRootElement().element("testcase").elementText("name"));
	}

	/**
	 * Builds a one-class result whose second case gets the given status and rerun count.
	 */
	private static String result(String status, int rerun) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><testcases><testcase><id>1</id><cases>"
				+ "<case><testName>LoginTest.testA</testName><executeTime>1.0</executeTime><status>PASS</status></case>"
				+ "<case><testName>LoginTest.testB</testName><executeTime>2.0</executeTime><status>" + status + "</status></case>"
				+ "</cases><name>LoginTest</name><screenshot>false</screenshot><rerun>" + rerun + "</rerun></testcase></testcases>";
	}

	@Test
	public void rerunSnapshotsTheResultAndMergesTheNewRun() throws Exception {
		write("5/5_result_temp.xml", result("FAIL", 0));
		write("5/5.xml", "<testsuites tests=\"2\" failures=\"1\"/>");
		write("5/1/1.xml", "<testsuite/>");
		write("5/1/LoginTest_files/a.png", "png");
		ResultUtil.generateResult(5);
		// Before any rerun, generateResult writes the temp result out unchanged.
		assertEquals(FileUtils.readFileToString(new File(folder.getRoot(), "5/5_result_temp.xml"), "UTF-8"),
				FileUtils.readFileToString(new File(folder.getRoot(), "5/5_result.xml"), "UTF-8"));

		// The first rerun snapshots the result, the JUnit report and the case folder's files,
		// screenshots included, under index 0.
		ResultUtil.resultRerun(5);
		assertTrue(new File(folder.getRoot(), "5/5_result_0.xml").exists());
		assertTrue(new File(folder.getRoot(), "5/5_0.xml").exists());
		assertTrue(new File(folder.getRoot(), "5/1/0/1.xml").exists());
		assertTrue(new File(folder.getRoot(), "5/1/0/LoginTest_files/a.png").exists());

		write("5/5_result_temp.xml", result("PASS", 1));
		// The merged result takes the new run's rerun count and the now passing status of testB.
		ResultUtil.generateResult(5);
		Element testcase = read("5/5_result.xml").getRootElement().element("testcase");
		assertEquals("1", testcase.elementText("rerun"));
		assertEquals("PASS", testcase.element("cases").elements("case").get(1).elementText("status"));

		ResultUtil.resultRerun(5);
		assertTrue("the next snapshot takes the next index", new File(folder.getRoot(), "5/5_result_1.xml").exists());
	}
}
