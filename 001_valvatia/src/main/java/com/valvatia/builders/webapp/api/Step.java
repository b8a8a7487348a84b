/*
 * Gives generation code typed access to the inputs of one call to the
 * com.valvatia.builders.webapp.StepBuilder builder, all held in the inherited builderInputs. Each
 * getter reads one input by its key string with a fixed fallback: null for String and IXml, false
 * for boolean. Each setter writes through the inherited set method for that type. The constructor
 * binds the object to a parent BuilderCall and a GenContext, and the nested interface lists the
 * input keys and the literal values some inputs take.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Step extends BaseBuilderAPI
{
  /**
   * Key names and value literals for the StepBuilder inputs. The accessors below spell the same
   * keys as literals instead of using these constants, so renaming a key means changing the
   * constant and the matching getter and setter together.
   */
  public interface BuilderStaticValues
  {
    /**
     * Same id string the constructor hands to BaseBuilderAPI.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.StepBuilder";

    public static final String Name = "Name";

    public static final String Description = "Description";

    /**
     * The _OnInitialize_Warnings, _OnEnter_Warnings and _OnSubmit_Warnings keys exist only as
     * constants; this class has no typed getter or setter for any of them.
     */
    public static final String _OnInitialize_Warnings = "_OnInitialize_Warnings";

    public static final String OnInitialize = "OnInitialize";

    public static final String _OnEnter_Warnings = "_OnEnter_Warnings";

    public static final String OnEnterArguments = "OnEnterArguments";

    /**
     * The OEAVAL_ group follows OnEnterArguments and holds Name and Type literals plus eleven Type
     * values: String, IXml, Object and the eight Java primitive types. The OSAVAL_ group below
     * repeats the same eleven next to OnSubmitArguments.
     */
    public static final String OEAVAL_Name = "Name";

    public static final String OEAVAL_Type = "Type";

    public static final String OEAVAL_Type_String = "String";

    public static final String OEAVAL_Type_IXml = "IXml";

    public static final String OEAVAL_Type_Object = "Object";

    public static final String OEAVAL_Type_boolean = "boolean";

    public static final String OEAVAL_Type_byte = "byte";

    public static final String OEAVAL_Type_char = "char";

    public static final String OEAVAL_Type_double = "double";

    public static final String OEAVAL_Type_float = "float";

    public static final String OEAVAL_Type_int = "int";

    public static final String OEAVAL_Type_long = "long";

    public static final String OEAVAL_Type_short = "short";

    public static final String OnEnter = "OnEnter";

    public static final String bRenderPage = "bRenderPage";

    public static final String PageType = "PageType";

    /**
     * PageType takes Existing or New; getPageType returns the raw string, so compare it against
     * these constants.
     */
    public static final String PTVAL_Existing = "Existing";

    public static final String PTVAL_New = "New";

    public static final String PageName = "PageName";

    public static final String URL = "URL";

    public static final String DesignTimeImport = "DesignTimeImport";

    /**
     * DTIVAL_ holds the string forms "true" and "false", while getDesignTimeImport and
     * setDesignTimeImport treat DesignTimeImport as a boolean.
     */
    public static final String DTIVAL_true = "true";

    public static final String DTIVAL_false = "false";

    public static final String AbsoluteURLs = "AbsoluteURLs";

    public static final String PageData = "PageData";

    public static final String OnSubmitArguments = "OnSubmitArguments";

    public static final String OSAVAL_Name = "Name";

    public static final String OSAVAL_Type = "Type";

    public static final String OSAVAL_Type_String = "String";

    public static final String OSAVAL_Type_IXml = "IXml";

    public static final String OSAVAL_Type_Object = "Object";

    public static final String OSAVAL_Type_boolean = "boolean";

    public static final String OSAVAL_Type_byte = "byte";

    public static final String OSAVAL_Type_char = "char";

    public static final String OSAVAL_Type_double = "double";

    public static final String OSAVAL_Type_float = "float";

    public static final String OSAVAL_Type_int = "int";

    public static final String OSAVAL_Type_long = "long";

    public static final String OSAVAL_Type_short = "short";

    public static final String _OnSubmit_Warnings = "_OnSubmit_Warnings";

    public static final String OnSubmit = "OnSubmit";
  }

  public String getName()
  {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  public String getDescription()
  {
    return builderInputs.getString("Description", null);
  }

  public void setDescription(String value)
  {
    setStringInput("Description", value);
  }

  /**
   * XML inputs are read with getXml and a null fallback, so callers check for null before walking
   * the returned IXml.
   */
  public IXml getOnInitialize()
  {
    return builderInputs.getXml("OnInitialize", null);
  }

  public void setOnInitialize(IXml value)
  {
    setXmlInput("OnInitialize", value);
  }

  public IXml getOnEnterArguments()
  {
    return builderInputs.getXml("OnEnterArguments", null);
  }

  public void setOnEnterArguments(IXml value)
  {
    setXmlInput("OnEnterArguments", value);
  }

  public IXml getOnEnter()
  {
    return builderInputs.getXml("OnEnter", null);
  }

  public void setOnEnter(IXml value)
  {
    setXmlInput("OnEnter", value);
  }

  /**
   * Every boolean getter in this class, bRenderPage included, passes false as its fallback.
   */
  public boolean getbRenderPage()
  {
    return builderInputs.getBoolean("bRenderPage", false);
  }

  public void setbRenderPage(boolean value)
  {
    setBooleanInput("bRenderPage", value);
  }

  public String getPageType()
  {
    return builderInputs.getString("PageType", null);
  }

  public void setPageType(String value)
  {
    setStringInput("PageType", value);
  }

  public String getPageName()
  {
    return builderInputs.getString("PageName", null);
  }

  public void setPageName(String value)
  {
    setStringInput("PageName", value);
  }

  public String getURL()
  {
    return builderInputs.getString("URL", null);
  }

  public void setURL(String value)
  {
    setStringInput("URL", value);
  }

  public boolean getDesignTimeImport()
  {
    return builderInputs.getBoolean("DesignTimeImport", false);
  }

  public void setDesignTimeImport(boolean value)
  {
    setBooleanInput("DesignTimeImport", value);
  }

  public boolean getAbsoluteURLs()
  {
    return builderInputs.getBoolean("AbsoluteURLs", false);
  }

  public void setAbsoluteURLs(boolean value)
  {
    setBooleanInput("AbsoluteURLs", value);
  }

  public IXml getPageData()
  {
    return builderInputs.getXml("PageData", null);
  }

  public void setPageData(IXml value)
  {
    setXmlInput("PageData", value);
  }

  public IXml getOnSubmitArguments()
  {
    return builderInputs.getXml("OnSubmitArguments", null);
  }

  public void setOnSubmitArguments(IXml value)
  {
    setXmlInput("OnSubmitArguments", value);
  }

  public IXml getOnSubmit()
  {
    return builderInputs.getXml("OnSubmit", null);
  }

  public void setOnSubmit(IXml value)
  {
    setXmlInput("OnSubmit", value);
  }

  /**
   * parent and gc go straight to BaseBuilderAPI together with the StepBuilder id.
   */
  public Step(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, "com.valvatia.builders.webapp.StepBuilder");
    // The empty array declares none of the inputs above as required.
    setRequiredInputNames(new String[] {});
  }
}
