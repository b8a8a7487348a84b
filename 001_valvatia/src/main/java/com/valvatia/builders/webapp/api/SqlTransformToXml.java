/*
 * Typed wrapper over the inputs of the builder named by BuilderDefId. Each getter reads one input
 * from the inherited builderInputs, and each setter writes it back through setStringInput or
 * setBooleanInput. String getters fall back to null and the seven boolean getters fall back to
 * false. An unset flag such as GenerateSchema or GenerateMetaData therefore reads as off. The
 * nested interface holds the keys and the two listed values of TransformResult.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * SqlTransformToXml is a builder API
 */
public class SqlTransformToXml extends BaseBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }
    /**
     * The listed values are CompleteXmlDocument and PagedXmlDataRetriever, but the setter accepts
     * any string.
     */
    public String getTransformResult() {
        return builderInputs.getString(BuilderStaticValues.TransformResult, null);
    }
    public void setTransformResult(String value) {
        setStringInput(BuilderStaticValues.TransformResult, value);
    }
    /**
     * The variable name is stored as given. Nothing here checks that it is unique or well formed.
     */
    public String getXmlVariableName() {
        return builderInputs.getString(BuilderStaticValues.XmlVariableName, null);
    }
    public void setXmlVariableName(String value) {
        setStringInput(BuilderStaticValues.XmlVariableName, value);
    }
    /**
     * This flag is false when unset, like every boolean in this class.
     */
    public boolean getCreateVerboseXml() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateVerboseXml, false);
    }
    public void setCreateVerboseXml(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateVerboseXml, value);
    }
    public String getTopElementName() {
        return builderInputs.getString(BuilderStaticValues.TopElementName, null);
    }
    public void setTopElementName(String value) {
        setStringInput(BuilderStaticValues.TopElementName, value);
    }
    /**
     * TopElementName and RowElementName are free strings with null as the fallback.
     */
    public String getRowElementName() {
        return builderInputs.getString(BuilderStaticValues.RowElementName, null);
    }
    public void setRowElementName(String value) {
        setStringInput(BuilderStaticValues.RowElementName, value);
    }
    public boolean getUseColumnLabels() {
        return builderInputs.getBoolean(BuilderStaticValues.UseColumnLabels, false);
    }
    public void setUseColumnLabels(boolean value) {
        setBooleanInput(BuilderStaticValues.UseColumnLabels, value);
    }
    /**
     * Here GenerateSchema is a boolean, whereas SqlToXmlSchema keeps an input under the same key
     * name as a string with three values. The two belong to different builders.
     */
    public boolean getGenerateSchema() {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateSchema, false);
    }
    public void setGenerateSchema(boolean value) {
        setBooleanInput(BuilderStaticValues.GenerateSchema, value);
    }
    /**
     * The schema variable name and the two namespace strings are stored independently. This class
     * sets no relation between SchemaTargetNameSpace and DefaultSchemaTargetNameSpace.
     */
    public String getSchemaVariableName() {
        return builderInputs.getString(BuilderStaticValues.SchemaVariableName, null);
    }
    public void setSchemaVariableName(String value) {
        setStringInput(BuilderStaticValues.SchemaVariableName, value);
    }
    public String getSchemaTargetNameSpace() {
        return builderInputs.getString(BuilderStaticValues.SchemaTargetNameSpace, null);
    }
    public void setSchemaTargetNameSpace(String value) {
        setStringInput(BuilderStaticValues.SchemaTargetNameSpace, value);
    }
    public String getDefaultSchemaTargetNameSpace() {
        return builderInputs.getString(BuilderStaticValues.DefaultSchemaTargetNameSpace, null);
    }
    public void setDefaultSchemaTargetNameSpace(String value) {
        setStringInput(BuilderStaticValues.DefaultSchemaTargetNameSpace, value);
    }
    /**
     * GenerateMetaData and MetaDataVariableName are separate inputs. Setting one does not set the
     * other.
     */
    public boolean getGenerateMetaData() {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateMetaData, false);
    }
    public void setGenerateMetaData(boolean value) {
        setBooleanInput(BuilderStaticValues.GenerateMetaData, value);
    }
    public String getMetaDataVariableName() {
        return builderInputs.getString(BuilderStaticValues.MetaDataVariableName, null);
    }
    public void setMetaDataVariableName(String value) {
        setStringInput(BuilderStaticValues.MetaDataVariableName, value);
    }
    /**
     * The logging and event flags repeat the keys used by the transaction builder, each defaulting
     * to false here.
     */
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
    public boolean getFireExecutionEvents() {
        return builderInputs.getBoolean(BuilderStaticValues.FireExecutionEvents, false);
    }
    public void setFireExecutionEvents(boolean value) {
        setBooleanInput(BuilderStaticValues.FireExecutionEvents, value);
    }
/**
 * Passes BuilderDefId to BaseBuilderAPI and sets an empty required-input list.
 */
public SqlTransformToXml(BuilderCall parent, GenContext gc) {
        super(parent,gc,BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] { });
    }
    /**
     * Only TransformResult has value constants. Every other key is free text or a boolean whose
     * string equals its constant name.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlTransformToXmlBuilder";
       public static final String Name = "Name";
   /**
    * values: CompleteXmlDocument PagedXmlDataRetriever 
    */
        public static final String TransformResult = "TransformResult";
           public static final String TRVAL_CompleteXmlDocument = "CompleteXmlDocument";
           public static final String TRVAL_PagedXmlDataRetriever = "PagedXmlDataRetriever";
       public static final String XmlVariableName = "XmlVariableName";
       public static final String CreateVerboseXml = "CreateVerboseXml";
       public static final String TopElementName = "TopElementName";
       public static final String RowElementName = "RowElementName";
       public static final String UseColumnLabels = "UseColumnLabels";
       public static final String GenerateSchema = "GenerateSchema";
       public static final String SchemaVariableName = "SchemaVariableName";
       public static final String SchemaTargetNameSpace = "SchemaTargetNameSpace";
       public static final String DefaultSchemaTargetNameSpace = "DefaultSchemaTargetNameSpace";
       public static final String GenerateMetaData = "GenerateMetaData";
       public static final String MetaDataVariableName = "MetaDataVariableName";
       public static final String LogSqlWarnings = "LogSqlWarnings";
       public static final String LogServerStats = "LogServerStats";
       public static final String FireExecutionEvents = "FireExecutionEvents";
}}
