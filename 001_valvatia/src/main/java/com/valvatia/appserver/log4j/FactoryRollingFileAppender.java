package com.valvatia.appserver.log4j;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.RollingFileAppender;

/**
 * Rolling file appender that inserts a MM.dd.yyyy.HH.mm.ss.SSS date/time
 * stamp into the log file name, so that each start writes its own log
 * file and the older log files are kept.
 */
public class FactoryRollingFileAppender extends RollingFileAppender
{
  /** The stamp of this appender, taken once so that every name it sets carries the same one. */
  private String dateTime;

  /**
   * @see org.apache.log4j.FileAppender#setFile(java.lang.String, boolean, boolean, int)
   */
  public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
      throws IOException {
      // Both setFile forms add the stamp, so it is added whichever one log4j calls.
      super.setFile(getFileNameWithDate(fileName), append, bufferedIO, bufferSize);
  }

  public void setFile(String fileName) {
      super.setFile(getFileNameWithDate(fileName));
  }
  
  /**
   * convert "abc.log" to "abc_MM.dd.yyyy.HH.mm.ss.SSS.log"
   *
   * @param logFileName
   * @return the file name with the date/time stamp
   */
  private String getFileNameWithDate(String logFileName) {
    String beforeDot = null;
    String afterDot = null;
    // Splits at the last dot, so "a.errors.log" gives "a.errors" and ".log"; a name without a dot
    // gets the stamp at the end.
    int index = logFileName.lastIndexOf('.');
    if (index >= 0) {
      beforeDot = logFileName.substring(0, index);
      afterDot = logFileName.substring(index);
    } else {
      beforeDot = logFileName;
    }

    // Do not add the date/time again if the name already ends with it.
    if (dateTime == null) {
      dateTime = getFileNameTrunk();
    }
    // Returns the name unchanged when it already ends with this appender's stamp.
    if (beforeDot.endsWith(dateTime)) {
      return logFileName;
    }

    String newFileName = beforeDot + "_" + dateTime;
    if (afterDot != null) {
      newFileName += afterDot;
    }
    return newFileName;
  }

  /**
   * Create the file name trunk which is the "MM.dd.yyyy.HH.mm.ss.SSS"
   * in abc_MM.dd.yyyy.HH.mm.ss.SSS.log string pattern.
   *
   * @return the current date/time stamp
   */
  private String getFileNameTrunk() {
    final String daySeperator = ".";
    final String timeSeperator = ".";
    final String dayTimeSeperator = ".";

    StringBuffer sb = new StringBuffer(20);
    // Uses the default time zone and locale of the JVM.
    Calendar sTime = new GregorianCalendar();

    // Calendar.MONTH counts from 0, so January becomes "01".
    sb.append(to2(sTime.get(Calendar.MONTH) + 1));
    sb.append(daySeperator);

    sb.append(to2(sTime.get(Calendar.DAY_OF_MONTH)));
    sb.append(daySeperator);

    sb.append(sTime.get(Calendar.YEAR));
    sb.append(dayTimeSeperator);

    sb.append(to2(sTime.get(Calendar.HOUR_OF_DAY)));
    sb.append(timeSeperator);

    sb.append(to2(sTime.get(Calendar.MINUTE)));
    sb.append(timeSeperator);

    sb.append(to2(sTime.get(Calendar.SECOND)));
    sb.append(timeSeperator);

    // Milliseconds are not padded: 42 ms gives "42", not "042", so the stamp length varies.
    sb.append(sTime.get(Calendar.MILLISECOND));

    return sb.toString();
  }

  private String to2(int n) {
    // Pads to two digits: 7 gives "07", 12 stays "12".
    return (n < 10) ? "0" + n : Integer.toString(n);
  }

}
