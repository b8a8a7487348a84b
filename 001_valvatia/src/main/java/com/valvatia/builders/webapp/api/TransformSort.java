/*
 * Wraps the inputs of a sort transform over the inherited builderInputs store. It holds strings
 * that locate the data, an XML SortBy structure, and a reverse flag that falls back to false.
 * Setters forward each value under the same literal key to the inherited typed setter. The
 * constructor binds the definition id, and BuilderStaticValues lists the keys, the SortBy field
 * names and the compare types.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TransformSort extends BaseBuilderAPI {

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * InputType, Variable, VariableElement and BeanClassName are all stored as plain strings; this
     * class neither resolves nor validates any of them.
     */
    public String getInputType() {
       return builderInputs.getString("InputType", null);
    }
    public void setInputType(String value) {
       setStringInput("InputType", value);
    }

    public String getVariable() {
       return builderInputs.getString("Variable", null);
    }
    public void setVariable(String value) {
       setStringInput("Variable", value);
    }

    public String getVariableElement() {
       return builderInputs.getString("VariableElement", null);
    }
    public void setVariableElement(String value) {
       setStringInput("VariableElement", value);
    }

    public String getBeanClassName() {
       return builderInputs.getString("BeanClassName", null);
    }
    public void setBeanClassName(String value) {
       setStringInput("BeanClassName", value);
    }

    public String getTargetVariable() {
       return builderInputs.getString("TargetVariable", null);
    }
    public void setTargetVariable(String value) {
       setStringInput("TargetVariable", value);
    }

    /**
     * SortBy is an IXml structure, not a string, and it is null when absent. The field names
     * related to it are SBVAL_Element and SBVAL_CompareType.
     */
    public IXml getSortBy() {
       return builderInputs.getXml("SortBy", null);
    }
    public void setSortBy(IXml value) {
       setXmlInput("SortBy", value);
    }

    /**
     * Because of the false fallback, an unset ReverseSortMethod reads the same as an explicit
     * false.
     */
    public boolean getReverseSortMethod() {
       return builderInputs.getBoolean("ReverseSortMethod", false);
    }
    public void setReverseSortMethod(boolean value) {
       setBooleanInput("ReverseSortMethod", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId. The empty array leaves
     * every input optional.
     */
    public TransformSort(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TransformSortBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    public interface BuilderStaticValues {
      public final String BuilderDefId      = "com.valvatia.builders.webapp.TransformSortBuilder";
      public final String Name              = "Name";
      public final String InputType         = "InputType";
      public final String Variable          = "Variable";
      public final String VariableElement   = "VariableElement";
      public final String BeanClassName     = "BeanClassName";
      public final String TargetVariable    = "TargetVariable";
      public final String SortBy            = "SortBy";
      /**
       * SBVAL_Element and SBVAL_CompareType carry the SortBy prefix. The indented
       * SBVAL_CompareType_ entries list the choices for CompareType.
       */
      public final String SBVAL_Element     = "Element";
      public final String SBVAL_CompareType = "CompareType";
        /**
         * These four compare strings are the same as TransformFilter's FilterByVAL_CompareBy_
         * values.
         */
        public final String SBVAL_CompareType_STRING_CS = "STRING_CS";
        public final String SBVAL_CompareType_STRING_CI = "STRING_CI";
        public final String SBVAL_CompareType_NUMBER = "NUMBER";
        public final String SBVAL_CompareType_DATE = "DATE";
      public final String ReverseSortMethod = "ReverseSortMethod";
    }
}
