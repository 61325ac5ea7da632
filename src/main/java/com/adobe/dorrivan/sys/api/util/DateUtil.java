/*
 * Formats a date by pattern, with a new SimpleDateFormat each call.
 */
package com.adobe.dorrivan.sys.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
