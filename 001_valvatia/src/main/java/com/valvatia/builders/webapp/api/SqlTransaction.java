/*
 * Typed wrapper over the inputs of the builder named by BuilderDefId. Each getter reads one input
 * from the inherited builderInputs, and each setter writes it back through the setter matching its
 * type. Strings and the TransactionSteps IXml fall back to null. The five boolean flags fall back
 * to false, so an unset flag reads the same as one turned off. The nested interface supplies every
 * key and the listed values for IsolationLevel and TimeoutAction.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * SqlTransaction is a builder API
 */
public class SqlTransaction extends BaseBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }
    /**
     * The listed values are the ILVAL_ constants from None to Serializable. The setter stores any
     * text without checking it.
     */
    public String getIsolationLevel() {
        return builderInputs.getString(BuilderStaticValues.IsolationLevel, null);
    }
    public void setIsolationLevel(String value) {
        setStringInput(BuilderStaticValues.IsolationLevel, value);
    }
    /**
     * This is an XML input holding the transaction steps. No value constants describe its
     * contents, and this class does not inspect it.
     */
    public IXml getTransactionSteps() {
        return builderInputs.getXml(BuilderStaticValues.TransactionSteps, null);
    }
    public void setTransactionSteps(IXml value) {
        setXmlInput(BuilderStaticValues.TransactionSteps, value);
    }
    /**
     * The period is held as a string. A caller needing a number must parse it, and no unit is
     * stated anywhere in this class.
     */
    public String getTimeoutPeriod() {
        return builderInputs.getString(BuilderStaticValues.TimeoutPeriod, null);
    }
    public void setTimeoutPeriod(String value) {
        setStringInput(BuilderStaticValues.TimeoutPeriod, value);
    }
    /**
     * The expected value is TAVAL_Commit or TAVAL_Rollback, stored as plain text.
     */
    public String getTimeoutAction() {
        return builderInputs.getString(BuilderStaticValues.TimeoutAction, null);
    }
    public void setTimeoutAction(String value) {
        setStringInput(BuilderStaticValues.TimeoutAction, value);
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
     * FireExecutionEvents, FireCommitEvents and FireRollbackEvents are independent flags. Each one
     * defaults to false when unset.
     */
    public boolean getFireExecutionEvents() {
        return builderInputs.getBoolean(BuilderStaticValues.FireExecutionEvents, false);
    }
    public void setFireExecutionEvents(boolean value) {
        setBooleanInput(BuilderStaticValues.FireExecutionEvents, value);
    }
    public boolean getFireCommitEvents() {
        return builderInputs.getBoolean(BuilderStaticValues.FireCommitEvents, false);
    }
    public void setFireCommitEvents(boolean value) {
        setBooleanInput(BuilderStaticValues.FireCommitEvents, value);
    }
    public boolean getFireRollbackEvents() {
        return builderInputs.getBoolean(BuilderStaticValues.FireRollbackEvents, false);
    }
    public void setFireRollbackEvents(boolean value) {
        setBooleanInput(BuilderStaticValues.FireRollbackEvents, value);
    }
/**
 * Hands the parent call, context and BuilderDefId to BaseBuilderAPI, then registers no required
 * inputs.
 */
public SqlTransaction(BuilderCall parent, GenContext gc) {
        super(parent,gc,BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] { });
    }
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlTransactionBuilder";
       public static final String Name = "Name";
   /**
    * values: None Default ReadUncommitted ReadCommitted RepeatableRead Serializable 
    */
        public static final String IsolationLevel = "IsolationLevel";
           /**
            * None and the last four values parallel the JDBC Connection TRANSACTION_ isolation
            * constants. Default is the only value not named after one.
            */
           public static final String ILVAL_None = "None";
           public static final String ILVAL_Default = "Default";
           public static final String ILVAL_ReadUncommitted = "ReadUncommitted";
           public static final String ILVAL_ReadCommitted = "ReadCommitted";
           public static final String ILVAL_RepeatableRead = "RepeatableRead";
           public static final String ILVAL_Serializable = "Serializable";
        public static final String TransactionSteps = "TransactionSteps";
       public static final String TimeoutPeriod = "TimeoutPeriod";
   /**
    * values: Commit Rollback 
    */
        public static final String TimeoutAction = "TimeoutAction";
           public static final String TAVAL_Commit = "Commit";
           public static final String TAVAL_Rollback = "Rollback";
       public static final String LogSqlWarnings = "LogSqlWarnings";
       public static final String LogServerStats = "LogServerStats";
       public static final String FireExecutionEvents = "FireExecutionEvents";
       public static final String FireCommitEvents = "FireCommitEvents";
       public static final String FireRollbackEvents = "FireRollbackEvents";
}}
