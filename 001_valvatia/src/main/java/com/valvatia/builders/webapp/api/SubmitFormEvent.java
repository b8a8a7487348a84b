/*
 * Wraps a com.valvatia.builders.webapp.SubmitFormEventBuilder call with accessors for its two
 * inputs, a String Name and an Object PageLocation, both kept in the inherited builderInputs with
 * a null fallback. The constructor declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class SubmitFormEvent extends BaseBuilderAPI
{
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.SubmitFormEventBuilder";

    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";
  }

  public String getName()
  {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * PageLocation passes through untyped, so the caller must cast it.
   */
  public Object getPageLocation()
  {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  public SubmitFormEvent(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, "com.valvatia.builders.webapp.SubmitFormEventBuilder");
    setRequiredInputNames(new String[] {});
  }
}
