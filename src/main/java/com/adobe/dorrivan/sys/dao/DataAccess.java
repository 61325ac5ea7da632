/*
 * Builds one connection pool from tsDataSource entries in PropertyBag the first time it is asked
 * for, and hands out connections from it. closeDataSource shuts the pool and clears the field, so
 * the next request builds a new one from the properties again. The attemptClose overloads let
 * callers release a result set, statement and connection in turn without one failure stopping the
 * rest.
 */
package com.adobe.dorrivan.sys.dao;

import com.adobe.dorrivan.sys.util.PropertyBag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  DataAccess Handler
 */
public class DataAccess {

	private static final Log logger = LogFactory.getLog(DataAccess.class);
	/**
	 * Null before the first getDataSource call and after a successful closeDataSource.
	 */
	private static BasicDataSource datasource = null;

	/**
	 * This method initiate a dataSource to server the data base connection.
	 * 
	 * @return A DataSource object get ready to provide data connection.
	 */
	public static DataSource getDataSource() {
		if (datasource == null) {
			datasource = new BasicDataSource();
			datasource.setDriverClassName(PropertyBag.getProperty(
					"tsDataSource.driverClassName").trim());
			datasource
					.setUrl(PropertyBag.getProperty("tsDataSource.url").trim());

			datasource.setUsername(PropertyBag.getProperty(
					"tsDataSource.username").trim());
			datasource.setPassword(PropertyBag.getProperty(
					"tsDataSource.password").trim());

			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text
			// disables statement pooling.
			datasource
					.setPoolPreparedStatements(Boolean.parseBoolean(PropertyBag
							.getProperty("tsDataSource.poolPreparedStatements")
							.trim()));
			// These sizes go through Integer.parseInt, so text that is not a whole number throws
			// NumberFormatException.
			datasource.setInitialSize(Integer.parseInt(PropertyBag.getProperty(
					"tsDataSource.initialSize").trim()));
			datasource.setMaxActive(Integer.parseInt(PropertyBag.getProperty(
					"tsDataSource.maxActive").trim()));
			datasource.setMaxIdle(Integer.parseInt(PropertyBag.getProperty(
					"tsDataSource.maxIdle").trim()));
			datasource.setDefaultCatalog(PropertyBag.getProperty(
					"tsDataSource.defaultCatalog").trim());
		}
		return datasource;
	}

	/**
	 * Get the connection from the data source
	 * 
	 * @return a connection to the test suite database.
	 * @throws java.sql.SQLException
	 *             if connection fails or closed.
	 */
	public static Connection getConnection() throws SQLException {
		return getDataSource().getConnection();
	}

	/**
	 * Close the data source
	 */
	public static void closeDataSource() {
		try {
			// Requires a pool to exist; called while the field is null, this throws
			// NullPointerException.
			datasource.close();
			// Cleared only after a successful close; if close fails, the old pool stays in the
			// field.
			datasource = null;
		} catch (SQLException e) {
			logger.error("Failed to close the data source", e);
		}
	}

	public static void attemptClose(final ResultSet o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			logger.error("Error occurs during closing the result set", e);
		}
	}

	public static void attemptClose(final PreparedStatement o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			logger.error("Error occurs during closing the statement", e);
		}
	}

	public static void attemptClose(final Connection o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			logger.error("Error occurs during closing the connection", e);
		}
	}

}
