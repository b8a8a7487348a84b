/*
 * Typed wrapper over the inputs of the builder named by BuilderDefId. Each getter reads one input
 * from the inherited builderInputs, and each setter writes it back through setStringInput,
 * setXmlInput or setBooleanInput, depending on its type. Every accessor takes its key from the
 * nested BuilderStaticValues interface. String and IXml getters use null as the fallback and
 * boolean getters use false. The interface also lists the literal values offered for the
 * enumerated inputs, but no accessor here checks a value against them.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * SqlStatement is a builder API
 */
public class SqlStatement extends BaseBuilderAPI {
    /**
     * The stored string is returned as it is, with null as the fallback. No trimming or validation
     * is done in this class.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }
    /**
     * The key constant BuilderStaticValues.SqlStatement has the same simple name as this class,
     * which is why every use of it here is written fully qualified.
     */
    public String getSqlStatement() {
        return builderInputs.getString(BuilderStaticValues.SqlStatement, null);
    }
    public void setSqlStatement(String value) {
        setStringInput(BuilderStaticValues.SqlStatement, value);
    }
    /**
     * Any string is accepted here. The values listed for this input are the ACIVAL_ constants
     * (Manual, AutoCreateDistinctVariables, AutoCreateXMLVariable), and the setter does not
     * compare against them.
     */
    public String getAutoCreateInputs() {
        return builderInputs.getString(BuilderStaticValues.AutoCreateInputs, null);
    }
    public void setAutoCreateInputs(String value) {
        setStringInput(BuilderStaticValues.AutoCreateInputs, value);
    }
    /**
     * This is an IXml input rather than a string. The getter passes null as the fallback, and the
     * setter hands the given object to setXmlInput.
     */
    public IXml getInputParameters() {
        return builderInputs.getXml(BuilderStaticValues.InputParameters, null);
    }
    public void setInputParameters(IXml value) {
        setXmlInput(BuilderStaticValues.InputParameters, value);
    }
    /**
     * This is the XML counterpart for results. Its OPVAL_ constants offer CastMethod and
     * TransformMethod where the input side offers Value and SampleData.
     */
    public IXml getOutputParameters() {
        return builderInputs.getXml(BuilderStaticValues.OutputParameters, null);
    }
    public void setOutputParameters(IXml value) {
        setXmlInput(BuilderStaticValues.OutputParameters, value);
    }
    /**
     * This is an XML input whose CTVAL_ constants are Column and TransformMethod. Neither constant
     * is read by this class.
     */
    public IXml getCustomTransforms() {
        return builderInputs.getXml(BuilderStaticValues.CustomTransforms, null);
    }
    public void setCustomTransforms(IXml value) {
        setXmlInput(BuilderStaticValues.CustomTransforms, value);
    }
    /**
     * The value is expected to be ConcurrencyVAL_ReadOnly or ConcurrencyVAL_Updatable, but any
     * text is stored unchanged.
     */
    public String getConcurrency() {
        return builderInputs.getString(BuilderStaticValues.Concurrency, null);
    }
    public void setConcurrency(String value) {
        setStringInput(BuilderStaticValues.Concurrency, value);
    }
    /**
     * The listed values are Forward, Insensitive and Sensitive. A stored "Forward" is the same
     * text as FDVAL_Forward, so the key matters when the value is read back.
     */
    public String getScrollType() {
        return builderInputs.getString(BuilderStaticValues.ScrollType, null);
    }
    public void setScrollType(String value) {
        setStringInput(BuilderStaticValues.ScrollType, value);
    }
    /**
     * The listed values are Forward, Reverse and Unknown, held as plain strings.
     */
    public String getFetchDirection() {
        return builderInputs.getString(BuilderStaticValues.FetchDirection, null);
    }
    public void setFetchDirection(String value) {
        setStringInput(BuilderStaticValues.FetchDirection, value);
    }
    /**
     * FetchSize, MaxFieldSize, MaxRows and ExecutionTimeout are kept as strings, not numbers. A
     * caller wanting an int must parse the value itself, and these setters accept text that does
     * not parse.
     */
    public String getFetchSize() {
        return builderInputs.getString(BuilderStaticValues.FetchSize, null);
    }
    public void setFetchSize(String value) {
        setStringInput(BuilderStaticValues.FetchSize, value);
    }
    public String getMaxFieldSize() {
        return builderInputs.getString(BuilderStaticValues.MaxFieldSize, null);
    }
    public void setMaxFieldSize(String value) {
        setStringInput(BuilderStaticValues.MaxFieldSize, value);
    }
    public String getMaxRows() {
        return builderInputs.getString(BuilderStaticValues.MaxRows, null);
    }
    public void setMaxRows(String value) {
        setStringInput(BuilderStaticValues.MaxRows, value);
    }
    public String getExecutionTimeout() {
        return builderInputs.getString(BuilderStaticValues.ExecutionTimeout, null);
    }
    public void setExecutionTimeout(String value) {
        setStringInput(BuilderStaticValues.ExecutionTimeout, value);
    }
    /**
     * Because false is the fallback, this getter cannot tell an unset input from one set to false.
     * The same holds for every boolean getter in this class.
     */
    public boolean getLogSqlStatements() {
        return builderInputs.getBoolean(BuilderStaticValues.LogSqlStatements, false);
    }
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
     * This is a boolean flag following the same false-by-default rule as the logging flags above.
     */
    public boolean getFireCreateEvents() {
        return builderInputs.getBoolean(BuilderStaticValues.FireCreateEvents, false);
    }
    public void setFireCreateEvents(boolean value) {
        setBooleanInput(BuilderStaticValues.FireCreateEvents, value);
    }
    /**
     * A method name is stored as plain text. Nothing in this class checks that a method of that
     * name exists.
     */
    public String getDynamicParametersMethodName() {
        return builderInputs.getString(BuilderStaticValues.DynamicParametersMethodName, null);
    }
    public void setDynamicParametersMethodName(String value) {
        setStringInput(BuilderStaticValues.DynamicParametersMethodName, value);
    }
    public boolean getHideWebAppArtifacts() {
        return builderInputs.getBoolean(BuilderStaticValues.HideWebAppArtifacts, false);
    }
    public void setHideWebAppArtifacts(boolean value) {
        setBooleanInput(BuilderStaticValues.HideWebAppArtifacts, value);
    }
/**
 * Hands the parent call, generation context and BuilderDefId to BaseBuilderAPI. It then sets the
 * required input names to an empty array, so this wrapper itself names no input as required.
 */
public SqlStatement(BuilderCall parent, GenContext gc) {
        super(parent,gc,BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] { });
    }
    /**
     * Holds the input keys, each input key string equal to its constant's name. Value constants
     * are indented under the key they belong to and carry a short prefix formed from it, for
     * example ACIVAL_ for AutoCreateInputs.
     */
    public interface BuilderStaticValues {
        /**
         * This is the builder identifier the constructor passes to the base class. It is not an
         * input key.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlStatementBuilder";
       public static final String Name = "Name";
       public static final String SqlStatement = "SqlStatement";
   /**
    * values: Manual AutoCreateDistinctVariables AutoCreateXMLVariable 
    */
        public static final String AutoCreateInputs = "AutoCreateInputs";
           public static final String ACIVAL_Manual = "Manual";
           public static final String ACIVAL_AutoCreateDistinctVariables = "AutoCreateDistinctVariables";
           public static final String ACIVAL_AutoCreateXMLVariable = "AutoCreateXMLVariable";
        /**
         * After Position, TypeCast, Value and SampleData come the TypeCast choices. None of these
         * IPVAL_ constants is read in this class.
         */
        public static final String InputParameters = "InputParameters";
           public static final String IPVAL_Position = "Position";
           public static final String IPVAL_TypeCast = "TypeCast";
           public static final String IPVAL_Value = "Value";
           public static final String IPVAL_SampleData = "SampleData";
           /**
            * Only the input list offers Automatic. Both lists offer Custom, followed by the same
            * alphabetical set named like java.sql.Types constants, from ARRAY to VARCHAR.
            */
           public static final String IPVAL_TypeCast_Automatic = "Automatic";
           public static final String IPVAL_TypeCast_Custom = "Custom";
           public static final String IPVAL_TypeCast_ARRAY = "ARRAY";
           public static final String IPVAL_TypeCast_BIGINT = "BIGINT";
           public static final String IPVAL_TypeCast_BINARY = "BINARY";
           public static final String IPVAL_TypeCast_BIT = "BIT";
           public static final String IPVAL_TypeCast_BLOB = "BLOB";
           public static final String IPVAL_TypeCast_CHAR = "CHAR";
           public static final String IPVAL_TypeCast_CLOB = "CLOB";
           public static final String IPVAL_TypeCast_DATE = "DATE";
           public static final String IPVAL_TypeCast_DECIMAL = "DECIMAL";
           public static final String IPVAL_TypeCast_DISTINCT = "DISTINCT";
           public static final String IPVAL_TypeCast_DOUBLE = "DOUBLE";
           public static final String IPVAL_TypeCast_FLOAT = "FLOAT";
           public static final String IPVAL_TypeCast_INTEGER = "INTEGER";
           public static final String IPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
           public static final String IPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
           public static final String IPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
           public static final String IPVAL_TypeCast_NULL = "NULL";
           public static final String IPVAL_TypeCast_NUMERIC = "NUMERIC";
           public static final String IPVAL_TypeCast_OTHER = "OTHER";
           public static final String IPVAL_TypeCast_REAL = "REAL";
           public static final String IPVAL_TypeCast_REF = "REF";
           public static final String IPVAL_TypeCast_SMALLINT = "SMALLINT";
           public static final String IPVAL_TypeCast_STRUCT = "STRUCT";
           public static final String IPVAL_TypeCast_TIME = "TIME";
           public static final String IPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
           public static final String IPVAL_TypeCast_TINYINT = "TINYINT";
           public static final String IPVAL_TypeCast_VARBINARY = "VARBINARY";
           public static final String IPVAL_TypeCast_VARCHAR = "VARCHAR";
        /**
         * Its TypeCast choices match the input list except that Automatic is absent.
         */
        public static final String OutputParameters = "OutputParameters";
           public static final String OPVAL_Position = "Position";
           public static final String OPVAL_TypeCast = "TypeCast";
           public static final String OPVAL_CastMethod = "CastMethod";
           /**
            * This has the same text as CTVAL_TransformMethod, so comparing strings alone cannot
            * tell the two apart.
            */
           public static final String OPVAL_TransformMethod = "TransformMethod";
           public static final String OPVAL_TypeCast_Custom = "Custom";
           public static final String OPVAL_TypeCast_ARRAY = "ARRAY";
           public static final String OPVAL_TypeCast_BIGINT = "BIGINT";
           public static final String OPVAL_TypeCast_BINARY = "BINARY";
           public static final String OPVAL_TypeCast_BIT = "BIT";
           public static final String OPVAL_TypeCast_BLOB = "BLOB";
           public static final String OPVAL_TypeCast_CHAR = "CHAR";
           public static final String OPVAL_TypeCast_CLOB = "CLOB";
           public static final String OPVAL_TypeCast_DATE = "DATE";
           public static final String OPVAL_TypeCast_DECIMAL = "DECIMAL";
           public static final String OPVAL_TypeCast_DISTINCT = "DISTINCT";
           public static final String OPVAL_TypeCast_DOUBLE = "DOUBLE";
           public static final String OPVAL_TypeCast_FLOAT = "FLOAT";
           public static final String OPVAL_TypeCast_INTEGER = "INTEGER";
           public static final String OPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
           public static final String OPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
           public static final String OPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
           public static final String OPVAL_TypeCast_NULL = "NULL";
           public static final String OPVAL_TypeCast_NUMERIC = "NUMERIC";
           public static final String OPVAL_TypeCast_OTHER = "OTHER";
           public static final String OPVAL_TypeCast_REAL = "REAL";
           public static final String OPVAL_TypeCast_REF = "REF";
           public static final String OPVAL_TypeCast_SMALLINT = "SMALLINT";
           public static final String OPVAL_TypeCast_STRUCT = "STRUCT";
           public static final String OPVAL_TypeCast_TIME = "TIME";
           public static final String OPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
           public static final String OPVAL_TypeCast_TINYINT = "TINYINT";
           public static final String OPVAL_TypeCast_VARBINARY = "VARBINARY";
           public static final String OPVAL_TypeCast_VARCHAR = "VARCHAR";
        public static final String CustomTransforms = "CustomTransforms";
           public static final String CTVAL_Column = "Column";
           public static final String CTVAL_TransformMethod = "TransformMethod";
   /**
    * values: ReadOnly Updatable 
    */
        public static final String Concurrency = "Concurrency";
           /**
            * These names parallel the JDBC ResultSet concurrency modes CONCUR_READ_ONLY and
            * CONCUR_UPDATABLE.
            */
           public static final String ConcurrencyVAL_ReadOnly = "ReadOnly";
           public static final String ConcurrencyVAL_Updatable = "Updatable";
   /**
    * values: Forward Insensitive Sensitive 
    */
        public static final String ScrollType = "ScrollType";
           /**
            * These names parallel JDBC TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE and
            * TYPE_SCROLL_SENSITIVE.
            */
           public static final String STVAL_Forward = "Forward";
           public static final String STVAL_Insensitive = "Insensitive";
           public static final String STVAL_Sensitive = "Sensitive";
   /**
    * values: Forward Reverse Unknown 
    */
        public static final String FetchDirection = "FetchDirection";
           /**
            * These names parallel JDBC FETCH_FORWARD, FETCH_REVERSE and FETCH_UNKNOWN.
            */
           public static final String FDVAL_Forward = "Forward";
           public static final String FDVAL_Reverse = "Reverse";
           public static final String FDVAL_Unknown = "Unknown";
       /**
        * The keys from here on have no value constants because their inputs are free text or
        * booleans.
        */
       public static final String FetchSize = "FetchSize";
       public static final String MaxFieldSize = "MaxFieldSize";
       public static final String MaxRows = "MaxRows";
       public static final String ExecutionTimeout = "ExecutionTimeout";
       public static final String LogSqlStatements = "LogSqlStatements";
       public static final String LogSqlWarnings = "LogSqlWarnings";
       public static final String LogServerStats = "LogServerStats";
       public static final String FireCreateEvents = "FireCreateEvents";
       public static final String DynamicParametersMethodName = "DynamicParametersMethodName";
   /**
    * hides artifacts which would normally appear in the webapp folder
    */
       public static final String HideWebAppArtifacts = "HideWebAppArtifacts";
}}
