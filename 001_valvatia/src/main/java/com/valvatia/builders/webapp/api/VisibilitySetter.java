/*
 * Wraps the inputs of one visibility-setter builder call as typed properties backed by the
 * inherited builderInputs store. PageLocation is handled as a raw Object through getObject and
 * setObjectInput. ComparisonType, FirstValue and SecondValue are strings that fall back to null.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class VisibilitySetter extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value) {
    setStringInput("Name", value);
  }


  /**
   * Typed only as Object, so no check is made here on what kind of location value is stored.
   */
  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value) {
    setObjectInput("PageLocation", value);
  }


  /**
   * BuilderStaticValues lists five values under CTVAL_, from "HideAlways" to "HideNever". The
   * setter does not restrict the input to them.
   */
  public String getComparisonType() {
    return builderInputs.getString("ComparisonType", null);
  }

  public void setComparisonType(String value) {
    setStringInput("ComparisonType", value);
  }

  public String getFirstValue() {
    return builderInputs.getString("FirstValue", null);
  }

  public void setFirstValue(String value) {
    setStringInput("FirstValue", value);
  }

  public String getSecondValue() {
    return builderInputs.getString("SecondValue", null);
  }

  public void setSecondValue(String value) {
    setStringInput("SecondValue", value);
  }

  public VisibilitySetter(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // No required inputs are declared.
    setRequiredInputNames(new String[] {

    });

  }

  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.VisibilitySetterBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String ComparisonType = "ComparisonType";
    static final String CTVAL_HideAlways = "HideAlways";
    static final String CTVAL_HideWhenFalse = "HideWhenFalse";
    static final String CTVAL_HideWhenEqual = "HideWhenEqual";
    static final String CTVAL_HideWhenNotEqual = "HideWhenNotEqual";
    static final String CTVAL_HideNever = "HideNever";
    static final String FirstValue = "FirstValue";
    static final String SecondValue = "SecondValue";
  }
}
