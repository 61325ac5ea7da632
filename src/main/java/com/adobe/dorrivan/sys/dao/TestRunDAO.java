package com.adobe.dorrivan.sys.dao;

import com.adobe.dorrivan.sys.util.PropertyBag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestRunDAO {

	private static final Log logger = LogFactory.getLog(TestRunDAO.class);
	// SQL queries
	private static String insertTestrunQuery;
	private static boolean initialized = false;

	/**
	 * Must run before insertTestrun so the query text is loaded; repeated calls do nothing.
	 */
	public static void init() {
		if (!initialized) {
			insertTestrunQuery = PropertyBag.getProperty("insert.testrun").trim();
			initialized = true;
		}
	}

	/**
	 * This method insert a new test run into database
	 * 
	 * @param conn the connection which is to be used later
	 * @param tcId the test case ID
	 * @param submitDate the time the test case is submitted
	 * @param state the test case running state
	 * @param currRunTime the time this test case is run
	 * @param resultPath the path storing testcase related files
	 * @param active not used; the test run is always stored as active (1)
	 * @param testName the name of the test
	 * @param tsId the ID of test suite which this test run belongs to
	 * @return the execute rows, or -1 if the statement could not be closed
	 */
	public static int insertTestrun(Connection conn, int tcId, Timestamp submitDate, String state, String currRunTime,
			String resultPath, int active, String testName, int tsId) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(insertTestrunQuery);

			// Binding order must match the placeholders of the insert.testrun query.
			ps.setInt(1, tcId);
			ps.setTimestamp(2, submitDate);
			ps.setString(3, state);
			ps.setString(4, currRunTime);
			ps.setString(5, resultPath);
			ps.setInt(6, 1);
			ps.setString(7, testName);
			ps.setInt(8, tsId);

			int count = ps.executeUpdate();
			if (count > 0) {
				logger.debug("insert into the testrun " + testName);
			}
			return count;

		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {
				// Returning here replaces both the count and any SQLException thrown by the insert
				// with -1.
				return -1;
			}
		}

	}
}
