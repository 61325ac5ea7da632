package com.adobe.dorrivan.sys;

import com.adobe.dorrivan.sys.api.util.ConfigXMLForAPI;
import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.api.util.DateUtil;
import com.adobe.dorrivan.sys.api.util.HubChecker;
import com.adobe.dorrivan.sys.bean.ConfBean;
import com.adobe.dorrivan.sys.bean.ResultInfo;
import com.adobe.dorrivan.sys.bean.TestCase;
import com.adobe.dorrivan.sys.dao.DataAccess;
import com.adobe.dorrivan.sys.dao.TestRunDAO;
import com.adobe.dorrivan.sys.dao.TestSuiteDAO;
import com.adobe.dorrivan.sys.util.BrowserInstances;
import com.adobe.dorrivan.sys.util.MailProcessor;
import com.adobe.dorrivan.sys.util.PropertyBag;
import com.adobe.dorrivan.sys.util.ResultUtil;
import com.dorrivan.uiautomation.framework.TestConfig;
import com.dorrivan.uiautomation.framework.TestEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.junit.runner.Result;

/**
 * Runs a test suite: its arguments are the suite's settings, one name=value each (tsID, env,
 * browser, filter, parallel, rerunTimes, rerunTS, mailTO, mailCC, tsName, trName, special).
 * Workers run the suite's test classes on the grid; the results go to the report folder, the
 * database and the result mail. A rerun (rerunTS other than tsID) keeps the earlier result as a
 * snapshot and records its counts on the rerun's row; special=ssh processes reports/<tsID>.log.
 */
public class Executor {
	private static final Log logger = LogFactory.getLog(Executor.class);

	public static void main(String[] args) throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		for (String arg : args) {
			settings.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		PropertyBag.init();
		ConstantUtil.init();
		TestRunDAO.init();
		TestSuiteDAO.init();
		MailProcessor.init();
		ConfBean conf = ConfigXMLForAPI.getConfig(settings.remove("env"));
		conf.setFilter("");
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			set(conf, setting.getKey(), setting.getValue());
		}
		int tsID = conf.getTsID();
		// On a first run the suite's own row is the one its test runs and counts belong to.
		boolean rerun = conf.getRerunTS() != 0 && conf.getRerunTS() != tsID;
		if (!rerun) {
			conf.setRerunTS(tsID);
		}
		Connection conn = DataAccess.getConnection();
		try {
			TestSuiteDAO.updateTSState(conn, conf.getRerunTS());
			ResultInfo result;
			if (ConfBean.PRODUCT_TYPE.ssh.toString().equals(conf.getSpecial())) {
				result = ResultUtil.updateResultSSH(conn, tsID,
						ConstantUtil.REPORT_FOLDER + File.separator + tsID + ".log", conf);
			} else {
				TestConfig.getInstance().init(conf.getHost(), Integer.toString(tsID));
				TestEnvironment.browser = conf.getBrowser();
				TestEnvironment.envName = conf.getEnv().getName();
				TestEnvironment.current = TestConfig.getInstance().getEnvironment(TestEnvironment.envName);
				if (!HubChecker.urlAvailable(String.format(BrowserInstances.GRID_HOST_PATTERN, conf.getHost()))) {
					logger.error("The Selenium hub on " + conf.getHost() + " is down");
					TestSuiteDAO.updateTSState(conn, 1, "The Selenium hub on " + conf.getHost() + " is down",
							conf.getRerunTS());
					return;
				}
				BrowserInstances.init(conf.getHost());
				runTests(conf);
				if (rerun) {
					ResultUtil.resultRerun(tsID);
				}
				result = ResultUtil.updateResultXML(conn, tsID,
						ConstantUtil.REPORT_FOLDER + File.separator + tsID + ".xml", conf);
				ResultUtil.generateResult(tsID);
			}
			int pass = result == null ? 0 : result.getPass();
			int fail = result == null ? 0 : result.getFail();
			if (rerun) {
				TestSuiteDAO.updateRerunTSState(conn, conf.getRerunTS(), TestSuiteDAO.STATE_DONE, pass, fail);
			} else {
				TestSuiteDAO.updateTSState(conn, tsID, TestSuiteDAO.STATE_DONE, pass, fail);
			}
			MailProcessor.send(conf, result);
		} finally {
			DataAccess.attemptClose(conn);
			DataAccess.closeDataSource();
		}
	}

	/**
	 * Hands the setting to the ConfBean setter of the same name.
	 */
	private static void set(ConfBean conf, String name, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : ConfBean.class.getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				method.invoke(conf, method.getParameterTypes()[0] == int.class ? Integer.valueOf(value) : value);
				return;
			}
		}
		throw new IllegalArgumentException("Unknown setting: " + name);
	}

	/**
	 * Runs the filtered test classes on `parallel` workers and writes the suite file
	 * reports/<tsID>.xml from their XML reports. A class's id is its place among all loaded test
	 * classes by name, so a rerun of some classes keeps their ids.
	 */
	private static void runTests(ConfBean conf) throws Exception {
		String start = DateUtil.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
		long startMillis = System.currentTimeMillis();
		List<String> names = new ArrayList<String>();
		for (Class<?> clazz : TestConfig.getInstance().getTests()) {
			names.add(clazz.getName());
		}
		Collections.sort(names);
		List<Class<?>> classes = TestConfig.getInstance().getTests(conf.getFilter());
		for (Class<?> clazz : classes) {
			conf.addTestCase(new TestCase(clazz.getName(), names.indexOf(clazz.getName()) + 1));
			new File(ConstantUtil.REPORT_FOLDER, clazz.getSimpleName() + ".xml").delete();
		}
		LinkedBlockingQueue<Class<?>> queue = new LinkedBlockingQueue<Class<?>>(classes);
		Vector<Result> results = new Vector<Result>();
		Thread[] workers = new Thread[Math.max(1, conf.getParallel())];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new Thread(new RunCaseThread(queue, results, conf.getRerunTimes()));
			workers[i].start();
		}
		for (Thread worker : workers) {
			worker.join();
		}

		Document suite = DocumentHelper.createDocument();
		Element root = suite.addElement("testsuites");
		int tests = 0;
		int failures = 0;
		for (Class<?> clazz : classes) {
			File report = new File(ConstantUtil.REPORT_FOLDER, clazz.getSimpleName() + ".xml");
			if (report.exists()) {
				Element testsuite = new SAXReader().read(report).getRootElement();
				tests += Integer.parseInt(testsuite.attributeValue("tests"));
				failures += Integer.parseInt(testsuite.attributeValue("failures"));
				root.add(testsuite.createCopy());
			}
		}
		root.addAttribute("tests", Integer.toString(tests));
		root.addAttribute("failures", Integer.toString(failures));
		root.addAttribute("timestamp", start);
		root.addAttribute("time", Long.toString((System.currentTimeMillis() - startMillis) / 1000));
		FileOutputStream out = new FileOutputStream(
				new File(ConstantUtil.REPORT_FOLDER, conf.getTsID() + ".xml"));
		XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
		writer.write(suite);
		writer.close();
	}
}
