package com.adobe.dorrivan.sys.result;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The HTML call log of one test class. Every insert appends its entry to the file at once, so the
 * page can be opened while the class runs and holds every call made before a failure.
 */
public class HtmlLog {
	private static final Log logger = LogFactory.getLog(HtmlLog.class);

	private File file;

	/**
	 * Starts a new page at the path, replacing an earlier log of the same name.
	 */
	public HtmlLog(String path) {
		this.file = new File(path);
		write("<html><head><meta charset=\"UTF-8\"><title>" + escape(file.getName()) + "</title>"
				+ "<style>table{border-collapse:collapse}td{border:1px solid #999;padding:2px 6px}"
				+ ".head td{font-weight:bold}h4{margin:8px 0 2px}</style></head><body>\n"
				+ "<table><tr class=\"head\"><td>method</td><td>argument</td><td>value</td>"
				+ "<td>milliseconds</td><td>status</td></tr></table>\n", false);
	}

	public void insertTitle(String title) {
		write("<h4>" + escape(title) + "</h4>\n", true);
	}

	public void insertComment(String method, String argument, String value, String milliseconds, String status) {
		write("<table><tr><td>" + escape(method) + "</td><td>" + escape(argument) + "</td><td>" + escape(value)
				+ "</td><td>" + escape(milliseconds) + "</td><td>" + escape(status) + "</td></tr></table>\n", true);
	}

	/**
	 * Shows the screenshot as an image. Its path is written relative to the log's folder, so the
	 * image still shows once the log and its _files folder are copied together.
	 */
	public void insertCaptureScreen(String imagePath, String screenName) {
		String src = file.getAbsoluteFile().getParentFile().toPath().normalize()
				.relativize(new File(imagePath).getAbsoluteFile().toPath().normalize()).toString()
				.replace(File.separatorChar, '/');
		write("<p>" + escape(screenName) + "<br><img src=\"" + escape(src) + "\" alt=\"" + escape(screenName)
				+ "\"></p>\n", true);
	}

	private synchronized void write(String html, boolean append) {
		try {
			FileUtils.writeStringToFile(file, html, "UTF-8", append);
		} catch (IOException e) {
			logger.error("Failed to write the html log " + file, e);
		}
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
