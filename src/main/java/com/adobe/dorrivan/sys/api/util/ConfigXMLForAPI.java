/*
 * Reads config/config.xml from the working directory with dom4j into a ConfBean: the optional
 * host, the environment entry whose name matches the request ignoring case, and fixed speed and
 * timeout values. It also has the shared TestConfig load the tests of each listed suite. If the
 * file cannot be read or parsed, the error is printed and a fresh ConfBean with none of these
 * values set is returned.
 */
package com.adobe.dorrivan.sys.api.util;

import com.adobe.dorrivan.sys.bean.ConfBean;
import com.adobe.dorrivan.sys.bean.Env;
import com.dorrivan.uiautomation.framework.TestConfig;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

//Load config.xml file and set the configuration information into ConfBean.
public class ConfigXMLForAPI {
	/**
	 * env must not be null, and the environments and testsuites elements must exist, since only
	 * DocumentException is caught.
	 */
	public static ConfBean getConfig(String env) {
		File configFile = new File("config/config.xml");
		ConfBean config = new ConfBean();
		try {
			// Set the configuration information into ConfBean
			SAXReader reader = new SAXReader();
			Document document = reader.read(configFile);
			Element rootElement = document.getRootElement();
			Element hostElm = rootElement.element("host");
			if (hostElm != null) {
				config.setHost(hostElm.getText());
			}
			Element environmentsElm = rootElement.element("environments");
			List<Element> environments = environmentsElm.elements();
			// The first matching entry wins and ends the loop; with no match the ConfBean has no
			// environment. The stored name is the argument as passed, so "qe1" matching a QE1
			// entry is kept as "qe1".
			for (Element environmentElm : environments) {
				if (!environmentElm.element("name").getText().toLowerCase()
						.equals(env.toLowerCase())) {
					continue;
				}
				Env environment = new Env();
				environment.setCompany(environmentElm.elementText("company"));
				environment.setName(env);
				environment.setPassword(environmentElm.elementText("password"));
				environment.setUrl(environmentElm.elementText("baseUrl"));
				environment
						.setUsername(environmentElm.elementText("username"));
				config.setEnv(environment);
				break;
			}

			Element testsuitesElm = rootElement.element("testsuites");
			List<Element> testsuites = testsuitesElm.elements();
			for (Element testsuite : testsuites) {
				TestConfig.getInstance().loadAllTests(testsuite.getText(),
						TestConfig.DEFAULT_TEST_SUFFIX);
			}

			// Speed and timeout are fixed here, not read from the file.
			config.setSpeed(3000); 
			config.setTimeout(300000L);
			return config;
		} catch (DocumentException e) {
			System.out.println("Error to load config file!");
			e.printStackTrace();
		}
		return config;
	}

	public static void main(String[] args) {
		// just for test.
		System.out.print(ConfigXMLForAPI.getConfig("QE1"));
	}
}
