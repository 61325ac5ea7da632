package com.dorrivan.uiautomation.listeners;

/**
 * Constants of the XML report. XmlReportPrinter implements it; no member is read yet.
 */
public interface XmlReportConstants {
}
