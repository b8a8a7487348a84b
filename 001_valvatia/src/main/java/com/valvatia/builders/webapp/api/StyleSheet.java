/*
 * Gives typed access to the inputs of a com.valvatia.builders.webapp.StyleSheetBuilder call,
 * stored in the inherited builderInputs. Getters read each key with a null fallback, and setters
 * write through the inherited setStringInput or setObjectInput. The constructor ties the instance
 * to its BuilderCall and GenContext and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class StyleSheet extends BaseBuilderAPI
{
  /**
   * PLTVAL_ values are the choices for PageLocationType and STVAL_ values the choices for
   * SourceType; "Explicit" appears in both groups with identical text.
   */
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.StyleSheetBuilder";

    public static final String Name = "Name";

    public static final String PageLocationType = "PageLocationType";

    public static final String PLTVAL_Explicit = "Explicit";

    public static final String PLTVAL_Implicit = "Implicit";

    public static final String PageName = "PageName";

    public static final String PageLocation = "PageLocation";

    public static final String SourceType = "SourceType";

    public static final String STVAL_Explicit = "Explicit";

    public static final String STVAL_Link = "Link";

    public static final String STVAL_Import = "Import";

    public static final String StyleData = "StyleData";

    public static final String ExternalLocation = "ExternalLocation";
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
   * PageLocationType is returned as the raw stored string, null if absent, so compare it against
   * PLTVAL_Explicit or PLTVAL_Implicit.
   */
  public String getPageLocationType()
  {
    return builderInputs.getString("PageLocationType", null);
  }

  public void setPageLocationType(String value)
  {
    setStringInput("PageLocationType", value);
  }

  public String getPageName()
  {
    return builderInputs.getString("PageName", null);
  }

  public void setPageName(String value)
  {
    setStringInput("PageName", value);
  }

  /**
   * PageLocation is held as a plain Object, read with getObject and a null fallback, so callers
   * cast it to whatever type was stored.
   */
  public Object getPageLocation()
  {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  /**
   * SourceType comes back as a raw string; the STVAL_ constants give its three literals: Explicit,
   * Link and Import.
   */
  public String getSourceType()
  {
    return builderInputs.getString("SourceType", null);
  }

  public void setSourceType(String value)
  {
    setStringInput("SourceType", value);
  }

  public String getStyleData()
  {
    return builderInputs.getString("StyleData", null);
  }

  public void setStyleData(String value)
  {
    setStringInput("StyleData", value);
  }

  public String getExternalLocation()
  {
    return builderInputs.getString("ExternalLocation", null);
  }

  public void setExternalLocation(String value)
  {
    setStringInput("ExternalLocation", value);
  }

  /**
   * Passes the parent call, the context and an id equal to BuilderDefId to the superclass, then
   * declares an empty required-input list.
   */
  public StyleSheet(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, "com.valvatia.builders.webapp.StyleSheetBuilder");
    setRequiredInputNames(new String[] {});
  }
}
