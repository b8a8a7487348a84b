package com.valvatia.builders.webapp.pageautomation;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Formats dates as their millisecond value and parses such values back
 * into dates.
 */
public class LongDateFormat extends DateFormat {
  /**
   * toAppendTo is ignored and a new buffer is returned. For example, one second after the epoch
   * gives "1000". A null date returns null.
   */
  public StringBuffer format(Date date,
                             StringBuffer toAppendTo,
                             FieldPosition fieldPosition) {
    StringBuffer stringBuffer = null;
    if (date != null) {
      long longDate = date.getTime();
      stringBuffer = new StringBuffer(String.valueOf(longDate));
    }
    return stringBuffer;
  }
  public Date parse(String text, ParsePosition pos) {
    // The whole text must be a decimal long, or NumberFormatException is thrown. The start index
    // in pos is ignored.
    long longDate = Long.parseLong(text);
    Date date = new Date(longDate);
    // mark the text as consumed so DateFormat.parse(String) accepts the result
    pos.setIndex(text.length());
    return date;
  }
}
