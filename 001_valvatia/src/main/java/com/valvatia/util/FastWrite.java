/*
 * Encodes a string in modified UTF-8 behind a two-byte big-endian length prefix, writes it to a
 * DataOutput and returns the same bytes. Strings of up to 1024 chars reuse a per-thread char
 * buffer.
 */
package com.valvatia.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public final class FastWrite {
  private static final int BUFFER_SIZE = 1024;

  private static ThreadLocal buffer = new ThreadLocal() {
    protected Object initialValue() {
      return new char[BUFFER_SIZE];
    }
  };

  /**
   * Write a string in modified UTF-8 encoding and return the encoding.
   */
  public static byte[] writeUTF(DataOutput out, String string)
      throws IOException {
    int length = string.length();
    char[] charBuf = (length <= BUFFER_SIZE)
        ? ((char[]) buffer.get())
        : new char[length];
    string.getChars(0, length, charBuf, 0);
    // j starts at one byte per char and adds the extras. For "aé€" it starts at 3, becomes 4 for é
    // (0xE9), then 6 for € (0x20AC).
    int j = length;
    for (int i = 0; i < length; i++) {
      char c = charBuf[i];
      if ((c >= 0x0001) && (c <= 0x007F)) {
        // 1 byte total, don't add anything
      } else if (c > 0x07FF) {
        j += 2; // 3 bytes total
      } else {
        j++; // 2 bytes total
      }
    }
    if (j > 65535) {
      throw new UTFDataFormatException();
    }
    byte[] byteBuf = new byte[j + 2];
    byteBuf[0] = (byte) ((j >> 8) & 0xFF);
    byteBuf[1] = (byte) ((j) & 0xFF);
    j = 2;
    for (int i = 0; i < length; i++) {
      char c = charBuf[i];
      if ((c >= 0x0001) && (c <= 0x007F)) {
        byteBuf[j++] = (byte) (c & 0xFF);
      } else if (c > 0x07FF) {
        byteBuf[j++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
        byteBuf[j++] = (byte) (0x80 | ((c >> 6) & 0x3F));
        byteBuf[j++] = (byte) (0x80 | ((c) & 0x3F));
      } else {
        // The char 0x0000 falls through to here and becomes 0xC0 0x80, so the output never holds a
        // zero byte.
        byteBuf[j++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
        byteBuf[j++] = (byte) (0x80 | ((c) & 0x3F));
      }
    }
    out.write(byteBuf, 0, byteBuf.length);
    return byteBuf;
  }

}
