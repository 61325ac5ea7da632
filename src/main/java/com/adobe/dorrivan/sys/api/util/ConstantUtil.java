/*
 * Holds static paths and a retry count read by the data-comparison code; init replaces the three
 * folder paths with trimmed values from PropertyBag, so it must run before they are read for the
 * new values to apply.
 */
package com.adobe.dorrivan.sys.api.util;

import com.adobe.dorrivan.sys.util.PropertyBag;

public class ConstantUtil {
    public static String REPORT_FOLDER = "../reports/";
    public static String SCREENSHOT_BASELINE_FOLDER = "D:/TouchStoneRun/baseline/%s/screenshot/";
    public static String DATA_BASELINE_FOLDER = "D:/TouchStoneRun/baseline/%s/data/";
    public static int FIND_ELEMENT_TIMES = 15;
    
    public static void init(){
        SCREENSHOT_BASELINE_FOLDER = PropertyBag.getProperty("screenshot.baseline.folder").trim();
        DATA_BASELINE_FOLDER = PropertyBag.getProperty("data.baseline.folder").trim();
        REPORT_FOLDER = PropertyBag.getProperty("report.folder").trim();
    }
}
