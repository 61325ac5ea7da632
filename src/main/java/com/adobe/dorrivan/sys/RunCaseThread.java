/*
 * Worker that drains a queue of JUnit test classes, which other workers built on the same queue
 * may share. Each loop waits ten seconds, takes the next class, opens a browser session for it and
 * runs the class under a console listener and an XML report listener. It reruns the class while
 * failures remain and reruns are left, then appends the last Result to the shared vector and quits
 * the browser. The session is stored in a per-thread slot before the run so code on this thread
 * can read it back, and the worker returns once a poll finds the queue empty.
 */
package com.adobe.dorrivan.sys;

import com.dorrivan.uiautomation.framework.ExtendsRemoteWebDriver;
import com.dorrivan.uiautomation.framework.TestConfig;
import com.dorrivan.uiautomation.framework.TestEnvironment;
import com.dorrivan.uiautomation.listeners.ConsolePrinter;
import com.dorrivan.uiautomation.listeners.XmlReportPrinter;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;

public class RunCaseThread implements Runnable
{
    private static final Log logger = LogFactory.getLog(RunCaseThread.class);
    private BlockingQueue<Class<?>> queueClass;
    /**
     * Ten seconds, waited before every poll, including the last one that finds the queue empty.
     */
    private static final long SLEEP_TIME = 10000;
    private static Boolean flag = true;
    private Vector<Result> vResult;
    /**
     * Extra runs allowed for a class that still has failures; 0 means each class runs once.
     */
    private int rerunTimes = 0;
    
    
    /**
     * Each worker thread sees only the driver it stored itself, so concurrent workers do not pick
     * up one another's sessions.
     */
    public static ThreadLocal<WebDriver> threadLocalWebDriver = new ThreadLocal<WebDriver>();

    public RunCaseThread(BlockingQueue<Class<?>> queueClass, Vector<Result> vResult, int rerunTimes)
    {
        this.queueClass = queueClass;
        this.vResult = vResult;
        this.rerunTimes = rerunTimes;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(SLEEP_TIME);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged; the loop still goes on to poll, so interrupting
                // does not stop the worker.
                logger.error("Interrupt when waiting for the listener", e);
            }
            Class<?> clazz = queueClass.poll();
            JUnitCore junit = new JUnitCore();
            ConsolePrinter listener = new ConsolePrinter(TestEnvironment.browser, TestEnvironment.envName);
            junit.addListener(listener);
            XmlReportPrinter reportGenerator = null;
            if(clazz != null)
                reportGenerator= new XmlReportPrinter(TestEnvironment.browser, TestEnvironment.envName, clazz);
            else
                reportGenerator= new XmlReportPrinter(TestEnvironment.browser, TestEnvironment.envName);
            
            junit.addListener(reportGenerator);
            // An empty queue ends this worker
            if (clazz == null)
            {
                junit.removeListener(reportGenerator);
                junit.removeListener(listener);

                return;
            }
            logger.info("Clazz--------" + clazz);
            String clazzName = clazz.getSimpleName();
            WebDriver webDriver = TestConfig.getInstance().getWebDriver(TestEnvironment.browser);
            logger.info("test");
            // Both casts need getWebDriver to return a RemoteWebDriver that is also an
            // ExtendsRemoteWebDriver; otherwise a ClassCastException leaves run and ends this
            // worker.
            logger.info("sessionId--------" + ((RemoteWebDriver)webDriver).getSessionId());
            ((ExtendsRemoteWebDriver)webDriver).setHtmlLog(clazzName);
            threadLocalWebDriver.set(webDriver);

            Result result = null;
            // Local copy, so each class starts with the full count. Example: rerunTimes 2 allows
            // up to three runs of a failing class.
            int classRerunCount = rerunTimes;
            result = junit.run(clazz);
            
            // Rerun failed classes with fresh listeners until they pass or the reruns are used up
            while(result.getFailureCount()>0 && classRerunCount > 0){
                junit.removeListener(reportGenerator);
                junit.removeListener(listener);
                junit = new JUnitCore();
                listener = new ConsolePrinter(TestEnvironment.browser, TestEnvironment.envName);
                junit.addListener(listener);
                
                reportGenerator= new XmlReportPrinter(TestEnvironment.browser, TestEnvironment.envName, clazz);
                junit.addListener(reportGenerator);
                
                
                result = junit.run(clazz);
                classRerunCount--;
            }

            // Only the last run's Result is kept; results of earlier failed runs are dropped.
            vResult.add(result);
            // The class's runs are done: end its browser so the grid slot is freed.
            webDriver.quit();
            
            junit.removeListener(reportGenerator);
            junit.removeListener(listener);
        }
    }
}
