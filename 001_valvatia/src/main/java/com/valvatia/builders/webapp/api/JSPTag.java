/*
 * Provides typed accessors for the JSP tag builder's inputs, layered on BaseBuilderAPI. The
 * constructor binds the parent call and context under the builder id, and each get/set pair uses
 * one literal key shared with BuilderStaticValues. Getters fall back to null for strings and
 * objects and to false for ReplaceTargetElement.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPTag
  extends BaseBuilderAPI
{
  public JSPTag(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.JSPTagBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JSPTagBuilder";

    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";

    public static final String TagLibFile = "TagLibFile";

    public static final String TagLibURI = "TagLibURI";

    public static final String TagName = "TagName";

    public static final String TagPrefix = "TagPrefix";

    public static final String ReplaceTargetElement = "ReplaceTargetElement";

    /**
     * RTEVAL_false and RTEVAL_true give the string forms of ReplaceTargetElement, while the
     * accessor pair below reads and writes it as a boolean.
     */
    public static final String RTEVAL_false = "false";

    public static final String RTEVAL_true = "true";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  /**
   * PageLocation is kept as an Object through setObjectInput, so whatever type the caller passes
   * is what getPageLocation returns.
   */
  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object pValue) {
    setObjectInput("PageLocation", pValue);
  }

  public String getTagLibURI() {
    return builderInputs.getString("TagLibURI", null);
  }

  public void setTagLibURI(String pValue) {
    setStringInput("TagLibURI", pValue);
  }

  public String getTagName() {
    return builderInputs.getString("TagName", null);
  }

  public void setTagName(String pValue) {
    setStringInput("TagName", pValue);
  }

  /**
   * TagPrefix and TagLibURI are independent string inputs; setting one does not fill in or check
   * the other.
   */
  public String getTagPrefix() {
    return builderInputs.getString("TagPrefix", null);
  }

  public void setTagPrefix(String pValue) {
    setStringInput("TagPrefix", pValue);
  }

  public boolean getReplaceTargetElement() {
    return builderInputs.getBoolean("ReplaceTargetElement", false);
  }

  public void setReplaceTargetElement(boolean pValue) {
    setBooleanInput("ReplaceTargetElement", pValue);
  }
}
