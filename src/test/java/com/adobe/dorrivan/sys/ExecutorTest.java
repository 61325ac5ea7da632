/*
 * End-to-end tests that call Executor.main with the settings it parses, then check what it leaves
 * behind: the suite XML and per-class folders under reports/, the suite and testrun rows read back
 * over plain JDBC, and the result mail read over POP3. Each test first inserts its own testsuite
 * row, so its suite id, report paths and mail address differ from the other tests'. The last test
 * starts Executor as a separate process without network access to reach the hub-down path.
 */
package com.adobe.dorrivan.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.dorrivan.sys.util.PropertyBag;
import com.dorrivan.uiautomation.framework.TestConfig;
import com.dorrivan.uiautomation.tests.executor.FlakyCase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Executor.main against the hosts of scripts/hosts.sh: the grid, MariaDB and GreenMail.
 */
public class ExecutorTest {
	private static final String EXAMPLE = "com.dorrivan.uiautomation.tests.example.DorrivanExampleTest";
	private static final String FAILING = "com.dorrivan.uiautomation.tests.executor.FailingCase";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void loadTestCases() {
		// Registers the classes of the executor test package with TestConfig once, before any test
		// runs.
		TestConfig.getInstance().loadAllTests("com.dorrivan.uiautomation.tests.executor", ".class");
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(PropertyBag.getProperty("tsDataSource.url"),
				PropertyBag.getProperty("tsDataSource.username"), PropertyBag.getProperty("tsDataSource.password").trim());
	}

	private static int newSuite() throws Exception {
		Connection conn = connect();
		try {
			// Inserts a bare suite row and returns its generated id, which a test then uses as
			// tsID or rerunTS.
			PreparedStatement ps = conn.prepareStatement("INSERT INTO testsuite (name) VALUES (?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, "ExecutorTest");
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		} finally {
			conn.close();
		}
	}

	/** "state pass fail comments" of the suite row, or the count of its testrun rows. */
	private static String query(String sql, int tsID) throws Exception {
		Connection conn = connect();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, tsID);
			ResultSet rs = ps.executeQuery();
			rs.next();
			// Columns are joined by spaces and a null prints as "null": state, pass, fail and an
			// empty comment read "Done 4 1 null".
			StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(' ').append(rs.getObject(i));
			}
			return row.toString();
		} finally {
			conn.close();
		}
	}

	private static String suite(int tsID) throws Exception {
		return query("SELECT state, pass, fail, comments FROM testsuite WHERE id = ?", tsID);
	}

	private static String testruns(int tsID) throws Exception {
		return query("SELECT COUNT(*) FROM testrun WHERE ts_id = ?", tsID);
	}

	/** Subject and body of the one mail that reached the address, read over POP3. */
	private static String mail(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		// Logs in with the address as both user and password, and the one-message assertion below
		// ties each check to a single run's mail.
		store.connect("127.0.0.1", 1110, address, address);
		try {
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			Message[] messages = inbox.getMessages();
			assertEquals(1, messages.length);
			return messages[0].getSubject() + "\n" + messages[0].getContent();
		} finally {
			store.close();
		}
	}

	private static void run(int tsID, String... settings) throws Exception {
		// The four fixed settings come first and the test's own follow; Executor puts them into a
		// map, so a later setting with the same name replaces an earlier one.
		String[] args = new String[settings.length + 4];
		args[0] = "tsID=" + tsID;
		args[1] = "env=dorrivan";
		args[2] = "browser=chrome";
		args[3] = "mailTO=ts" + tsID + "@localhost";
		System.arraycopy(settings, 0, args, 4, settings.length);
		Executor.main(args);
	}

	private static Element result(int tsID, String name) throws Exception {
		// With name "_result" this reads reports/<id>/<id>_result.xml.
		return new SAXReader().read(new File("reports/" + tsID + "/" + tsID + name + ".xml")).getRootElement();
	}

	@Test
	public void suiteRunEndToEnd() throws Exception {
		int tsID = newSuite();
		// Two classes joined by "+" on two workers; their 5 tests with 1 failure give the counts 4
		// and 1, five testrun rows, and 4 of 5, 80%, in the mail subject.
		run(tsID, "filter=" + EXAMPLE + "+" + FAILING, "parallel=2", "tsName=Example", "trName=first");

		Element suite = new SAXReader().read(new File("reports/" + tsID + ".xml")).getRootElement();
		assertEquals("5", suite.attributeValue("tests"));
		assertEquals("1", suite.attributeValue("failures"));
		assertEquals(2, result(tsID, "_result").elements("testcase").size());
		// One folder per class, each holding that class's XML report and exactly one HTML log.
		File[] cases = new File("reports/" + tsID).listFiles(File::isDirectory);
		assertEquals(2, cases.length);
		for (File tc : cases) {
			assertTrue(new File(tc, tc.getName() + ".xml").exists());
			assertEquals(1, tc.list((dir, name) -> name.endsWith(".html")).length);
		}
		assertEquals("5", testruns(tsID));
		assertEquals("Done 4 1 null", suite(tsID));
		String mail = mail("ts" + tsID + "@localhost");
		assertTrue(mail, mail.startsWith("[UI Automation] Example: 80% passed"));
		assertTrue(mail, mail.contains("<td>FailingCase</td><td>alwaysFails</td><td>FAIL</td>"));
		assertTrue(mail, mail.contains("<td>Environment</td><td>dorrivan</td>") && !mail.contains("secret"));
	}

	@Test
	public void failedClassPassesOnItsRerun() throws Exception {
		int tsID = newSuite();
		// rerunTimes=1 allows one more run of a failed class; two runs ending with 1 pass and 0
		// failures mean the second run's result stands.
		run(tsID, "filter=" + FlakyCase.class.getName(), "rerunTimes=1");

		assertEquals(2, FlakyCase.runs);
		assertEquals("Done 1 0 null", suite(tsID));
		assertEquals("0", new SAXReader().read(new File("reports/" + tsID + ".xml")).getRootElement().attributeValue("failures"));
	}

	@Test
	public void suiteRerunKeepsASnapshotAndUpdatesTheRerunRow() throws Exception {
		int tsID = newSuite();
		run(tsID, "filter=" + FAILING);
		int rerunTS = newSuite();
		// The second run keeps tsID but points rerunTS at a new row, which makes it a rerun: the
		// earlier result stays as _result_0.xml and a per-class 0/ folder, and the counts go on
		// the new row.
		run(tsID, "filter=" + FAILING, "rerunTS=" + rerunTS);

		assertTrue(new File("reports/" + tsID + "/" + tsID + "_result_0.xml").exists());
		File[] cases = new File("reports/" + tsID).listFiles(File::isDirectory);
		assertTrue(new File(cases[0], "0/" + cases[0].getName() + ".xml").exists());
		assertEquals("1", result(tsID, "_result").element("testcase").elementText("rerun"));
		assertEquals("Done 1 1 null", suite(rerunTS));
		assertEquals("2", testruns(rerunTS));
		assertEquals("2", testruns(tsID));
	}

	@Test
	public void sshLogIsProcessed() throws Exception {
		int tsID = newSuite();
		// Three "name, status" lines; "pass" in lower case still counts, giving 2 passes and 1
		// failure, and 2 of 3 rounds to 67% in the subject.
		FileUtils.writeStringToFile(new File("reports/" + tsID + ".log"), "login, PASS\nsearch, FAIL\nreport, pass\n", "UTF-8");
		run(tsID, "special=ssh", "tsName=Remote");

		assertEquals(3, new SAXReader().read(new File("reports/" + tsID + "_result.xml")).getRootElement()
				.elements("testcase").size());
		assertEquals("Done 2 1 null", suite(tsID));
		String mail = mail("ts" + tsID + "@localhost");
		assertTrue(mail, mail.startsWith("[UI Automation] Remote: 67% passed"));
		assertTrue(mail, mail.contains("<td>search</td><td></td><td>FAIL</td>"));
	}

	/**
	 * The executor runs in a network namespace of its own, where no hub answers; it reaches the
	 * database through MariaDB's socket.
	 */
	@Test
	public void hubDownMarksTheSuiteFailed() throws Exception {
		int tsID = newSuite();
		File dir = folder.getRoot();
		// The child runs with this temporary folder as its working directory, so it reads these
		// copies; its database URL is rewritten to the socket form because the new namespace has
		// no network.
		FileUtils.copyDirectory(new File("config"), new File(dir, "config"));
		FileUtils.writeStringToFile(new File(dir, "conf/application.properties"), FileUtils.readFileToString(
				new File("conf/application.properties"), "UTF-8").replace("jdbc:mariadb://127.0.0.1:3306/dorrivan",
				"jdbc:mariadb://localhost/dorrivan?localSocket=/run/mysqld/mysqld.sock"), "UTF-8");
		// The child inherits this JVM's classpath and output; exit code 0 shows main returns
		// normally on the hub-down path rather than throwing.
		Process executor = new ProcessBuilder("unshare", "-n", "java", "-cp", System.getProperty("java.class.path"),
				Executor.class.getName(), "tsID=" + tsID, "env=dorrivan", "browser=chrome").directory(dir).inheritIO().start();
		assertEquals(0, executor.waitFor());

		// A failed state, no counts and a comment naming the hub's host.
		assertEquals("Fail null null The Selenium hub on 127.0.0.1 is down", suite(tsID));
	}
}
