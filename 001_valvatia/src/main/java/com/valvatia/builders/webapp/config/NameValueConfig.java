/*
 * Turns a Java properties file into an XML value with a Configuration root and one child element
 * per key, which the shared base class hands out. load calls readFile, which parses the file into
 * props and records any failure in the error list. load then walks the property names and stores
 * the built tree through setValue. fileName is set on each read, so the inherited reload reads the
 * same path again.
 */
package com.valvatia.builders.webapp.config;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Object which stores information from a Name-Value configuration file.
 */
public class NameValueConfig extends ConfigBase
{
  protected static final String ROOT_NODE_NAME = "Configuration";
  protected static final String FILE_NOT_FOUND_MESSAGE = Messages.getString("NameValueConfig.File_not_found___2");  
  
  protected FileInputStream fis = null;



  /**
   * props is replaced after each successful read, so keys dropped from the file do not remain
   * after a reload.
   */
  private Properties props = new Properties();


  /**
     * Constructor
     */
  public NameValueConfig()
  {
  }

  
  /**
   * Returns true on every path, so failures are reported only through addError and the log.
   */
  protected boolean readFile(String fileName, boolean reload)
  {
	  traceOut("NameValueConfig:readFile( String, boolean ) - begin");
	  
    try
    {
      this.fileName = fileName;
      File file = new File(fileName);

      fis = new FileInputStream(file);
      Properties loaded = new Properties();
      loaded.load(fis);
      props = loaded;
      fis.close();
    }
    catch (FileNotFoundException fnfe)
    {
      addError(StringUtil.printf(FILE_NOT_FOUND_MESSAGE, fileName));
      LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, fnfe);
    }
    catch (IOException ioe) 
    {
      addError( ioe.getMessage() );
      LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, ioe);
      ioe.printStackTrace();
    }
    finally
    {
      // After a successful read the stream is already closed, and closing a FileInputStream a
      // second time has no effect.
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException closeEx)
        {
          LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, closeEx);
        }
      }
    }
    traceOut("NameValueConfig:readFile( String, boolean ) - end");
    return true;
  }
  

  public void load(String fileName, boolean reload)
  {
	  String  name  = null;
	  String  value = null;

	  traceOut("NameValueConfig:load( String, boolean ) - begin");
	  
	  if ( ! readFile(fileName, reload) )
	  {
		  return;
	  }

	  // Each key becomes a child element, so a line host=db1 gives <host>db1</host> under
	  // <Configuration>. Child order follows the Properties enumeration, not the line order of the
	  // file.
	  Enumeration f = props.propertyNames();
    IXml xml = XmlUtil.create(ROOT_NODE_NAME);
	  
	  while( f.hasMoreElements() )
	  {
		  name = (String)f.nextElement();
	  	value = props.getProperty(name);
	  	debugOut(name+"--"+value);
	  	xml.addChildWithText(name,value);
	  }
	  // Replaces the previous value even when the file held no keys, which leaves an empty root.
	  setValue(xml);
	  debugOut("config.. "+configValue);
	  traceOut("NameValueConfig:load( String, boolean ) - end");
  }

    
}
