/*
 * Keeps one lazily created shared instance holding a single name string that callers set and read.
 */
package com.adobe.dorrivan.sys.api.util;

/**
 * Singleton holding the time-based name used for screen shots.
 */
public class ScreenShotUtil {

	private String timeName;

	private static ScreenShotUtil instance;

	/**
	 * Synchronized, so racing first calls still create only one instance.
	 */
	public static synchronized ScreenShotUtil getInstance() {
		if (instance==null)
			instance = new ScreenShotUtil();
		return instance;
	}

	private ScreenShotUtil() {

	}

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

}
