package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This Java source code has been generated for the
 * SqlCall builder. The Java source code represents
 * a builder API that is specific to the SqlCall builder
 * and can serve as a wrapper for configuring and 
 * instantiating.
 */
public class SqlCall extends BaseBuilderAPI {

  /**
   * Input keys and shortcut values for the SqlCall builder. A constant without VAL in its name is
   * an input key, used both by builderInputs reads and by the set*Input calls below. A constant
   * with VAL is a string value for one of those inputs. Some values share a string:
   * SampleParametersVAL_Position and ParametersVAL_Position are both "Position", and the TypeCast
   * values repeat across both sets. A value therefore only has meaning together with the input it
   * is written to. Many keys here, such as EntityTypeToFetch, CatalogPattern, SampleSql and
   * ApplySampleSql, have no typed accessor in this class. Changing a key string changes which
   * stored input every matching getter and setter touches.
   */
  public interface BuilderStaticValues {
    /**
     * Builder Definition ID for the
     * SqlCall builder.
     */
    
    public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlCallBuilder";
      
    /**
     * Name of the callable object (stored procedure or SQL statement)
     * REQUIRED
     */
    public static final String Name = "Name";
    /**
     * Name of the fetchable of actual DataSources, their UDP values and their labels
     */
    public static final String FetchDataSourceNames = "FetchDataSourceNames";
    /**
     * The name of the datasource.
     * REQUIRED
     */
    public static final String SqlDataSource = "SqlDataSource";
    /**
     * Overrides the value in the SqlDataSource input
     * at runtime.
     * OVERRIDE
     */
    public static final String SqlDataSourceOverride = "SqlDataSourceOverride";
    /**
     * Specifies whether to get a list of available tables (to create a single variable from), or whether
     * to get a list of available stored procedures and their parameters (to create multiple variables)
     * REQUIRED
     */
    public static final String EntityTypeToFetch = "EntityTypeToFetch";
    /**
     * Shortcut value for the EntityTypeToFetch input.
     */
    public static final String ETTFVAL_Tables = "Tables";
    /**
     * Shortcut value for the EntityTypeToFetch input.
     */
    public static final String ETTFVAL_StoredProcedures = "StoredProcedures";
    /**
     * You can use % and _ wildcards. Optional, and only valid if the EntityTypeToFetch input is StoredProcedures.
     * OPTIONAL
     */
    public static final String CatalogPattern = "CatalogPattern";
    /**
     * You can use % and _ wildcards. Optional, and only valid if the EntityTypeToFetch input is StoredProcedures.
     * OPTIONAL
     */
    public static final String SchemaPattern = "SchemaPattern";
    /**
     * This is the stored procedure or table name pattern that will be used to fetch entity names.
     * You can use % and _ wildcards.
     * REQUIRED
     */
    public static final String EntityPattern = "EntityPattern";
    /**
     * Retrieve catalogs, schema and stored procedure types
     */
    public static final String FetchEntityNames = "FetchEntityNames";
    /**
     * The name of the desired available stored procedure or table. Required.
     * REQUIRED
     */
    public static final String EntityName = "EntityName";
    /**
     * Specifies the type of SQL statement for the parsing to pick up any parameters and default variable names.
     * REQUIRED
     */
    public static final String StatementType = "StatementType";
    /**
     * Shortcut value for the StatementType input.
     */
    public static final String STVAL_Select = "Select";
    /**
     * Shortcut value for the StatementType input.
     */
    public static final String STVAL_Insert = "Insert";
    /**
     * Shortcut value for the StatementType input.
     */
    public static final String STVAL_Update = "Update";
    /**
     * Shortcut value for the StatementType input.
     */
    public static final String STVAL_Delete = "Delete";
    /**
     * Specifies whether to generate SQL, which can be subsequently applied by setting the ApplySampleSql input to true
     */
    public static final String GenerateSampleSql = "GenerateSampleSql";
    /**
     * This is the SQL statement that is generated when GenerateSampleSql input is true
     */
    public static final String SampleSql = "SampleSql";
    /**
     * Property used for communications between validate methods in the builder
     */
    public static final String SampleParameters = "SampleParameters";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position = "Position";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Direction = "Direction";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_DbType = "DbType";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast = "TypeCast";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_ValueSetCastMethod = "ValueSetCastMethod";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_1 = "1";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_2 = "2";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_3 = "3";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_4 = "4";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_5 = "5";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_6 = "6";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_7 = "7";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_8 = "8";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_9 = "9";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Position_10 = "10";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Direction_Input = "Input";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Direction_Output = "Output";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Direction_InputOutput = "InputOutput";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_Direction_Unknown = "Unknown";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_Automatic = "Automatic";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_Custom = "Custom";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_ARRAY = "ARRAY";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_BIGINT = "BIGINT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_BINARY = "BINARY";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_BIT = "BIT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_BLOB = "BLOB";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_CHAR = "CHAR";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_CLOB = "CLOB";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_DATE = "DATE";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_DECIMAL = "DECIMAL";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_DISTINCT = "DISTINCT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_DOUBLE = "DOUBLE";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_FLOAT = "FLOAT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_INTEGER = "INTEGER";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_NULL = "NULL";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_NUMERIC = "NUMERIC";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_OTHER = "OTHER";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_REAL = "REAL";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_REF = "REF";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_SMALLINT = "SMALLINT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_STRUCT = "STRUCT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_TIME = "TIME";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_TINYINT = "TINYINT";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_VARBINARY = "VARBINARY";
    /**
     * Shortcut value for the SampleParameters inputs.
     */
    public static final String SampleParametersVAL_TypeCast_VARCHAR = "VARCHAR";
    /**
     * Sets the StatementType to Select, applies the SampleSql, and populates the Parameters
     * with data from the SampleParameters property.
     */
    public static final String ApplySampleSql = "ApplySampleSql";
    /**
     * Allows you to set the generated Sql for the selected Explorer suggestion on the next regenerate.
     */
    public static final String ExplorerSuggestion = "ExplorerSuggestion";
    /**
     * The actual SQL statement to be executed.
     * REQUIRED
     */
    public static final String SqlStatement = "SqlStatement";
    /**
     * Overrides the value in the SqlStatement input
     * at runtime.
     * OVERRIDE
     */
    public static final String SqlStatementOverride = "SqlStatementOverride";
    /**
     * Determines whether the parameter bindings are defined manually in the Parameters datagrid or whether the Sql builder will automatically create variables with default names derived from the type code and position
     */
    public static final String ParameterBinding = "ParameterBinding";
    /**
     * Shortcut value for the ParameterBinding input.
     */
    public static final String PBVAL_Manual = "Manual";
    /**
     * Shortcut value for the ParameterBinding input.
     */
    public static final String PBVAL_AutoCreateDistinctVariables = "AutoCreateDistinctVariables";
    /**
     * Shortcut value for the ParameterBinding input.
     */
    public static final String PBVAL_AutoCreateXMLVariable = "AutoCreateXMLVariable";
    /**
     * Description of the parameters for the Sql
     */
    public static final String Parameters = "Parameters";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position = "Position";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Direction = "Direction";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast = "TypeCast";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_ValueSetCastMethod = "ValueSetCastMethod";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_1 = "1";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_2 = "2";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_3 = "3";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_4 = "4";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_5 = "5";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_6 = "6";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_7 = "7";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_8 = "8";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_9 = "9";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Position_10 = "10";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Direction_Input = "Input";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Direction_Output = "Output";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_Direction_InputOutput = "InputOutput";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_Automatic = "Automatic";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_Custom = "Custom";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_ARRAY = "ARRAY";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_BIGINT = "BIGINT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_BINARY = "BINARY";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_BIT = "BIT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_BLOB = "BLOB";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_CHAR = "CHAR";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_CLOB = "CLOB";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_DATE = "DATE";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_DECIMAL = "DECIMAL";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_DISTINCT = "DISTINCT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_DOUBLE = "DOUBLE";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_FLOAT = "FLOAT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_INTEGER = "INTEGER";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_NULL = "NULL";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_NUMERIC = "NUMERIC";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_OTHER = "OTHER";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_REAL = "REAL";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_REF = "REF";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_SMALLINT = "SMALLINT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_STRUCT = "STRUCT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_TIME = "TIME";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_TINYINT = "TINYINT";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_VARBINARY = "VARBINARY";
    /**
     * Shortcut value for the Parameters inputs.
     */
    public static final String ParametersVAL_TypeCast_VARCHAR = "VARCHAR";
    /**
     * Determines the concurrency policy for this SqlCall
     */
    public static final String Concurrency = "Concurrency";
    /**
     * Shortcut value for the Concurrency input.
     */
    public static final String ConcurrencyVAL_ReadOnly = "ReadOnly";
    /**
     * Shortcut value for the Concurrency input.
     */
    public static final String ConcurrencyVAL_Updatable = "Updatable";
    /**
     * Determines the scrolling policy of the JDBC result set.
     */
    public static final String ScrollType = "ScrollType";
    /**
     * Shortcut value for the ScrollType input.
     */
    public static final String ScrollTypeVAL_Forward = "Forward";
    /**
     * Shortcut value for the ScrollType input.
     */
    public static final String ScrollTypeVAL_Insensitive = "Insensitive";
    /**
     * Shortcut value for the ScrollType input.
     */
    public static final String ScrollTypeVAL_Sensitive = "Sensitive";
    /**
     * Specifies the processing method to apply to the SQL Result XML, which gets created in memory after the
     * SQL is run (this is transparent to, and separate from, any transformation applied to the returned XML wrapper in the
     * transform definition).
     */
    public static final String TransformResult = "TransformResult";
    /**
     * Shortcut value for the TransformResult input.
     */
    public static final String TRVAL_None = "None";
    /**
     * Shortcut value for the TransformResult input.
     */
    public static final String TRVAL_CompleteXmlDocument = "CompleteXmlDocument";
    /**
     * Shortcut value for the TransformResult input.
     */
    public static final String TRVAL_PagedXmlDataRetriever = "PagedXmlDataRetriever";
    /**
     * The XWL name of the tag that will be inserted as the top-level element of the generated XML document
     */
    public static final String TopElementName = "TopElementName";
    /**
     * The XWL name of the tag that will be the first-level element of the generated XML document
     */
    public static final String RowElementName = "RowElementName";
    /**
     * The XWL name of an XML variable that contains an XSL Skeleton document
     */
    public static final String SqlTransformOverride = "SqlTransformOverride";
    /**
     * Controls what Xml schema generation method is used at the time the rule is generated. When set to FromAlternateSQLStatement or FromSQLStatement, the locations chosen by the user to save the generated Schema Url[File] and Xml Instance Url[File] are respected
     */
    public static final String SchemaGeneration = "SchemaGeneration";
    /**
     * Shortcut value for the SchemaGeneration input.
     */
    public static final String SGVAL_OmitGenerationStep = "OmitGenerationStep";
    /**
     * Shortcut value for the SchemaGeneration input.
     */
    public static final String SGVAL_FromSQLStatement = "FromSQLStatement";
    /**
     * Shortcut value for the SchemaGeneration input.
     */
    public static final String SGVAL_FromAlternateSQLStatement = "FromAlternateSQLStatement";
    /**
     * Shortcut value for the SchemaGeneration input.
     */
    public static final String SGVAL_UseExistingUrlFileVariable = "UseExistingUrlFileVariable";
    /**
     * Controls when the Schema is regenerated
     */
    public static final String SchemaRegenTime = "SchemaRegenTime";
    /**
     * Shortcut value for the SchemaRegenTime input.
     */
    public static final String SRTVAL_OnDesignerRegen = "OnDesignerRegen";
    /**
     * Shortcut value for the SchemaRegenTime input.
     */
    public static final String SRTVAL_OnEveryRegen = "OnEveryRegen";
    /**
     * Shortcut value for the SchemaRegenTime input.
     */
    public static final String SRTVAL_OnlyWhenSQLBuilderChangesAreDetected = "OnlyWhenSQLBuilderChangesAreDetected";
    /**
     * An alternate SQL statement, used when SchemaGeneration is FromAlternateSQLStatement
     */
    public static final String AlternateSqlStatement = "AlternateSqlStatement";
    /**
     * This value needs to come in either as Url (xsd file) or Url[] (multiple xsd files)
     */
    public static final String SchemaLocation = "SchemaLocation";
    /**
     * Allows you to control when the schema is imported in the input XML document, for XML parameters
     */
    public static final String SchemaImportRule = "SchemaImportRule";
    /**
     * Shortcut value for the SchemaImportRule input.
     */
    public static final String SIRVAL_ImportOnlyAtDesignTime = "ImportOnlyAtDesignTime";
    /**
     * Shortcut value for the SchemaImportRule input.
     */
    public static final String SIRVAL_ImportOnEveryRegen = "ImportOnEveryRegen";
    /**
     * The name of the invoke method.
     * REQUIRED
     */
    public static final String InvokeMethodName = "InvokeMethodName";
    /**
     * The name of the invoke with parameters method
     * REQUIRED
     */
    public static final String InvokeWithParamsMethodName = "InvokeWithParamsMethodName";
    /**
     * The name of the get text by index method.
     * REQUIRED
     */
    public static final String GetTextByIndexMethodName = "GetTextByIndexMethodName";
    /**
     * The name of the get text by position method.
     * REQUIRED
     */
    public static final String GetTextByPositionMethodName = "GetTextByPositionMethodName";
    /**
     * The name of the get xml by index method.
     * REQUIRED
     */
    public static final String GetXmlByIndexMethodName = "GetXmlByIndexMethodName";
    /**
     * The name of the get xml by position method.
     * REQUIRED
     */
    public static final String GetXmlByPositionMethodName = "GetXmlByPositionMethodName";
    /**
     * If true, the SQL statements will be logged at FINE logging.
     */
    public static final String LogSqlStatements = "LogSqlStatements";
    /**
     * If true, the SQL warnings will be shown at FINE logging.
     */
    public static final String LogSqlWarnings = "LogSqlWarnings";
    /**
     * If true, the SQL Server statistics will be logged at FINE logging.
     */
    public static final String LogServerStats = "LogServerStats";
    /**
     * If true, the Sql call will emit a BowNet FireIncomingEvent event.
     */
    public static final String FireEvents = "FireEvents";
    /**
     * This outlet is used when the invoking builder wants to take control of creating this builder.
     */
    public static final String SqlDataSourceBuilder = "SqlDataSourceBuilder";
    /**
     * This outlet is used when the invoking builder wants to take control of creating this builder.
     */
    public static final String SqlStatementBuilder = "SqlStatementBuilder";
    /**
     * This outlet is used when the invoking builder wants to take control of creating this builder.
     */
    public static final String SqlTransformBuilder = "SqlTransformBuilder";
    /**
     * This is the set of available data sources, along with optional user-friendly labels
     */
    public static final String SqlDataSourceValues = "SqlDataSourceValues";
    /**
     * Labels for the values of the Name input.
     */
    public static final String NameLabels = "NameLabels";
    /**
     * Values for the Name input.
     */
    public static final String NameValues = "NameValues";
  }
  /**
   * Returns null when the Name input has not been set. Every String getter in this class uses null
   * as its default, so callers must handle null.
   */
  public String getName() { 
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  
  /**
   * Stores the value under the key "Name". SqlDataSource uses the same key string, but each
   * wrapper writes to its own builder inputs.
   */
  public void setName(java.lang.String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }
  
  /**
   * Reads only the SqlDataSource key. SqlDataSourceOverride is kept under a separate key and is
   * not consulted here, so this getter never reflects an override.
   */
  public String getSqlDataSource() { 
    return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
  }
  
  /**
   * Writing this key leaves SqlDataSourceOverride untouched, so an override set earlier stays in
   * place.
   */
  public void setSqlDataSource(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlDataSource, value);
  }
  
  /**
   * Null when no override has been set, independent of whether SqlDataSource itself is set.
   */
  public String getSqlDataSourceOverride() { 
    return builderInputs.getString(BuilderStaticValues.SqlDataSourceOverride, null);
  }
  
  /**
   * Stored under its own key. Setting it does not clear or change the SqlDataSource input.
   */
  public void setSqlDataSourceOverride(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlDataSourceOverride, value);
  }
  
  /**
   * Reads only the SqlStatement key. SqlStatementOverride and AlternateSqlStatement are separate
   * keys and are not read here.
   */
  public String getSqlStatement() { 
    return builderInputs.getString(BuilderStaticValues.SqlStatement, null);
  }
  
  /**
   * The statement text is passed through unchanged; this method does no parsing or trimming.
   */
  public void setSqlStatement(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlStatement, value);
  }
  
  /**
   * Null when unset. The value sits beside SqlStatement rather than replacing it in the stored
   * inputs.
   */
  public String getSqlStatementOverride() { 
    return builderInputs.getString(BuilderStaticValues.SqlStatementOverride, null);
  }
  
  /**
   * Setting this key leaves SqlStatement as it was.
   */
  public void setSqlStatementOverride(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlStatementOverride, value);
  }
  
  /**
   * Returns the raw string. PBVAL_Manual, PBVAL_AutoCreateDistinctVariables and
   * PBVAL_AutoCreateXMLVariable are the shortcut values for this input; null means unset.
   */
  public String getParameterBinding() { 
    return builderInputs.getString(BuilderStaticValues.ParameterBinding, null);
  }
  
  /**
   * The value is passed on as given. This method does not compare it with the PBVAL_ constants.
   */
  public void setParameterBinding(java.lang.String value) {
    setStringInput(BuilderStaticValues.ParameterBinding, value);
  }
  
  /**
   * This is the only XML-typed input in this class. It is read through getXml, so it yields an
   * IXml, or null when unset. The ParametersVAL_ constants name the values used within this input.
   */
  public IXml getParameters() { 
    return builderInputs.getXml(BuilderStaticValues.Parameters, null);
  }
  
  /**
   * Stored with setXmlInput rather than setStringInput, so parameters must be supplied as IXml,
   * not as text.
   */
  public void setParameters(IXml value) {
    setXmlInput(BuilderStaticValues.Parameters, value);
  }
  
  /**
   * ConcurrencyVAL_ReadOnly and ConcurrencyVAL_Updatable are the shortcut values; null when unset.
   */
  public String getConcurrency() { 
    return builderInputs.getString(BuilderStaticValues.Concurrency, null);
  }
  
  /**
   * Passed through as given, with no check against the ConcurrencyVAL_ constants here.
   */
  public void setConcurrency(java.lang.String value) {
    setStringInput(BuilderStaticValues.Concurrency, value);
  }
  
  /**
   * ScrollTypeVAL_Forward, ScrollTypeVAL_Insensitive and ScrollTypeVAL_Sensitive are the shortcut
   * values; null when unset.
   */
  public String getScrollType() { 
    return builderInputs.getString(BuilderStaticValues.ScrollType, null);
  }
  
  /**
   * Passed through as given, with no check against the ScrollTypeVAL_ constants here.
   */
  public void setScrollType(java.lang.String value) {
    setStringInput(BuilderStaticValues.ScrollType, value);
  }
  
  /**
   * TRVAL_None, TRVAL_CompleteXmlDocument and TRVAL_PagedXmlDataRetriever are the shortcut values;
   * null when unset.
   */
  public String getTransformResult() { 
    return builderInputs.getString(BuilderStaticValues.TransformResult, null);
  }
  
  /**
   * Passed through as given, with no check against the TRVAL_ constants here.
   */
  public void setTransformResult(java.lang.String value) {
    setStringInput(BuilderStaticValues.TransformResult, value);
  }
  
  /**
   * Name of the top-level element, held as a plain string; null when unset.
   */
  public String getTopElementName() { 
    return builderInputs.getString(BuilderStaticValues.TopElementName, null);
  }
  
  public void setTopElementName(java.lang.String value) {
    setStringInput(BuilderStaticValues.TopElementName, value);
  }
  
  /**
   * Name of the first-level row element, held as a plain string; null when unset.
   */
  public String getRowElementName() { 
    return builderInputs.getString(BuilderStaticValues.RowElementName, null);
  }
  
  public void setRowElementName(java.lang.String value) {
    setStringInput(BuilderStaticValues.RowElementName, value);
  }
  
  /**
   * Holds the name of an XML variable as a string, not the XSL skeleton document itself.
   */
  public String getSqlTransformOverride() { 
    return builderInputs.getString(BuilderStaticValues.SqlTransformOverride, null);
  }
  
  public void setSqlTransformOverride(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlTransformOverride, value);
  }
  
  /**
   * SGVAL_OmitGenerationStep, SGVAL_FromSQLStatement, SGVAL_FromAlternateSQLStatement and
   * SGVAL_UseExistingUrlFileVariable are the shortcut values; null when unset.
   */
  public String getSchemaGeneration() { 
    return builderInputs.getString(BuilderStaticValues.SchemaGeneration, null);
  }
  
  /**
   * Passed through as given. AlternateSqlStatement is a separate input and is not set by this
   * call.
   */
  public void setSchemaGeneration(java.lang.String value) {
    setStringInput(BuilderStaticValues.SchemaGeneration, value);
  }
  
  /**
   * SRTVAL_OnDesignerRegen, SRTVAL_OnEveryRegen and SRTVAL_OnlyWhenSQLBuilderChangesAreDetected
   * are the shortcut values; null when unset.
   */
  public String getSchemaRegenTime() { 
    return builderInputs.getString(BuilderStaticValues.SchemaRegenTime, null);
  }
  
  public void setSchemaRegenTime(java.lang.String value) {
    setStringInput(BuilderStaticValues.SchemaRegenTime, value);
  }
  
  /**
   * Null when unset. Per the SchemaGeneration notes, it pairs with
   * SGVAL_FromAlternateSQLStatement.
   */
  public String getAlternateSqlStatement() { 
    return builderInputs.getString(BuilderStaticValues.AlternateSqlStatement, null);
  }
  
  public void setAlternateSqlStatement(java.lang.String value) {
    setStringInput(BuilderStaticValues.AlternateSqlStatement, value);
  }
  
  /**
   * Read with getString, so only a string form of this input is returned here.
   */
  public String getSchemaLocation() { 
    return builderInputs.getString(BuilderStaticValues.SchemaLocation, null);
  }
  
  /**
   * Stored with setStringInput, so a location set through this method is always kept as text.
   */
  public void setSchemaLocation(java.lang.String value) {
    setStringInput(BuilderStaticValues.SchemaLocation, value);
  }
  
  /**
   * SIRVAL_ImportOnlyAtDesignTime and SIRVAL_ImportOnEveryRegen are the shortcut values; null when
   * unset.
   */
  public String getSchemaImportRule() { 
    return builderInputs.getString(BuilderStaticValues.SchemaImportRule, null);
  }
  
  public void setSchemaImportRule(java.lang.String value) {
    setStringInput(BuilderStaticValues.SchemaImportRule, value);
  }
  
  /**
   * The six method-name inputs from here on are plain strings, each under its own key. Each
   * returns null when unset, and no value is derived from another.
   */
  public String getInvokeMethodName() { 
    return builderInputs.getString(BuilderStaticValues.InvokeMethodName, null);
  }
  
  public void setInvokeMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.InvokeMethodName, value);
  }
  
  /**
   * Independent of InvokeMethodName; setting one does not fill in the other.
   */
  public String getInvokeWithParamsMethodName() { 
    return builderInputs.getString(BuilderStaticValues.InvokeWithParamsMethodName, null);
  }
  
  public void setInvokeWithParamsMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.InvokeWithParamsMethodName, value);
  }
  
  /**
   * The by-index and by-position name inputs are separate keys and are read independently.
   */
  public String getGetTextByIndexMethodName() { 
    return builderInputs.getString(BuilderStaticValues.GetTextByIndexMethodName, null);
  }
  
  public void setGetTextByIndexMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.GetTextByIndexMethodName, value);
  }
  
  public String getGetTextByPositionMethodName() { 
    return builderInputs.getString(BuilderStaticValues.GetTextByPositionMethodName, null);
  }
  
  public void setGetTextByPositionMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.GetTextByPositionMethodName, value);
  }
  
  /**
   * The XML and text retrieval method names are separate keys, each null when unset.
   */
  public String getGetXmlByIndexMethodName() { 
    return builderInputs.getString(BuilderStaticValues.GetXmlByIndexMethodName, null);
  }
  
  public void setGetXmlByIndexMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.GetXmlByIndexMethodName, value);
  }
  
  public String getGetXmlByPositionMethodName() { 
    return builderInputs.getString(BuilderStaticValues.GetXmlByPositionMethodName, null);
  }
  
  public void setGetXmlByPositionMethodName(java.lang.String value) {
    setStringInput(BuilderStaticValues.GetXmlByPositionMethodName, value);
  }
  
  /**
   * Defaults to false when unset, so an absent input and an explicit false read the same. The
   * other boolean getters in this class behave the same way.
   */
  public boolean getLogSqlStatements() { 
    return builderInputs.getBoolean(BuilderStaticValues.LogSqlStatements, false);
  }
  
  /**
   * Stored with setBooleanInput, so the value is kept as a boolean, not as text.
   */
  public void setLogSqlStatements(boolean value) {
    setBooleanInput(BuilderStaticValues.LogSqlStatements, value);
  }
  
  public boolean getLogSqlWarnings() { 
    return builderInputs.getBoolean(BuilderStaticValues.LogSqlWarnings, false);
  }
  
  public void setLogSqlWarnings(boolean value) {
    setBooleanInput(BuilderStaticValues.LogSqlWarnings, value);
  }
  
  public boolean getLogServerStats() { 
    return builderInputs.getBoolean(BuilderStaticValues.LogServerStats, false);
  }
  
  public void setLogServerStats(boolean value) {
    setBooleanInput(BuilderStaticValues.LogServerStats, value);
  }
  
  /**
   * False when unset, the same as an explicit false.
   */
  public boolean getFireEvents() { 
    return builderInputs.getBoolean(BuilderStaticValues.FireEvents, false);
  }
  
  public void setFireEvents(boolean value) {
    setBooleanInput(BuilderStaticValues.FireEvents, value);
  }
  
  /**
   * The three outlet inputs from here on are read as strings, each null when unset.
   */
  public String getSqlDataSourceBuilder() { 
    return builderInputs.getString(BuilderStaticValues.SqlDataSourceBuilder, null);
  }
  
  public void setSqlDataSourceBuilder(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlDataSourceBuilder, value);
  }
  
  public String getSqlStatementBuilder() { 
    return builderInputs.getString(BuilderStaticValues.SqlStatementBuilder, null);
  }
  
  public void setSqlStatementBuilder(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlStatementBuilder, value);
  }
  
  public String getSqlTransformBuilder() { 
    return builderInputs.getString(BuilderStaticValues.SqlTransformBuilder, null);
  }
  
  public void setSqlTransformBuilder(java.lang.String value) {
    setStringInput(BuilderStaticValues.SqlTransformBuilder, value);
  }
  

  
  /**
   * Constructs a new SqlCall 
   * builder.
   *
   */
  public SqlCall(BuilderCall parent, GenContext gc) {
    // Java requires the super call first. BuilderDefId, the SqlCall builder definition identifier,
    // is handed to the base class here and nowhere else in this class.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array is passed, so this call lists no input as required. The REQUIRED notes on the
    // constants are not carried into this list.
    setRequiredInputNames(new String[] {
    });
  }    
}
