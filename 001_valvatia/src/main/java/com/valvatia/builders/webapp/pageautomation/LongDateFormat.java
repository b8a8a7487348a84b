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
    // A decimal long is read from the start index in pos. If none is found there, the error
    // index is set and null is returned.
    int start = pos.getIndex();
    int end = start;
    if (end < text.length() && (text.charAt(end) == '-' || text.charAt(end) == '+')) {
      end++;
    }
    while (end < text.length() && Character.isDigit(text.charAt(end))) {
      end++;
    }
    try {
      long longDate = Long.parseLong(text.substring(start, end));
      Date date = new Date(longDate);
      // mark the digits as consumed so DateFormat.parse(String) accepts the result
      pos.setIndex(end);
      return date;
    } catch (NumberFormatException e) {
      pos.setErrorIndex(start);
      return null;
    }
  }
}
