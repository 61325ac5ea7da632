package com.adobe.dorrivan.sys.dao;

import com.adobe.dorrivan.sys.util.PropertyBag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestSuiteDAO {

	private static final Log logger = LogFactory.getLog(TestSuiteDAO.class);
	// Status State
	public static final String STATE_DONE = "Done";
	public static final String STATE_FAIL = "Fail";
	// SQL queries
	private static String updateTSStateQuery;
	private static String updateTSDoneQuery;
	private static String updateTSStateTempQuery;
	private static String updateRerunTSDoneQuery;
	private static boolean initialized = false;

	/**
	 * Must run before any update method so the four query texts are loaded; repeated calls do
	 * nothing.
	 */
	public static void init() {
		if (!initialized) {
			updateTSStateQuery = PropertyBag.getProperty(
					"update.testsuite.state").trim();
			updateTSDoneQuery = PropertyBag.getProperty(
					"update.testsuite.state.done").trim();
			updateTSStateTempQuery = PropertyBag.getProperty(
					"update.testsuite.state.temp").trim();
			updateRerunTSDoneQuery = PropertyBag
					.getProperty("update.rerun.testsuite.state.done").trim();
			initialized = true;
		}
	}

	/**
	 * This method update test suite's state, state means the execution
	 * status of the test suite.
	 * 
	 * @param conn
	 *            : The Connection to database.
	 * @param tsId
	 *            : The test suite ID.
	 * @return 0 means update failed; != 0 means update success.
	 * @throws java.sql.SQLException
	 */
	public static int updateTSState(Connection conn, int tsId)
			throws SQLException {
		PreparedStatement ps = null;
		try {
			// Saves the caller's auto-commit mode, commits this single update explicitly, and
			// restores the mode afterwards.
			boolean flag = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(updateTSStateQuery);
			ps.setString(1, "Ongoing");
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..."; dropping the first five
			// characters and stripping dots, colons, dashes and spaces leaves MMddhhmmss plus 1 to
			// 9 fraction digits, so the value is 11 to 19 characters long, in JVM local time.
			ps.setString(2,
					new Timestamp(new Date().getTime()).toString()
							.substring(5).replaceAll("\\.|:|-|\\s", ""));
			ps.setInt(3, tsId);
			int count = ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(flag);
			if (count > 0) {
				logger.debug("update current test suite in database: " + tsId);
			}
			return count;
		} finally {
			// Close failures are swallowed so they never replace the returned count or an
			// exception from the update.
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {

			}
		}
	}

	/**
	 * This method update test suite's state, state means the execution
	 * status of the test suite.
	 * 
	 * @param conn
	 *            : The Connection to database.
	 * @param tsId
	 *            : The test suite ID.
	 * @return 0 means update failed; != 0 means update success.
	 * @throws java.sql.SQLException
	 */
	public static int updateTSState(Connection conn, int tsId, String state,
			int pass, int fail) throws SQLException {
		PreparedStatement ps = null;
		try {
			boolean flag = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(updateTSDoneQuery);
			ps.setString(1, state);
			ps.setString(2,
					new Timestamp(new Date().getTime()).toString()
							.substring(5).replaceAll("\\.|:|-|\\s", ""));
			// Order must match the update.testsuite.state.done query: state, timestamp, pass,
			// fail, then tsId last.
			ps.setInt(3, pass);
			ps.setInt(4, fail);
			ps.setInt(5, tsId);
			int count = ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(flag);
			if (count > 0) {
				logger.debug("update current test suite in database: " + tsId);
			}
			return count;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {

			}
		}
	}

	/**
	 * Binds the same five values in the same order as the five-argument updateTSState, but runs
	 * the update.rerun.testsuite.state.done query.
	 */
	public static int updateRerunTSState(Connection conn, int tsId,
			String state, int pass, int fail) throws SQLException {
		PreparedStatement ps = null;
		try {
			boolean flag = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(updateRerunTSDoneQuery);
			ps.setString(1, state);
			ps.setString(2,
					new Timestamp(new Date().getTime()).toString()
							.substring(5).replaceAll("\\.|:|-|\\s", ""));
			ps.setInt(3, pass);
			ps.setInt(4, fail);
			ps.setInt(5, tsId);
			int count = ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(flag);
			if (count > 0) {
				logger.debug("update current test suite in database: " + tsId);
			}
			return count;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {

			}
		}
	}

	/**
	 * This method update test suite's state, state means the execution
	 * status of the test suite.
	 * 
	 * @param conn
	 *            : The Connection to database.
	 * @param stateCode
	 *            : 0 sets the state to Done, anything else to Fail.
	 * @return 0 means update failed; != 0 means update success.
	 * @throws java.sql.SQLException
	 */
	public static int updateTSState(Connection conn, int stateCode,
			String comments, int tsId) throws SQLException {
		PreparedStatement ps = null;
		try {
			boolean flag = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(updateTSStateTempQuery);
			if (stateCode == 0)
				ps.setString(1, STATE_DONE);
			else
				ps.setString(1, STATE_FAIL);
			ps.setString(2, comments);
			ps.setInt(3, tsId);
			int count = ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(flag);
			if (count > 0) {
				logger.debug("update current test suite in database: " + tsId);
			}
			return count;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {

			}
		}
	}

}
