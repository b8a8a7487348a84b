package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts a value to and from the text of an XML element. Values are written as their
 * toString(). Strings, primitives, their wrappers, BigDecimal and BigInteger are read back from
 * the text; for any other type that a String cannot be assigned to, null is read.
 */
public class DefaultConverter implements Converter
{
  /** The types this converter reads back, each mapped to a DefaultConverter */
  public static Map defaultConverters = new HashMap();

  static
  {
    Converter converter = new DefaultConverter();
    Class[] types = {
      String.class, Boolean.TYPE, Boolean.class, Character.TYPE, Character.class,
      Byte.TYPE, Byte.class, Short.TYPE, Short.class, Integer.TYPE, Integer.class,
      Long.TYPE, Long.class, Float.TYPE, Float.class, Double.TYPE, Double.class,
      BigDecimal.class, BigInteger.class };
    for (int i = 0; i < types.length; i++)
      defaultConverters.put(types[i], converter);
  }

  /**
   * Adds the default converters to the given map. A converter the map already holds for a type
   * is kept.
   */
  public static void setDefaultConverters(Map converters)
  {
    for (Iterator i = defaultConverters.keySet().iterator(); i.hasNext(); )
    {
      Object type = i.next();
      if (!converters.containsKey(type))
        converters.put(type, defaultConverters.get(type));
    }
  }

  /**
   * A missing element or empty text gives null, or 0 (false) for a primitive type. Text that
   * is not a number of the type throws NumberFormatException.
   */
  public Object getValueFromXml(IXml xml, Class type)
  {
    String text = (xml == null) ? null : xml.getText();
    if (type == null || type.isAssignableFrom(String.class))
      return text;
    if (text != null)
      text = text.trim();
    if (text == null || text.length() == 0)
    {
      if (!type.isPrimitive())
        return null;
      text = (type == Boolean.TYPE) ? "false" : (type == Character.TYPE) ? "\0" : "0";
    }
    if (type == Boolean.TYPE || type == Boolean.class)
      return Boolean.valueOf(text);
    if (type == Character.TYPE || type == Character.class)
      return new Character(text.charAt(0));
    if (type == Byte.TYPE || type == Byte.class)
      return Byte.valueOf(text);
    if (type == Short.TYPE || type == Short.class)
      return Short.valueOf(text);
    if (type == Integer.TYPE || type == Integer.class)
      return Integer.valueOf(text);
    if (type == Long.TYPE || type == Long.class)
      return Long.valueOf(text);
    if (type == Float.TYPE || type == Float.class)
      return Float.valueOf(text);
    if (type == Double.TYPE || type == Double.class)
      return Double.valueOf(text);
    if (type == BigDecimal.class)
      return new BigDecimal(text);
    if (type == BigInteger.class)
      return new BigInteger(text);
    return null;
  }

  /**
   * A null value leaves the element as it is.
   */
  public void setValueIntoXml(Object value, IXml xml, Class type)
  {
    if (value != null)
      xml.setText(value.toString());
  }
}
