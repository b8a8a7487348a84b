/*
 * Wraps the inputs of a filter transform as typed string properties in the inherited builderInputs
 * store. Every getter falls back to null. The constructor binds the builder definition id and
 * marks no input as required. BuilderStaticValues lists the keys together with constant value sets
 * for the filter behaviour, comparison operators and comparison modes.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TransformFilter extends BaseBuilderAPI {

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * InputType is a free string, and this class does not select between Variable, ElementToFilter
     * and BeanClassName based on its value.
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

    public String getElementToFilter() {
       return builderInputs.getString("ElementToFilter", null);
    }
    public void setElementToFilter(String value) {
       setStringInput("ElementToFilter", value);
    }

    /**
     * The bean class name is kept only as text; nothing here loads or checks that class.
     */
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
     * The expected values are FBVAL_FilterIn and FBVAL_FilterOut, compared as exact strings.
     */
    public String getFilterBehavior() {
       return builderInputs.getString("FilterBehavior", null);
    }
    public void setFilterBehavior(String value) {
       setStringInput("FilterBehavior", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId.
     */
    public TransformFilter(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TransformFilterBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    public interface BuilderStaticValues {
      public final String BuilderDefId     = "com.valvatia.builders.webapp.TransformFilterBuilder";
      public final String Name             = "Name";
      public final String InputType        = "InputType";
      public final String Variable         = "Variable";
      public final String ElementToFilter  = "ElementToFilter";
      public final String BeanClassName    = "BeanClassName";
      public final String TargetVariable   = "TargetVariable";
      public final String FilterBehavior   = "FilterBehavior";
        public final String FBVAL_FilterIn = "FilterIn";
        public final String FBVAL_FilterOut = "FilterOut";
      /**
       * FilterByVAL_Element, Operator, Operand and CompareBy are indented under FilterBy. The
       * FilterByVAL_Operator_ and FilterByVAL_CompareBy_ constants that follow hold the choices
       * for the Operator and CompareBy parts, matched by prefix.
       */
      public final String FilterBy         = "FilterBy";
        public final String FilterByVAL_Element = "Element";
        public final String FilterByVAL_Operator = "Operator";
        public final String FilterByVAL_Operand = "Operand";
        public final String FilterByVAL_CompareBy = "CompareBy";
      /**
       * Operators are camel-case words rather than symbols, so for example ">=" is written as
       * greaterThanOrEqualTo.
       */
      public final String FilterByVAL_Operator_equals = "equals";
      public final String FilterByVAL_Operator_greaterThan = "greaterThan";
      public final String FilterByVAL_Operator_lessThan = "lessThan";
      public final String FilterByVAL_Operator_greaterThanOrEqualTo = "greaterThanOrEqualTo";
      public final String FilterByVAL_Operator_lessThanOrEqualTo = "lessThanOrEqualTo";
      public final String FilterByVAL_Operator_notEqual = "notEqual";
      /**
       * The CS and CI pair differs only in suffix. These four strings are the same as
       * TransformSort's SBVAL_CompareType_ values.
       */
      public final String FilterByVAL_CompareBy_STRING_CS = "STRING_CS";
      public final String FilterByVAL_CompareBy_STRING_CI = "STRING_CI";
      public final String FilterByVAL_CompareBy_NUMBER = "NUMBER";
      public final String FilterByVAL_CompareBy_DATE = "DATE";
    }
}
