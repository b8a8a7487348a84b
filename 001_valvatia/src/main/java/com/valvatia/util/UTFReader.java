package com.valvatia.util;

import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * A class that reads a UTF-8 encoded byte array and returns Unicode
 * characters.
 */
public class UTFReader extends Reader 
{
  private byte[] buffer;
  private int bufPointer = 0;
  private int resetPointer = 0;
  /**
   * Only the first length bytes of buffer are treated as data; the end checks compare bufPointer
   * against this value.
   */
  private int length;
  
  /** Constructor that reads the contents of the given byte array */ 
  public UTFReader(byte[] buffer, int length) {
      this.buffer = buffer;
      this.length = length;
  }
  
  /* (non-Javadoc)
   * @see java.io.Reader#close()
   */
  public void close() {
    // noop
  }

  /* (non-Javadoc)
   * @see java.io.Reader#mark(int)
   */
  public void mark(int readAheadLimit) {
    // Records the current byte offset. readAheadLimit is ignored because the whole array stays
    // available.
    resetPointer = bufPointer;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#markSupported()
   */
  public boolean markSupported() {
    return true;
  } 
  
  /* (non-Javadoc)
   * @see java.io.Reader#read()
   */
  public int read() throws UTFDataFormatException {
    int c = 0;

    int c1;
    int c2;
    int c3;
    
	try
	{
		if( bufPointer == length )
		  return -1;
		// Masking gives the lead byte as 0..255, so the shift below yields a nibble of 0..15
		// rather than a negative number.
		c1 = buffer[bufPointer++] & 0xFF;

		// The high nibble gives the sequence length: 0-7 is one byte, 12-13 is two and 14 is
		// three. 8-11 (continuation bytes) and 15 are rejected.
		int upper4 = c1 >> 4;
			
		switch (upper4) {
		case 0:  case 1: case 2: case 3:
		case 4: case 5: case 6: case 7:
			/* 0xxxxxxx*/
			c = (char) c1;
			break;
  		case 12: case 13:
			/* 110x xxxx   10xx xxxx*/
			if (bufPointer >= length)
			  throw new UTFDataFormatException();
			c2 = buffer[bufPointer++]; 
			if ((c2 & 0xC0) != 0x80)
			  throw new UTFDataFormatException();
			// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
			c = ((c1 & 0x1F) << 6) | (c2 & 0x3F);
			break;                          
		case 14:                     
			/* 1110 xxxx  10xx xxxx  10xx xxxx */
			if (bufPointer + 1 >= length)
			  throw new UTFDataFormatException();
			c2 = buffer[bufPointer++];
			c3 = buffer[bufPointer++];
			if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
			  throw new UTFDataFormatException();
			// Example: bytes E2 82 AC give (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
			c = ((c1 & 0x0F) << 12) |
			((c2 & 0x3F) << 6)  |
			((c3 & 0x3F) << 0);
			break;
		default:        
		/* 10xx xxxx,  1111 xxxx */
			throw new UTFDataFormatException();
		}
	}
	catch( IndexOutOfBoundsException e )
	{
		// A multi-byte sequence cut off by the end of the array is reported as a format error, not
		// an index error.
		throw new UTFDataFormatException();
	}
    
	return c;
  }
  
  /* (non-Javadoc)
   * @see java.io.Reader#read(char[])
   */
  public int read(char[] cbuf)  throws UTFDataFormatException
  {
    return read(cbuf,0,cbuf.length);
  }
  
  /* (non-Javadoc)
   * @see java.io.Reader#read(char[], int, int)
   */
  public int read(char[] cbuf, int off, int len) throws UTFDataFormatException
  {
    int c1;
    int c2;
    int c3;
    int i = 0;
    byte[] bytearr = buffer;

	// Returns -1 only when no data is left on entry. Reaching the end partway through returns the
	// count read so far.
	if (bufPointer == this.length) return -1;
	 
	try 
	{
		for (i = 0; i < len; i++) 
		{
			if (bufPointer == this.length) return i;
			c1 = bytearr[bufPointer++] & 0xFF;
	
			int upper4 = c1 >> 4;
				
			switch (upper4) {
			case 0:  case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				/* 0xxxxxxx*/
				cbuf[i+off] = (char) c1;
				break;
	  		case 12: case 13:
				/* 110x xxxx   10xx xxxx*/
				if (bufPointer >= this.length)
				  throw new UTFDataFormatException();
				c2 = bytearr[bufPointer++]; 
				if ((c2 & 0xC0) != 0x80)
				  throw new UTFDataFormatException();
				cbuf[i+off] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
				break;                          
			case 14:                     
				/* 1110 xxxx  10xx xxxx  10xx xxxx */
				if (bufPointer + 1 >= this.length)
				  throw new UTFDataFormatException();
				c2 = bytearr[bufPointer++];
				c3 = bytearr[bufPointer++];
				if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
				  throw new UTFDataFormatException();
				cbuf[i+off] = (char) (((c1 & 0x0F) << 12) |
				((c2 & 0x3F) << 6)  |
				((c3 & 0x3F) << 0));
				break;
			default:        
			/* 10xx xxxx,  1111 xxxx */
			throw new UTFDataFormatException();
			}
		}
	} 
	catch( IndexOutOfBoundsException e )
	{
		throw new UTFDataFormatException();
	}

	return i;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#ready()
   */
  public boolean ready() {
    return true;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#reset()
   */
  public void reset() {
    // Returns to the last marked byte offset, or to 0 if mark was never called.
    bufPointer = resetPointer;
  }

  /* (non-Javadoc)
   * @see java.io.Reader#skip(long)
   */
  public long skip(long n) throws UTFDataFormatException 
  {
    int k = 0;
	try
	{
		long j = 0;
		while (j < n) {
		  if (read() == -1)
		    break;
		  ++j;
		  ++k;
		}
	} 
	catch( IndexOutOfBoundsException e )
	{
		// ran out of data. Just return.
	}
 
    return k;
  }

}
