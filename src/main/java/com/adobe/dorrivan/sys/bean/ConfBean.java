/*
 * Holds one test-suite run's settings plus its login and ordinary test cases. Each add method
 * appends a case once to its lazily created list and records its name-to-ID pair in one map that
 * getTestCaseID reads. The list setters replace a list outright without touching that map, so the
 * map only knows cases that came through the add methods.
 */
package com.adobe.dorrivan.sys.bean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfBean {
	public static String VERSION="15";

	public static enum PRODUCT_TYPE {
		normal, ssh
	}

	private int speed, rerunTimes = 0;
	private long timeout;
	/**
	 * Defaults: os is "Windows" and special is "normal", the text of PRODUCT_TYPE.normal.
	 */
	private String host, browser, os = "Windows", special = PRODUCT_TYPE.normal.toString();
	private Env env;
	private SvnServer svn;
	private List<TestCase> logins, cases;
	/**
	 * Shared by logins and cases and keyed by name, so a later case with an already used name
	 * overwrites the earlier ID.
	 */
	private Map<String, Integer> casesMap;
	private int tsID, rerunTS, parallel;
	private String mailTO, mailCC, filter, tsName, productName, trName;

	/**
	 * Only the map is created here; logins and cases stay null, and their getters return null,
	 * until an add method or setter fills them.
	 */
	public ConfBean() {

		casesMap = new HashMap<String, Integer>();
	}
	public void addLoginTestCase(TestCase login) {
		if (logins == null) {
			logins = new LinkedList<TestCase>();
		}
		// The duplicate check uses TestCase.equals; a case already present is neither added again
		// nor re-mapped.
		if (!logins.contains(login)) {
			logins.add(login);
			casesMap.put(login.getName(), login.getTcId());
		}

	}
	public void addTestCase(TestCase testcase) {
		if (cases == null) {
			cases = new LinkedList<TestCase>();
		}
		if (!cases.contains(testcase)) {
			cases.add(testcase);
			casesMap.put(testcase.getName(), testcase.getTcId());
		}

	}

	/**
	 * An unknown name makes get return null, and unboxing that to int throws NullPointerException.
	 */
	public int getTestCaseID(String name) {

		return casesMap.get(name);
	}

	public int getSpeed() {
		return speed;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getHost() {
		return host;
	}

	public String getBrowser() {
		return browser;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public SvnServer getSvn() {
		return svn;
	}

	public List<TestCase> getLogins() {
		return logins;
	}

	public List<TestCase> getCases() {
		return cases;
	}

	public String getFilter() {
		return filter;
	}

	public int getTsID() {
		return tsID;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public void setSvn(SvnServer svn) {
		this.svn = svn;
	}

	public void setLogins(List<TestCase> logins) {
		this.logins = logins;
	}

	public void setCases(List<TestCase> cases) {
		this.cases = cases;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setTsID(int tsID) {
		this.tsID = tsID;
	}

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public String getMailTO() {
		return mailTO;
	}

	public String getMailCC() {
		return mailCC;
	}

	public void setMailTO(String mailTO) {
		this.mailTO = mailTO;
	}

	public void setMailCC(String mailCC) {
		this.mailCC = mailCC;
	}

	public int getRerunTS() {
		return rerunTS;
	}

	public void setRerunTS(int rerunTS) {
		this.rerunTS = rerunTS;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public int getParallel() {
		return parallel;
	}

	public void setParallel(int parallel) {
		this.parallel = parallel;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getTrName() {
		return trName;
	}

	public void setTrName(String trName) {
		this.trName = trName;
	}

	public int getRerunTimes() {
		return rerunTimes;
	}

	public void setRerunTimes(int rerunTimes) {
		this.rerunTimes = rerunTimes;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	@Override
	public String toString() {
		return "ConfBean [speed=" + speed + ", timeout=" + timeout + ", host="
				+ host + ", browser=" + browser + ", env=" + env + ", svn="
				+ svn + ", logins=" + logins + ", cases=" + cases + ", filter="
				+ filter + ", tsID=" + tsID + "]";
	}

	/**
	 * Mixes tsID, browser, env, host, speed and timeout with multiplier 31, counting a null
	 * browser, env or host as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + tsID;
		result = prime * result + ((browser==null)?0:browser.hashCode());
		result = prime * result + ((env==null)?0:env.hashCode());
		result = prime * result + ((host==null)?0:host.hashCode());
		result = prime * result + speed;
		// timeout is a long, so the sum is computed as a long and the cast keeps its low 32 bits;
		// for example, result 7 and timeout 1000 give 31*7+1000 = 1217.
		result = (int) (prime * result + timeout);
		return result;
	}

}
