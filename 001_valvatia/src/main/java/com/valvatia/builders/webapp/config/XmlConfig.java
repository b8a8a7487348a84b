package com.valvatia.builders.webapp.config;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class XmlConfig extends ConfigBase
{
	protected static final String FILE_NOT_FOUND_MESSAGE = Messages.getString("XmlConfig.File_not_found___1"); //$NON-NLS-1$
	
	/** Used to handle automatic detection of character encodings for import files. */
	protected static final DetectCharacterEncoding detector 
				= DetectCharacterEncoding.getInstance();	
  
	public XmlConfig()
	{
		super();
	}
	
	
	public void load(String fileName )
	{
		load(fileName, false);
	}
  
	/**
	 * Reads an XML configuration file and stores its content as the value.
	 */
	public void load(String fileName, boolean reload)
	{
		FileInputStream in     = null;
		Reader       reader = null;
		
		try
		{
			try
			{
				// The path is stored before opening, so a later reload uses it even if this load
				// fails.
				this.fileName = fileName;
				
				// detect the encoding for the path
				File file = new File(fileName);
				String encoding = detector.getEncoding(file, null);
        
				// create a stream reader for that encoding
				// (this ensures that non-ASCII characters come in as Unicode characters)
				in = new FileInputStream(fileName);
				reader = new InputStreamReader(in, encoding);
			
				IXml val = XmlUtil.parseXml(reader);
				// A null result or a root without a name counts as invalid. The error is recorded
				// and the unchecked exception leaves load, with the finally block still running.
				if ( val == null || val.getName() == null ) 
				{
					String msg = StringUtil.printf(Messages.getString("XmlConfig.File_does_not_contain_valid_XML."), fileName); //$NON-NLS-1$
					addError ( msg );
					throw new WebAppRuntimeException( msg );
				}
				
				// load private member variable with IXml content
				setValue( val );
			}
			catch (FileNotFoundException fnfe)
			{
				// On a missing file or an I/O failure the previous value is kept and only an error
				// is recorded.
				addError( StringUtil.printf( FILE_NOT_FOUND_MESSAGE, fileName ) );
				LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, fnfe.toString());
			}
			catch (IOException ioe) 
			{
				addError( ioe.getMessage() );
				LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, ioe.toString());
			}
		}
		finally 
		{
			if (reader != null) 
			{
				try
				{
					// Closing the reader also closes the underlying file stream. Close failures
					// are ignored so that they cannot hide the load result.
					reader.close();
				}catch (Exception e){}
			}
		}
	}
}
