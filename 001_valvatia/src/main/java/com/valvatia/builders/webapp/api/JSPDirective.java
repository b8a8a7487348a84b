/*
 * Exposes the JSP directive builder's inputs as typed getters and setters on top of
 * BaseBuilderAPI. The constructor binds the wrapper to a parent BuilderCall and GenContext under
 * the builder id. Each accessor pair then reads from the inherited builderInputs, or writes
 * through an inherited set*Input helper, using one literal key. String and Object getters pass
 * null as the fallback and boolean getters pass false. The nested BuilderStaticValues interface
 * repeats those keys and the DirectiveName values as constants.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPDirective
  extends BaseBuilderAPI
{
  /**
   * Passes the builder definition id as a literal that matches BuilderDefId. The empty
   * required-name array means no input has to be set before the call is used.
   */
  public JSPDirective(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.JSPDirectiveBuilder");
    setRequiredInputNames(new String[] { });
  }


  /**
   * Each constant's value is the same text as the literal key the accessors below pass to
   * builderInputs, so changing one without the other makes a caller's lookup miss the stored
   * input.
   */
  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JSPDirectiveBuilder";

    public static final String Name = "Name";

    public static final String DirectiveName = "DirectiveName";

    /**
     * The DNVAL_ constants are the three values offered for DirectiveName: include, page and
     * taglib.
     */
    public static final String DNVAL_include = "include";

    public static final String DNVAL_page = "page";

    public static final String DNVAL_taglib = "taglib";

    public static final String PageName = "PageName";

    public static final String PageLocation = "PageLocation";

    /**
     * The attr_ keys share the one flat input map with Name and PageName; nothing in this class
     * groups them apart.
     */
    public static final String attr_file = "attr_file";

    public static final String attr_autoFlush = "attr_autoFlush";

    public static final String attr_buffer = "attr_buffer";

    public static final String attr_errorPage = "attr_errorPage";

    public static final String attr_extends = "attr_extends";

    public static final String attr_import = "attr_import";

    public static final String attr_info = "attr_info";

    public static final String attr_isErrorPage = "attr_isErrorPage";

    public static final String attr_prefix = "attr_prefix";

    public static final String attr_uri = "attr_uri";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public String getDirectiveName() {
    return builderInputs.getString("DirectiveName", null);
  }

  public void setDirectiveName(String pValue) {
    setStringInput("DirectiveName", pValue);
  }

  public String getPageName() {
    return builderInputs.getString("PageName", null);
  }

  public void setPageName(String pValue) {
    setStringInput("PageName", pValue);
  }

  /**
   * PageLocation is typed Object rather than String, so it is stored with setObjectInput and
   * returned as whatever object was set, or null through the fallback.
   */
  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object pValue) {
    setObjectInput("PageLocation", pValue);
  }

  public String getattr_file() {
    return builderInputs.getString("attr_file", null);
  }

  public void setattr_file(String pValue) {
    setStringInput("attr_file", pValue);
  }

  /**
   * Returns false both when attr_autoFlush was set to false and when the fallback is used, so
   * callers can't tell an unset input from a false one through this getter.
   */
  public boolean getattr_autoFlush() {
    return builderInputs.getBoolean("attr_autoFlush", false);
  }

  public void setattr_autoFlush(boolean pValue) {
    setBooleanInput("attr_autoFlush", pValue);
  }

  public String getattr_buffer() {
    return builderInputs.getString("attr_buffer", null);
  }

  public void setattr_buffer(String pValue) {
    setStringInput("attr_buffer", pValue);
  }

  public String getattr_errorPage() {
    return builderInputs.getString("attr_errorPage", null);
  }

  public void setattr_errorPage(String pValue) {
    setStringInput("attr_errorPage", pValue);
  }

  public String getattr_extends() {
    return builderInputs.getString("attr_extends", null);
  }

  public void setattr_extends(String pValue) {
    setStringInput("attr_extends", pValue);
  }

  public String getattr_import() {
    return builderInputs.getString("attr_import", null);
  }

  public void setattr_import(String pValue) {
    setStringInput("attr_import", pValue);
  }

  public String getattr_info() {
    return builderInputs.getString("attr_info", null);
  }

  public void setattr_info(String pValue) {
    setStringInput("attr_info", pValue);
  }

  public boolean getattr_isErrorPage() {
    return builderInputs.getBoolean("attr_isErrorPage", false);
  }

  public void setattr_isErrorPage(boolean pValue) {
    setBooleanInput("attr_isErrorPage", pValue);
  }

  public String getattr_prefix() {
    return builderInputs.getString("attr_prefix", null);
  }

  public void setattr_prefix(String pValue) {
    setStringInput("attr_prefix", pValue);
  }

  public String getattr_uri() {
    return builderInputs.getString("attr_uri", null);
  }

  public void setattr_uri(String pValue) {
    setStringInput("attr_uri", pValue);
  }
}
