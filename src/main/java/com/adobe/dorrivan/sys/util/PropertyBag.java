/*
 * Loads key/value settings on first use from conf/application.properties, resolved against the
 * working directory, and serves lookups from one static Properties object.
 */
package com.adobe.dorrivan.sys.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ApplicationProperties
 */
public class PropertyBag {
	
	private static final Log logger = LogFactory.getLog(PropertyBag.class);

	/* PROPERTIES */
	public static final String PROPERTY_FILE_NAME = "conf/application.properties";
	private static Properties properties;
	private static boolean initialized = false;

	/* CONSTRUCTORS */
	public PropertyBag() {
		super();
	}

	/* PUBLIC METHODS */
	public static void init() {
		// initialized is set only after a successful load, so a missing or unreadable file is
		// logged and tried again on the next call.
		if (!initialized) {
			properties = new Properties();
			InputStream inStream = null;

			try {
				inStream = new FileInputStream(PROPERTY_FILE_NAME);
				properties.load(inStream);
				initialized = true;

			} catch (IOException e) {
				logger.error("IOException while get property file", e);
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
				} catch (IOException ignore) {
				}
			}
		}
	}

	public static String getProperty(String key) {

		// A null key returns null without loading the file. Other keys trigger the load on demand,
		// so callers need not call init first.
		if (key == null) {
			return null;
		}
		init();
		return properties.getProperty(key);
	}
}
