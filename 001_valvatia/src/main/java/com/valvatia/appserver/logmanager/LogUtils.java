/*
 * Formats dates for log output with one shared formatter.
 */
package com.valvatia.appserver.logmanager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class containing utility methods to support logging.
 */

public class LogUtils {

    private static final String logPattern = "EEE MMM dd HH:mm:ss zzz yyyy";
    private static final SimpleDateFormat dateLogFormat = new SimpleDateFormat(logPattern);
    
    public static String toDateString(Date date) {
        // Calls are serialized because SimpleDateFormat keeps internal state while formatting.
        synchronized (dateLogFormat) {
            return dateLogFormat.format(date);
        }
    }
    
}
