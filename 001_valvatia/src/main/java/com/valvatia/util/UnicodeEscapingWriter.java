package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;

/**
 * A class designed to convert non-ASCII characters to Java unicode
 * escape sequences (e.g. \u20AC).
 */
public class UnicodeEscapingWriter extends Writer
{
  // The threshold at or below which any character will be written verbatim
  public static final int THRESHOLD = 127;

  /**
   * The underlying writer to which all stuff is passed
   * after the conversion has  been performed.
   */
  protected Writer writer;
  
  /**
   * What should the characters that represent numbers be?
   * We want upper case letters.
   */
  private static final char[] nums = {
    '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' }; 


  /**
   * A buffer object used for constructing the Unicode escape sequence.
   * Its first two characters are set once in the constructor.
   */
  private char[] escapeBuf;

  /**
   * Create a UnicodeEscapingWriter that writes to the given writer.
   * @param writer	the Writer to output to.
   */
  public UnicodeEscapingWriter( Writer writer )
  {
    this.writer = writer;
    // Slots 0-1 hold the fixed prefix. escape fills only slots 2-5.
    escapeBuf = new char[6];
    escapeBuf[0] = '\\';
    escapeBuf[1] = 'u';
  }

  /**
   * Runs of chars at or below THRESHOLD are passed through unchanged. Each other char is replaced
   * by a six-char escape.
   */
  public void write(char cbuf[], int off, int len) throws IOException
  {
    int ix;
    while ( len > 0 )
    {
    	ix = firstSpecialChar(cbuf,off,len);
    	if ( ix < 0 )
    	{
    		// no special characters. write it all.
    		writer.write(cbuf,off,len);
    		break;
    	} 
    	else 
    	{
    		if ( ix > 0 )
    		  writer.write(cbuf,off,ix);
    		char[] esc = escape(cbuf[off+ix]);
    		writer.write(esc);
    		// Advances past the plain run and the escaped char. For example, ix = 3 consumes 4
    		// chars.
    		len -= ix+1;
    		off += ix+1;
    	}
    }
  }

  public void flush() throws IOException
  {
    writer.flush();
  }

  /**
   * Close the underlying writer.
   */
  public void close() throws IOException
  {
    writer.close();
  }

  /**
   * Return -1 if the buffer contains no special chars, or the index within buf
   * of the first special character.
   * @param cbuf the buffer to check
   * @param off the offset within the buffer to check for special characters.
   * @param len the number of characters to check.
   */
  protected int firstSpecialChar( char[] cbuf, int off, int len )
  {
    for ( int i = 0; i < len; i++ )
    {
      if ( needsEscaping(cbuf[off+i]) )
        return i;
    }
    return -1;
  }

  protected boolean needsEscaping(char c)
  {
    return ( c > THRESHOLD );
  }

  /**
   * Return the Java unicode escape sequence for this character.
   */
  protected char[] escape(char chr)
  {
    int c = (int) chr;
    // Example: 0x20AC splits into the nibbles 2, 0, A, C, and the slots become "20AC".
    escapeBuf[2] = nums[c >> 12 & 0xf];
    escapeBuf[3] = nums[c >> 8 & 0xf];
    escapeBuf[4] = nums[c >> 4 & 0xf];
    escapeBuf[5] = nums[c & 0xf];
    // The same array is returned on every call, so it must be written out before the next escape
    // call.
    return escapeBuf;
  }

}
