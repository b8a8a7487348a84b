/*
 * Wraps the JSP proxy page builder's inputs in typed accessors over BaseBuilderAPI, each pair
 * keyed by a literal that matches a BuilderStaticValues constant. Strings fall back to null and
 * DoImport falls back to false, and no input is listed as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPProxyPage
  extends BaseBuilderAPI
{
  public JSPProxyPage(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.JSPProxyPageBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JSPProxyPageBuilder";

    public static final String Name = "Name";

    public static final String FileName = "FileName";

    public static final String Action = "Action";

    public static final String ProfileName = "ProfileName";

    /**
     * DoImport is the only boolean here; getDoImport reports false both for an explicit false and
     * for an input that was never set.
     */
    public static final String DoImport = "DoImport";
  }


  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public String getFileName() {
    return builderInputs.getString("FileName", null);
  }

  public void setFileName(String pValue) {
    setStringInput("FileName", pValue);
  }

  /**
   * Action and ProfileName are plain strings; this wrapper does not check them against any list of
   * values.
   */
  public String getAction() {
    return builderInputs.getString("Action", null);
  }

  public void setAction(String pValue) {
    setStringInput("Action", pValue);
  }

  public String getProfileName() {
    return builderInputs.getString("ProfileName", null);
  }

  public void setProfileName(String pValue) {
    setStringInput("ProfileName", pValue);
  }

  public boolean getDoImport() {
    return builderInputs.getBoolean("DoImport", false);
  }

  public void setDoImport(boolean pValue) {
    setBooleanInput("DoImport", pValue);
  }
}
