package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;

/**
 * Interface describing a converter from some given Java object type
 * to and from a 'nice' XML representation
 */
public interface Converter
{
  /**
   * Gets a value from the given XML structure, and converts it
   * to the given object type
   */
  public Object getValueFromXml(IXml xml, Class type);
  /**
   * Inserts a value into the given XML structure, converting it from
   * an object of the given type.
   */
  public void setValueIntoXml(Object value, IXml xml, Class type);
}
