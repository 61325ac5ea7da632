/*
 * Turns raw test output into result XML files under the report folder and tallies pass and fail
 * counts into a ResultInfo. updateResultSSH parses a plain-text log, either "name, PASS/FAIL"
 * lines or PHPUnit console output, and streams tsID_result.xml next to that log. updateResultXML
 * reads a JUnit-style aggregate report, copies each case's artifacts into REPORT_FOLDER/tsID/tcID,
 * records a test run row per case through TestRunDAO, and writes tsID_result_temp.xml;
 * relocateFile then regroups that file by test case id. For a rerun, resultRerun snapshots the
 * current files under a number and generateResult merges the temp file into tsID_result.xml,
 * raising the rerun counters. Failed cases are also formatted with MailProcessor.CASE_ROW into a
 * text summary that is returned with the counts.
 */
package com.adobe.dorrivan.sys.util;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.bean.ConfBean;
import com.adobe.dorrivan.sys.bean.ResultInfo;
import com.adobe.dorrivan.sys.dao.TestRunDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ResultUtil {
	private static final Log logger = LogFactory.getLog(ResultUtil.class);
	public static final String PASS_FAIL_SPLITTER = "###";
	/**
	 * Suffix of the per-suite result file, so tsID 42 gives 42_result.xml. resultRerun counts
	 * files whose names contain it, which also matches the temp file and the numbered snapshots.
	 */
	public static final String RESULT = "_result";
	/**
	 * Suffix of the intermediate result that updateResultXML writes and that relocateFile,
	 * resultRerun and generateResult read.
	 */
	public static final String RESULT_TEMP = "_result_temp";
	private static XMLOutputFactory xof = XMLOutputFactory.newInstance();
	/**
	 * Shared static writer that each updateResultSSH call replaces with a new writer over that
	 * call's output stream.
	 */
	private static XMLStreamWriter xtw = null;
	/**
	 * Matches generic lines such as "login test , pass". Group 1 is the name with its trailing
	 * spaces, which callers trim; group 2 is the status, matched without regard to case.
	 */
	public static String RESULT_PATTERN = "\\s*(.*)\\s*,\\s*((?i)PASS|FAIL)";
	public static Pattern resultRegex = Pattern.compile(RESULT_PATTERN);
	/**
	 * Banner line whose first appearance switches updateResultSSH into PHPUnit parsing for the
	 * rest of the file.
	 */
	public static String PHPUNIT_PATTERN = "PHPUnit .* by Sebastian Bergmann\\.";
	public static Pattern phpunitRegex = Pattern.compile(PHPUNIT_PATTERN);
	/**
	 * PHPUnit progress line of dots and F marks with an optional counter, such as "..F.F 5 / 10".
	 * Group 1 holds only the marks.
	 */
	public static String PHPUNIT_STATUS_PATTERN = "^([F\\.]+)(\\s*[0-9]+\\s*/\\s*[0-9]+)?$";
	public static Pattern phpunitStatusRegex = Pattern.compile(PHPUNIT_STATUS_PATTERN);
	/**
	 * Elapsed-time line such as "Time: 12 seconds". Group 1 captures the whole-second count, here
	 * 12.
	 */
	public static String PHPUNIT_TIME_PATTERN = "Time:\\s*([0-9]+)\\s*seconds.*";
	public static Pattern phpunitTimeRegex = Pattern.compile(PHPUNIT_TIME_PATTERN);
	/**
	 * Numbered failure heading of the form "1) testLogin(LoginTest)". Group 2 is the test method
	 * and group 3 the class.
	 */
	public static String PHPUNIT_CASE_PATTERN = "([0-9]+)\\)\\s*([a-zA-Z0-9_]+)\\(([a-zA-Z0-9_]+)\\)(\\s.*)?";
	public static Pattern phpunitCaseRegex = Pattern.compile(PHPUNIT_CASE_PATTERN);
	/**
	 * Alternate heading of the form "1) LoginTest::testLogin", with the groups reversed: group 2
	 * is the class and group 3 the method.
	 */
	public static String PHPUNIT_CASE2_PATTERN = "([0-9]+)\\)\\s*([a-zA-Z0-9_]+)::([a-zA-Z0-9_]+)(\\s.*)?";
	public static Pattern phpunitCase2Regex = Pattern.compile(PHPUNIT_CASE2_PATTERN);

	/**
	 * Update the result for the execution
	 */
	public static ResultInfo updateResultSSH(Connection conn,
			int tsID, String path, ConfBean config){
		// Returns null when the log does not exist. Otherwise the XML goes to <log
		// folder>/<tsID>_result.xml, and the result carries the pass and fail counts, the PHPUnit
		// time if one was seen, and the failure summary.
		File resultFile = new File(path);
		if(!resultFile.exists()){
			return null;
		}
		FileOutputStream out = null;
		BufferedReader reader = null;
		StringBuffer briefInfo = new StringBuffer();
		try {
			// The output is created in the folder of the log itself, not under REPORT_FOLDER.
			out = new FileOutputStream(resultFile.getParentFile().getPath()+
					File.separator+tsID+RESULT+".xml");
			 xtw = xof.createXMLStreamWriter(out, "UTF-8");
			 xtw.writeStartDocument("UTF-8", "1.0");
			 xtw.writeCharacters("\n");
			 xtw.writeStartElement("testcases");
			 xtw.writeCharacters("\n");
			String line = null;
			// count is the number of testcase elements opened so far, and new ids are written as
			// "#" followed by count+1.
			int count = 0;
			int passnum = 0;
			int failnum = 0;
			String executeTime = null;
			// Holds the class of the PHPUnit testcase element that is currently open, or null when
			// none is open. While it is set, that element's cases element stays open across lines.
			String className = null;
			boolean phpresult = false;
			reader = new BufferedReader(new FileReader(resultFile));
			while((line = reader.readLine()) != null){
				// The banner check runs only until the banner is found. After that, every later
				// line, including the banner line itself, goes through the PHPUnit branch and the
				// generic pattern is no longer tried.
				if(!phpresult){
					Matcher phpattr = phpunitRegex.matcher(line);
					if(phpattr.find()){
						phpresult = true;
					}
				}
				if(phpresult){
						line = line.trim();
					if(line.matches(PHPUNIT_STATUS_PATTERN)){
						String currLine = line;
						Matcher attr = phpunitStatusRegex.matcher(line);
						// matches() only tested the whole line; reading group positions needs a
						// find() on a separate matcher.
						if (attr.find() && attr.start(1) > -1) {
							int start = attr.start(1);
							int end = attr.end(1);
							assert start >= 0 : "Start is: " + start;
							assert end >= 0 : "End :" + end;
							currLine = line.substring(start, end);
						}
						// Every mark that is not F counts as a pass. For "..F.F" the total is 5;
						// removing the F marks leaves "...", so 3 passes and 2 fails are added.
						int total = currLine.length();
						int currPass = currLine.replaceAll("F", "").length();
						passnum+=currPass;
						failnum += (total - currPass);
					}else if (line.matches(PHPUNIT_TIME_PATTERN)){
						Matcher attr = phpunitTimeRegex.matcher(line);
						if (attr.find() && attr.start(1) > -1) {
							int start = attr.start(1);
							int end = attr.end(1);
							assert start >= 0 : "Start is: " + start;
							assert end >= 0 : "End :" + end;
							executeTime = line.substring(start, end);
						}
					}else if (line.matches(PHPUNIT_CASE_PATTERN) || 
							line.matches(PHPUNIT_CASE2_PATTERN)){
						// Starts with the parenthesised form. If it does not match, the :: form is
						// used and the two group indices are swapped.
						int caseIndex = 2;
						int classIndex = 3;
						Matcher attr = phpunitCaseRegex.matcher(line);
						if(!attr.find()){
							attr = phpunitCase2Regex.matcher(line);
							caseIndex = 3;
							classIndex = 2;
						}
						String name = null;
						// Each listed PHPUnit case is written with status FAIL, and these heading
						// lines never change passnum or failnum.
						String status = "FAIL";
						// find(0) resets the matcher and searches from the start. This is needed
						// because the find() above has already consumed the only match of the
						// first matcher; for the second matcher it is simply its first search.
						if (attr.find(0)) {
							if(attr.start(caseIndex) > -1){
								int start = attr.start(caseIndex);
								int end = attr.end(caseIndex);
								assert start >= 0 : "Start is: " + start;
								assert end >= 0 : "End :" + end;
								name = line.substring(start, end);
							}
							if(attr.start(classIndex) > -1){
								int start = attr.start(classIndex);
								int end = attr.end(classIndex);
								assert start >= 0 : "Start is: " + start;
								assert end >= 0 : "End :" + end;
								String currClassName = line.substring(start, end);
								// Cases stay grouped while consecutive headings share a class,
								// compared ignoring case. A class that reappears after a different
								// one starts a separate testcase element.
								boolean newCase = className == null || !currClassName.equalsIgnoreCase(className);
								if(newCase){
									// Closes the previous testcase: ends its cases element, then
									// writes its name and an empty rerun element.
									if(className != null){
										xtw.writeCharacters("\t\t");
										xtw.writeEndElement();
										xtw.writeCharacters("\n\t\t");
										xtw.writeStartElement("name");
										xtw.writeCharacters(className);
										xtw.writeEndElement();
										xtw.writeCharacters("\n\t\t");
										xtw.writeStartElement("rerun");
										xtw.writeEndElement();
										xtw.writeCharacters("\n\t");
										xtw.writeEndElement();
										xtw.writeCharacters("\n");
									}
									// Opens a new testcase and leaves its cases element open for
									// this case and any following cases of the same class.
									xtw.writeCharacters("\t");
									xtw.writeStartElement("testcase");
									xtw.writeCharacters("\n\t\t");
									xtw.writeStartElement("id");
									xtw.writeCharacters("#"+Integer.toString(count+1));
									xtw.writeEndElement();
									xtw.writeCharacters("\n\t\t");
									xtw.writeStartElement("cases");
									xtw.writeCharacters("\n");
								}
								xtw.writeCharacters("\t\t\t");
								xtw.writeStartElement("case");
									xtw.writeCharacters("\n\t\t\t\t");
									xtw.writeStartElement("testName");
										xtw.writeCharacters(name);
									xtw.writeEndElement();
									xtw.writeCharacters("\n\t\t\t\t");
									xtw.writeStartElement("executeTime");
										xtw.writeEndElement();
									xtw.writeCharacters("\n\t\t\t\t");
									xtw.writeStartElement("status");
										xtw.writeCharacters(status);
									xtw.writeEndElement();
								xtw.writeCharacters("\n\t\t\t");
								xtw.writeEndElement();
								xtw.writeCharacters("\n");
								// count is only incremented after the summary row is written. A
								// new class therefore uses count+1 and a repeat of the open class
								// uses count; with count 0, both the first and the second case of
								// class A get #1.
								String tcID = "#"+Integer.toString(newCase ? count+1 : count);
								briefInfo.append(String.format(MailProcessor.CASE_ROW, tcID, tsID+"/"+tcID+"/"+currClassName, 
										currClassName, name, status));
								if(newCase){
									count++;
									className = currClassName;
								}
							}
						}
					}
				}else{
				// Outside PHPUnit mode, each matching line becomes its own testcase holding one
				// case with an empty testName. The line's name goes into name, and rerun is set to
				// 0.
				Matcher attr = resultRegex.matcher(line);
				if (attr.find()) {
					String name = "";
					String status = "FAIL";
					if(attr.start(1) > -1){
						int start = attr.start(1);
						int end = attr.end(1);
						assert start >= 0 : "Start is: " + start;
						assert end >= 0 : "End :" + end;
						name = line.substring(start, end);
					}
					if(attr.start(2) > -1){
						int start = attr.start(2);
						int end = attr.end(2);
						assert start >= 0 : "Start is: " + start;
						assert end >= 0 : "End :" + end;
						// Group 2 can only match PASS or FAIL in some letter case, so after
						// uppercasing the status is exactly one of the two.
						status = line.substring(start, end).toUpperCase();
						if (status != null
								&& status.equals("PASS")) {
							passnum++;
						} else {
							failnum++;
							// Only failed lines enter the summary. Their id is count+1, the same
							// id as the testcase element written just below.
							String tcID = "#"+Integer.toString(count+1);
							briefInfo.append(String.format(MailProcessor.CASE_ROW, tcID, tsID+"/"+tcID+"/"+name.trim(), 
									name.trim(), "", status));
						}
					}
					xtw.writeCharacters("\t");
					xtw.writeStartElement("testcase");
						xtw.writeCharacters("\n\t\t");
						xtw.writeStartElement("id");
						xtw.writeCharacters("#"+Integer.toString(count+1));
						xtw.writeEndElement();
						xtw.writeCharacters("\n\t\t");
						xtw.writeStartElement("cases");
							xtw.writeCharacters("\n\t\t\t");
							xtw.writeStartElement("case");
								xtw.writeCharacters("\n\t\t\t\t");
								xtw.writeStartElement("testName");
								xtw.writeEndElement();
								xtw.writeCharacters("\n\t\t\t\t");
								xtw.writeStartElement("executeTime");
								xtw.writeEndElement();
								xtw.writeCharacters("\n\t\t\t\t");
								xtw.writeStartElement("status");
									xtw.writeCharacters(status);
								xtw.writeEndElement();
							xtw.writeCharacters("\n\t\t\t");
							xtw.writeEndElement();
						xtw.writeCharacters("\n\t\t");
						xtw.writeEndElement();
						xtw.writeCharacters("\n\t\t");
						xtw.writeStartElement("name");
							xtw.writeCharacters(name.trim());
						xtw.writeEndElement();
						xtw.writeCharacters("\n\t\t");
						 xtw.writeStartElement("rerun");
						 	xtw.writeCharacters("0");
						 xtw.writeEndElement();
						 xtw.writeCharacters("\n\t");
					xtw.writeEndElement();
					xtw.writeCharacters("\n");
					count++;
				}
			}
			
		}
			// After the last line a PHPUnit testcase is still open whenever any case was seen, so
			// it is closed here the same way a class change closes it.
			if(className != null){
				xtw.writeCharacters("\t\t");
				xtw.writeEndElement();
				xtw.writeCharacters("\n\t\t");
				xtw.writeStartElement("name");
				xtw.writeCharacters(className);
				xtw.writeEndElement();
				xtw.writeCharacters("\n\t\t");
				xtw.writeStartElement("rerun");
				xtw.writeEndElement();
				xtw.writeCharacters("\n\t");
				xtw.writeEndElement();
				xtw.writeCharacters("\n");
			}
			// Ends the testcases root. The flush pushes buffered output before finally closes the
			// stream.
			xtw.writeEndElement();
			xtw.flush();
			// An empty summary is passed on as null rather than as an empty string.
			return new ResultInfo(passnum, failnum, null, executeTime, 
					briefInfo.length() == 0 ? null : briefInfo.toString());
		} catch (FileNotFoundException e) {
			logger.error("Failed to generate the xml file for :" + tsID, e);
			return null;
		} catch (XMLStreamException e) {
			logger.error("Failed to generate the xml file for :" + tsID, e);
			return null;
		} catch (IOException e) {
			logger.error("Failed to generate the xml file for :" + tsID, e);
			return null;
		}catch (Exception e) {
			logger.error("Failed to generate the xml file for :" + tsID, e);
			return null;
		}finally{
			// The reader and the stream are closed whatever happened above, and errors raised
			// while closing are ignored.
			try {
				if(reader != null){
					reader.close();
				}
				if(out != null){
					out.close();
				}
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Update the result for the execution
	 */
	public static ResultInfo updateResultXML(Connection conn,
			int tsID, String path, ConfBean config){
		// The temp result is built as a string: one flat testcase element per JUnit testcase,
		// which relocateFile later regroups.
		String tsResultXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><testcases>";
		SAXReader reader = new SAXReader();
		ResultInfo result = new ResultInfo();
		StringBuffer briefInfo = new StringBuffer();
		try {
			File file = new File(path);
			Document document = reader.read(file);
			Element rootElement = document.getRootElement();
			// Counts come from the root attributes, and a missing attribute counts as 0. Pass is
			// tests minus failures, so tests=10 and failures=3 give 7 passes and 3 fails.
			String failNumStr = rootElement.attributeValue("failures");
			String passNumStr = rootElement.attributeValue("tests");
			if(failNumStr ==null){
				failNumStr = "0";
			}
			if(passNumStr == null){
				passNumStr = "0";
			}
			String startTime = rootElement.attributeValue("timestamp");
			String executeTime = rootElement.attributeValue("time");
			int failNum = Integer.parseInt(failNumStr.trim());
			result.setPass(Integer.parseInt(passNumStr.trim())-failNum);
			result.setFail(failNum);
			result.setStartTime(startTime);
			result.setExecuteTime(executeTime);
			String reportFolder = ConstantUtil.REPORT_FOLDER ;
			// The suite folder is created together with any missing parents, so the per-case mkdir
			// below only needs one level.
			File tsFile = new File(reportFolder+
					File.separator+tsID);
			if(!tsFile.exists()){
				tsFile.mkdirs();
			}
			List<Element> testsuites = rootElement.elements("testsuite");
			for(Element testsuite : testsuites){
				List<Element> testcases = testsuite.elements("testcase");
				for(Element currCase: testcases){
					String packName = currCase.attributeValue("classname");
					// Takes the simple class name after the last dot. With no dot, lastIndexOf
					// returns -1 and the whole string is kept; "com.x.LoginTest" gives
					// "LoginTest".
					String tcName = packName.substring(packName.lastIndexOf(".")+1, packName.length());
					String tsName = testsuite.attributeValue("name");
					// The id is looked up by suite name, not by case, and it names the case folder
					// REPORT_FOLDER/tsID/tcID.
					int tcID = config.getTestCaseID(tsName);
					// The source artifacts are REPORT_FOLDER/<simple suite name> with the .html,
					// _files and .xml endings.
					File testCaseFile = new File(reportFolder+
							File.separator+tsName.substring(tsName.lastIndexOf(".")+1, tsName.length())+".html");
					File screenShotFolder = new File(reportFolder+
							File.separator+tsName.substring(tsName.lastIndexOf(".")+1, tsName.length())+"_files");
					File testCaseXMLFile = new File(reportFolder+
							File.separator+tsName.substring(tsName.lastIndexOf(".")+1, tsName.length())+".xml");
					File f = new File(reportFolder+File.separator
							+tsID+File.separator+tcID);
					if(!f.exists()){
						f.mkdir();
					}
					// The empty html path is never used, because the html copy only runs when the
					// source html exists.
					String htmlFileName = "";
					if(testCaseFile.exists()){
						htmlFileName = reportFolder+
								File.separator+tsID+File.separator+tcID+File.separator+testCaseFile.getName();
					}
					String xmlFileName = reportFolder+
							File.separator+tsID+File.separator+tcID+File.separator+tcID+".xml";
					File htmlFile = new File(htmlFileName);
					File xmlFile = new File(xmlFileName);
					// A copy failure is logged, and the case is still added to the XML and
					// recorded in the database.
					try {
						if(testCaseFile.exists()){
							FileUtil.copyFile(testCaseFile, htmlFile);
						}
						// The suite xml is copied without an existence check; if it is missing,
						// the IOException lands in the catch below.
						FileUtil.copyFile(testCaseXMLFile, xmlFile);
						if(screenShotFolder.exists()){
							FileUtil.copyDirectory(screenShotFolder.getPath(), 
									reportFolder+File.separator+tsID+File.separator+
									tcID+File.separator+screenShotFolder.getName());
						}
					} catch (IOException e) {
						ResultUtil.logger.error("failed to copy file from reports for (tsID/tcID): " + 
								tsID+"/"+tcID, e);
					}
					tsResultXML += "<testcase>";
					tsResultXML += "<id>";
					tsResultXML += tcID;
					tsResultXML += "</id>";
					tsResultXML += "<name>";
					tsResultXML += tsName.substring(tsName.lastIndexOf(".")+1, tsName.length());
					tsResultXML += "</name>";
					tsResultXML += "<testName>";
					tsResultXML += tcName+"."+currCase.attributeValue("name");
					tsResultXML += "</testName>";
					tsResultXML += "<executeTime>";
					tsResultXML += currCase.attributeValue("time");
					tsResultXML += "</executeTime>";
					tsResultXML += "<status>";
					// The status depends only on whether the case has a failure child element, and
					// only failures go into the summary.
					Element fail = currCase.element("failure");
					String state = "FAIL";
					if(fail == null){
						tsResultXML += "PASS";
						state = "PASS";
					}else{
						tsResultXML += state;
						briefInfo.append(String.format(MailProcessor.CASE_ROW, tcID, config.getTsID()+"/"+tcID+"/"+tcName, 
								tcName, currCase.attributeValue("name"), state));
					}
					tsResultXML += "</status>";
					tsResultXML += "</testcase>";
					// Inserts one test run row per JUnit testcase, using the current time and the
					// case folder path. An SQLException here aborts the whole method with null.
					TestRunDAO.insertTestrun(conn, tcID, new Timestamp(new Date().getTime()), 
							state, currCase.attributeValue("time"), reportFolder + File.separator + tsID + File.separator + tcID, 
							1, currCase.attributeValue("name"), config.getRerunTS());
				}
			}
			// The temp file is written first; relocateFile then rewrites it in place, grouped by
			// id. The suite-level tsID.xml is then copied into the tsID folder.
			tsResultXML += "</testcases>";
			File tsResultFile = new File(reportFolder+
					File.separator+tsID+File.separator +tsID+RESULT_TEMP+".xml");
			if(!tsResultFile.exists()){
				tsResultFile.createNewFile();
			}
			FileUtil.writeEncodingFile(tsResultFile.getPath(), tsResultXML, "UTF-8");
			// The counts relocateFile returns are not used; the result keeps the counts taken from
			// the root attributes.
			relocateFile(tsResultFile, tsID);
			FileUtil.copyFile(new File(reportFolder+File.separator+tsID+".xml"), 
					 new File(reportFolder+File.separator+tsID+File.separator+tsID+".xml"));
			result.setFailedCases(briefInfo.toString());
			return result;
		} catch (IOException e) {
			logger.error("IOException when generate the results for ts: " + tsID, e);
			return null;
		} catch (DocumentException e) {
			logger.error("DocumentException when generate the results for ts: " + tsID, e);
			return null;
		} catch (SQLException e) {
			logger.error("Error to insert test run into db", e);
			return null;
		}
	}
	
	/**
	 * Copies the current temp result and suite xml to numbered snapshots, and copies each case
	 * folder's files into a subfolder named by that number, so later runs can overwrite the live
	 * files.
	 */
	public static void resultRerun(int tsID){
		// i starts at -2 because the base result file and the temp file both contain "_result";
		// each earlier snapshot adds one. With 5_result.xml, 5_result_temp.xml and 5_result_0.xml
		// present, i becomes 1.
		int i = -2;
		String tsFolder = ConstantUtil.REPORT_FOLDER+File.separator+tsID;
		File reportfile = new File(tsFolder);
		File[] files = reportfile.listFiles();
		for(File file : files){
			if(file.getName().toLowerCase().contains(RESULT)){
				i++;
			}
		}
		// Clamped so that a folder with fewer than two matching files still produces snapshot 0.
		if(i < 0){
			i = 0;
		}
		try {
			FileUtil.copyFile(
					new File(tsFolder+File.separator+tsID+RESULT_TEMP+".xml"),
					new File(tsFolder+File.separator+tsID+RESULT+"_"+i+".xml"));
			FileUtil.copyFile(
					new File(tsFolder+File.separator+tsID+".xml"),
					new File(tsFolder+File.separator+tsID+"_"+i+".xml"));
			// files was listed before the snapshot copies were made, and only directories are
			// walked. Plain files and folders whose names contain "_files" are copied into <case
			// folder>/<i>; numbered folders from earlier reruns are neither, so they are skipped.
			for(File file : files) {
				if(file.isDirectory()) {
					File[] tcReports = file.listFiles();
					for(File tcReport : tcReports) {
						if(tcReport.isFile()) {
							// The path up to the last separator is the case folder that holds this
							// report.
							File rerunFolder = new File(tcReport.getPath().substring(0, tcReport.getPath().lastIndexOf(File.separator))+
									File.separator + i);
							if(!rerunFolder.exists()) {
								rerunFolder.mkdirs();
							}
							FileUtil.copyFile(tcReport, 
									new File(tcReport.getPath().substring(0, tcReport.getPath().lastIndexOf(File.separator))+
											File.separator + i + File.separator + tcReport.getName()));
						}
						else if (tcReport.getName().toLowerCase().contains("_files")) {
							FileUtil.copyDirectory(tcReport.getPath(), 
									tcReport.getPath().substring(0, tcReport.getPath().lastIndexOf(File.separator)) +
									File.separator + i + File.separator + tcReport.getName());
						}
					}
				}
			}
		} catch (IOException e) {
			logger.error("Fail to copy result xml file!", e);
		}
	}

	/**
	 * Rewrites the flat temp XML in place as one testcase per distinct id with all of its cases
	 * nested inside. Returns [passNum, failNum] counted per id, or null if the file cannot be
	 * parsed.
	 */
	private static List<Integer> relocateFile(File file, int tsID){
		List<Integer> resultPassFail = new LinkedList<Integer>();
		int failNum = 0;
		int passNum = 0;
		String tsResultXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><testcases>";
		try {
			SAXReader reader =new SAXReader();
			Document document = reader.read(file);
			Element rootElement = document.getRootElement();
			List<Element> testcaseElements = rootElement.elements();
			List<String> tcIds = new LinkedList<String>();
			// An id counts as failed if any of its entries has status fail, compared ignoring
			// case. The first pass collects those ids and the second adds the remaining ids as
			// passes, so failed ids come first; entries 7 PASS, 7 FAIL, 8 PASS give failNum 1,
			// passNum 1 and the order 7, 8.
			for(Element testcaseElm : testcaseElements){
				if(testcaseElm.elementText("status") != null && testcaseElm.elementText("status").
						trim().toLowerCase().equals("fail") && !tcIds.contains(testcaseElm.elementText("id"))){
					tcIds.add(testcaseElm.elementText("id"));
					failNum ++;
				}
			}
			for(Element testcaseElm : testcaseElements){
				if(!tcIds.contains(testcaseElm.elementText("id"))){
					tcIds.add(testcaseElm.elementText("id"));
					passNum ++;
				}
			}
			for(String tcId : tcIds){
				String tcResultXML = "<testcase>";
				tcResultXML += "<id>"+tcId+"</id>";
				String name = "";
				int rerun = 0;
				tcResultXML += "<cases>";
				for(Element testcaseElm : testcaseElements){
					if(testcaseElm.elementText("id").equals(tcId)){
						tcResultXML += "<case>";
						tcResultXML += "<testName>"+testcaseElm.elementText("testName")+"</testName>";
						tcResultXML += "<executeTime>"+testcaseElm.elementText("executeTime")+"</executeTime>";
						tcResultXML += "<status>"+testcaseElm.elementText("status")+"</status>";
						tcResultXML += "</case>";
						// When several entries share the id, the name comes from the last one.
						name = testcaseElm.elementText("name");
					}
				}
				tcResultXML += "</cases>";
				tcResultXML += "<name>"+name+"</name>";
				File tcFile = new File(ConstantUtil.REPORT_FOLDER+
						File.separator+tsID+File.separator+tcId);
				// rerun is the number of subfolders in the case folder that are not screenshot
				// folders, which are the numbered folders that resultRerun creates.
				if(tcFile.exists() && tcFile.isDirectory()){
					File[] subFolders = tcFile.listFiles();
					for(File subFolder : subFolders){
						if(subFolder.isDirectory() && !subFolder.getName().toLowerCase().contains("_files")){
							rerun ++;
						}
					}
				}
				// The screenshot flag checks REPORT_FOLDER/<name>_files at the root of the report
				// folder, not the copy inside the case folder.
				File screenShotFile = new File(ConstantUtil.REPORT_FOLDER+File.separator+name+"_files");
				if(screenShotFile.exists() && screenShotFile.isDirectory()){
					tcResultXML += "<screenshot>true</screenshot>";
				}else{
					tcResultXML += "<screenshot>false</screenshot>";
				}
				tcResultXML += "<rerun>"+rerun+"</rerun>";
				tcResultXML += "</testcase>";
				tsResultXML += tcResultXML;
			}
			tsResultXML += "</testcases>";
			// Overwrites the input file with the grouped XML.
			FileUtil.writeEncodingFile(file.getPath(), tsResultXML, "UTF-8");
		} catch (DocumentException e) {
			logger.error("fail to read file", e);
			return null;
		}
		resultPassFail.add(passNum);
		resultPassFail.add(failNum);
		return resultPassFail;
	}
	
	/**
	 * On the first call, the temp file is copied to tsID_result.xml; on later calls, the temp file
	 * is merged into it.
	 */
	public static void generateResult(int tsID){
		File resultFile = new File(ConstantUtil.REPORT_FOLDER + File.separator + tsID + 
				File.separator + tsID + ResultUtil.RESULT + ".xml");
		if(!resultFile.exists()){
			try {
				FileUtil.copyFile(new File(ConstantUtil.REPORT_FOLDER + File.separator + tsID + 
						File.separator + tsID + ResultUtil.RESULT_TEMP + ".xml"), resultFile);
			} catch (IOException e) {
				logger.error("error to copy temp file to the result file", e);
			}
		}else{
			try {
				SAXReader readerResult = new SAXReader();
				Document documentResult = readerResult.read(resultFile);
				Element rootElementResult = documentResult.getRootElement();
				List<Element> testcaseElmsResult = rootElementResult.elements();
				
				SAXReader readerTemp = new SAXReader();
				Document documentTemp = readerTemp.read(new File(ConstantUtil.REPORT_FOLDER + File.separator + tsID + 
						File.separator + tsID + ResultUtil.RESULT_TEMP + ".xml"));
				Element rootElementTemp = documentTemp.getRootElement();
				List<Element> testcaseElmsTemp = rootElementTemp.elements();
				// Each temp testcase updates the first result testcase with the same trimmed id:
				// its rerun text, which must parse as an integer, goes up by one. Each result case
				// then takes executeTime and status from the first temp case with the same trimmed
				// testName. Unmatched result cases keep their values, and temp entries with no
				// counterpart are not added.
				for(Element testcaseTemp : testcaseElmsTemp){
					String id = testcaseTemp.elementText("id").trim();
					for(Element testcaseResult : testcaseElmsResult){
						if(id.equals(testcaseResult.elementText("id").trim())){
							Element rerun = testcaseResult.element("rerun");
							int rerunTimes = Integer.parseInt(rerun.getText().trim()) + 1;
							rerun.setText(Integer.toString(rerunTimes));
							
							List<Element> casesResult = testcaseResult.element("cases").elements();
							List<Element> casesTemp = testcaseTemp.element("cases").elements();
							for(Element caseResult : casesResult){
								for(Element caseTemp : casesTemp){
									if(caseResult.elementText("testName").trim().equals(caseTemp.elementText("testName").trim())){
										caseResult.element("executeTime").setText(caseTemp.elementText("executeTime").trim());
										caseResult.element("status").setText(caseTemp.elementText("status").trim());
										break;
									}
								}
							}
							break;
						}
					}
				}
				// The whole merged document is written back over the result file.
				XMLWriter writer = new XMLWriter(new FileOutputStream(resultFile));
				writer.write(documentResult);
				writer.close();
			} catch (DocumentException e) {
				logger.error("fail to read file", e);
			} catch (IOException e) {
				logger.error("error to write file", e);
			}
		}
	}
	
	/**
	 * Calls MailProcessor.init(), runs updateResultSSH on a fixed local log with suite id 421 and
	 * a null connection and config, then prints the result.
	 */
	public static void main(String[] args){
		MailProcessor.init();
		ResultInfo result = updateResultSSH(null, 421, "/Volumes/Work/WorkSpaces/SeleniumSpace/UiTestingFramework/reports/421.log", null);
		System.out.println(result);
	}
}
