/*
 * Wraps a Selenium remote driver so that each driver call writes a title row and a timed comment
 * row into an HTML report log. Elements it finds come back as ExtendsRemoteWebElement, so their
 * own calls are logged to the same log. setHtmlLog has to run before any logged call, because
 * every override except manage uses htmlLog without a null check. findElement retries the lookup,
 * giving each attempt a share of the configured implicit wait, and puts the full wait back before
 * it returns or throws. captureScreen saves PNGs into the picture folder that setHtmlLog created
 * and links them in the log.
 */
package com.dorrivan.uiautomation.framework;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.result.HtmlLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;

public class ExtendsRemoteWebDriver extends RemoteWebDriver implements TakesScreenshot {
	/**
	 * Stays null until setHtmlLog runs. After that, every wrapped element this driver creates
	 * shares this same log object.
	 */
	public HtmlLog htmlLog;
	public String session_id=null;
    /**
     * Holds only the folder name, relative to REPORT_FOLDER, not a full path. captureScreen joins
     * the two.
     */
    public String reportPictureDirName=null;
    public String dataDirName=null;
    
	public ExtendsRemoteWebDriver(URL url, DesiredCapabilities capability) {
		super(url, capability);
	}
	public String getReportPictureDirName(){
    	return reportPictureDirName;
    }
	public void setReportPictureDirName(String reportPictureDirName){
    	this.reportPictureDirName=reportPictureDirName;
    }
	public String getDataDirName(){
    	return dataDirName;
    }
	public void setDataDirName(String dataDirName){
    	this.dataDirName=dataDirName;
    }
	/**
	 * For reportName "login" this creates REPORT_FOLDER/login.html if it is missing, plus the
	 * folders login_files and login_data. It then stores the two folder names. An IOException
	 * while creating the file is printed, not thrown, so the log object is still set.
	 */
	public void setHtmlLog(String reportName) {

		this.htmlLog =  new HtmlLog(ConstantUtil.REPORT_FOLDER+ File.separator + reportName + ".html"); 
		File htmlFile= new File(ConstantUtil.REPORT_FOLDER+ File.separator + reportName+".html");
		if(!htmlFile.exists()) {
			try {
				htmlFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File f=new File(ConstantUtil.REPORT_FOLDER+ File.separator + reportName+"_files");
		System.out.println("screenshot Folder-----------"+reportName);
		if (!f.exists()){
			f.mkdirs();
		}
		// Only the relative name is stored, so later paths depend on REPORT_FOLDER staying the
		// same.
		this.reportPictureDirName=reportName+"_files";
		f=new File(ConstantUtil.REPORT_FOLDER+ File.separator + reportName+"_data");
		if (!f.exists()){
			f.mkdirs();
		}
		this.dataDirName=reportName+"_data";
		
	}

	public String getSession_id(){
		return session_id;
	}
	
	public void setSession_id(String session_id){
		this.session_id=session_id;
	}
	public WebElement findElement(By by) {
		
		htmlLog.insertTitle("executing WebDriver call()");
		long start = 0;
		long end = 0;
		WebElement we = null;
		WebElement we_Target = null;
		start = System.currentTimeMillis();
		
		// Treated as milliseconds. The same value is restored as the implicit wait once the search
		// ends.
		long timeout = TestConfig.getInstance().getTimeout();
		long tempTimeout ;
		Exception cause = null;
		
		// Split the configured timeout across several attempts, restoring it afterwards
		for(int i=0; i<ConstantUtil.FIND_ELEMENT_TIMES; i++) {
			// Example: a timeout of 30000 and FIND_ELEMENT_TIMES of 3 give 10000, minus 1000
			// leaves 9000. With the 1000 ms sleep below, each attempt takes about 10000 in all.
			// Shares of 1000 or less are kept whole.
			tempTimeout = timeout /ConstantUtil.FIND_ELEMENT_TIMES;
			if(tempTimeout > 1000) {
				tempTimeout = tempTimeout - 1000;
			}
			// manage() is overridden here and writes its own log rows, so each attempt adds those
			// rows before the findElement row.
			manage().timeouts().implicitlyWait(tempTimeout, TimeUnit.MILLISECONDS);
			sleep(1000);
			try {
				// Any exception, including the implicit-wait timeout, is kept as the cause of the
				// final error, and the next attempt starts.
				we = super.findElement(by);
				
				// Skipping leaves the shortened wait in force. The restore after the loop covers
				// that case.
				if (we == null) {
					continue;
				}
				end = System.currentTimeMillis();
				// The cast needs super.findElement to return a RemoteWebElement. A
				// ClassCastException is caught below like any other failed attempt.
				we_Target =new ExtendsRemoteWebElement((RemoteWebElement)we,htmlLog);
				htmlLog.insertComment("findElement", by.toString(), "", Long.toString(end- start),"true");
				// The full wait is put back before returning, so later lookups do not keep the
				// shortened per-attempt wait.
				manage().timeouts().implicitlyWait(timeout, TimeUnit.MILLISECONDS);
				return we_Target;
			} catch (Exception e) {
				cause = e;
			}
		}
		
		manage().timeouts().implicitlyWait(timeout, TimeUnit.MILLISECONDS);
		htmlLog.insertComment("findElement", by.toString(), "", "0","false");
		// toString() here describes the driver, not the locator. The last attempt's exception is
		// attached as the cause, or null when every attempt returned null.
		throw new NoSuchElementException("Web driver Cannot locate an element using " + toString(), cause);
	}
	
	public void close() {
		// Element 0 of a fresh exception's stack trace is the current method, so method_Name is
		// "close". The other overrides get their own names the same way.
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,"","OK");
		// The row is written before the window closes, so it appears even if closing fails.
		super.close();
	}
 

	/**
	 * An exception from the lookup is logged "false" and rethrown. An empty result is logged "true"
	 * and returned as an empty list.
	 */
	public List<WebElement> findElements(By by) {
		List<WebElement> wes = null;
		List<WebElement> wes_Target = null;
		htmlLog.insertTitle("executing WebDriver call()");
		long start = 0;
		long end = 0;
		try {
		    start = System.currentTimeMillis();
			wes = super.findElements(by);
		    end = System.currentTimeMillis();
		
		}catch(RuntimeException e) {
			htmlLog.insertComment("findElements", by.toString(), "", "0","false");
			throw e;
		}
		
		// Each found element is wrapped, so calls on list members are logged too.
		if (wes != null) {
			htmlLog.insertComment("findElements", by.toString(), "", Long.toString(end- start),"true");
			wes_Target = new Vector<WebElement>();
			for(WebElement wTarget : wes) {
				WebElement weTarget =new ExtendsRemoteWebElement((RemoteWebElement)wTarget,htmlLog);
				wes_Target.add(weTarget);
			}
			return wes_Target;
		}else {
			
			htmlLog.insertComment("findElements", by.toString(), "", "0","false");
			return null;
		}
	}

	/**
	 * The row is written only after super.get returns. If navigation throws, nothing is logged.
	 * The other timed wrappers below behave the same.
	 */
	public void get(String url) {
		long start = System.currentTimeMillis();
		super.get(url); 
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, url, "" ,Long.toString(end- start),"OK");
	}

	public String getCurrentUrl() {
		long start = System.currentTimeMillis();
		String curUrl = super.getCurrentUrl();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return curUrl;
	}
 
	public String getPageSource() {
		long start = System.currentTimeMillis();
		String pageSource = super.getPageSource();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return pageSource;
	}

	public String getTitle() {
		long start = System.currentTimeMillis();
		String title =  super.getTitle();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return title;
	}

	public String getWindowHandle() {
		long start = System.currentTimeMillis();
		String handle = super.getWindowHandle();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return handle;
	}

	public Set<String> getWindowHandles() {
		long start = System.currentTimeMillis();
		Set<String> handles = super.getWindowHandles();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return handles;
	}
 
	public WebDriver.Options manage() {
		long start = System.currentTimeMillis();
		WebDriver.Options options = super.manage();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		// The null check lets manage run before setHtmlLog has set up the log.
		if (htmlLog != null) {
			htmlLog.insertTitle("executing WebDriver call()");
			htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		}
		return options;
	}
 
	public WebDriver.Navigation navigate() {
		long start = System.currentTimeMillis();
		WebDriver.Navigation nav = super.navigate();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return nav;
	}
 
	
	public void quit() {
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,"","OK");
		super.quit();
	}

	 
	public WebDriver.TargetLocator switchTo() {
		long start = System.currentTimeMillis();
		WebDriver.TargetLocator targetLocator = super.switchTo();
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing WebDriver call()");
		htmlLog.insertComment(method_Name, "", "" ,Long.toString(end- start),"OK");
		return targetLocator;
	}
	
	public Object executeScript(String script, Object... args) {
		long start = System.currentTimeMillis();
		Object result = super.executeScript(script,args);
		long end = System.currentTimeMillis();
		String method_Name= new Exception().getStackTrace()[0].getMethodName();
		htmlLog.insertTitle("executing JavaScript call()");
		// The script text goes in the argument column of the row.
		htmlLog.insertComment(method_Name, script, "" ,Long.toString(end- start),"OK");
		return result;
	}
	
	/**
	 * Sends the raw "screenshot" command and converts the base64 PNG text it returns into the
	 * requested output type.
	 */
	@Override
	public <X> X getScreenshotAs(OutputType<X> target) {
		
		String base64 = execute("screenshot").getValue().toString();
		return target.convertFromBase64Png(base64);
	}

	public void captureScreen(String screenName) throws IOException{
		File screenShotFile;
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…". substring(5) drops the year and the
		// regex strips dots, colons, hyphens and spaces. What remains is month, day, hour, minute,
		// second and fraction digits run together as the file name.
		String ts=new Timestamp(new Date().getTime()).toString().substring(5).replaceAll("\\.|:|-|\\s","");
		String path=ConstantUtil.REPORT_FOLDER+File.separator + reportPictureDirName+"/"+ts+".png";
		try{
			screenShotFile = getScreenshotAs(OutputType.FILE);
			FileUtils.copyFile(screenShotFile,new File(path));
			
		}catch(ClassCastException e){
			WebDriver augmentedDriver = new Augmenter().augment(this);
			File screenshot = ((TakesScreenshot)augmentedDriver).getScreenshotAs(OutputType.FILE);
			FileUtils.copyFile(screenshot,new File(path));
		}
			// Links the saved path in the log under screenName. This runs only after the copy
			// succeeds, since IOException propagates.
			htmlLog.insertCaptureScreen(path,screenName);
	}  
	

	/**
	 * Any exception from the pause is ignored, so callers never receive an InterruptedException.
	 */
	public void sleep(long t) { 
		try {
			Thread.sleep(t);
		} catch (Exception e) { 
		} 
		
	}
}
