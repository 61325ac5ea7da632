package com.adobe.dorrivan.sys.bean;

/**
 * The source server a suite's tests come from. ConfBean holds one; nothing reads it yet.
 */
public class SvnServer {
}
