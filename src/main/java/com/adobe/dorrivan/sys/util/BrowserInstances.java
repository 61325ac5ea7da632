/*
 * Tracks how many idle WebDriver browser slots a Selenium Grid hub offers, by fetching the hub's
 * console page, cutting out its img tags and counting the ones that are not busy, per browser
 * name. init fills two maps from the same page. browserInstances is the working pool that
 * releaseBrowser draws from and useBrowserInstance decrements, and browserInstancesCount keeps the
 * original tally. When the pool runs dry, reset refills it from that tally, so handing out
 * browsers cycles through the grid's capacity again. All state is static and shared by every
 * caller.
 */
package com.adobe.dorrivan.sys.util;

import com.adobe.dorrivan.sys.bean.HttpRespons;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Be responsible for get recommend browser instance which should be used
 * during the test
 */
public class BrowserInstances {
	private static final Log logger = LogFactory.getLog(BrowserInstances.class);

	/**
	 * Remaining free slots per browser name; an entry is removed once its count reaches zero.
	 */
	protected static Map<String, Integer> browserInstances = new HashMap<String, Integer>();
	/**
	 * Counts taken at init, used only to refill browserInstances.
	 */
	protected static Map<String, Integer> browserInstancesCount = new HashMap<String, Integer>();
	/**
	 * init fills in the hub host to build the console page address.
	 */
	public static String GRID_HOST_PATTERN = "http://%s:4444/grid/console";
	/**
	 * Index-aligned with BROWSER_NAME_DRIVER: a tag matching the type at index i is counted under
	 * the name at index i, so "internet explorer" is counted as "ie".
	 */
	protected static String[] BROWSER_TYPE_DRIVER = new String[]{"firefox","safari","chrome","internet explorer"};
	protected static String[] BROWSER_NAME_DRIVER = new String[]{"firefox","safari","chrome","ie"};
	private static final String WEBDRIVER_TYPE_FLAG = "type=WebDriver";
	private static final String BROWSER_BUSY_FLAG = "class='busy'";
	
		
	/**
	 * The page is parsed twice so the two maps are separate objects, and decrementing the pool
	 * leaves the tally intact. If the response or its content is null, both maps keep their
	 * previous values.
	 */
	public static void init(String host) throws IOException {
		HttpRequester request = new HttpRequester();
		HttpRespons hr = request.sendGet(String.format(GRID_HOST_PATTERN, host));
		if (hr != null) {
			String content = hr.getContent();
			if (content != null) {
				browserInstances = getBrowserInstances(content);
				browserInstancesCount = getBrowserInstances(content);
			}
		}
	}
	
	/**
	 * get a random free browser
	 * @return the browser name, or null when the grid had no free browser
	 */
	public static String releaseBrowser(){
		// An exhausted pool is refilled from the tally before picking.
		if(browserInstances==null || browserInstances.isEmpty())
			reset();
		
		Set<String> browserSet = browserInstances.keySet();
		Iterator<String> iterator = browserSet.iterator();
		String browser;
		List<String> browsers = new LinkedList<String>();
		while(iterator.hasNext()){
			browser = iterator.next();
			browsers.add(browser);
		}
		// If the pool is still empty after the refill, init found no idle WebDriver browser.
		if(browsers.isEmpty())
			return null;
		// Math.random() is in [0,1), so the index stays within 0..size-1; with three names, a draw
		// of 0.7 picks index 2.
		int index = (int) (Math.random() * browsers.size());
		String browserUser = browsers.get(index);
		logger.info("there are #" + browsers.size() + "# browser instances in current grid");
		// Each draw takes one slot; with {"chrome"=1} the entry disappears, and the next call
		// triggers a refill.
		useBrowserInstance(browserUser);
		return browserUser;
	}
	
	private static void reset(){
		if(browserInstances==null)
			browserInstances = new HashMap<String, Integer>();
		else
			browserInstances.clear();
		
		// With no tally, the pool stays empty and releaseBrowser returns null.
		if(browserInstancesCount==null || browserInstancesCount.isEmpty()){
			return;
		}
		
		for(String browser : browserInstancesCount.keySet()){
			browserInstances.put(browser, browserInstancesCount.get(browser));
		}
	}
	
	/**
	 * if the browser instance is useful update the last count by minor 1
	 * @param browser
	 */
	public static void useBrowserInstance(String browser){
		Integer browserCount = browserInstances.get(browser);
		// Unknown names and non-positive counts are ignored. {"ie"=2} becomes {"ie"=1}, and a
		// further call removes "ie".
		if(browserCount!=null && browserCount>0){
			browserCount--;
			if(browserCount>0)
				browserInstances.put(browser, browserCount);
			else
				browserInstances.remove(browser);
			logger.info("Update count of " + browser + " browser to: " + browserCount);
		}
	}
	
	/**
	 * parse the content got from the hub-view and get how many free browser instance(only webdriver) (key) in all
	 * @param content
	 * 						the content in the hub-view
	 * @return
	 */
	public static Map<String, Integer> getBrowserInstances(String content){
		Map<String, Integer> result = new HashMap<String, Integer>();
		List<String>instances = getImg(content);
		for(String instance : instances){
			// Only tags that carry the WebDriver type and lack the busy class count as free slots.
			if(instance.indexOf(BROWSER_BUSY_FLAG)==-1 && 
					instance.indexOf(WEBDRIVER_TYPE_FLAG)!=-1){
				// A tag that matches none of the four types is counted under the empty string.
				String browser = "";
				if(instance.indexOf(BROWSER_TYPE_DRIVER[0])!=-1)
					browser = BROWSER_NAME_DRIVER[0];
				else if(instance.indexOf(BROWSER_TYPE_DRIVER[1])!=-1)
					browser = BROWSER_NAME_DRIVER[1];
				else if(instance.indexOf(BROWSER_TYPE_DRIVER[2])!=-1)
					browser = BROWSER_NAME_DRIVER[2];
				else if(instance.indexOf(BROWSER_TYPE_DRIVER[3])!=-1)
					browser = BROWSER_NAME_DRIVER[3];
				
				// Tally per browser name; three idle chrome tags give {"chrome"=3}.
				if(result.containsKey(browser)){
					result.put(browser, result.get(browser)+1);
				}else{
					result.put(browser, Integer.valueOf(1));
				}
			}
		}
		return result;
	}
	
	/**
	 * recursive get all the content <img xxxxxx /> 
	 * @param content
	 * @return
	 */
	public static List<String> getImg(String content){
		List<String> result = new LinkedList<String>();
		// Each call takes the first img tag up to its closing "/>" and recurses on the text after
		// it, so tags come back in page order; text with no "<img" ends the recursion with an
		// empty list.
		if(content.indexOf("<img") != -1){
			String temp = content.substring(content.indexOf("<img"));
			int end = temp.indexOf("/>");
			String tag = temp.substring(0,end+2);
			temp = temp.substring(tag.length());
			result.add(tag);
			List<String> rest = getImg(temp);
			if(rest != null && !rest.isEmpty())
				result.addAll(rest);
		}
		return result;
	}

	public static Map<String, Integer> getBrowserInstances() {
		return browserInstances;
	}

	public static void setBrowserInstances(Map<String, Integer> browserInstances) {
		BrowserInstances.browserInstances = browserInstances;
	}

	public static Map<String, Integer> getBrowserInstancesCount() {
		return browserInstancesCount;
	}

	public static void setBrowserInstancesCount(
			Map<String, Integer> browserInstancesCount) {
		BrowserInstances.browserInstancesCount = browserInstancesCount;
	}
}
