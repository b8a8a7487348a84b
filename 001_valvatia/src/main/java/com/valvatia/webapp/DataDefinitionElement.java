package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

/** 
    		This interface is implemented by every class in the Java
    		<dataDefinition> structure.
*/
public interface DataDefinitionElement {

	// Constant strings for standard type codes
    public final static String TYPE_STRING = "string";
    /**
     * Type codes use the XML Schema built-in type names, so they match type names read from a
     * schema as written.
     */
    public final static String TYPE_DATE = "date";
    public final static String TYPE_TIME = "time";
    public final static String TYPE_DATETIME = "dateTime";
    public final static String TYPE_BOOLEAN = "boolean";
    /**
     * The floating point code is "float", the schema name, not "floatingpoint".
     */
    public final static String TYPE_FLOATINGPOINT = "float";
    public final static String TYPE_DOUBLE = "double";
    public final static String TYPE_INTEGER = "integer";
    /**
     * In XML Schema "integer" is unbounded while "int" is 32-bit, so the two codes stand for
     * different types.
     */
    public final static String TYPE_INT = "int";
    public final static String TYPE_BYTE = "byte";
    public final static String TYPE_SHORT = "short";
    public final static String TYPE_LONG = "long";
    /**
     * anyType is the schema's catch-all type, used when no narrower type applies.
     */
    public final static String TYPE_ANYTYPE = "anyType";
    /**
     * positiveInteger excludes zero while nonNegativeInteger includes it. Likewise negativeInteger
     * excludes zero and nonPositiveInteger includes it.
     */
    public final static String TYPE_POSINT = "positiveInteger";
    public final static String TYPE_NEGINT = "negativeInteger";
    public final static String TYPE_NONPOSINT = "nonPositiveInteger";
    public final static String TYPE_NONNEGINT = "nonNegativeInteger";


	// Display strings
	/**
	 * Indicates that the element should never be seen (remains blank or is not generated).
 	*/
	public final static int DISPLAY_NONE = 0;
	/**
	 * Indicates that the element display mode is to be determined automatically (autodetect)
 	* based on whether the child is a container or not
 	*/
	public final static int DISPLAY_AUTO = 1;
	/**
	 * Indicates that the element is to be displayed in a vertical fashion
 	*/
	public final static int DISPLAY_VERTICAL = 2;
	/**
	 * Indicates that the element is to be displayed in a horizontal fashion
 	*/
	public final static int DISPLAY_HORIZONTAL = 3; 
	/**
	 * Indicates that the element should not be seen (but is still visible, and used in handling the data)
 	*/
	public final static int DISPLAY_NO_VISIBLE = 4;


	// Keys into properties
	public final static String KEY_COLUMNWIDTH = "ColumnWidth";
	/**
	 * These strings are the keys values are stored and looked up under. Changing a constant's text
	 * stops it finding values already stored under the old text.
	 */
	public final static String KEY_COLUMNALIGNMENT = "ColumnAlignment";
	public final static String KEY_PAGE_GENELEMENT = "PageGenElement";
	public final static String KEY_DATA_SOURCE_MANAGER = "DataSourceManager";
	public final static String KEY_GENELEMENT = "GenElement";
	public final static String KEY_RESOURCE_KEY_PREFIX = "ResourceKeyPrefix";
	public final static String KEY_INFERCONTROLTYPE = "InferInputType";
	public final static String KEY_ACTIONTYPE = "ActionType";
	public final static String KEY_ISMODELACTION = "IsModelAction";
	public final static String KEY_RENDEROUTERPAGE = "RenderOuterPage";
	/**
	 * The three LNA keys belong together: the attribute list, whether existing attributes are kept
	 * (true) or replaced, and the separator.
	 */
	public final static String KEY_ATTRIBUTES = "LeafNodeAttributes";		// Key used to store list of attributes for Leaf Node
	public final static String KEY_HANDLEEXISTING = "LNA_HandleExisting";		// Key used to store LNA handle existing stuff if true leave existing otherwise replace it
	public final static String KEY_SEPARATOR = "LNA_Separator";			// Key used to store LNA separator stuff
	/**
	 * Look this entry up through the constant. Its text, "OptionsSource", differs from the
	 * constant's name.
	 */
	public final static String KEY_LOOKUP_TABLE = "OptionsSource";			// Key used to store name Lookup table if there is one for this element
	public final static String KEY_NO_ASSIGN_IF_VALIDATION_ERROR = "NoAssignIfValidationError";  
	public final static String KEY_PUT_ASSIGN_IN_TRY_CATCH = "PutAssignInTryCatch";
	public final static String KEY_APPEND_BAD_VALUE_TO_ERROR_MSG = "AppendBadValueToErrorMessage";
	public final static String KEY_TRANSLATE_HTML_LABELS = "TranslateHTMLLabels";
    public final static String KEY_RADIO_GROUP_STYLE_CLASS = "RadioButtonGroupStyleClass";
	/**
	 * If this property exists and is true, add a column on the right side (or
 	* bottom if horizontal) which is a summary, like a sum or count
 	*/
	public final static String KEY_COLUMN_SUMMARY = "ColumnSummary";
	/**
	 * If ColumnSummary is set to true the group builde would look for
 	* a key called ColumnSummaryOperation for the summary operation to
 	* perform (ie, sum or count or max)
 	*/
	public final static String KEY_COLUMN_SUMMARY_OPERATION = "ColumnSummaryOperation";
	/**
	 * The argument of the column summary operation.
 	*/
	public final static String KEY_COLUMN_SUMMARY_ARGUMENT = "ColumnSummaryArgument";
	/**
	 * If ColumnSummary is set to true the group builder would look for
 	* a key called ColumnSummaryNode to get the DataDefinitionElement.
 	*/
	public final static String KEY_COLUMN_SUMMARY_NODE = "ColumnSummaryNode";
	/**
	 * If ColumnSummary is set to true the group builder would look for
 	* a key called ColumnSummaryTextBefore to be prepended to column summary text.
	 * Optional.
 	*/
	public final static String KEY_COLUMN_SUMMARY_TEXTBEFORE = "ColumnSummaryTextBefore";
	/**
	 * If ColumnSummary is set to true the group builde would look for
 	* a key called ColumnSummaryTextAfter to be appended to column summary text.
	 * Optional.
 	*/
	public final static String KEY_COLUMN_SUMMARY_TEXTAFTER = "ColumnSummaryTextAfter";
	/**
	 * If ColumnSummary is set to true the group builde could look for
 	* a key called ColumnSummaryColumn1 to add 
 	* an extra column after the data column and before the summary column
 	* that contains data from the leaf.  This would be used for columns for
 	* dividing two children into a summary column.  For example, a group of the form::
	 <Group>
	 	<Leaf name="column1"/>
	 	<Leaf name="column2"/>
	 	<Leaf name="ratio"/>
	 </Group>
 	* might have a text box in column1, a text box in column2, and a text only in "ratio", where
 	* the ratio is ColumnSummaryArgument / ColumnSummaryOperation, so the ColumnSummaryColumn1
 	* should be the data element for ColumnSummaryOperation and ColumnSummaryColumn2 would be
 	* the data element for ColumnSummaryArgument
 	*/
	public final static String KEY_COLUMN_SUMMARY_COLUMN1 = "ColumnSummaryColumn1";
	/**
	 * The data element corresponding to the denominator of a ColumnSummary division
	 * operation
	 * @see DataDefinitionElement#KEY_COLUMN_SUMMARY_COLUMN1
 	*/
	public final static String KEY_COLUMN_SUMMARY_COLUMN2 = "ColumnSummaryColumn2";
	/**
	 * If ColumnSummary is set to true the group builde could look for
 	* a key called ColumnSummaryStandardVariable,
 	* which is the standard variable (if set) that
 	* is input to the ColumnSummaryNode to calculate the output.  This is used
 	* for row level chagnes on columns that are too wide for browsers, so we need
 	* to show both on columns and do the column compute on the column.  This
 	* would be used, for example, with multiplication but not summing, since with multiplication
 	* you loose precision on the number unlike addition -- thus you must not
 	* back the column summary variable into the standard variable used to store the
 	* value unless the operation is safe (like summation) 
 	*/
	public final static String KEY_COLUMN_SUMMARY_STANDARD_VARIABLE = "ColumnSummaryStandardVariable";
	/**
	 * This is a vector of modifier data EFRPCModifierDatum that build
 	* the dataEntry modifiers for this element
 	*/
	public final static String KEY_MODIFIERSLIST_DATAENTRY = "ModifiersListDataEntry";
	/**
	 * This is a vector of modifier data EFRPCModifierDatum that build
 	* the DisplayOnly modifiers for this element
 	*/
	public final static String KEY_MODIFIERSLIST_DISPLAYONLY = "ModifiersListDisplayOnly";
	/**
	 * Property key that stores a boolean indicating whether row level 
 	* CreateMethod and DeleteMethod are created for the ActionList
 	*/
	public final static String KEY_CREATE_ROW_METHODS="CreateRowMethods";
	/**
	 * Property key that stores the Method to be called for deleting the row
 	*/
	public final static String KEY_DELETE_METHOD_TYPE="DeleteMethodType";
	/**
	 * Property key that stores the String describing the underlying
 	* delete implementation... such as call a stored procedure
 	*/
	public final static String KEY_DELETE_METHOD="DeleteMethod";
	/**
	 * Name of the key field. The CreateMethod key below is needed only when this one can't be
	 * relied on.
	 */
	public final static String KEY_KEY_FIELD="KeyField";
	/**
	 * Property key that stores the key field for creation.  This 
 	* is only needed when the key field is not generated, so thus
 	* you can not trust KEY_KEY_FIELD.  If KEY_KEY_FIELD is
 	* filled in, then this is not need as CreateMethod will
 	* have already been called to do the necissary actions
 	*/
	public final static String KEY_CREATE_ROW_METHOD="CreateMethod";
	/**
	 * Indicates whether when this container is built as a repeating
 	* container of leaves, a checkbox group should be used.  This group
 	* is added to the select methods of the parent, if created, which tracks
 	* which checkboxes were selected
 	*/
	public final static String KEY_USINGCHECKBOXES="ContainerUsingCheckboxes";
	/**
	 * When true, the children of this element are laid out over several columns.
	 */
	public final static String KEY_SPLIT_CHILDREN_INTO_COLUMNS="SplitChildrenIntoColumns";
	/**
	 * The EmptyData keys go together: what to do when the data is empty, and the message with its
	 * node and named location.
	 */
	public final static String KEY_EMPTYDATAACTION="EmptyDataAction";
	public final static String KEY_EMPTYDATAMESSAGE="EmptyDataMessage";
	public final static String KEY_EMPTYDATAMESSAGE_NODE="EmptyDataMessageNode";
	public final static String KEY_EMPTYDATAMESSAGE_NAMEDLOCATION="EmptyDataMessageNamedLocation";
	public final static String KEY_CUSTOMHIDELOCATION="CustomHideLocation";
	/**
	 * Property that holds the original data source of the data element;
 	* this value -s intended to be set as the property is creating the
 	* choice popup of data location in the wizard 
 	*/
	public final static String KEY_ORIGINAL_DATASOURCE="ContainerOriginalDataSource";
	/* Setting this property allows us to distinguish generated elements such as
 	sortED, navigatE, etc. from originally generated or custom created elements */
	public final static String KEY_IS_POST_GENERATED_ELEMENT="IsPostGeneratedElement";
	/* Setting this property allows one to create containers that are not data-aware. */
	public final static String KEY_IS_DATA_TRANSPARENT_CONTAINER="IsDataTranparentContainer";
	/* Use this property to determine if label should be generated.  If not, builders
 	can still create the label, but will not print it out */
	public final static String KEY_GENERATELABELS="GenerateLabels";
	/* Use this property to store the table of label key translations. */
	public final static String KEY_LABELTRANSLATETABLE="LabelTranslateTable";
	/**
	 * This property indicates how the required prompt should be placed with respect to
 	* the current element.  A data element might be required by setting the required
 	* property, or by having the builder interpret the schema as required.
 	*/
	public final static String KEY_REQUIREDPROMPT="RequiredPrompt";
	/**
	 * Placement of the required prompt set up by KEY_REQUIREDPROMPT. The next key does the same
	 * for validation errors.
	 */
	public final static String KEY_REQUIREDPROMPTPLACEMENT="RequiredPromptPlacement";
	public final static String KEY_VALIDATIONERRORPLACEMENT="ValidationErrorPlacement";
	/**
	 * This property indicates which fields should get the variable name (if generated)
 	*/
	public final static String KEY_VARIABLENAME="VariableName";
	
	/**
 	* Gets the Name attribute from the element.
 	*@return The name attribute
 	*/
	public abstract String getName();
	/**
 	* Gets the type (a String constant as defined by a field defined in this
 	* class) of the of the DDElement.
 	*@return The type of the element.
 	*@see #setType
 	*/
	public abstract String getType();
	/**
 	* Sets the type (a String constant as defined by a field defined in this
 	* class) of the of the DDElement.  
 	* @param type is the new value of the DDElement type.
 	* @see #getType
 	*/
	public abstract void setType(String type);
    /**
     * Returns the parent of this element.  If this a root node
     * we return a null!
     *
     */
    public DataDefinitionContainer getDDParent();
    /**
     * Returns the builder call to the builder which generated
     * this element if this came from a builder.
     */
    public BuilderCall getBuilderCall();
	/**
	 * Pairs with getBuilderCall, which is documented as set only for elements that came from a
	 * builder.
	 */
	public void setBuilderCall(BuilderCall builderCall);
    /**
     * Sets the dataSourceExtension of the element.
     * @param dataSourceExtension_ is the new value of the dataSourceExtension attribute.
     */
    public void setDataSourceExtension(String dataSourceExtension_);
    /**
     * Gets the dataSourceExtension attribute of the Element object
     *
     * @return The dataSourceExtension attribute
     */
    public String getDataSourceExtension();
    /**
     * Gets the label from the element.
     * @return The text value.
     */
    public String getLabel();
    /**
     * Sets the text of the label child element of this element.  Also
     * sets the text of the label node.
     * @param label is the new value of the label.
     */
    public void setLabel(String label);
    /**
     * Gets the shortLabel from the element.
     * @return The shortLabel value.
     */
    public String getShortLabel();
    /**
     * Sets the shortLabel child element of this element.
     * @param shortLabel is the new value of this shortLabel property.
     */
    public void setShortLabel(String shortLabel);
	/** 
	 * Returns the description of the element.
 	*/
    public String getDescription();
    /**
     * Sets the description child element of this element.
     */
    public void setDescription(String desc);
    /**
     * Description that will be good for humans!
     * If we have a good decription, we return it.  Otherwise, we
     * compute some description that will hopefully make sense to a
     * person.  This might look at short labels, concatenate junk,
     * attempt translation, use parent relation ships, etcetera, etcetera.
     */
    public String bestReadableName();
    /**
     * Gets the is_repeated attribute from the element - true means
 	* that this element can occur more than once (sibling occurances)
 	*@return <code>true</code> if the element can occur more than once
 	*@see #setIsRepeated
 	*/
	public boolean getIsRepeated();
	/**
 	* Set the is_repeated attribute from the element.  True means
 	* that this element can occur more than once (sibling occurances).
 	*@param newIsRepeated <code>true</code> if the element can occur more than once
 	*@see #getIsRepeated
 	*/
	public void setIsRepeated(boolean newIsRepeated);
	/**
 	* Gets the isRequired attribute from the element - true means
 	* that this element is required, and isn't nillable
 	*@return <code>true</code> if the element is required
 	*@see #setIsRequired
 	*/
	public boolean getIsRequired();
	/**
 	* Set the isRequired attribute from the element - true means
 	* that this element is required, and isn't nillable
 	*@param newIsRequired <code>true</code> if the element is required
 	*@see #getIsRequired
 	*/
	public void setIsRequired(boolean newIsRequired);

	/** Returns how this element should be displayed.  Many elements
        are containers.  This field tells us how to show the children
        of such structures.  The possible values for this attribute
        are based on the builder definition constants and are:
        <br/>&nbsp;&nbsp;
        <ul>
        <li>DISPLAY_NONE - A record remains blank</li>
        <li>DISPLAY_AUTO - A record that is automatically detected based on if the child is a container or not</li>
        <li>DISPLAY_VERTICAL - A record that is displayed vertically</li>
        <li>DISPLAY_HORIZONTAL - A record that is horizontally</li>
        <li>DISPLAY_NO_VISIBLE  - A record that should not be seen (but is still visable, and used in handling the data) </li>
        </ul>
        <br/>&nbsp;&nbsp;
        @return any of the above values
    */
	public int getDisplayMode();
	
	/** Sets how this element should be displayed.  Many elements
        are containers.  This field tells us how to show the children
        of such structures.  The possible values for this attribute
        are based on the builder definition constants and are:
        <br/>&nbsp;&nbsp;
        <ul>
        <li>DISPLAY_NONE - A record remains blank</li>
        <li>DISPLAY_AUTO - A record that is automatically detected based on if the child is a container or not</li>
        <li>DISPLAY_VERTICAL - A record that is displayed vertically</li>
        <li>DISPLAY_HORIZONTAL - A record that is horizontally</li>
        <li>DISPLAY_NO_VISIBLE  - A record that should not be seen (but is still visable, and used in handling the data) </li>
        </ul>
    */
	public void setDisplayMode(int newDisplayMode);

  /**
   * Looks up a leaf or container within the DataDefinition of the current leaf or container.
   * <ul>
   * 	<li>If a leaf or container is specified in name, then it and all of its siblings and
   * 		parents up to the current leaf's or container's parent are checked.</li>
   * 	<li>If a name is specified in which there are '/' characters, then the search is
   * 		depth first from the parent context.</li>
   * </ul>
   *
   * @param name The name of the leaf or container to be found.
   * @return The DataDefinition rules for the leaf, or <code>null</code> if there are
   * 	no matching leaf.
   */
  public DataDefinitionElement findDDChild(String name);

	
	/** Getting a property is nice for lots of reasons... here we 
        are just getting whatever object has been attached to this 
        generator. */
    public Object getProperty(String s);
    /** If you effectively wish this method always "puts", you should use
        putBothProperties instead, which will make sure the property is
        propagated down through the DDElement children. */
	public void putProperty(String s, Object p);
    /** This is the same as calling putProperty ... this indicates
        you want this to stick only on this element -- not the child.
        Note that there are cases where propagating can cause problems -- 
        for example in the case of custom controls that folks delete -- 
        if it propagate, and it was wrapping another control, it would 
        accidently delete the the wrapped control because that 
        non-custom property was the same pointer ...  Since there are 
        cases that indicating it only should stick here ... we allow
        this strange mechanism.
        */
    public void putLocalProperty(String s, Object p);
    /**
     * Per the putProperty notes, this is the call that also pushes the value down to the child
     * elements. Use putLocalProperty to keep a value on this element only.
     */
    public void putBothProperties(String s, Object p);
	/**
	 * Typed reads of a property, each with def as the fallback. getXmlProperty, documented below,
	 * is the one that may replace the stored value with its own copy.
	 */
	public boolean getBooleanProperty(String key, boolean def);
	public int getIntProperty(String key, int def);
	public String getStringProperty(String key, String def);
    /** Get the property as an IXml ... this makes sure it is a unique
        instance for this element.  For example, the NonCustom attributes
        normally clone the IXml structures to link them to the DDElements
        but this violates some expectations of users.  For HTML handlers,
        this could cause some real problems.  This replaces properties with
        the unique copies if the default is used.  No other property is
        effected */
	public IXml getXmlProperty(String key, IXml def);

}
