/*
 * Exposes the Java-to-XML converter builder's inputs as typed properties over BaseBuilderAPI. Each
 * getter reads the inherited builderInputs by a literal key that equals a BuilderStaticValues
 * constant. Each setter writes through the matching typed helper: strings, booleans, or IXml for
 * MappingData. String and IXml getters fall back to null and booleans fall back to false. The
 * empty required-name array makes no input mandatory.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class JavaXmlConverter
  extends BaseBuilderAPI
{
  public JavaXmlConverter(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.JavaXmlConverterBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JavaXmlConverterBuilder";

    public static final String Name = "Name";

    public static final String ObjectReference = "ObjectReference";

    /**
     * IsCollection has the string values ICVAL_false and ICVAL_true listed here, but
     * getIsCollection and setIsCollection handle it as a boolean.
     */
    public static final String IsCollection = "IsCollection";

    public static final String ICVAL_false = "false";

    public static final String ICVAL_true = "true";

    public static final String ClassName = "ClassName";

    public static final String XMLVariable = "XMLVariable";

    public static final String UseCustomMapping = "UseCustomMapping";

    public static final String MappingData = "MappingData";

    /**
     * The MDVAL_ names Element, GetMethod, SetMethod and Type are listed under MappingData. The
     * IXml accessors below pass that input through whole and do not read these names themselves.
     */
    public static final String MDVAL_Element = "Element";

    public static final String MDVAL_GetMethod = "GetMethod";

    public static final String MDVAL_SetMethod = "SetMethod";

    public static final String MDVAL_Type = "Type";

    public static final String GenerateSchema = "GenerateSchema";

    public static final String TopTagName = "TopTagName";

    public static final String RowTagName = "RowTagName";

    public static final String AutoInit = "AutoInit";

    public static final String GenerateEvents = "GenerateEvents";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public String getObjectReference() {
    return builderInputs.getString("ObjectReference", null);
  }

  public void setObjectReference(String pValue) {
    setStringInput("ObjectReference", pValue);
  }

  public boolean getIsCollection() {
    return builderInputs.getBoolean("IsCollection", false);
  }

  public void setIsCollection(boolean pValue) {
    setBooleanInput("IsCollection", pValue);
  }

  public String getClassName() {
    return builderInputs.getString("ClassName", null);
  }

  public void setClassName(String pValue) {
    setStringInput("ClassName", pValue);
  }

  public String getXMLVariable() {
    return builderInputs.getString("XMLVariable", null);
  }

  public void setXMLVariable(String pValue) {
    setStringInput("XMLVariable", pValue);
  }

  /**
   * UseCustomMapping and MappingData are stored independently. Setting MappingData does not turn
   * UseCustomMapping on, so a caller that needs both must set both.
   */
  public boolean getUseCustomMapping() {
    return builderInputs.getBoolean("UseCustomMapping", false);
  }

  public void setUseCustomMapping(boolean pValue) {
    setBooleanInput("UseCustomMapping", pValue);
  }

  /**
   * Returns the IXml held in builderInputs, or null when the fallback is used. The setter hands
   * the caller's IXml to setXmlInput without inspecting it.
   */
  public IXml getMappingData() {
    return builderInputs.getXml("MappingData", null);
  }

  public void setMappingData(IXml pValue) {
    setXmlInput("MappingData", pValue);
  }

  public boolean getGenerateSchema() {
    return builderInputs.getBoolean("GenerateSchema", false);
  }

  public void setGenerateSchema(boolean pValue) {
    setBooleanInput("GenerateSchema", pValue);
  }

  /**
   * TopTagName and RowTagName are separate strings with null fallbacks; nothing here supplies a
   * default tag name.
   */
  public String getTopTagName() {
    return builderInputs.getString("TopTagName", null);
  }

  public void setTopTagName(String pValue) {
    setStringInput("TopTagName", pValue);
  }

  public String getRowTagName() {
    return builderInputs.getString("RowTagName", null);
  }

  public void setRowTagName(String pValue) {
    setStringInput("RowTagName", pValue);
  }

  public boolean getAutoInit() {
    return builderInputs.getBoolean("AutoInit", false);
  }

  public void setAutoInit(boolean pValue) {
    setBooleanInput("AutoInit", pValue);
  }

  public boolean getGenerateEvents() {
    return builderInputs.getBoolean("GenerateEvents", false);
  }

  public void setGenerateEvents(boolean pValue) {
    setBooleanInput("GenerateEvents", pValue);
  }
}
