package com.dorrivan.uiautomation.framework;

import com.adobe.dorrivan.sys.util.BrowserInstances;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Platform;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.internal.ProfilesIni;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for configuring (and holding) test configurations.
 */
public class TestConfig {
	/**
	 * Shared by every TestConfig call, including calls made through the static singleton.
	 */
	private static final Log logger = LogFactory.getLog(TestConfig.class);
	/**
	 * Name of default test package.
	 */
	protected static final String DEFAULT_TEST_PACKAGE = "com.dorrivan.uiautomation.tests";
	public static final String DEFAULT_TEST_SUFFIX = ".class";
	/**
	 * The single instance of this class.
	 */
	public static TestConfig instance = null;
	/**
	 * Test configuration file.
	 */
	protected File configFile = null;
	/**
	 * Test configuration document.
	 */
	protected Document configDocument = null;
	/**
	 * A list of tests that the platform will run.
	 */
	protected ArrayList<Class<?>> tests = new ArrayList<Class<?>>();
	/**
	 * Names of the test classes already loaded.
	 */
	protected Set<String> testNames = new HashSet<String>();
	/**
	 * Test environments, keyed by name.
	 */
	protected HashMap<String, TestEnvironment> environments = new HashMap<String, TestEnvironment>();
	protected String seleniumServer = null;
	protected String buildId = "";
	/**
	 * List of test cases speicified per page.
	 */
	protected Set<String> casePageNames = new HashSet<String>();
	/**
	 * Global timeout. 30 seconds by default
	 */
	protected long timeout = 30000;

	/**
	 * Returns (and constructs if necessary) the global test configuration instance.
	 * 
	 * @return new configuration instance
	 */
	public static TestConfig getInstance() {
		// Lazily creates the instance on first call; every later call returns the same object.
		if (instance == null) {
			instance = new TestConfig();
		}
		return instance;
	}

	private TestConfig() {
		super();
	}

	/**
	 * Constructor
	 * @param server defines the selenium server's address
	 * @param buildNo is the build id of the current test suite
	 */
	private TestConfig(String server, String buildNo) {
		this.init(server, buildNo);
	}

	/**
	 * A null server makes getWebDriver start a local browser; any other value is used as the host
	 * of a remote hub.
	 */
	public void init(String server, String buildNo) {
		seleniumServer = server;
		buildId = buildNo;
		loadEnvironments();
	}

	/**
	 * Fills the environments map from the environment elements of the configuration document.
	 */
	protected void loadEnvironments() {
		loadDocument();
		NodeList nodes = configDocument.getElementsByTagName("environment");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			setEnvironments(new TestEnvironment(getChildValue(node, "name"), getChildValue(node, "baseUrl"),
					getChildValue(node, "company"), getChildValue(node, "username"), getChildValue(node, "password")));
		}
	}

	/**
	 * Loads and parses the configuration document.
	 */
	protected void loadDocument() {
		try {
			// The path is relative, so it resolves against the process working directory.
			configFile = new File("config/config.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			configDocument = dBuilder.parse(configFile);
		} catch (Exception e) {
			logger.error("Exception when loading the test configuration:", e);
			// Any load or parse failure ends the whole JVM rather than returning to the caller.
			System.exit(1);
		}
	}

	/**
	 * Loads a specific tests from a fully qualified class name and adds it to the tests list.
	 * 
	 * @param className
	 *            is the fully qualified test class name
	 */
	protected void loadTest(String className) {
		try {
			// A bare class name gets the default package, e.g. "LoginTest" becomes
			// "com.dorrivan.uiautomation.tests.LoginTest"; a name containing any dot is used as
			// is.
			if (!className.contains(".")) {
				className = DEFAULT_TEST_PACKAGE + "." + className;
			}
			Class<?> testClass = Class.forName(className);
			if (testClass != null && testNames.add(testClass.getName())) {
				tests.add(testClass);
			}
		} catch (ClassNotFoundException e) {
			// A missing class is only logged, so the queue simply lacks that test.
			logger.error("class not found when loading the specified test '" + className + "'", e);
		} catch (Exception e) {
			logger.error("unexpected exception when loading the specified test '" + className + "'", e);
		}
	}

	/**
	 * All tests in the specified package will be loaded into the tests queue
	 * except the one whose simple name is "TemplateTest".
	 * 
	 * @param pack
	 *            is a package name
	 */
	public void loadAllTests(String pack, String suffix) {

		logger.info("Loading all tests from " + pack + "...");
		Set<Class<?>> classes = TestLoader.getClasses(pack, suffix);
		for (Class<?> c : classes) {
			// Skips template classes and class names already queued, so loading the same package
			// twice adds nothing new.
			if (!c.getSimpleName().equals("TemplateTest") && !testNames.contains(c.getName())) {
				tests.add(c);
				testNames.add(c.getName());
			}
		}
	}

	/**
	 * Extracts the value of a child element of the provided node. Useful for obtaining parameters from
	 * the test configuration.
	 * 
	 * @param node
	 *            is the node containing the desired child payload
	 * @param childName
	 *            is the name of the child node
	 * @return the value of the child node
	 * @throws NullPointerException
	 */
	protected String getChildValue(Node node, String childName) throws NullPointerException {
		Element element = (Element) node;
		// Only the first element with this name is read; if there is none, or it has no child
		// nodes, this throws NullPointerException.
		NodeList nodeList = element.getElementsByTagName(childName).item(0).getChildNodes();
		// The value comes from the element's first child, so it is the text only when that child
		// is a text node.
		Node nodeValue = nodeList.item(0);
		return nodeValue.getNodeValue();
	}

	/**
	 * Returns the build id of the current test suite.
	 * 
	 * @return build id for current test suite
	 */
	public String getBuildId() {
		return buildId;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns the set of page names with test cases.
	 * 
	 * @return current page names
	 */
	public Set<String> getCasePageNames() {
		// Returns the live set, so caller changes affect this configuration.
		return casePageNames;
	}

	/**
	 * Appends the given page names to the set of case page names.
	 * 
	 * @param casePageNames
	 *            is a set of page names
	 */
	public void setCasePageNames(Set<String> casePageNames) {
		// Adds to the existing names instead of replacing them, and duplicates collapse in the
		// set.
		for (String page : casePageNames) {
			this.casePageNames.add(page);
		}
	}

	/**
	 * Returns the test queue.
	 * 
	 * @return the entire test queue
	 */
	public ArrayList<Class<?>> getTests() {
		// Returns the live queue, not a copy.
		return tests;
	}

	/**
	 * Filter is a "+"-separated list of fully qualified test class names, compared case-insensitively.
	 * An empty filter returns the whole test queue.
	 * 
	 * @param filter
	 *            the test filter
	 * @return the matching tests
	 */
	public ArrayList<Class<?>> getTests(String filter) {
		// E.g. "a.LoginTest+b.SearchTest" gives ["a.logintest", "b.searchtest"]. Entries must be
		// full canonical names; simple names never match.
		String[] filterList = filter.toLowerCase().split("\\+");
		// An empty filter returns the live queue itself, not a filtered copy.
		if (filter.isEmpty()) {
			return getTests();
		}
		ArrayList<Class<?>> tempList = new ArrayList<Class<?>>();
		for (Class<?> c : tests) {
			for (String s : filterList) {
				if (c.getCanonicalName().toLowerCase().equals(s)) {
					tempList.add(c);
					// The break keeps a class from being added twice when several filter entries
					// match it.
					break;
				}
			}
		}
		// Matches keep queue order, not filter order.
		return tempList;
	}

	public TestEnvironment getEnvironment(String name) {
		// An unknown name yields null.
		TestEnvironment env = environments.get(name);
		logger.debug(name+"------"+env);
		return env;
	}

	/**
	 * Adds an entry to the environments map, keyed by the environment's name.
	 * 
	 * @param environment
	 *            is a newly created environment
	 */
	public void setEnvironments(TestEnvironment environment) {
		// A second environment with the same name replaces the first.
		environments.put(environment.getName(), environment);
	}

	/**
	 * Returns the environments map.
	 * 
	 * @return map of environments.
	 */
	public HashMap<String, TestEnvironment> getEnvironments() {
		return environments;
	}

	/**
	 * Returns an array of available environment names.
	 * 
	 * @return names of all environments in the environments map
	 */
	public String[] getAllEnvironments() {
		// Order follows the HashMap, not the order in which environments were added.
		return environments.keySet().toArray(new String[environments.size()]);
	}

	/**
	 * Gets the address of the server maintaining the web driver.
	 * 
	 * @return selenium server address
	 */
	public String getSeleniumServer() {
		return seleniumServer;
	}

	/**
	 * Returns an instance of the webdriver as specified by the tests' configuration.
	 */
	public WebDriver getWebDriver(String browser) {
		String server = getSeleniumServer();
		if (server == null) {
			WebDriver driver = null;
			
			// Browser names are compared case-insensitively; a null browser throws here.
			if ("chrome".equals(browser.toLowerCase())) {
				
				// point to chrome driver
				System.setProperty("webdriver.chrome.driver", "drivers/chrome-win.exe");
				
				// maximize the chrome browser window
				ChromeOptions options = new ChromeOptions();
				options.addArguments("start-maximized");
				driver = new ChromeDriver(options);
				
				
			}else if ("firefox".equals(browser.toLowerCase())) {
		        ProfilesIni allProfiles = new ProfilesIni();
		        FirefoxProfile profile = allProfiles.getProfile("default");
		        profile.setEnableNativeEvents(false);
		        profile.setAcceptUntrustedCertificates(true);
		        driver = new FirefoxDriver(profile);
		        // Firefox gets a fixed 1280x1024 window at the top-left corner instead of being
		        // maximized.
		        driver.manage().window().setPosition(new Point(0, 0));
	            Dimension screenResolution = new Dimension(1280, 1024);
	            driver.manage().window().setSize(screenResolution);

			}else if ("ie".equals(browser.toLowerCase())) {
				DesiredCapabilities ieCapabilities =DesiredCapabilities.internetExplorer();
				ieCapabilities.setCapability("ignoreProtectedModeSettings",true);
				driver=new InternetExplorerDriver(ieCapabilities);
				((JavascriptExecutor) driver).executeScript("window.resizeTo(1280, 1024);");
				((JavascriptExecutor) driver).executeScript("window.moveTo(0, 0);");
				
			}
			// Null for any browser name other than chrome, firefox or ie.
			return driver;
		}
		server = "http://" + server + ":4444/wd/hub";
		return getRemoteWebDriver(server,browser);

	}

	/**
	 * Verifies a remote selenium server and returns an instance of RemoteWebDriver
	 * 
	 * @return RemoteWebDriver or null for a bad server.
	 */
	public WebDriver getRemoteWebDriver(String server , String browser) {
		DesiredCapabilities capability=null;
		boolean isChrome="chrome".equals(browser.toLowerCase());
		boolean isFirefox="firefox".equals(browser.toLowerCase());
		boolean isIE="ie".equals(browser.toLowerCase());
		if(isChrome){
			capability=DesiredCapabilities.chrome();
		}else if(isFirefox){
	        ProfilesIni allProfiles = new ProfilesIni();
	        FirefoxProfile profile = allProfiles.getProfile("default");
	        profile.setEnableNativeEvents(false);
	        profile.setAcceptUntrustedCertificates(true);
	        capability=DesiredCapabilities.firefox();
	        capability.setCapability(FirefoxDriver.PROFILE, profile);
		}else if(isIE){
			capability=DesiredCapabilities.internetExplorer();
		}else{
			String browserUser=BrowserInstances.releaseBrowser();
			if("safari".equals(browserUser)){
				capability=new  DesiredCapabilities("safari","",Platform.ANY);
			}else if("firefox".equals(browserUser)){
		        ProfilesIni allProfiles = new ProfilesIni();
		        FirefoxProfile profile = allProfiles.getProfile("default");
		        profile.setEnableNativeEvents(false);
		        profile.setAcceptUntrustedCertificates(true);
		        capability=DesiredCapabilities.firefox();
		        capability.setCapability(FirefoxDriver.PROFILE, profile);
			}else if("chrome".equals(browserUser)){
				capability=DesiredCapabilities.chrome();
			}else if("ie".equals(browserUser)){
				capability=DesiredCapabilities.internetExplorer();
				capability.setPlatform(Platform.WINDOWS);

			}

		}
		WebDriver driver;
		try {
			String browserName=capability.getBrowserName();
			logger.info("Capability of getRemoteWebDriver: "+browserName);
			driver = new ExtendsRemoteWebDriver(new URL(server), capability);
            // This condition needs isIE to be true and also the browser name to be "firefox".
            if(!isChrome&&!isFirefox&&isIE&&("firefox".equals(browserName))){
                driver.manage().window().setPosition(new Point(0, 0));
                Dimension screenResolution = new Dimension(1280, 1024);
                driver.manage().window().setSize(screenResolution);
            }
            // This runs for every remote browser and follows any fixed size set above, so maximize
            // has the final say.
            driver.manage().window().setPosition(new Point(0, 0));
            driver.manage().window().maximize();

			return driver;
		} catch (MalformedURLException e) {
			logger.error("ERROR: The selenium server URL is malformed.",e);
		} catch (Exception e) {
			// Any failure to start a session is logged, and the method returns null instead of
			// throwing.
			logger.error("ERROR: No available " + browser + " session on server " + server + ".",e);
			System.out.println("----"+e.getMessage());
		}
		return null;
	}
}
