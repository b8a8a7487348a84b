package com.valvatia.util.xml;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.FastHTMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Detects the character encoding used in an XML file, given the first
 * portion read raw from the file (bytes). The default encoding can 
 * also be passed in, which will be returned instead of the detected
 * encoding if no encoding is declared. At least the first four bytes
 * must be supplied so that encodings where each character spans more
 * than one byte can be detected. An exception is thrown if the byte
 * array passed in is too short.
 *
 * This class can also work with HTML pages. In that case, UTF-16 byte
 * order marks are checked first; otherwise the encoding is taken from
 * the <META> tag, not from an XML declaration.
 */
public class DetectCharacterEncoding
{
	// Number of bytes read from the start of a file.
	public static final int BYTES_TO_READ = 128;

	// Our default default
	public static final String DEFAULT_DEFAULT_ENCODING = "UTF-8";

	private static final String  XML_DECL_PFX = "<?xml";
	private static final int     XML_DECL_PFX_LENGTH = XML_DECL_PFX.length();
	private static final String  ENCODING_ATTR_PFX = "encoding";

	/**
	 * Holds no state, so one shared instance serves all callers.
	 */
	private static final DetectCharacterEncoding instance = new DetectCharacterEncoding();

	private DetectCharacterEncoding() { }

	public static DetectCharacterEncoding getInstance() 
	{ return instance; }

	/**
	 * Get the encoding used to write the XML file.
	 *
	 * @param bytes - Raw bytes from the start of the XML file;
	 * at least the first four bytes are required.
	 * @param defaultEncoding - The encoding to be returned if no encoding
	 * is declared. If empty, the detected encoding is returned.
	 * 
	 * UnsupportedEncodingException is thrown if the encoding is not 
	 * supported or cannot be detected.
  	 * IOException is thrown if there is an error reading the data.
	 */
	public String  getEncoding(byte[]  bytes, String  defaultEncoding)
				throws  UnsupportedEncodingException, IOException
	{ 
		return getEncoding( bytes, defaultEncoding, false ); 
	}

	/**
	 * Get the encoding used to write the HTML file.
	 *
	 * @param bytes - Raw bytes from the HTML file.
	 * @param defaultEncoding - The encoding to be returned if none is found.
	 * If empty, "UTF-8" is returned.
	 */
	public String  getEncodingForHTML ( byte[]  bytes, String  defaultEncoding )
				throws  UnsupportedEncodingException, IOException
	{ 
		return getEncoding( bytes, defaultEncoding, true ); 
	}

	/**
	 * Get the encoding used to write the file. If none is declared,
	 * defaultEncoding is returned; if that is empty too, the encoding
	 * detected from the initial bytes, or "UTF-8", is returned.
	 *
	 * @param bytes - Raw bytes from the file.
	 * @param defaultEncoding - If none found in the document,
	 * return that encoding.
	 * @param isHTML - Whether to assume the bytes are
	 * HTML, rather than XML.
	 * 
	 * UnsupportedEncodingException is thrown by detectEncodingFromInitialBytes
	 * if the encoding cannot be detected.
	 * IOException is thrown if there is an error reading the data.
	 */
	public String  getEncoding ( byte[]  bytes, String  defaultEncoding, 
							boolean  isHTML )
				throws  UnsupportedEncodingException, IOException
	{
		String  detectedEncoding = null;
		String  encoding = null;

		// For HTML, detectedEncoding stays null, so if no meta charset is found the result is
		// defaultEncoding or else "UTF-8".
		if( isHTML )
		{
			// UTF-16 byte order marks are checked before
			// looking at the "meta" tag.
			if ( matches( bytes, 0xFE, 0xFF ) )
				return "UnicodeBig";
			if ( matches( bytes, 0xFF, 0xFE ) )
				return "UnicodeLittle";

			// Passing null means the page is decoded as "ASCII" while searching for the meta tag.
			encoding = getEncodingFromMetaTag( bytes, null );
		}
		else
		{
			// The encoding guessed from the first four bytes is used to decode the declaration,
			// and a declared encoding takes precedence over it.
			detectedEncoding = detectEncodingFromInitialBytes( bytes );
			encoding = getEncodingFromXmlDeclaration( bytes, detectedEncoding );
		}

		// Fallback order: declared encoding, then defaultEncoding if not empty, then detected,
		// then "UTF-8". E.g. "<?xml version="1.0"?>" with default "ISO-8859-1" gives "ISO-8859-1",
		// and with default "" gives "UTF-8".
		if( StringUtil.isEmpty( encoding ) )
		{
			if( StringUtil.isEmpty( detectedEncoding ) )
				detectedEncoding = DEFAULT_DEFAULT_ENCODING;

			return StringUtil.isEmpty( defaultEncoding ) ?
					detectedEncoding : defaultEncoding;
		}
		return encoding;
	}


	/**
	 * Reads the charset from a <META http-equiv ... content="...; charset=..."> tag.
	 * Only encodings accepted by isValidEncoding() are returned.
	 *
	 * @param bytes - Raw bytes from the HTML file.
	 * @param detectedEncoding - The encoding to assume while searching for the
	 * "meta" tag. Can be null, in which case "ASCII" will be assumed.
	 * @return the encoding, or null if none was found or an error occurred.
	 */
	public String  getEncodingFromMetaTag ( byte[] bytes, String detectedEncoding )
	{
		String encoding = StringUtil.isEmpty( detectedEncoding ) ? "ASCII" : detectedEncoding;

		try
		{
			String str = new String( bytes, encoding );
			StringReader sr = new StringReader(str);

			TaggedData htmlDoc = new TaggedData("htmlDocument");
			FastHTMLParser parser = new FastHTMLParser();
			// The parser's tag list is copied with "META" appended, so meta elements appear in the
			// parsed tree.
			String[] tagsOfInterest = parser.getTagsOfInterest();

			// add META as a tag we are interested in
			int tagsLen = tagsOfInterest.length;
			String[] newTagsOfInterest = new String[tagsLen+1];
			System.arraycopy( tagsOfInterest, 0, newTagsOfInterest, 0, tagsLen );
			newTagsOfInterest[tagsLen] = "META";
			parser.setTagsOfInterest(newTagsOfInterest);

			parser.parseHTML(sr, htmlDoc, false);

			XmlTreeWalker tw = new XmlTreeWalker(htmlDoc);
			IXml el;
			while (tw.hasNext())
			{
				el = tw.getNext();
				if( ! el.getName().equalsIgnoreCase("meta"))
					continue;
				String httpEquiv = el.getAttribute("http-equiv");
				if (StringUtil.isEmpty(httpEquiv))
					continue;

				String content = el.getAttribute("content");
				if (StringUtil.isEmpty(content))
					continue;

				// The charset is the text after the first ';' and the next '=', with leading
				// spaces skipped. E.g. "text/html; charset=ISO-8859-1" gives "ISO-8859-1".
				// Everything up to the end is kept, so trailing text must still pass
				// isValidEncoding.
				int iSemi = content.indexOf(';');
				if( iSemi < 0 )
					continue;
				int iEquals = content.indexOf('=', iSemi);
				if( iEquals < 0 )
					continue;
				// running past the end is caught below and yields null
				int iStart = iEquals + 1;
				while( Character.isSpaceChar(content.charAt(iStart)) )  iStart++;

				String tagEncoding = content.substring(iStart);
				if( isValidEncoding( tagEncoding ) )
					return tagEncoding;
			}
		}
		catch (Exception e)
		{
			// any failure means no encoding was found
		}
		return null;
	}

	/**
	 * Reads the first BYTES_TO_READ bytes of the file and returns
	 * the encoding determined from them as XML.
	 */
	public String getEncoding( File file, String defaultEncoding )
		throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		byte[] bytes = new byte[BYTES_TO_READ];
		// A single read. Array slots it does not fill stay zero.
		fis.read(bytes);
		fis.close();
		return getEncoding( bytes, defaultEncoding );
	}
    

	/**
	 * Determines the encoding of the document by reading the XML declaration.
	 *
	 * @param bytes - Raw bytes from the XML file.
	 * @param enc - The encoding used to read the XML declaration.
	 * @return  The encoding, or <code>null</code> if no
	 *    XML declaration or encoding attribute was found.
	 */
	public String getEncodingFromXmlDeclaration( byte[]  bytes, String enc )
		throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		InputStreamReader isr = new InputStreamReader(in,enc);
		String decl = readXmlDeclaration( isr );
		if( decl == null )
			return null;

		// Takes the first quoted value after "encoding", closed by the same quote character that
		// opens it. E.g. encoding="ISO-8859-1" gives "ISO-8859-1".
		int iEncoding = decl.indexOf(ENCODING_ATTR_PFX);
		if( iEncoding < 0 )
			return null;
		iEncoding += ENCODING_ATTR_PFX.length();
		int iEncodingBegin = decl.indexOf('"', iEncoding);
		int iSingleQuote = decl.indexOf('\'', iEncoding);
		if( iEncodingBegin < 0  ||  ( iSingleQuote >= 0  &&  iSingleQuote < iEncodingBegin ) )
			iEncodingBegin = iSingleQuote;
		if( iEncodingBegin < 0 )
			return null;
		char quote = decl.charAt(iEncodingBegin);
		iEncodingBegin++;
		int iEncodingEnd = decl.indexOf(quote, iEncodingBegin);
		if( iEncodingEnd < 0 )
			iEncodingEnd = decl.indexOf('\'', iEncodingBegin);
		if( iEncodingEnd < 0 )
			return null;
		return decl.substring( iEncodingBegin, iEncodingEnd );
	}

	/*
	 * Reads the XML &lt;?xml...?> declaration, including
	 * the opening and closing brackets.
	 *
	 * @return The XML declaration, including opening and closing brackets.
	 *      <code>null</code> is returned if the stream does not start
	 *      with an XML declaration (no exception is thrown).
	 */
	private String  readXmlDeclaration(Reader  in)
								throws  IOException
	{
		StringBuffer  decl = new StringBuffer(32);

		// The first 5 characters must be "<?xml" for it to
		// be an XML declaration.
		char[] declStart = new char[XML_DECL_PFX_LENGTH];
		// A single read. Fewer than five characters leaves '\0' in the array, so the prefix check
		// fails and null is returned.
		in.read(declStart);
		decl.append(declStart);

		// if didn't find "<?xml", this is not an XML declaration
		if ( ! XML_DECL_PFX.equals(decl.toString()))
			return null;

		boolean     gotQ = false;
		char        c;
		int         in_c;

		// Reads up to "?>". If it is never found, everything up to the end of the bytes is
		// returned.
		while( (in_c = in.read()) >= 0 )
		{
			c = (char)in_c;
			decl.append(c);

			if (c == '?')
			{
				gotQ = true;
				continue;
			}
			if (c == '>'  &&  gotQ)
				break;

			// gotQ holds only while '?' immediately precedes the current character.
			gotQ = false;
		}
		return decl.toString();
	}

	/**
	 * Returns whether the given character encoding name
	 * is supported on this installation.
	 */
	public boolean isValidEncoding( String encoding )
	{
		if( StringUtil.isEmpty( encoding ) )
			return false;
		try
		{
			// Round-trips one byte. Only UnsupportedEncodingException means the name is rejected.
			byte[] b = {(byte)'a'};
			String s = new String( b, encoding );
			b = s.getBytes(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			return false;
		}
		return true;
	}

	/*
	 * Identifies common encodings based on the first four bytes of the stream.
	 *
	 * @param bytes - Raw bytes from the XML file; must have a length
	 * of at least four.
	 *
	 * UnsupportedEncodingException is thrown if fewer than four bytes are
	 * given or a UCS-4 layout is detected.
	 */
	public String detectEncodingFromInitialBytes( byte[]  bytes )
						throws UnsupportedEncodingException
	{ 
		// The four-byte matches read indices 0 to 3, so shorter input is rejected here.
		if( bytes == null  ||  bytes.length < 4 )
			throw new UnsupportedEncodingException();

		if ( matches( bytes, 0xFE, 0xFF ) )
		{
			return "UnicodeBig";
		}
		if ( matches( bytes, 0xFF, 0xFE ) )
		{
			return "UnicodeLittle";
		}

		// look for unmarked UTF-16
		if ( matches( bytes, 0, '<', 0, '?' ) )
		{
			return "UnicodeBigUnmarked";
		}

		if ( matches( bytes, '<', 0, '?', 0 ) )
		{
			return "UnicodeLittleUnmarked";
		}

		// Detects start of XML declaration in an ASCII-compatible encoding
		if ( matches( bytes, '<', '?', 'x',  'm' ) )
			return  "UTF-8";
                
		if ( matches( bytes, 'L', 'o', 0xA7, 0x94 ) )
			return  "Cp500"; // EBCDIC
                
		// Layouts with one '<' among three zero bytes use four bytes per character and are
		// rejected.
		if ( matches( bytes, 0, 0, 0, '<' ) )
			throw new UnsupportedEncodingException();
                
		if ( matches( bytes, '<', 0, 0, 0 ) )
			throw new UnsupportedEncodingException();
                
		if ( matches( bytes, 0, 0, '<', 0 ) )
			throw new UnsupportedEncodingException();
                
		if ( matches( bytes, 0, '<', 0, 0 ) )
			throw new UnsupportedEncodingException();

		// Anything else is read as UTF-8, and the declaration, if any, decides the final encoding.
		return "UTF-8";
	}

 	/* ------------------------------------------------------------
         * Following methods return true if the integer(s) (c0-c3) match
         * the bytes (byte[]) at the start of the byte array.
         */

	private boolean  matches(byte[]  bytes, int c0, int c1, int c2, int c3)
	{
		// Casting to byte lets values such as 0xFE match the signed byte value -2.
		return  bytes[0] == (byte)c0
				&&  bytes[1] == (byte)c1
				&&  bytes[2] == (byte)c2
				&&  bytes[3] == (byte)c3;
	}
	

	private boolean  matches(byte[]  bytes, int c0, int c1)
	{
		return  bytes[0] == (byte)c0  &&  bytes[1] == (byte)c1;
	}



}
