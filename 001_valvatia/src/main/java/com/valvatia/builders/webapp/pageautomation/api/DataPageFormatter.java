/*
 * Wraps one call of the DataPageFormatter builder as typed properties. The three format inputs are
 * strings, while TypeModifications and RequestedParsers are XML read with getXml and written with
 * setXmlInput. Every read passes null as the default, so an unset input of either kind comes back
 * as null. BuilderStaticValues supplies the input names and the offered type strings for
 * TypeModifications entries.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
* DataPageFormatter API
*/
public class DataPageFormatter extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPageFormatter";

        public static final String Name = "Name";

        public static final String DateFormat = "DateFormat";

        public static final String DateSample = "DateSample";

        public static final String TimeFormat = "TimeFormat";

        public static final String TimeSample = "TimeSample";

        public static final String DateTimeFormat = "DateTimeFormat";

        public static final String DateTimeSample = "DateTimeSample";

        /**
         * TypeModifications is an XML input; TMVAL_Field and TMVAL_Type are grouped with it, and
         * the TMVAL_Type_ strings are the offered type texts. "Floating Point" contains a space,
         * so it does not match a run-together spelling.
         */
        public static final String TypeModifications = "TypeModifications";
        public static final String TMVAL_Field = "Field";
        public static final String TMVAL_Type = "Type";
        public static final String TMVAL_Type_String = "String";
        public static final String TMVAL_Type_Integer = "Integer";
        public static final String TMVAL_Type_FloatingPoint = "Floating Point";
        public static final String TMVAL_Type_Boolean = "Boolean";
        public static final String TMVAL_Type_Date = "Date";
        public static final String TMVAL_Type_Time = "Time";
        public static final String TMVAL_Type_DateTime = "DateTime";

        public static final String RequestedParsers = "RequestedParsers";
    }


  public String getName()
  {
     return builderInputs.getString("Name", null);
  }
  public void setName(String value)
  {
     setStringInput("Name", value);
  }
  public String getDateFormat()
  {
     return builderInputs.getString("DateFormat", null);
  }
  public void setDateFormat(String value)
  {
     setStringInput("DateFormat", value);
  }
  public String getTimeFormat()
  {
     return builderInputs.getString("TimeFormat", null);
  }
  public void setTimeFormat(String value)
  {
     setStringInput("TimeFormat", value);
  }
  public String getDateTimeFormat()
  {
     return builderInputs.getString("DateTimeFormat", null);
  }
  public void setDateTimeFormat(String value)
  {
     setStringInput("DateTimeFormat", value);
  }
  /**
   * Returns the whole XML input, or null when it was never set.
   */
  public IXml getTypeModifications()
  {
     return builderInputs.getXml("TypeModifications", null);
  }
  public void setTypeModifications(IXml value)
  {
     setXmlInput("TypeModifications", value);
  }
  public IXml getRequestedParsers()
  {
     return builderInputs.getXml("RequestedParsers", null);
  }
  public void setRequestedParsers(IXml value)
  {
     setXmlInput("RequestedParsers", value);
  }

/**
 * Creates a call of the DataPageFormatter Builder.
 * @param parent the parent builder call
 * @param gc the generation context
 */
  public DataPageFormatter(BuilderCall parent, GenContext gc)
  {
    // The superclass receives this builder's BuilderDefId, then an empty array marks no input as
    // required.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }
}
