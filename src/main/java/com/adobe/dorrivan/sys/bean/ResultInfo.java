/*
 * Carries the outcome of a finished run: passed and failed cases, passed and failed methods, start
 * and execution times, and the failed cases as one string.
 */
package com.adobe.dorrivan.sys.bean;

public class ResultInfo {

	private int pass, fail, methodPass, methodFail;
	private String startTime, executeTime, failedCases;

	/**
	 * Leaves the counts at 0 and the strings null.
	 */
	public ResultInfo() {

	}

	/**
	 * Sets everything except the method counts, which stay 0 until their setters are called.
	 */
	public ResultInfo(int pass, int fail, String startTime,
			String executeTime, String failedCases) {

		this.pass = pass;
		this.fail = fail;
		this.startTime = startTime;
		this.executeTime = executeTime;
		this.failedCases = failedCases;
	}

	public int getPass() {
		return pass;
	}

	public int getFail() {
		return fail;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getExecuteTime() {
		return executeTime;
	}

	public String getFailedCases() {
		return failedCases;
	}

	public void setPass(int pass) {
		this.pass = pass;
	}

	public void setFail(int fail) {
		this.fail = fail;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setExecuteTime(String executeTime) {
		this.executeTime = executeTime;
	}

	public void setFailedCases(String failedCases) {
		this.failedCases = failedCases;
	}

	public int getMethodPass() {
		return methodPass;
	}

	public void setMethodPass(int methodPass) {
		this.methodPass = methodPass;
	}

	public int getMethodFail() {
		return methodFail;
	}

	public void setMethodFail(int methodFail) {
		this.methodFail = methodFail;
	}

	/**
	 * Lists only the case counts, times and failed cases; the method counts are left out.
	 */
	@Override
	public String toString() {
		return "ResultInfo [pass=" + pass + ", fail=" + fail + ", startTime="
				+ startTime + ", executeTime=" + executeTime + ", failedCases="
				+ failedCases + "]";
	}


}
