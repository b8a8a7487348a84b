/*
 * Typed wrapper over the inputs of the builder named by BuilderDefId. Each getter reads a string
 * from the inherited builderInputs with null as the fallback, and each setter stores its value
 * through setStringInput. All seven inputs are strings, including GenerateSchema and
 * StatementType. The accepted values for those two sit as constants in the nested interface but
 * are not enforced by the setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * SqlToXmlSchema is a builder API
 */
public class SqlToXmlSchema extends BaseBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }
    /**
     * Offered values are OnDesignerRegen, OnEveryRegen and OnlyWhenSQLBuilderChangesAreDetected,
     * but any text is stored.
     */
    public String getGenerateSchema() {
        return builderInputs.getString(BuilderStaticValues.GenerateSchema, null);
    }
    public void setGenerateSchema(String value) {
        setStringInput(BuilderStaticValues.GenerateSchema, value);
    }
    /**
     * The STVAL_ prefix here belongs to this interface and is unrelated to the ScrollType
     * constants with the same prefix in SqlStatement.
     */
    public String getStatementType() {
        return builderInputs.getString(BuilderStaticValues.StatementType, null);
    }
    public void setStatementType(String value) {
        setStringInput(BuilderStaticValues.StatementType, value);
    }
    /**
     * SqlDataSource, SqlStatement, SqlTransform and SqlTransactionStep are plain strings. This
     * wrapper neither resolves nor checks what they name.
     */
    public String getSqlDataSource() {
        return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
    }
    public void setSqlDataSource(String value) {
        setStringInput(BuilderStaticValues.SqlDataSource, value);
    }
    public String getSqlStatement() {
        return builderInputs.getString(BuilderStaticValues.SqlStatement, null);
    }
    public void setSqlStatement(String value) {
        setStringInput(BuilderStaticValues.SqlStatement, value);
    }
    public String getSqlTransform() {
        return builderInputs.getString(BuilderStaticValues.SqlTransform, null);
    }
    public void setSqlTransform(String value) {
        setStringInput(BuilderStaticValues.SqlTransform, value);
    }
    public String getSqlTransactionStep() {
        return builderInputs.getString(BuilderStaticValues.SqlTransactionStep, null);
    }
    public void setSqlTransactionStep(String value) {
        setStringInput(BuilderStaticValues.SqlTransactionStep, value);
    }
/**
 * Passes BuilderDefId to BaseBuilderAPI and leaves the required-input list empty.
 */
public SqlToXmlSchema(BuilderCall parent, GenContext gc) {
        super(parent,gc,BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] { });
    }
    /**
     * Keys equal their constant names. The GSVAL_ and STVAL_ constants are the listed values for
     * GenerateSchema and StatementType.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlToXmlSchemaBuilder";
       public static final String Name = "Name";
   /**
    * values: OnDesignerRegen OnEveryRegen OnlyWhenSQLBuilderChangesAreDetected 
    */
        public static final String GenerateSchema = "GenerateSchema";
           public static final String GSVAL_OnDesignerRegen = "OnDesignerRegen";
           public static final String GSVAL_OnEveryRegen = "OnEveryRegen";
           public static final String GSVAL_OnlyWhenSQLBuilderChangesAreDetected = "OnlyWhenSQLBuilderChangesAreDetected";
   /**
    * values: IndividualSqlStatement StepWithinASqlTransaction 
    */
        public static final String StatementType = "StatementType";
           public static final String STVAL_IndividualSqlStatement = "IndividualSqlStatement";
           public static final String STVAL_StepWithinASqlTransaction = "StepWithinASqlTransaction";
       public static final String SqlDataSource = "SqlDataSource";
       public static final String SqlStatement = "SqlStatement";
       public static final String SqlTransform = "SqlTransform";
       public static final String SqlTransactionStep = "SqlTransactionStep";
}}
