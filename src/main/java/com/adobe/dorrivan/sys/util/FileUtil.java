package com.adobe.dorrivan.sys.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File copies and writes for the report folders.
 */
public class FileUtil {
	private static final Log logger = LogFactory.getLog(FileUtil.class);

	public static void copyFile(File source, File target) throws IOException {
		FileUtils.copyFile(source, target);
	}

	public static void copyDirectory(String source, String target) throws IOException {
		FileUtils.copyDirectory(new File(source), new File(target));
	}

	/**
	 * Replaces the file's content with the text in the given encoding. A failure is logged, not
	 * thrown.
	 */
	public static void writeEncodingFile(String path, String text, String encoding) {
		try {
			FileUtils.writeStringToFile(new File(path), text, encoding);
		} catch (IOException e) {
			logger.error("Failed to write the file " + path, e);
		}
	}
}
