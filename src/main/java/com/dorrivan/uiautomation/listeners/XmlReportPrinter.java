/*
 * Builds a JUnit-style XML report in memory during a test run and writes it to a file at the end.
 * testRunStarted must come first: it creates the DOM document and the testsuite root, with name,
 * timestamp and hostname, and every later callback appends to that root. testStarted records a
 * start time and testFailure stores the failure, both keyed by Description. testFinished reads
 * both maps to add a testcase element with its duration and any failure. testRunFinished sets the
 * totals, opens the output file through initOutput and serializes the root to it. setSystemOutput
 * and setSystemError add CDATA elements and also need the root to exist.
 */
package com.dorrivan.uiautomation.listeners;

import com.adobe.dorrivan.sys.api.util.ConstantUtil;
import com.adobe.dorrivan.sys.api.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XmlReportPrinter extends RunListener implements XmlReportConstants {
	private static final Log logger = LogFactory.getLog(XmlReportPrinter.class);
    /**
     * A double, so that dividing milliseconds gives fractional seconds, e.g. 1234 ms becomes
     * 1.234.
     */
    private static final double ONE_SECOND = 1000.0;
	private static final String UNKNOWN = "unknown";
	private Document doc;
    private Element rootElement;

    /**
     * Filled by testFailure and read by testFinished, which adds a failure child only for
     * descriptions found here.
     */
    private HashMap <Description,Failure>failedTests=new HashMap <Description,Failure>();
    /**
     * Start times in milliseconds, looked up by testFinished to compute each testcase's time.
     */
    private HashMap <Description,Long>testStarts=new HashMap <Description,Long>();
    private OutputStream out;
	private String browser;
    private String envName;
    /**
     * Used as the report file name and, when name is null, as the suite name.
     */
    private String tcName;
    /**
     * Fully qualified class name; set only by the Class constructor and preferred over tcName for
     * the suite name.
     */
    private String name;

    public XmlReportPrinter(String browser,String envName) {
        this.browser=browser;
        this.envName=envName;
    }
    
    public XmlReportPrinter(String browser,String envName , String tcName) {
        this.browser=browser;
        this.envName=envName;
        this.tcName=tcName;
    }
    public XmlReportPrinter(String browser,String envName , Class<?> clazz) {
        this.browser=browser;
        this.envName=envName;
        tcName = clazz.getSimpleName();
        name = clazz.getName();
    }

    /**
     * Creates the report folder and opens the file for overwriting. A non-empty tcName gives
     * tcName.xml. Otherwise the name comes from the current timestamp: the year and its dash are
     * cut off, dots, colons, dashes and spaces are removed, and the thread id is appended so that
     * concurrent threads get different files. On any exception the error is only logged and out is
     * left as it was.
     */
    private void initOutput(){
    	try {
    		File f = new File(ConstantUtil.REPORT_FOLDER);
    		f.mkdirs();
    		Thread currentThread=Thread.currentThread();
            long threadId=currentThread.getId();
    		String dateStr=(new Timestamp(new Date().getTime())).toString().substring(5);
    		dateStr=dateStr.replaceAll("\\.|:|-|\\s", "");
    		dateStr=dateStr+Long.toString(threadId);
            if(tcName!=null&&!tcName.equals("")){
                f=new File(ConstantUtil.REPORT_FOLDER+File.separator+tcName+".xml");
            }else{
                f=new File(ConstantUtil.REPORT_FOLDER+File.separator+dateStr+".xml");
            }
			out = new FileOutputStream(f,false);
        } catch (Exception e) {
			logger.error("unexpected exception when initial the output",e);
        }
    }
    
    @Override
    public void testRunStarted(Description description) throws Exception {
        doc=getDocumentBuilder().newDocument();
        rootElement= doc.createElement("testsuite");
        // Suite name falls back from name to tcName to "unknown".
        String n = name == null ? tcName : name ;
		rootElement.setAttribute("name", n == null ? UNKNOWN : n);

        String timestamp = DateUtil.format(new Date(),"yyyy-MM-dd'T'HH:mm:ss");
        rootElement.setAttribute("timestamp", timestamp);
		rootElement.setAttribute("hostname", InetAddress.getLocalHost().getHostName());

    }
    private void formatOutput(String type, String output){
        Element nested= doc.createElement(type);
        rootElement.appendChild(nested);
        nested.appendChild(doc.createCDATASection(output));
    }
    
    @Override
    public void testRunFinished(Result result) throws Exception {
    	try {
    		rootElement.setAttribute("tests", "" + result.getRunCount());
    		rootElement.setAttribute("failures", "" + result.getFailureCount());
    		// Errors are always reported as zero; every JUnit failure is counted under failures.
    		rootElement.setAttribute("errors", "0");
    		rootElement.setAttribute("time", ""
    				+ (result.getRunTime() / ONE_SECOND));

    		// The file is opened only at the end, after every testcase element has been added.
    		initOutput();

    		if (out != null) {
    			TransformerFactory transformerFactory = TransformerFactory
    			.newInstance();
    			Transformer transformer = transformerFactory.newTransformer();
    			DOMSource source = new DOMSource(rootElement);
    			StreamResult target = new StreamResult(out);
    			transformer.transform(source, target);
    			out.close();
    		}
        } catch (Exception e) {
            logger.error("unexpected exception when the test run finish", e);
		}
    }



    @Override
    public void testStarted(Description description) throws Exception {
        testStarts.put(description, new Long(System.currentTimeMillis()));
    }




    @Override
    public void testFinished(Description description) throws Exception {
        // Testcase elements are appended when each test finishes, so they appear in finish order.
        Element currentTest= doc.createElement("testcase");
        String n = description.getMethodName();
		currentTest.setAttribute("name", n == null ? UNKNOWN : n);
        currentTest.setAttribute("classname", description.getClassName());
        rootElement.appendChild(currentTest);
        // Requires testStarted to have recorded this description; otherwise unboxing start throws.
        Long start = testStarts.get(description);
        currentTest.setAttribute("time", ""
                + ((System.currentTimeMillis() - start.longValue()) / ONE_SECOND));
        if (failedTests.containsKey(description)) {
            Element nested= doc.createElement("failure");
            currentTest.appendChild(nested);
            Failure failure = failedTests.get(description);
            String message = failure.getMessage();
            // The message attribute is omitted when the message is null or empty, while the type
            // attribute is always taken from the exception's class.
            if (message != null && message.length() > 0) {
                nested.setAttribute("message", failure.getMessage());
            }
            nested.setAttribute("type", failure.getException().getClass()
                    .getName());
            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            failure.getException().printStackTrace(printWriter);
            Text trace= doc.createTextNode(sw.toString());
            nested.appendChild(trace);
        }
    }

    @Override
    public void testFailure(Failure failure) throws Exception {
        Description desc =failure.getDescription();
        failedTests.put(desc,failure);
    }

    public void testAssumptionFailure(Failure failure) {

    }

    public void testIgnored(Description description) throws Exception {
    }
    
	private static DocumentBuilder getDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (Exception exc) {
			// A parser setup failure is rethrown as an Error.
			throw new ExceptionInInitializerError(exc);
		}
	}

    /**
     * Appends a system-out element wrapping the text as CDATA, so markup characters need no
     * escaping.
     */
    public void setSystemOutput(String out) {
        formatOutput("system-out", out);
    }

    public void setSystemError(String out) {
        formatOutput("system-err", out);
    }
}
