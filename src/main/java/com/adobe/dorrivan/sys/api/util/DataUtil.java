package com.adobe.dorrivan.sys.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil
{
    // Generates a name from the current time, down to the millisecond.
    public String generateUniqueName()
    {
        // kk writes hours as 1-24, so the midnight hour prints as 24. Names are unique only for
        // calls at least a millisecond apart.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddkkmmssSSS");
        return new StringBuffer("AUTO-").append(sf.format(new Date())).toString();
    }
}
