package com.valvatia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * A class that wraps an arbitrary {@link Reader} and converts any Java
 * unicode escape sequences (e.g. \u20AC)
 * to their corresponding unicode characters (e.g. \u20AC => &euro;).
 */
public class UnicodeEscapingReader extends Reader
{
  protected Reader reader;
  protected Reader convertedReader;

  /** Constructor that reads from the given reader */ 
  public UnicodeEscapingReader(Reader reader) 
  {
    this.reader = reader;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#read(char[], int, int)
   */
  public int read(char[] cbuf, int off, int len) throws IOException
  {
  	return getConvertedReader().read(cbuf,off,len);
  }
  
  /* (non-Javadoc)
   * @see java.io.Reader#close()
   */
  public void close() throws IOException {
    reader.close();
  }

  /**
   * Get the internal reader whose source has had the escaped unicode converted.
   * @return  the internal Reader.
   */
  protected Reader getConvertedReader() throws IOException
  {
  	// The whole source is read and converted once, on the first read. Later reads come from the
  	// converted string.
  	if ( convertedReader == null )
  	{
	    StringWriter sw = new StringWriter();
	    char inbuf[] = new char[4096];
	    int total = 0;
	    int nRead;
	    do
	    {
	    	nRead = reader.read(inbuf);
	    	if ( nRead > 0)
	    	{
	    	  sw.write(inbuf, 0, nRead);
	    	  total += nRead;
	    	}
	    }
	    while ( nRead > 0 );
	    sw.close();
	    
	    // now, handle the unicode escape conversion. 
	    StringBuffer buf = sw.getBuffer();
	    buf.setLength(total);
	    
	    int ibs;
	    // Each backslash-u plus four hex digits becomes one char, e.g. backslash-u 20AC becomes
	    // char 0x20AC. The search continues after the replaced char, so it is not decoded again.
	    int from = 0;
	    while ( (ibs = buf.indexOf("\\u", from)) >= 0 )
	    {
	      from = ibs + 1;
	      if ( !hasFourHexDigits(buf, ibs+2) )
	      {
	        continue;
	      }
	      String hexNum = buf.substring(ibs+2,ibs+6);
	      int charVal = Integer.parseInt(hexNum,16);
	      buf.replace(ibs,ibs+6,Character.toString((char)charVal));
	    }
	    String s = buf.toString();
	    convertedReader = new StringReader(s);
  	}
   	return convertedReader;
  }

  private static boolean hasFourHexDigits(StringBuffer buf, int start)
  {
    if ( start + 4 > buf.length() )
    {
      return false;
    }
    for ( int i = start; i < start + 4; i++ )
    {
      if ( "0123456789abcdefABCDEF".indexOf(buf.charAt(i)) < 0 )
      {
        return false;
      }
    }
    return true;
  }
  
}
