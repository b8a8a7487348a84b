package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the class that does most of the work of turning
 * Java objects into 'nice' XML representations.
 */
public class JavaXmlConverter
{
  /** Name given to this converter */
  private String name;
  /** Map of name to Method that maps java objects to DataXml */
  private Map getters = new HashMap();
  /** Map of name to Method that maps DataXml back to java objects */
  private Map setters = new HashMap();
  /** Default converter used if no better converter is found */
  private Converter defaultConverter = new DefaultConverter();
  /* Static array of Objects to make calling methods easier */
  private final static Object noArgs[] = new Object[0];

  /**
   * Creates the converter using the given name
   */
  public JavaXmlConverter(String name)
  {
    this.name = name;
  }

  /**
   * Returns map of name to Method for those methods that map java objects
   * to Xml
   */
  public Map getGetters()
  {
    return getters;
  }
  
  /**
   * Returns map of name to Method for those methods that map Xml
   * to Java objects
   */
  public Map getSetters()
  {
    return setters;
  }
  
  /**
   * Converts the java object represeted by the given name
   * and contained within the given object to XML in the
   * given XML data structure.
   * @param webAppAccess Current webApp context
   * @param obj the Java object to convert
   * @param prop name of the property in the Java object to convert
   * @param xml The result is placed here
   */
  public void convertToXml(WebAppAccess webAppAccess, Object obj, String prop, IXml xml)
  {
    // Look up the method for this property value
    Method m = (Method) getters.get(prop);
    // The getters and setters maps are keyed by method name, so prop is a method name such as
    // "getTotal". An unknown name returns without touching xml.
    if (m == null)
      return;
    Object rv = null;
    try
    {
      rv = m.invoke(obj, noArgs);
    }
    catch (Exception e)
    {
      // A getter's own failure arrives as an InvocationTargetException. Like access errors, it is
      // rethrown unchecked.
      throw new WrappedException(e);
    }
    // Convert the result from the method call into the xml tree
    Class cls = m.getReturnType();
    Converter converter = findConverter(webAppAccess, cls);
    converter.setValueIntoXml(rv, xml, cls);
  }
  
  /**
   * Converts the xml in the given XML structure into a java object represeted by the given name
   * and contained within the given java object.
   * @param webAppAccess Current webApp context
   * @param obj the Java object to populate
   * @param prop name of the property in the Java object to populate
   * @param xml The xml data to use to populate the java object
   */
  public void convertFromXml(WebAppAccess webAppAccess, Object obj, String prop, IXml xml)
  {
    // Look up the method for this property value
    Method m = (Method) setters.get(prop);
    if (m == null)
      return;
    // Lookup the converter for the type of the given method
    Class cls = m.getParameterTypes()[0];
    // Only the first parameter type picks the converter, so a registered setter is expected to
    // take exactly one argument.
    Object arg = null;
    Converter converter = findConverter(webAppAccess, cls);
    arg = converter.getValueFromXml(xml, cls); // Do the conversion

    Object[] args = { arg };
    try 
    { 
      m.invoke(obj, args); // Call the method on the given java object
    }
    catch (Exception e)
    {
      throw new WrappedException(e);
    }
  }
  
  /**
   * Use the given webAppAccess and the class type cls to find and return
   * the appropriate java/xml converter
   */
  private Converter findConverter(WebAppAccess webAppAccess, Class cls)
  {
    // Find the map of converters from the variable matching the converter's name
    Variables variables = webAppAccess.getVariables();
    // The map is read from the variable "<name>Converters", e.g. "OrdersConverters" for name
    // "Orders". If the variable is missing, a fresh map is used and never stored back.
    Map converters = (Map) variables.getObject(name + "Converters");
    if (converters == null)
      converters = new HashMap();
    // This runs on every lookup, including on a fresh map that is discarded afterwards.
    DefaultConverter.setDefaultConverters(converters);
    
    // Find the converter from the map of converters using the given class
    Converter converter = null;
    // A null type, or a type with no entry, falls back to defaultConverter.
    if (cls != null)
      converter = (Converter) converters.get(cls);

    // If no converter found, use the default converter
    if (converter == null)
      return defaultConverter;
    return converter;
  }
}
