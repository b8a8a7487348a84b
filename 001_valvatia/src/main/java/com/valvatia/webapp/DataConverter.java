package com.valvatia.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * DataConverter converts values between data types.
 */
public class DataConverter
{
  /**
   * Returns a <code>String</code> which contains a string representation of
   * the supplied object.
   *
   * @param o The <code>Object</code> that is converted to a <code>String</code>.
   * @return The result of calling <code>toString()</code> on the
   * <code>Object</code>
   */
  public static String toString(Object o)
  {
    // An IXml node is reduced to its text first, so a node converts by its text content rather
    // than by its own toString.
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    // A null input, or an IXml whose text is null, gives null rather than the string "null".
    return (o != null ? o.toString() : null);
  }

  /**
   * A String-typed argument binds to this overload at compile time and comes back unchanged, null
   * included.
   */
  public static String toString(String o)
  {
    return o;
  }

  public static String toString(int i)
  {
    return Integer.toString(i);
  }

  public static String toString(float i)
  {
    return Float.toString(i);
  }

  public static String toString(long i)
  {
    return Long.toString(i);
  }

  public static String toString(double i)
  {
    return Double.toString(i);
  }

  public static String toString(boolean b)
  {
    // Always yields "true" or "false".
    return new Boolean(b).toString();
  }


  /**
   * Shared rules: IXml becomes its text, and null or an empty string give null. A Number is
   * narrowed, and a String is parsed. Any other type throws NumberFormatException with a message
   * from WebAppRes.
   */
  public static Integer toInteger(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Number)
    {
      // Narrowing drops the fraction and wraps on overflow: 3.9 gives 3, and 4294967297L gives 1.
      return new Integer(((Number) o).intValue());
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      // Integer.valueOf accepts no fraction or surrounding spaces, so "12.0" and " 12" throw
      // NumberFormatException.
      return Integer.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(WebAppRes.getString("DataConverter.0"),
        o.getClass().getName()));
    }
  }

  /**
   * Null and the empty string both become 0, so a missing value can't be told from zero.
   * Unparseable text and unsupported types still throw.
   */
  public static int toint(Object o)
  {
    Integer i = toInteger(o);
    if (i == null)
      return 0;
    return i.intValue();
  }

  public static Long toLong(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Number)
    {
      // A Double or Float loses its fraction here: 7.8 gives 7.
      return new Long(((Number) o).longValue());
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      return Long.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(WebAppRes.getString("DataConverter.1"),
        o.getClass().getName()));
    }
  }

  public static long tolong(Object o)
  {
    Long i = toLong(o);
    if (i == null)
      return 0;
    return i.longValue();
  }

  public static Double toDouble(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Number)
    {
      return new Double(((Number) o).doubleValue());
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      // Unlike the integer parsers, Double.valueOf trims surrounding whitespace and also accepts
      // "NaN" and "Infinity".
      return Double.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(
          WebAppRes.getString("DataConverter.2"),
          o.getClass().getName()));
    }
  }

  /**
   * Returns a double containing a primitive, decoded from a
   * double inside the parameter <code>Object</code>. If the parameter
   * <code>Object</code> does not contain a double, an NumberFormatException
   * is thrown.
   *
   * If the parameter is <code>null</code> then 0.0 is returned.
   *
   * @param o The <code>Object</code> to decode a double from.
   * @return The double decoded from the supplied <code>Object</code>.
   */
  public static double todouble(Object o)
  {
    Double d = toDouble(o);
    if (d == null)
      return 0.0d;
    return d.doubleValue();
  }

  public static Float toFloat(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Number)
    {
      return new Float(((Number) o).floatValue());
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      return Float.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(
          WebAppRes.getString("DataConverter.3"),
          o.getClass().getName()));
    }
  }

  /**
   * Returns a float containing a primitive, decoded from a
   * float inside the parameter <code>Object</code>. If the parameter
   * <code>Object</code> does not contain a float, an NumberFormatException
   * is thrown.
   *
   * If the parameter is <code>null</code> then 0.0f is returned.
   *
   * @param o The <code>Object</code> to decode a float from.
   * @return The float decoded from the supplied <code>Object</code>.
   */
  public static float tofloat(Object o)
  {
    Float d = toFloat(o);
    if (d == null)
      return 0.0f;
    return d.floatValue();
  }

  /**
   * Only a Byte passes through unchanged. Any other Number, such as an Integer, falls to the
   * exception branch.
   */
  public static Byte toByte(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Byte)
    {
      return (Byte) o;
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      // Byte.valueOf accepts only -128 to 127, so "200" throws NumberFormatException.
      return Byte.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(
          WebAppRes.getString("DataConverter.4"),
          o.getClass().getName()));
    }
  }

  /**
   * Returns a byte containing a primitive, decoded from a
   * byte inside the parameter <code>Object</code>. If the parameter
   * <code>Object</code> does not contain a byte, an NumberFormatException
   * is thrown.
   *
   * If the parameter is <code>null</code> then 0 is returned.
   *
   * @param o The <code>Object</code> to decode a byte from.
   * @return The byte decoded from the supplied <code>Object</code>.
   */
  public static byte tobyte(Object o)
  {
    Byte d = toByte(o);
    if (d == null)
      return (byte) 0;
    return d.byteValue();
  }

  /**
   * This converter never throws for a non-null input. Any non-Character uses the first character
   * of its toString: "yes" gives 'y', and 42 gives '4'.
   */
  public static Character toCharacter(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Character)
    {
      return (Character) o;
    }
    else
    {
      String s = o.toString();
      if (s.length() == 0)
      {
        return null;
      }
      char c = s.charAt(0);
      return new Character(c);
    }
  }

  public static Boolean toBoolean(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Boolean)
    {
      return (Boolean) o;
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      // Only "true", "t" and "yes" (any case) or exactly "1" count as true. Everything else,
      // including "" and "on", gives FALSE. Unlike the numeric converters, an empty string is not
      // mapped to null.
      if ("true".equalsIgnoreCase(s)
        || "1".equals(s)
        || "t".equalsIgnoreCase(s)
        || "yes".equalsIgnoreCase(s))
      {
        return Boolean.TRUE;
      }
      else
      {
        return Boolean.FALSE;
      }
    }
    else
    {
      // A non-String, non-Boolean such as Integer 1 throws instead of being read as true.
      throw new NumberFormatException(
        StringUtil.printf(
          WebAppRes.getString("DataConverter.5"),
          o.getClass().getName()));
    }
  }

  public static boolean toboolean(Object o)
  {
    Boolean d = toBoolean(o);
    if (d == null)
      return false;
    return d.booleanValue();
  }

  public static Short toShort(Object o)
  {
    if (o instanceof IXml)
    {
      o = ((IXml) o).getText();
    }
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Number)
    {
      // shortValue wraps on overflow: 40000 gives -25536.
      return new Short(((Number) o).shortValue());
    }
    else if (o instanceof String)
    {
      String s = (String) o;
      if (s == null || s.length() == 0)
      {
        return null;
      }
      return Short.valueOf(s);
    }
    else
    {
      throw new NumberFormatException(
        StringUtil.printf(
          WebAppRes.getString("DataConverter.6"),
          o.getClass().getName()));
    }
  }

  /**
   * The short result is widened to the int return type. Null or an empty string give 0.
   */
  public static int toshort(Object o)
  {
    Short d = toShort(o);
    if (d == null)
      return (short) 0;
    return d.shortValue();
  }

  /**
   * Returns an IXml object containing a representation of the text in the
   * supplied object
   *
   * @param o The <code>Object</code> to turn into an XML document
   * @return An XML representation of the supplied object
   */
  public static IXml toIXml(Object o)
  {
    // An existing IXml comes back as the same instance, not a copy.
    if (o instanceof IXml)
    {
      return (IXml) o;
    }
    if (o == null)
    {
      // Null is treated as empty text, which then goes through the parse-or-wrap path below.
      o = "";
    }
    String s = o.toString();
    IXml rv = null;
    try
    {
      rv = XmlUtil.parseXml(s);
      // A parse result counts only if its root has a non-empty name. Parse exceptions are
      // swallowed, so any text falls through to the wrapping below.
      if (rv != null && rv.getName() != null && rv.getName().length() > 0)
        return rv;
    }
    catch (Exception ex) {}

    // Not parseable as XML: wrap the text in a "Value" element
    rv = XmlUtil.create("Value");
    // The whole text is stored as the element's text: "abc" gives a Value element whose text is
    // abc.
    rv.setText(s);
    return rv;
  }

  /**
   * Appends an object to another object. Different data types are handled as
   * appropriate.
   * <ul>
   * <li>If the base value is an <code>IXml</code> node, the append object is
   *    added to it. The resulting <code>IXml</code> is returned.</li>
   * </ul>
   * 
   * @param baseValue the base to which the second parameter is to be appended
   * @param appendValue value which is to be appended to the first parameter
   * @return the base value with the appended value included
   */
  public static Object append(Object baseValue, Object appendValue)
  {
    // Special handling to make return code easier to read.
    if (baseValue == null)
    {
      // A null base returns appendValue unchanged whatever its type, and two nulls give null. The
      // type check below is never reached in that case.
      return appendValue;
    }
    else if (appendValue == null)
    {
      return baseValue;
    }

    // For a String base, the result is a new string and the base object is not changed: "a" with 5
    // gives "a5".
    if (baseValue instanceof String)
    {
      String strBaseValue = (String) baseValue;
      String strAppendValue = DataConverter.toString(appendValue);
      if (strAppendValue != null)
      {
        strBaseValue = strBaseValue + strAppendValue;
      }
      return strBaseValue;
    }
    else if (baseValue instanceof IXml)
    {
      IXml ixmlBaseValue = (IXml) baseValue;
      if (appendValue instanceof IXml)
      {
        // A node appended to itself is left as it is.
        if (ixmlBaseValue != (IXml) appendValue)
        {
          // The base node is changed in place and then returned, so every holder of that reference
          // sees the copied content.
          ixmlBaseValue.copyContent((IXml) appendValue);
        }
      }
      else
      {
        String strAppendValue = DataConverter.toString(appendValue);
        if (strAppendValue != null)
        {
          // A non-XML value is added as a CDATA section, so markup characters in it stay text
          // rather than becoming nodes.
          ixmlBaseValue.addCDATASection(strAppendValue);
        }
      }
      return ixmlBaseValue;
    }
    else
    {
      // Can't append the parameters, we don't know how to.
      String msg =
        StringUtil.printf(
          WebAppRes.getString("DataConverter.7"),
          appendValue.getClass().getName(),
          baseValue.getClass().getName());
      // Any other base type, such as Integer, throws even when appendValue is a String.
      throw new UnsupportedOperationException(msg);
    }
  }

}
