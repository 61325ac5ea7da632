/*
 * Turns a package name into its slash path, asks the context class loader for every resource at
 * that path, and loads each matching file found there, whether the resource is a folder or a jar.
 * Read and load failures are logged and skipped, so the returned set holds only the classes that
 * loaded.
 */
package com.dorrivan.uiautomation.framework;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the classes of a package on the classpath, in folders and in jars.
 */
public class TestLoader {
	private static final Log logger = LogFactory.getLog(TestLoader.class);

	/**
	 * Returns the top-level classes directly in the package whose file names end with the suffix
	 * (".class"). Subpackages and nested classes are left out.
	 */
	public static Set<Class<?>> getClasses(String pack, String suffix) {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		// "a.b.tests" becomes "a/b/tests", the form that both class-loader resource names and jar
		// entry names use.
		String path = pack.trim().replace('.', '/');
		try {
			// Every classpath root holding the package yields its own URL, so a package split over
			// folders and jars is gathered from each, and the set merges repeats.
			Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(path);
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Keeps entries directly under the path: for path "a/b", "a/b/C.class"
						// passes, while "a/b/c/D.class" has a slash after the prefix and is
						// dropped.
						if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) == -1) {
							addClass(classes, pack.trim(), name.substring(path.length() + 1), suffix);
						}
					}
				} else {
					// URL paths encode characters such as spaces, so the path is decoded before
					// listing; listFiles gives null for a non-folder, which the loop guard covers.
					File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isFile()) {
							addClass(classes, pack.trim(), files[i].getName(), suffix);
						}
					}
				}
			}
		} catch (IOException e) {
			logger.error("Failed to list the classes of " + pack, e);
		}
		return classes;
	}

	private static void addClass(Set<Class<?>> classes, String pack, String fileName, String suffix) {
		// A "$" marks a nested or anonymous class file.
		if (!fileName.endsWith(suffix) || fileName.contains("$")) {
			return;
		}
		String className = pack + "." + fileName.substring(0, fileName.length() - suffix.length());
		try {
			classes.add(Class.forName(className));
		} catch (ClassNotFoundException e) {
			logger.error("Failed to load " + className, e);
		}
	}
}
