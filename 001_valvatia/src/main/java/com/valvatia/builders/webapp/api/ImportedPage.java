package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed wrapper over the inputs of the builder named by BuilderDefId. Each getter and setter reads
 * or writes one entry of builderInputs, keyed by a BuilderStaticValues constant. The key string,
 * not the method name, is what ties a value to the builder's xml, so renaming a method changes
 * nothing stored but editing a constant does.
 */
public class ImportedPage extends BaseBuilderAPI {

  /**
   *
   * Get the value of Name
   *
   * @return The value of Name.
   */
  public String getName() {
    // null is passed as the fallback, so an unset Name is expected back as null rather than an
    // empty string; callers must check before using it.
    return builderInputs.getString(BuilderStaticValues.Name,null);
  }

  /**
   *
   * Set the value of Name
   *
   * @param inVal The value to set Name to
   */
  public void setName( String inVal) {
    setStringInput(BuilderStaticValues.Name,inVal);
  }

  /**
   *
   * Get the value of URL
   *
   * @return The value of URL.
   */
  public String getURL() {
    return builderInputs.getString(BuilderStaticValues.URL,null);
  }

  /**
   *
   * Set the value of URL
   *
   * @param inVal The value to set URL to
   */
  public void setURL( String inVal) {
    setStringInput(BuilderStaticValues.URL,inVal);
  }

  /**
   *
   * Get the value of MethodAttribute
   *
   * @return The value of MethodAttribute.
   */
  public boolean getMethodAttribute() {
    // Boolean inputs pass false as the fallback. An unset flag therefore reads the same as one
    // explicitly set to false, and this getter cannot tell the two apart.
    return builderInputs.getBoolean(BuilderStaticValues.MethodAttribute,false);
  }

  /**
   *
   * Set the value of MethodAttribute
   *
   * @param inVal The value to set MethodAttribute to
   */
  public void setMethodAttribute( boolean inVal) {
    setBooleanInput(BuilderStaticValues.MethodAttribute,inVal);
  }

  /**
   *
   * Get the value of DesignTimeImport
   * Valid values are Boolean
   * @return The value of DesignTimeImport.
   */
  public boolean getDesignTimeImport() {
    return builderInputs.getBoolean(BuilderStaticValues.DesignTimeImport,false);
  }

  /**
   *
   * Set the value of DesignTimeImport
   * Valid values are Boolean
   * @param inVal The value to set DesignTimeImport to
   */
  public void setDesignTimeImport( boolean inVal) {
    setBooleanInput(BuilderStaticValues.DesignTimeImport,inVal);
  }

  /**
   *
   * Get the value of Public
   * Valid values are Boolean
   * @return The value of Public.
   */
  public boolean getPublic() {
    return builderInputs.getBoolean(BuilderStaticValues.Public,false);
  }

  /**
   *
   * Set the value of Public
   * Valid values are Boolean
   * @param inVal The value to set Public to
   */
  public void setPublic( boolean inVal) {
    setBooleanInput(BuilderStaticValues.Public,inVal);
  }

  /**
   *
   * Get the value of URLModification
   * Valid values are None,Relative,Absolute
   * @return The value of URLModification.
   */
  public String getURLModification() {
    // Stored as free text. The setter does no check, so only the URLMVAL_ strings None, Relative
    // and Absolute match the documented values; any other string is kept as given.
    return builderInputs.getString(BuilderStaticValues.URLModification,null);
  }

  /**
   *
   * Set the value of URLModification
   * Valid values are None,Relative,Absolute
   * @param inVal The value to set URLModification to
   */
  public void setURLModification( String inVal) {
    setStringInput(BuilderStaticValues.URLModification,inVal);
  }

  /**
   *
   * Get the value of AbsoluteURLs
   * Valid values are Boolean
   * @return The value of AbsoluteURLs.
   */
  public boolean getAbsoluteURLs() {
    return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs,false);
  }

  /**
   *
   * Set the value of AbsoluteURLs
   * Valid values are Boolean
   * @param inVal The value to set AbsoluteURLs to
   */
  public void setAbsoluteURLs( boolean inVal) {
    setBooleanInput(BuilderStaticValues.AbsoluteURLs,inVal);
  }

  /**
   *
   * Get the value of UseJSPCode
   * Valid values are Boolean
   * @return The value of UseJSPCode.
   */
  public boolean getUseJSPCode() {
    return builderInputs.getBoolean(BuilderStaticValues.UseJSPCode,false);
  }

  /**
   *
   * Set the value of UseJSPCode
   * Valid values are Boolean
   * @param inVal The value to set UseJSPCode to
   */
  public void setUseJSPCode( boolean inVal) {
    setBooleanInput(BuilderStaticValues.UseJSPCode,inVal);
  }

  /**
   *
   * Get the value of AddBaseTag
   * Valid values are Boolean
   * @return The value of AddBaseTag.
   */
  public boolean getAddBaseTag() {
    return builderInputs.getBoolean(BuilderStaticValues.AddBaseTag,false);
  }

  /**
   *
   * Set the value of AddBaseTag
   * Valid values are Boolean
   * @param inVal The value to set AddBaseTag to
   */
  public void setAddBaseTag( boolean inVal) {
    setBooleanInput(BuilderStaticValues.AddBaseTag,inVal);
  }

  /**
   *
   * Get the value of LocalizeUrl
   * Valid values are Boolean
   * @return The value of LocalizeUrl.
   */
  public boolean getLocalizeUrl() {
    return builderInputs.getBoolean(BuilderStaticValues.LocalizeUrl,false);
  }

  /**
   *
   * Set the value of LocalizeUrl
   * Valid values are Boolean
   * @param inVal The value to set LocalizeUrl to
   */
  public void setLocalizeUrl( boolean inVal) {
    setBooleanInput(BuilderStaticValues.LocalizeUrl,inVal);
  }

  /**
   *
   * Get the value of URLBase
   *
   * @return The value of URLBase.
   */
  public String getURLBase() {
    // URLBase, LocalizationVariable and the two encodings are plain strings with a null fallback;
    // no format is enforced by this class.
    return builderInputs.getString(BuilderStaticValues.URLBase,null);
  }

  /**
   *
   * Set the value of URLBase
   *
   * @param inVal The value to set URLBase to
   */
  public void setURLBase( String inVal) {
    setStringInput(BuilderStaticValues.URLBase,inVal);
  }

  /**
   *
   * Get the value of LocalizationVariable
   *
   * @return The value of LocalizationVariable.
   */
  public String getLocalizationVariable() {
    return builderInputs.getString(BuilderStaticValues.LocalizationVariable,null);
  }

  /**
   *
   * Set the value of LocalizationVariable
   *
   * @param inVal The value to set LocalizationVariable to
   */
  public void setLocalizationVariable( String inVal) {
    setStringInput(BuilderStaticValues.LocalizationVariable,inVal);
  }

  /**
   *
   * Get the value of Encoding
   *
   * @return The value of Encoding.
   */
  public String getEncoding() {
    return builderInputs.getString(BuilderStaticValues.Encoding,null);
  }

  /**
   *
   * Set the value of Encoding
   *
   * @param inVal The value to set Encoding to
   */
  public void setEncoding( String inVal) {
    setStringInput(BuilderStaticValues.Encoding,inVal);
  }

  /**
   *
   * Get the value of OutputEncoding
   *
   * @return The value of OutputEncoding.
   */
  public String getOutputEncoding() {
    return builderInputs.getString(BuilderStaticValues.OutputEncoding,null);
  }

  /**
   *
   * Set the value of OutputEncoding
   *
   * @param inVal The value to set OutputEncoding to
   */
  public void setOutputEncoding( String inVal) {
    setStringInput(BuilderStaticValues.OutputEncoding,inVal);
  }

  /**
   *
   * Get the value of UserName
   *
   * @return The value of UserName.
   */
  public String getUserName() {
    return builderInputs.getString(BuilderStaticValues.UserName,null);
  }

  /**
   *
   * Set the value of UserName
   *
   * @param inVal The value to set UserName to
   */
  public void setUserName( String inVal) {
    setStringInput(BuilderStaticValues.UserName,inVal);
  }

  /**
   *
   * Get the value of Password
   *
   * @return The value of Password.
   */
  public String getPassword() {
    return builderInputs.getString(BuilderStaticValues.Password,null);
  }

  /**
   *
   * Set the value of Password
   *
   * @param inVal The value to set Password to
   */
  public void setPassword( String inVal) {
    setStringInput(BuilderStaticValues.Password,inVal);
  }

  /**
   *
   * Get the value of PageData
   *
   * @return The value of PageData.
   */
  public IXml getPageData() {
    // PageData is an IXml input with a null fallback, so callers must handle a missing document
    // before walking it.
    return builderInputs.getXml(BuilderStaticValues.PageData,null);
  }

  /**
   *
   * Set the value of PageData
   *
   * @param inVal The value to set PageData to
   */
  public void setPageData( IXml inVal) {
    setXmlInput(BuilderStaticValues.PageData,inVal);
  }

  /**
   *
   * Get the value of LinkProcessor
   *
   * @return The value of LinkProcessor.
   */
  public Object getLinkProcessor() {
    // LinkProcessor is held as a plain Object with no type check on set or get; whatever is stored
    // comes back unchanged and the caller does any cast.
    return builderInputs.getObject(BuilderStaticValues.LinkProcessor,null);
  }

  /**
   *
   * Set the value of LinkProcessor
   *
   * @param inVal The value to set LinkProcessor to
   */
  public void setLinkProcessor( Object inVal) {
    setObjectInput(BuilderStaticValues.LinkProcessor,inVal);
  }

  /**
   *
   * Get the value of PreserveAppContext
   * Valid values are Boolean
   * @return The value of PreserveAppContext.
   */
  public boolean getPreserveAppContext() {
    return builderInputs.getBoolean(BuilderStaticValues.PreserveAppContext,false);
  }

  /**
   *
   * Set the value of PreserveAppContext
   * Valid values are Boolean
   * @param inVal The value to set PreserveAppContext to
   */
  public void setPreserveAppContext( boolean inVal) {
    setBooleanInput(BuilderStaticValues.PreserveAppContext,inVal);
  }

  /**
   *
   * Get the value of RenameExisting
   * Valid values are Boolean
   * @return The value of RenameExisting.
   */
  public boolean getRenameExisting() {
    return builderInputs.getBoolean(BuilderStaticValues.RenameExisting,false);
  }

  /**
   *
   * Set the value of RenameExisting
   * Valid values are Boolean
   * @param inVal The value to set RenameExisting to
   */
  public void setRenameExisting( boolean inVal) {
    setBooleanInput(BuilderStaticValues.RenameExisting,inVal);
  }

/**
 * Create an ImportedPage Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public ImportedPage( BuilderCall parent, GenContext gc ) {
    // BuilderDefId is the only link this object passes to the base class, so it must match the
    // builder definition id exactly.
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // An empty array marks no input as required here; an instance with none of the values set is
    // accepted at this layer.
    setRequiredInputNames(new String[] {});
  }

  /**
   * Key names and allowed-value strings for this builder's inputs. Lookups are by string, so each
   * key must match the input name in the xml character for character, including case.
   */
  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.ImportedPageBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String URL = "URL"; //NOT LOCALIZABLE (For xml)
    public static final String MethodAttribute = "MethodAttribute"; //NOT LOCALIZABLE (For xml)
    /**
     * EditPage, EditSave and PageEditor have keys but no getter or setter in this class.
     */
    public static final String EditPage = "EditPage"; //NOT LOCALIZABLE (For xml)
    public static final String EditSave = "EditSave"; //NOT LOCALIZABLE (For xml)
    public static final String PageEditor = "PageEditor"; //NOT LOCALIZABLE (For xml)
    public static final String DesignTimeImport = "DesignTimeImport"; //NOT LOCALIZABLE (For xml)
    /**
     * DTIVAL_ and PACVAL_ give the text spellings "true" and "false" for DesignTimeImport and
     * PreserveAppContext, for code that compares raw input text instead of using the boolean
     * getters.
     */
    public static final String DTIVAL_true = "true"; //NOT LOCALIZABLE (For xml)
    public static final String DTIVAL_false = "false"; //NOT LOCALIZABLE (For xml)
    public static final String Public = "Public"; //NOT LOCALIZABLE (For xml)
    public static final String URLModification = "URLModification"; //NOT LOCALIZABLE (For xml)
    /**
     * Allowed values for URLModification; the comparison is on these exact, case-sensitive
     * strings.
     */
    public static final String URLMVAL_None = "None"; //NOT LOCALIZABLE (For xml)
    public static final String URLMVAL_Relative = "Relative"; //NOT LOCALIZABLE (For xml)
    public static final String URLMVAL_Absolute = "Absolute"; //NOT LOCALIZABLE (For xml)
    public static final String AbsoluteURLs = "AbsoluteURLs"; //NOT LOCALIZABLE (For xml)
    public static final String UseJSPCode = "UseJSPCode"; //NOT LOCALIZABLE (For xml)
    public static final String AddBaseTag = "AddBaseTag"; //NOT LOCALIZABLE (For xml)
    public static final String LocalizeUrl = "LocalizeUrl"; //NOT LOCALIZABLE (For xml)
    public static final String URLBase = "URLBase"; //NOT LOCALIZABLE (For xml)
    public static final String LocalizationVariable = "LocalizationVariable"; //NOT LOCALIZABLE (For xml)
    public static final String Encoding = "Encoding"; //NOT LOCALIZABLE (For xml)
    public static final String OutputEncoding = "OutputEncoding"; //NOT LOCALIZABLE (For xml)
    public static final String UserName = "UserName"; //NOT LOCALIZABLE (For xml)
    public static final String Password = "Password"; //NOT LOCALIZABLE (For xml)
    public static final String PageData = "PageData"; //NOT LOCALIZABLE (For xml)
    public static final String LinkProcessor = "LinkProcessor"; //NOT LOCALIZABLE (For xml)
    public static final String PreserveAppContext = "PreserveAppContext"; //NOT LOCALIZABLE (For xml)
    public static final String PACVAL_true = "true"; //NOT LOCALIZABLE (For xml)
    public static final String PACVAL_false = "false"; //NOT LOCALIZABLE (For xml)
    public static final String RenameExisting = "RenameExisting"; //NOT LOCALIZABLE (For xml)
  }

}
