/*
 * Gives code a typed way to read and set the named inputs of one builder definition, so callers
 * need not handle raw key strings. The nested constants interface holds every input key together
 * with the fixed option strings some inputs accept. Each getter reads one key from the inherited
 * builderInputs, and each setter writes the same key through the inherited setStringInput,
 * setXmlInput or setBooleanInput helper. String, XML and boolean inputs each have their own
 * accessor pair. The constructor passes the builder definition id to the base class and registers
 * an empty list of required input names, and keeps no other state.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 *   AUTO-GENERATED JAVA API CLASS.
 **/
public class DataViewPortlet extends BaseBuilderAPI {

  /**
   *  static holder for Builder constants
   */
  public interface BuilderStaticValues {
    /**
     * Interface fields are implicitly public, static and final, so every entry here is a
     * compile-time constant. This id is the third argument the constructor gives the base class,
     * and it ties the generated API to a single builder definition.
     */
    public String BuilderDefId = "com.valvatia.builders.webapp.DataViewPortletBuilder";
    
    /**
     * This key string is "Name", and so are DSWSDLAVAL_Name, DSLOCALAVAL_Name and DSHTTPAVAL_Name.
     * They are separate constants with equal values, so pick the one that belongs to the input
     * being read rather than relying on the shared text.
     */
    public String Name = "Name";

    /**
     * The DSTVAL_ constants below are the option values for this key. Their case is mixed ("WSDL",
     * "Database", "LOCAL"), and String.equals is case-sensitive, so compare against these
     * constants rather than hand-typed literals.
     */
    public String DataSource_Type = "DataSource_Type";
    public String DSTVAL_WSDL = "WSDL";
    public String DSTVAL_HTTP = "HTTP";
    public String DSTVAL_Database = "Database";
    public String DSTVAL_Variable = "Variable";
    public String DSTVAL_LOCAL = "LOCAL";
    public String DataSource_WSDL_URL = "DataSource_WSDL_URL";
    public String DataSource_WSDL_Refresh = "DataSource_WSDL_Refresh";
    public String DataSource_WSDL_Operation = "DataSource_WSDL_Operation";
    public String DataSource_WSDL_Arguments = "DataSource_WSDL_Arguments";
    /**
     * These two names sit beside the WSDL arguments key, which getDataSource_WSDL_Arguments reads
     * as IXml. The LOCAL and HTTP argument groups below repeat the same "Name"/"Value" pair under
     * their own prefixes.
     */
    public String DSWSDLAVAL_Name = "Name";
    public String DSWSDLAVAL_Value = "Value";
    public String DataSource_WSDL_OverrideServiceURL = "DataSource_WSDL_OverrideServiceURL";
    public String DataSource_LOCAL_ModelName = "DataSource_LOCAL_ModelName";
    public String DataSource_LOCAL_Refresh = "DataSource_LOCAL_Refresh";
    public String DataSource_LOCAL_Operation = "DataSource_LOCAL_Operation";
    public String DataSource_LOCAL_Arguments = "DataSource_LOCAL_Arguments";
    public String DSLOCALAVAL_Name = "Name";
    public String DSLOCALAVAL_Value = "Value";
    public String DataSource_HTTP_URL = "DataSource_HTTP_URL";
    public String DataSource_HTTP_RequestType = "DataSource_HTTP_RequestType";
    /**
     * These are the two option strings for DataSource_HTTP_RequestType. The getter returns
     * whatever string was stored, so a value outside this pair is passed through to callers
     * unchanged.
     */
    public String DSHTTPRTVAL_GET = "GET";
    public String DSHTTPRTVAL_POST = "POST";
    public String DataSource_HTTP_Arguments = "DataSource_HTTP_Arguments";
    public String DSHTTPAVAL_Name = "Name";
    public String DSHTTPAVAL_Value = "Value";
    public String DataSource_HTTP_PostProcessHTML = "DataSource_HTTP_PostProcessHTML";
    /**
     * These are the two option strings for DataSource_HTTP_PostProcessHTML, stored and returned as
     * plain text by its accessor pair.
     */
    public String DSHTTPPPHTMLVAL_none = "none";
    public String DSHTTPPPHTMLVAL_convertURLs = "convertURLs";
    public String DataSource_DB_DoFetchDataSourceNames = "DataSource_DB_DoFetchDataSourceNames";
    public String DataSource_DB_JNDI_DataSource = "DataSource_DB_JNDI_DataSource";
    public String DataSource_DB_Query = "DataSource_DB_Query";
    public String DataSource_DB_UseColumnLabels = "DataSource_DB_UseColumnLabels";
    public String DataSource_DB_EntityTypeToFetch = "DataSource_DB_EntityTypeToFetch";
    /**
     * These are the two option strings for DataSource_DB_EntityTypeToFetch. The value
     * "StoredProcedures" is a single word with no space.
     */
    public String DSDBETTFVAL_Tables = "Tables";
    public String DSDBETTFVAL_StoredProcedures = "StoredProcedures";
    public String DataSource_DB_CatalogPattern = "DataSource_DB_CatalogPattern";
    public String DataSource_DB_SchemaPattern = "DataSource_DB_SchemaPattern";
    public String DataSource_DB_EntityPattern = "DataSource_DB_EntityPattern";
    public String DataSource_DB_FetchEntityNames = "DataSource_DB_FetchEntityNames";
    public String DataSource_DB_EntityName = "DataSource_DB_EntityName";
    public String DataSource_DB_StatementType = "DataSource_DB_StatementType";
    /**
     * These are the four statement-type option strings for DataSource_DB_StatementType. Each is
     * capitalised like its constant name, for example DSDBSTVAL_Select is "Select".
     */
    public String DSDBSTVAL_Select = "Select";
    public String DSDBSTVAL_Insert = "Insert";
    public String DSDBSTVAL_Update = "Update";
    public String DSDBSTVAL_Delete = "Delete";
    public String DataSource_DB_GenerateSampleSql = "DataSource_DB_GenerateSampleSql";
    public String DataSource_DB_SampleSql = "DataSource_DB_SampleSql";
    public String DataSource_DB_SampleParameters = "DataSource_DB_SampleParameters";
    /**
     * These five names are the column keys for the sample-parameter input. The groups that follow
     * list the allowed values for Position, Direction and TypeCast in that order.
     */
    public String DataSource_DB_SampleParametersVAL_Position = "Position";
    public String DataSource_DB_SampleParametersVAL_Direction = "Direction";
    public String DataSource_DB_SampleParametersVAL_DbType = "DbType";
    public String DataSource_DB_SampleParametersVAL_TypeCast = "TypeCast";
    public String DataSource_DB_SampleParametersVAL_ValueSetCastMethod = "ValueSetCastMethod";
    /**
     * Positions are held as strings "1" through "10", ten constants in all. A position as an int
     * needs Integer.parseInt on one of these values, and no constant exists for 11 or above.
     */
    public String DataSource_DB_SampleParametersVAL_Position_1 = "1";
    public String DataSource_DB_SampleParametersVAL_Position_2 = "2";
    public String DataSource_DB_SampleParametersVAL_Position_3 = "3";
    public String DataSource_DB_SampleParametersVAL_Position_4 = "4";
    public String DataSource_DB_SampleParametersVAL_Position_5 = "5";
    public String DataSource_DB_SampleParametersVAL_Position_6 = "6";
    public String DataSource_DB_SampleParametersVAL_Position_7 = "7";
    public String DataSource_DB_SampleParametersVAL_Position_8 = "8";
    public String DataSource_DB_SampleParametersVAL_Position_9 = "9";
    public String DataSource_DB_SampleParametersVAL_Position_10 = "10";
    /**
     * These are the four direction option strings; "InputOutput" is one word with no separator.
     */
    public String DataSource_DB_SampleParametersVAL_Direction_Input = "Input";
    public String DataSource_DB_SampleParametersVAL_Direction_Output = "Output";
    public String DataSource_DB_SampleParametersVAL_Direction_InputOutput = "InputOutput";
    public String DataSource_DB_SampleParametersVAL_Direction_Unknown = "Unknown";
    /**
     * The TypeCast options begin with "Automatic" and "Custom". From ARRAY onward, each string
     * spells the name of a java.sql.Types constant, for example "VARCHAR" and "TIMESTAMP".
     */
    public String DataSource_DB_SampleParametersVAL_TypeCast_Automatic = "Automatic";
    public String DataSource_DB_SampleParametersVAL_TypeCast_Custom = "Custom";
    public String DataSource_DB_SampleParametersVAL_TypeCast_ARRAY = "ARRAY";
    public String DataSource_DB_SampleParametersVAL_TypeCast_BIGINT = "BIGINT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_BINARY = "BINARY";
    public String DataSource_DB_SampleParametersVAL_TypeCast_BIT = "BIT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_BLOB = "BLOB";
    public String DataSource_DB_SampleParametersVAL_TypeCast_CHAR = "CHAR";
    public String DataSource_DB_SampleParametersVAL_TypeCast_CLOB = "CLOB";
    public String DataSource_DB_SampleParametersVAL_TypeCast_DATE = "DATE";
    public String DataSource_DB_SampleParametersVAL_TypeCast_DECIMAL = "DECIMAL";
    public String DataSource_DB_SampleParametersVAL_TypeCast_DISTINCT = "DISTINCT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_DOUBLE = "DOUBLE";
    public String DataSource_DB_SampleParametersVAL_TypeCast_FLOAT = "FLOAT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_INTEGER = "INTEGER";
    public String DataSource_DB_SampleParametersVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
    public String DataSource_DB_SampleParametersVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
    public String DataSource_DB_SampleParametersVAL_TypeCast_NULL = "NULL";
    public String DataSource_DB_SampleParametersVAL_TypeCast_NUMERIC = "NUMERIC";
    public String DataSource_DB_SampleParametersVAL_TypeCast_OTHER = "OTHER";
    public String DataSource_DB_SampleParametersVAL_TypeCast_REAL = "REAL";
    public String DataSource_DB_SampleParametersVAL_TypeCast_REF = "REF";
    public String DataSource_DB_SampleParametersVAL_TypeCast_SMALLINT = "SMALLINT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_STRUCT = "STRUCT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_TIME = "TIME";
    public String DataSource_DB_SampleParametersVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
    public String DataSource_DB_SampleParametersVAL_TypeCast_TINYINT = "TINYINT";
    public String DataSource_DB_SampleParametersVAL_TypeCast_VARBINARY = "VARBINARY";
    public String DataSource_DB_SampleParametersVAL_TypeCast_VARCHAR = "VARCHAR";
    /**
     * These keys belong to the Variable data source. DataSource_Variable_InputObjectType takes one
     * of the three DSVIOTVAL_ strings just below.
     */
    public String DataSource_Variable_Name = "DataSource_Variable_Name";
    public String DataSource_Variable_InputObjectType = "DataSource_Variable_InputObjectType";
    public String DSVIOTVAL_String = "String";
    public String DSVIOTVAL_Bean = "Bean";
    public String DSVIOTVAL_Collection = "Collection";
    public String DataSource_Variable_BeanCollectionClassname = "DataSource_Variable_BeanCollectionClassname";
    /**
     * The Display_ keys start here. Those prefixed Display_Structure_Complex_ sit alongside the
     * DTVAL_Complex option of Display_Type.
     */
    public String Display_Page_Existing_PageURL = "Display_Page_Existing_PageURL";
    public String Display_Page_Existing_AbsoluteURLs = "Display_Page_Existing_AbsoluteURLs";
    public String Display_ErrorPageURL = "Display_ErrorPageURL";
    public String Display_Location = "Display_Location";
    /**
     * "data" is the only option string declared for Display_Location.
     */
    public String DLVAL_data = "data";
    public String Display_Type = "Display_Type";
    /**
     * These are the two option strings for Display_Type; the getter returns the raw string, so
     * compare with these constants.
     */
    public String DTVAL_Simple = "Simple";
    public String DTVAL_Complex = "Complex";
    public String Display_Structure_Complex_DoDataPaging = "Display_Structure_Complex_DoDataPaging";
    public String Display_Structure_Complex_PageSize = "Display_Structure_Complex_PageSize";
    public String Display_Structure_Complex_AddPagingButtons = "Display_Structure_Complex_AddPagingButtons";
    public String Display_Structure_Complex_CreateTags = "Display_Structure_Complex_CreateTags";
    public String Display_HTML_Template_File = "Display_HTML_Template_File";
    public String Display_StylesheetURL = "Display_StylesheetURL";
    public String DataSource_DB_AutoCreateInputs = "DataSource_DB_AutoCreateInputs";
    /**
     * These are the three option strings for DataSource_DB_AutoCreateInputs; each is a single
     * camel-case word with no spaces.
     */
    public String DSDBACIVAL_Manual = "Manual";
    public String DSDBACIVAL_AutoCreateDistinctVariables = "AutoCreateDistinctVariables";
    public String DSDBACIVAL_AutoCreateXMLVariable = "AutoCreateXMLVariable";
    public String DataSource_DB_InputParameters = "DataSource_DB_InputParameters";
    /**
     * These are the column keys for the query input-parameter XML, which
     * getDataSource_DB_InputParameters returns as IXml. SampleData appears only in this group.
     */
    public String DSDBIPVAL_Position = "Position";
    public String DSDBIPVAL_TypeCast = "TypeCast";
    public String DSDBIPVAL_Value = "Value";
    public String DSDBIPVAL_SampleData = "SampleData";
    /**
     * This list has the same values as the sample-parameter TypeCast list above, "Automatic" and
     * "Custom" followed by the java.sql.Types names, under the DSDBIPVAL_ prefix.
     */
    public String DSDBIPVAL_TypeCast_Automatic = "Automatic";
    public String DSDBIPVAL_TypeCast_Custom = "Custom";
    public String DSDBIPVAL_TypeCast_ARRAY = "ARRAY";
    public String DSDBIPVAL_TypeCast_BIGINT = "BIGINT";
    public String DSDBIPVAL_TypeCast_BINARY = "BINARY";
    public String DSDBIPVAL_TypeCast_BIT = "BIT";
    public String DSDBIPVAL_TypeCast_BLOB = "BLOB";
    public String DSDBIPVAL_TypeCast_CHAR = "CHAR";
    public String DSDBIPVAL_TypeCast_CLOB = "CLOB";
    public String DSDBIPVAL_TypeCast_DATE = "DATE";
    public String DSDBIPVAL_TypeCast_DECIMAL = "DECIMAL";
    public String DSDBIPVAL_TypeCast_DISTINCT = "DISTINCT";
    public String DSDBIPVAL_TypeCast_DOUBLE = "DOUBLE";
    public String DSDBIPVAL_TypeCast_FLOAT = "FLOAT";
    public String DSDBIPVAL_TypeCast_INTEGER = "INTEGER";
    public String DSDBIPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
    public String DSDBIPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
    public String DSDBIPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
    public String DSDBIPVAL_TypeCast_NULL = "NULL";
    public String DSDBIPVAL_TypeCast_NUMERIC = "NUMERIC";
    public String DSDBIPVAL_TypeCast_OTHER = "OTHER";
    public String DSDBIPVAL_TypeCast_REAL = "REAL";
    public String DSDBIPVAL_TypeCast_REF = "REF";
    public String DSDBIPVAL_TypeCast_SMALLINT = "SMALLINT";
    public String DSDBIPVAL_TypeCast_STRUCT = "STRUCT";
    public String DSDBIPVAL_TypeCast_TIME = "TIME";
    public String DSDBIPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
    public String DSDBIPVAL_TypeCast_TINYINT = "TINYINT";
    public String DSDBIPVAL_TypeCast_VARBINARY = "VARBINARY";
    public String DSDBIPVAL_TypeCast_VARCHAR = "VARCHAR";
    public String DataSource_DB_OutputParameters = "DataSource_DB_OutputParameters";
    /**
     * These are the column keys for the output-parameter XML. CastMethod and TransformMethod
     * appear only in this group, and Value and SampleData are not declared here.
     */
    public String DSDBOPVAL_Position = "Position";
    public String DSDBOPVAL_TypeCast = "TypeCast";
    public String DSDBOPVAL_CastMethod = "CastMethod";
    public String DSDBOPVAL_TransformMethod = "TransformMethod";
    /**
     * The output TypeCast list starts at "Custom" and declares no "Automatic" entry. By that check
     * it differs from the two input-side lists, which both begin with "Automatic".
     */
    public String DSDBOPVAL_TypeCast_Custom = "Custom";
    public String DSDBOPVAL_TypeCast_ARRAY = "ARRAY";
    public String DSDBOPVAL_TypeCast_BIGINT = "BIGINT";
    public String DSDBOPVAL_TypeCast_BINARY = "BINARY";
    public String DSDBOPVAL_TypeCast_BIT = "BIT";
    public String DSDBOPVAL_TypeCast_BLOB = "BLOB";
    public String DSDBOPVAL_TypeCast_CHAR = "CHAR";
    public String DSDBOPVAL_TypeCast_CLOB = "CLOB";
    public String DSDBOPVAL_TypeCast_DATE = "DATE";
    public String DSDBOPVAL_TypeCast_DECIMAL = "DECIMAL";
    public String DSDBOPVAL_TypeCast_DISTINCT = "DISTINCT";
    public String DSDBOPVAL_TypeCast_DOUBLE = "DOUBLE";
    public String DSDBOPVAL_TypeCast_FLOAT = "FLOAT";
    public String DSDBOPVAL_TypeCast_INTEGER = "INTEGER";
    public String DSDBOPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
    public String DSDBOPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
    public String DSDBOPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
    public String DSDBOPVAL_TypeCast_NULL = "NULL";
    public String DSDBOPVAL_TypeCast_NUMERIC = "NUMERIC";
    public String DSDBOPVAL_TypeCast_OTHER = "OTHER";
    public String DSDBOPVAL_TypeCast_REAL = "REAL";
    public String DSDBOPVAL_TypeCast_REF = "REF";
    public String DSDBOPVAL_TypeCast_SMALLINT = "SMALLINT";
    public String DSDBOPVAL_TypeCast_STRUCT = "STRUCT";
    public String DSDBOPVAL_TypeCast_TIME = "TIME";
    public String DSDBOPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
    public String DSDBOPVAL_TypeCast_TINYINT = "TINYINT";
    public String DSDBOPVAL_TypeCast_VARBINARY = "VARBINARY";
    public String DSDBOPVAL_TypeCast_VARCHAR = "VARCHAR";
    /**
     * These Display_Structure_Complex_ keys name resource-bundle and locale inputs. Of them, only
     * ResourceBundleName, Country, Language and LocaleKey get an accessor pair in this class.
     */
    public String Display_Structure_Complex_CreateResourceBundle = "Display_Structure_Complex_CreateResourceBundle";
    public String Display_Structure_Complex_CreateResourceBundleMessage = "Display_Structure_Complex_CreateResourceBundleMessage";
    public String Display_Structure_Complex_ResourceBundleName = "Display_Structure_Complex_ResourceBundleName";
    public String Display_Structure_Complex_Country = "Display_Structure_Complex_Country";
    public String Display_Structure_Complex_Language = "Display_Structure_Complex_Language";
    public String Display_Structure_Complex_LocaleKey = "Display_Structure_Complex_LocaleKey";
    /**
     * These JNDI keys are read back as plain strings by their getters further down. Nothing in
     * this class checks or transforms the stored values.
     */
    public String DataSource_DB_JNDI_ContextFactory = "DataSource_DB_JNDI_ContextFactory";
    public String DataSource_DB_JNDI_URL = "DataSource_DB_JNDI_URL";
    public String DataSource_DB_JNDI_Principal = "DataSource_DB_JNDI_Principal";
    public String DataSource_DB_JNDI_Credentials = "DataSource_DB_JNDI_Credentials";
    public String DataSource_SubPath = "DataSource_SubPath";
    public String GenerateMainAction = "GenerateMainAction";
    public String DataSource_DoLogging = "DataSource_DoLogging";
    public String Add_builder_name_to_artifacts = "Add_builder_name_to_artifacts";
    public String ModelName = "ModelName";
    public String SetProfiledInputValues = "SetProfiledInputValues";
    public String DataSource_DB_UseAlternateLocalAccess = "DataSource_DB_UseAlternateLocalAccess";
  }

  /**
   *  The Name of the Builder
   */
  public String getName() { 
    // Returns the String held under the "Name" key, with null as the second argument to getString.
    // No trimming or checking happens in this class.
    return builderInputs.getString(BuilderStaticValues.Name, null); 
  }
  /**
   * The value goes straight to the inherited setStringInput under the same key that getName reads,
   * so a set followed by a get uses one key.
   */
  public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

  /**
   *  Type of Datasource
   */
  public String getDataSource_Type() { 
    // The raw stored string comes back unchanged. Callers branch on it by comparing with the
    // DSTVAL_ constants, for example DSTVAL_Database.equals(getDataSource_Type()), which stays
    // false when the input is null.
    return builderInputs.getString(BuilderStaticValues.DataSource_Type, null); 
  }
  /**
   * No check against the DSTVAL_ options happens here. setDataSource_Type("Http") passes this
   * method and is stored, but it will not equal DSTVAL_HTTP ("HTTP") in a case-sensitive
   * comparison.
   */
  public void setDataSource_Type(String value) { setStringInput(BuilderStaticValues.DataSource_Type, value); }

  /**
   *  WSDL Service URL
   */
  public String getDataSource_WSDL_URL() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_WSDL_URL, null); 
  }
  public void setDataSource_WSDL_URL(String value) { setStringInput(BuilderStaticValues.DataSource_WSDL_URL, value); }

  /**
   * Operation Name
   */
  public String getDataSource_WSDL_Operation() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_WSDL_Operation, null); 
  }
  public void setDataSource_WSDL_Operation(String value) { setStringInput(BuilderStaticValues.DataSource_WSDL_Operation, value); }

  /**
   * Arguments for this operation
   */
  public IXml getDataSource_WSDL_Arguments() { 
    // XML inputs are read with getXml rather than getString, and null is the second argument. The
    // returned IXml is whatever builderInputs hands back; this method makes no copy of its own.
    return builderInputs.getXml(BuilderStaticValues.DataSource_WSDL_Arguments, null); 
  }
  /**
   * XML inputs are stored through setXmlInput. Using setStringInput for this key would store it by
   * a different path from the one getDataSource_WSDL_Arguments reads.
   */
  public void setDataSource_WSDL_Arguments(IXml value) { setXmlInput(BuilderStaticValues.DataSource_WSDL_Arguments, value); }

  /**
   *  Override the service URL?
   */
  public String getDataSource_WSDL_OverrideServiceURL() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_WSDL_OverrideServiceURL, null); 
  }
  public void setDataSource_WSDL_OverrideServiceURL(String value) { setStringInput(BuilderStaticValues.DataSource_WSDL_OverrideServiceURL, value); }

  /**
   *  Model Name
   */
  public String getDataSource_LOCAL_ModelName() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_LOCAL_ModelName, null); 
  }
  public void setDataSource_LOCAL_ModelName(String value) { setStringInput(BuilderStaticValues.DataSource_LOCAL_ModelName, value); }

  /**
   * Model Operation
   */
  public String getDataSource_LOCAL_Operation() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_LOCAL_Operation, null); 
  }
  public void setDataSource_LOCAL_Operation(String value) { setStringInput(BuilderStaticValues.DataSource_LOCAL_Operation, value); }

  /**
   * Arguments for this operation
   */
  public IXml getDataSource_LOCAL_Arguments() { 
    return builderInputs.getXml(BuilderStaticValues.DataSource_LOCAL_Arguments, null); 
  }
  public void setDataSource_LOCAL_Arguments(IXml value) { setXmlInput(BuilderStaticValues.DataSource_LOCAL_Arguments, value); }

  /**
   *  URL to this resource
   */
  public String getDataSource_HTTP_URL() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_HTTP_URL, null); 
  }
  public void setDataSource_HTTP_URL(String value) { setStringInput(BuilderStaticValues.DataSource_HTTP_URL, value); }

  /**
   * HTTP Request Method is
   */
  public String getDataSource_HTTP_RequestType() { 
    // Returns the request method string. Compare it with DSHTTPRTVAL_GET or DSHTTPRTVAL_POST
    // rather than literals, since those constants hold the exact case used.
    return builderInputs.getString(BuilderStaticValues.DataSource_HTTP_RequestType, null); 
  }
  public void setDataSource_HTTP_RequestType(String value) { setStringInput(BuilderStaticValues.DataSource_HTTP_RequestType, value); }

  /**
   *  Arguments for this HTTP call
   */
  public IXml getDataSource_HTTP_Arguments() { 
    return builderInputs.getXml(BuilderStaticValues.DataSource_HTTP_Arguments, null); 
  }
  public void setDataSource_HTTP_Arguments(IXml value) { setXmlInput(BuilderStaticValues.DataSource_HTTP_Arguments, value); }

  /**
   *  HTTP Output Post-Processing
   */
  public String getDataSource_HTTP_PostProcessHTML() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_HTTP_PostProcessHTML, null); 
  }
  public void setDataSource_HTTP_PostProcessHTML(String value) { setStringInput(BuilderStaticValues.DataSource_HTTP_PostProcessHTML, value); }

  /**
   *  JNDI Datasource Name:
   */
  public String getDataSource_DB_JNDI_DataSource() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_JNDI_DataSource, null); 
  }
  public void setDataSource_DB_JNDI_DataSource(String value) { setStringInput(BuilderStaticValues.DataSource_DB_JNDI_DataSource, value); }

  /**
   *  SQL Statement:
   */
  public String getDataSource_DB_Query() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_Query, null); 
  }
  public void setDataSource_DB_Query(String value) { setStringInput(BuilderStaticValues.DataSource_DB_Query, value); }

  /**
   *  Use column labels
   */
  public boolean getDataSource_DB_UseColumnLabels() { 
    // Boolean inputs come through getBoolean with false as the second argument, and this getter
    // returns a primitive boolean. A caller therefore cannot tell an input that holds false apart
    // by type.
    return builderInputs.getBoolean(BuilderStaticValues.DataSource_DB_UseColumnLabels, false); 
  }
  /**
   * The primitive boolean parameter rules out passing null. It is written through setBooleanInput,
   * the counterpart of the getBoolean read above.
   */
  public void setDataSource_DB_UseColumnLabels(boolean value) { setBooleanInput(BuilderStaticValues.DataSource_DB_UseColumnLabels, value); }

  /**
   * Data Source Variable Name:
   */
  public String getDataSource_Variable_Name() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_Variable_Name, null); 
  }
  public void setDataSource_Variable_Name(String value) { setStringInput(BuilderStaticValues.DataSource_Variable_Name, value); }

  /**
   * What is the object type of this data source?
   */
  public String getDataSource_Variable_InputObjectType() { 
    // Returns one of the DSVIOTVAL_ strings when the input was set from them; any other stored
    // text is returned as-is.
    return builderInputs.getString(BuilderStaticValues.DataSource_Variable_InputObjectType, null); 
  }
  public void setDataSource_Variable_InputObjectType(String value) { setStringInput(BuilderStaticValues.DataSource_Variable_InputObjectType, value); }

  /**
   * Bean Collection Class
   */
  public String getDataSource_Variable_BeanCollectionClassname() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_Variable_BeanCollectionClassname, null); 
  }
  public void setDataSource_Variable_BeanCollectionClassname(String value) { setStringInput(BuilderStaticValues.DataSource_Variable_BeanCollectionClassname, value); }

  /**
   *  Display page:
   */
  public String getDisplay_Page_Existing_PageURL() { 
    return builderInputs.getString(BuilderStaticValues.Display_Page_Existing_PageURL, null); 
  }
  public void setDisplay_Page_Existing_PageURL(String value) { setStringInput(BuilderStaticValues.Display_Page_Existing_PageURL, value); }

  /**
   *  Are the URLs in this page absolute?
   */
  public boolean getDisplay_Page_Existing_AbsoluteURLs() { 
    return builderInputs.getBoolean(BuilderStaticValues.Display_Page_Existing_AbsoluteURLs, false); 
  }
  public void setDisplay_Page_Existing_AbsoluteURLs(boolean value) { setBooleanInput(BuilderStaticValues.Display_Page_Existing_AbsoluteURLs, value); }

  /**
   * Error Page
   */
  public String getDisplay_ErrorPageURL() { 
    return builderInputs.getString(BuilderStaticValues.Display_ErrorPageURL, null); 
  }
  public void setDisplay_ErrorPageURL(String value) { setStringInput(BuilderStaticValues.Display_ErrorPageURL, value); }

  /**
   * Where do you want the display portion to be included?
   */
  public String getDisplay_Location() { 
    return builderInputs.getString(BuilderStaticValues.Display_Location, null); 
  }
  public void setDisplay_Location(String value) { setStringInput(BuilderStaticValues.Display_Location, value); }

  /**
   * Display Type
   */
  public String getDisplay_Type() { 
    // Returns the display type string. The Display_Structure_Complex_ getters below sit alongside
    // the DTVAL_Complex option of this input.
    return builderInputs.getString(BuilderStaticValues.Display_Type, null); 
  }
  public void setDisplay_Type(String value) { setStringInput(BuilderStaticValues.Display_Type, value); }

  /**
   * Do you want to do data paging:
   */
  public boolean getDisplay_Structure_Complex_DoDataPaging() { 
    return builderInputs.getBoolean(BuilderStaticValues.Display_Structure_Complex_DoDataPaging, false); 
  }
  public void setDisplay_Structure_Complex_DoDataPaging(boolean value) { setBooleanInput(BuilderStaticValues.Display_Structure_Complex_DoDataPaging, value); }

  /**
   * Number of rows per page
   */
  public String getDisplay_Structure_Complex_PageSize() { 
    // Although named a size, this input is stored and returned as a String. A caller wanting a row
    // count must parse it and handle a null or non-numeric value; for example, "25" parses to 25
    // rows.
    return builderInputs.getString(BuilderStaticValues.Display_Structure_Complex_PageSize, null); 
  }
  /**
   * The size is written as text through setStringInput, so pass a numeric string such as "10"
   * rather than an int.
   */
  public void setDisplay_Structure_Complex_PageSize(String value) { setStringInput(BuilderStaticValues.Display_Structure_Complex_PageSize, value); }

  /**
   * Add paging buttons:
   */
  public boolean getDisplay_Structure_Complex_AddPagingButtons() { 
    return builderInputs.getBoolean(BuilderStaticValues.Display_Structure_Complex_AddPagingButtons, false); 
  }
  public void setDisplay_Structure_Complex_AddPagingButtons(boolean value) { setBooleanInput(BuilderStaticValues.Display_Structure_Complex_AddPagingButtons, value); }

  /**
   * Add data tags?
   */
  public boolean getDisplay_Structure_Complex_CreateTags() { 
    return builderInputs.getBoolean(BuilderStaticValues.Display_Structure_Complex_CreateTags, false); 
  }
  public void setDisplay_Structure_Complex_CreateTags(boolean value) { setBooleanInput(BuilderStaticValues.Display_Structure_Complex_CreateTags, value); }

  /**
   * Page Template:
   */
  public String getDisplay_HTML_Template_File() { 
    return builderInputs.getString(BuilderStaticValues.Display_HTML_Template_File, null); 
  }
  public void setDisplay_HTML_Template_File(String value) { setStringInput(BuilderStaticValues.Display_HTML_Template_File, value); }

  /**
   * Stylesheet URL
   */
  public String getDisplay_StylesheetURL() { 
    return builderInputs.getString(BuilderStaticValues.Display_StylesheetURL, null); 
  }
  public void setDisplay_StylesheetURL(String value) { setStringInput(BuilderStaticValues.Display_StylesheetURL, value); }

  /**
   *  How do you want to work with the query input parameters?
   */
  public String getDataSource_DB_AutoCreateInputs() { 
    // Returns the mode string for query input parameters. Compare it with the DSDBACIVAL_
    // constants, for example DSDBACIVAL_Manual ("Manual").
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_AutoCreateInputs, null); 
  }
  public void setDataSource_DB_AutoCreateInputs(String value) { setStringInput(BuilderStaticValues.DataSource_DB_AutoCreateInputs, value); }

  /**
   *  Query input parameters
   */
  public IXml getDataSource_DB_InputParameters() { 
    // Returns the input-parameter XML, whose rows use the DSDBIPVAL_ column keys, with null as the
    // second argument to getXml.
    return builderInputs.getXml(BuilderStaticValues.DataSource_DB_InputParameters, null); 
  }
  public void setDataSource_DB_InputParameters(IXml value) { setXmlInput(BuilderStaticValues.DataSource_DB_InputParameters, value); }

  /**
   *  Output parameters
   */
  public IXml getDataSource_DB_OutputParameters() { 
    // Returns the output-parameter XML, whose rows use the DSDBOPVAL_ column keys rather than the
    // input-side DSDBIPVAL_ ones.
    return builderInputs.getXml(BuilderStaticValues.DataSource_DB_OutputParameters, null); 
  }
  public void setDataSource_DB_OutputParameters(IXml value) { setXmlInput(BuilderStaticValues.DataSource_DB_OutputParameters, value); }

  /**
   * Resource Bundle Base Name:
   */
  public String getDisplay_Structure_Complex_ResourceBundleName() { 
    return builderInputs.getString(BuilderStaticValues.Display_Structure_Complex_ResourceBundleName, null); 
  }
  public void setDisplay_Structure_Complex_ResourceBundleName(String value) { setStringInput(BuilderStaticValues.Display_Structure_Complex_ResourceBundleName, value); }

  /**
   *  Country:
   */
  public String getDisplay_Structure_Complex_Country() { 
    // Country and language are separate string inputs here. Combining them with the locale key is
    // left to callers.
    return builderInputs.getString(BuilderStaticValues.Display_Structure_Complex_Country, null); 
  }
  public void setDisplay_Structure_Complex_Country(String value) { setStringInput(BuilderStaticValues.Display_Structure_Complex_Country, value); }

  /**
   * Language:
   */
  public String getDisplay_Structure_Complex_Language() { 
    return builderInputs.getString(BuilderStaticValues.Display_Structure_Complex_Language, null); 
  }
  public void setDisplay_Structure_Complex_Language(String value) { setStringInput(BuilderStaticValues.Display_Structure_Complex_Language, value); }

  /**
   * Locale Key:
   */
  public String getDisplay_Structure_Complex_LocaleKey() { 
    return builderInputs.getString(BuilderStaticValues.Display_Structure_Complex_LocaleKey, null); 
  }
  public void setDisplay_Structure_Complex_LocaleKey(String value) { setStringInput(BuilderStaticValues.Display_Structure_Complex_LocaleKey, value); }

  /**
   *  JNDI Context Factory
   */
  public String getDataSource_DB_JNDI_ContextFactory() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_JNDI_ContextFactory, null); 
  }
  public void setDataSource_DB_JNDI_ContextFactory(String value) { setStringInput(BuilderStaticValues.DataSource_DB_JNDI_ContextFactory, value); }

  /**
   * JNDI Provider URL
   */
  public String getDataSource_DB_JNDI_URL() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_JNDI_URL, null); 
  }
  public void setDataSource_DB_JNDI_URL(String value) { setStringInput(BuilderStaticValues.DataSource_DB_JNDI_URL, value); }

  /**
   * JNDI Principal
   */
  public String getDataSource_DB_JNDI_Principal() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_JNDI_Principal, null); 
  }
  public void setDataSource_DB_JNDI_Principal(String value) { setStringInput(BuilderStaticValues.DataSource_DB_JNDI_Principal, value); }

  /**
   * JNDI PROVIDER Credentials
   */
  public String getDataSource_DB_JNDI_Credentials() { 
    // Returns the stored credential string exactly as held in builderInputs. This class does not
    // mask, encode or validate it.
    return builderInputs.getString(BuilderStaticValues.DataSource_DB_JNDI_Credentials, null); 
  }
  public void setDataSource_DB_JNDI_Credentials(String value) { setStringInput(BuilderStaticValues.DataSource_DB_JNDI_Credentials, value); }

  /**
   *  SubPath for Generated Artifacts
   */
  public String getDataSource_SubPath() { 
    return builderInputs.getString(BuilderStaticValues.DataSource_SubPath, null); 
  }
  public void setDataSource_SubPath(String value) { setStringInput(BuilderStaticValues.DataSource_SubPath, value); }

  /**
   * Add Portlet Action?
   */
  public boolean getGenerateMainAction() { 
    // Reads the GenerateMainAction flag. DataSource_DoLogging below is a separate boolean input
    // with its own key.
    return builderInputs.getBoolean(BuilderStaticValues.GenerateMainAction, false); 
  }
  public void setGenerateMainAction(boolean value) { setBooleanInput(BuilderStaticValues.GenerateMainAction, value); }

  /**
   * Add logging statements to Portlet Action?
   */
  public boolean getDataSource_DoLogging() { 
    return builderInputs.getBoolean(BuilderStaticValues.DataSource_DoLogging, false); 
  }
  public void setDataSource_DoLogging(boolean value) { setBooleanInput(BuilderStaticValues.DataSource_DoLogging, value); }

  /**
   * Add "DataViewPortlet" to the name of all artifacts created by this builder?
   */
  public boolean getAdd_builder_name_to_artifacts() { 
    // Reads the flag under the key "Add_builder_name_to_artifacts" with false as the second
    // argument. How artifact names use it is outside this class.
    return builderInputs.getBoolean(BuilderStaticValues.Add_builder_name_to_artifacts, false); 
  }
  public void setAdd_builder_name_to_artifacts(boolean value) { setBooleanInput(BuilderStaticValues.Add_builder_name_to_artifacts, value); }

  /**
   * Model Name
   */
  public String getModelName() { 
    return builderInputs.getString(BuilderStaticValues.ModelName, null); 
  }
  public void setModelName(String value) { setStringInput(BuilderStaticValues.ModelName, value); }

  /**
   * Use profiled input values to set inputs.
   */
  public boolean getSetProfiledInputValues() { 
    // Reads the SetProfiledInputValues flag through getBoolean, following the same pattern as the
    // other boolean inputs.
    return builderInputs.getBoolean(BuilderStaticValues.SetProfiledInputValues, false); 
  }
  public void setSetProfiledInputValues(boolean value) { setBooleanInput(BuilderStaticValues.SetProfiledInputValues, value); }

  /**
   * This accessor pair has no descriptive doc comment but follows the same boolean pattern:
   * getBoolean with false as the second argument, and setBooleanInput for writes.
   */
  public boolean getDataSource_DB_UseAlternateLocalAccess() { 
    return builderInputs.getBoolean(BuilderStaticValues.DataSource_DB_UseAlternateLocalAccess, false); 
  }
  public void setDataSource_DB_UseAlternateLocalAccess(boolean value) { setBooleanInput(BuilderStaticValues.DataSource_DB_UseAlternateLocalAccess, value); }


  /**
   * Constructor for API
   */
  public DataViewPortlet(BuilderCall parent, GenContext gc) {
    // The builder definition id goes to the base class together with the parent call and
    // generation context, which this class keeps no copy of.
    super(parent, gc
        , BuilderStaticValues.BuilderDefId // id="com.valvatia.builders.webapp.DataViewPortletBuilder" 
    );
    // An empty array is registered, so this class names no input as required, and any subset of
    // inputs may be set before use.
    setRequiredInputNames(new String[]{
    });
  }
}
