/*
 * Thin wrapper that forwards writes to a java.io.Writer and lends node writers one reusable char
 * buffer.
 */
package com.valvatia.util.xml;

import java.io.IOException;
import java.io.Writer;

public class XmlWriter {

  private java.io.Writer writer;
  private char[] buff = null;

  public XmlWriter(Writer writer) {
    this.writer = writer;
  }

  public void write (char[] buffer) throws IOException{
    this.writer.write(buffer);
  }

  public void write (char[] buffer, int index, int count) throws IOException{
    this.writer.write(buffer,index,count);
  }

  public void write (String s_value) throws IOException{
    this.writer.write(s_value);
  }

  /**
   * The buffer is reallocated at twice the needed length only when it is too small. For example, a
   * 10-char string gives 20 slots, a 15-char string reuses them, and a 25-char string allocates
   * 50. Content stays valid only until the next call.
   */
  public char[] getCharArray(String s) {
    int len = s.length();
    if ((buff == null) || (buff.length < len)) {
      buff = new char[len * 2];
    }
    s.getChars(0, len, buff, 0);
    return buff;
  }


}
