/*
 * Prints a JUnit run to standard output as it happens. testRunStarted prints a header with the
 * browser and environment, and each test then prints as one numbered line. testStarted writes the
 * start of that line and testFinished ends it with Pass or Fail, so any testFailure call must come
 * between them. testRunFinished prints a summary with pass counts, time spent and each failure's
 * message and stack trace.
 */
package com.dorrivan.uiautomation.listeners;

import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class ConsolePrinter extends RunListener {
	private String browser;
    private String envName;
    /**
     * Outcome of the test most recently started: testStarted resets it to true, testFailure sets
     * it false, and testFinished reads it.
     */
    private boolean lastSuccessful;
    /**
     * 1-based counter for the bracketed test number; it is increased after printing, so the first
     * test shows [1].
     */
    private int number =1;
    public ConsolePrinter(String browser,String envName) {
        this.browser=browser;
        this.envName=envName;
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        System.out.println("Starting to run "+description.testCount()+" test case(s) on "+envName+" using "+browser+"...");
        System.out.println("==========Environment==========");
        System.out.println("Browser    : "+browser);
        System.out.println("Environment: "+envName);
        System.out.println("=============Tests=============");

    }
    
    public void testRunFinished(Result result) throws Exception {
    	// E.g. 10 run and 2 failures gives 8 passed out of 10; ignored tests are not in the run count.
    	int passCount =result.getRunCount()-result.getFailureCount();
    	int totalCount =result.getRunCount();
    	// Integer division of milliseconds drops the fraction, e.g. 2500 ms prints as 2s.
    	long timeSpent = result.getRunTime()/1000;
    	String desc = result.wasSuccessful()? "Successful" : result.getFailureCount()+" Failure(s)";
    	System.out.println("============Summary============");
        System.out.println("Test Result: "+desc);
        System.out.println("Browser    : "+browser);
        System.out.println("Environment: "+envName);
        System.out.println("Test Passed: "+passCount+"/"+totalCount);
        System.out.println("Time Spent : "+timeSpent+"s");
        if(!result.wasSuccessful()){
        	System.out.println("============Failure============");
        	List<Failure> list = result.getFailures();
        	// Failures are numbered from 1 to match the per-test numbering style.
        	for(int i=0;i<list.size();i++){
        		Failure failure = list.get(i);
        		System.out.println("["+(i+1)+"]"+failure.getMessage());
        		System.out.println(failure.getTrace());
        	}
        }
    	System.out.println("===============================\n");
    }

    
    public void testStarted(Description description) throws Exception {
    	// print rather than println, so the Pass or Fail written by testFinished lands on the same
    	// line.
    	System.out.print("["+number+"]Testing "+description.getClassName()+"."+description.getMethodName()+"()...");
    	lastSuccessful = true;
    	number++;
    }

    public void testFinished(Description description) throws Exception {
    	if(lastSuccessful){
    		System.out.println("Pass");
    	}else{
    		System.out.println("Fail");
    	}
    }

    public void testFailure(Failure failure) throws Exception {
    	lastSuccessful = false;
    }

    public void testAssumptionFailure(Failure failure) {
    	System.out.println("testAssumptionFailure");
    }

    public void testIgnored(Description description) throws Exception {
    	System.out.println("testIgnored");
    }

   

   
}
