package com.valvatia.webapp;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

import java.util.List;

/** 
 	Interface used by the object in the <DataDefinition> structure
 	that are leaves.  This is basically a thing that contains information,
 	but can not have children.  A perfect example in HTML would be an 
    input area --- 
 	@see DataDefinitionContainer
 */
public interface DataDefinitionLeaf extends DataDefinitionElement
{
	// Defines constants naming the control types to use for each leaf type
	// These control types are defined as strings which name the builder class
	// representing the type.
	// When using control types, you need to check for the value being the blank.
	// Otherwise, generation will fail trying to load this class, which doesn't exist.
  public static final String ctUNKNOWN = null;
  /**
   * ctBLANK, ctHIDDEN_WITH_TEXT and the null ctUNKNOWN are not class names. Check for them before
   * a control type is loaded as a builder class.
   */
  public static final String ctBLANK = "controltype.blank";
  /**
   * The remaining values are fully qualified builder class names loaded by name. Moving or
   * renaming those classes means updating these strings.
   */
  public static final String ctSELECT = "com.valvatia.builders.webapp.SelectBuilder";
  public static final String ctRADIO = "com.valvatia.builders.webapp.RadioButtonGroupBuilder";
  public static final String ctTEXTINPUT = "com.valvatia.builders.webapp.TextInputBuilder";
  public static final String ctTEXTAREA = "com.valvatia.builders.webapp.TextAreaBuilder";
  public static final String ctCHECKBOX = "com.valvatia.builders.webapp.CheckBoxBuilder";
  public static final String ctTEXTOUTPUT = "com.valvatia.builders.webapp.TextBuilder";
  public static final String ctIMAGE = "com.valvatia.builders.webapp.ImageBuilder";
  public static final String ctLINK = "com.valvatia.builders.webapp.LinkBuilder";
  public static final String ctBUTTON = "com.valvatia.builders.webapp.ButtonBuilder";
  public static final String ctIMAGEBUTTON = "com.valvatia.builders.webapp.ImageButtonBuilder";
  public static final String ctRADIO_BUTTON_SPECIAL = "com.valvatia.builders.webapp.RadioButtonBuilder";
  public static final String ctHIDDEN_INPUT_SPECIAL = "com.valvatia.builders.webapp.HiddenInputBuilder";
  public static final String ctPASSWORDINPUT = "com.valvatia.builders.webapp.PasswordBuilder";
  //	This is the special case of a hidden field combined with the text version
  public static final String ctHIDDEN_WITH_TEXT = "controltype.HiddenWithText";


	// Constant strings for type of enumeration values
	// EO stands for enumOptions -- this is the value of the enumOption property
    public static final int EO_UNKNOWN = -1;		// Has no valid enumOptions
    /**
     * getEnumOptions returns one of these. EO_UNKNOWN (-1) means the element has no valid
     * enumeration options.
     */
    public static final int EO_SCHEMA = 0;		// Enumeration values come from schema only
    public static final int EO_HTML = 1;		// Enumeration values come from HTML only
    /**
     * EO_MERGE combines the schema values with the HTML values.
     */
    public static final int EO_MERGE = 2;		// Enumeration values come from BOTH
    public static final int EO_SPECIAL = 3;		// Enumeration values are assigned elsewhere

    /**
    	@return a bool on if this is read only ... if this is not data
    	entry, it is of course read only.
    */
	public boolean getIsReadOnly();
	/** Sets whether this is read only, basically lots of stuff 
        indicating that this is not a data entry field. */
	public void setIsReadOnly(boolean v);
    /**
    	@return a bool on if this is part of the repeating key.
    */
	public boolean getIsKeyField();
	/** Sets whether this is a repeating key. */
	public void setIsKeyField(boolean v);
    /** Used to set the control and set the inputs -- after the
        UI gets out of the select mode */
    public void setDataEntryControl(String type, BuilderInputs inputs);	
    /** gets control type that this leaf represents ... one of the
        above defined ct(*) values */
    public String getDataEntryControlType();
    /** gets the builder inputs used to generate this inputs for 
        setting this control */
    public BuilderInputs getDataEntryBuilderInputs();
    /** sets control type that this leaf represents ... one of the
        above defined ct(*) values */
    public void setDataEntryControlType(String type);

    /** Used to set the display control and set the inputs -- after the
        UI gets out of the select mode */
	public void setDisplayControl(String type, BuilderInputs inputs);
    /** gets control type that this leaf represents ... one of the
        above defined ct(*) values */
    public String getDisplayControlType();
    /** gets the builder inputs used to generate this inputs for 
        setting this control */
    public BuilderInputs getDisplayBuilderInputs();
    /** sets control type that this leaf represents ... one of the
        above defined ct(*) values */
    public void setDisplayControlType(String type);

    /** List getEnumerationValues() returns an enumeration for the
        values that are set in the final data.  In the NormalizedObject
        case, it would return a list of the DataValueWithDescriptions.
        
        Note that it needs to append to the enumeration the new values
        as well.  For example, if the UI says, "add this control line is 
        read only and search by:" and it doesn't exist.  It needs to add
        that to the list of possible values.  Hence, we always go and
        look once per element.
    */
    public List	getEnumerationValues();
    /**
     * The list given here is what getEnumerationValues is documented to return and extend.
     */
    public void setEnumerationValues(List values);
    /** returns the constant above, EO_SCHEMA, EO_HTML, etcetera */
    public int getEnumOptions();
    /**
     * Expects one of the EO_ constants above.
     */
    public void setEnumOptions(int type);
    /** Returns the initial value on the data.  This is what the value 
        is when it is created.  For aggregate structures, this is
        always NULL.
    */
    public String getInitialValue();
    /**
     * getInitialValue is documented as always null for aggregate structures.
     */
    public void setInitialValue(String initialValue);
    /** Returns the validation information from the XML file */
    public ValidationData getValidationData();
    /** Returns the formatter information from the XML file */
    public FormatData getFormatData();
    /**
     * Seven positional formatter strings. All are plain Strings, so the compiler can't catch
     * arguments passed in the wrong order.
     */
    public void setFormatterInfo(
            String c1, String c2, String c3, String c4, String c5, String c6, String c7);
    
    /**
     * Adds a Modifier EFRPC builder to this leaf container.
     * @param modifier is the builder call for the EFRPCModifierDatum object.
     * @param bDataEntry - if true, adds this modifier to the dataEntry modifiers
     * @param bDisplayOnly - if true, adds this modifier to the displayOnly modifiers
     * 
     */
     public void addModifierBuilder(IXml modifier, boolean bDataEntry, boolean bDisplayOnly);
	
}
