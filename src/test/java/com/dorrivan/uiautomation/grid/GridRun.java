package com.dorrivan.uiautomation.grid;

import com.adobe.dorrivan.sys.RunCaseThread;
import com.adobe.dorrivan.sys.api.util.ConfigXMLForAPI;
import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.bean.ConfBean;
import com.dorrivan.uiautomation.framework.TestConfig;
import com.dorrivan.uiautomation.framework.TestEnvironment;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.runner.Result;

/**
 * Runs one class the way the tool does: settings from config/config.xml, a chrome driver from the
 * grid of scripts/hosts.sh, and a RunCaseThread worker (run on the calling thread).
 */
public class GridRun {

	public static ConfBean setUp(String env, String browser) {
		ConstantUtil.init();
		ConfBean config = ConfigXMLForAPI.getConfig(env);
		TestConfig.getInstance().init(config.getHost(), "test");
		TestEnvironment.browser = browser;
		TestEnvironment.envName = env;
		TestEnvironment.current = TestConfig.getInstance().getEnvironment(env);
		return config;
	}

	public static Result run(String env, String browser, Class<?> clazz) {
		setUp(env, browser);
		LinkedBlockingQueue<Class<?>> queue = new LinkedBlockingQueue<Class<?>>();
		queue.add(clazz);
		Vector<Result> results = new Vector<Result>();
		new RunCaseThread(queue, results, 0).run();
		return results.get(0);
	}
}
