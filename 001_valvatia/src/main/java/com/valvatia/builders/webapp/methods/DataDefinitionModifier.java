/*
 * Merges field settings read from data definition XML into a web application's in-memory schema
 * tree of containers and leaves. Callers first feed one or more definition documents to
 * addDataDefinitions. That step pulls in base files recursively, collects group definitions and
 * resource bundles, and indexes every top-level definition by name in rootDataDefMap. updateSchema
 * then walks each schema element and applies the matching definition, found by element name and,
 * for containers, by type. It records grouped leaves along the way and finally wraps them in new
 * group containers. Lookups for a missing element follow the "base" attribute chain through
 * rootDataDefMap, and text can be replaced by values from the loaded resource bundles, so both
 * must be filled before updateSchema runs.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.pageautomation.DataPageTableBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.cache.XmlFileReadCache;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.FormatData;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class merges extension information from data definition xml file to the in memory builder webapp structure
 */

public class DataDefinitionModifier {
    /**
     * Filled by addDataDefinitions through putAll, so a later document overrides an earlier one
     * that defines the same name; getElement also resolves "base" references through this map.
     */
    private Map rootDataDefMap; // a map from data definition name to data definition elements
    /**
     * Used to invoke lookup-table and service builders on behalf of builderCall.
     */
    private GenContext genContext;
    /**
     * Receives formatter linked-object variables, holds the LocaleInfo variable and caches loaded
     * resource bundles under BUNDLE_PROP_NAME.
     */
    private WebApp webApp;
    /**
     * Errors such as missing bundles or unreadable files are reported on this call, and invoked
     * builders run under it.
     */
    private BuilderCall builderCall;
    /**
     * Bundles in the order they were added; findFromResourceKey returns the first one that holds a
     * key.
     */
    private List resourceBundles = new java.util.ArrayList();
    /**
     * Filled by addGroupDefinitions and read in updateSchema only for each group's Label.
     */
    private Map groupDefs = new HashMap(); // group name to group definition xml map
    /**
     * Appended to while updateDataDefinition runs and consumed afterwards by updateSchema, which
     * is why groups are built only after every element has been updated.
     */
    private List groupFields = new java.util.ArrayList(); // A list of fields that belong to a group, each entry is a group name to a leaf element
    /**
     * Checked before appending to groupFields, so each field name is grouped at most once even if
     * several definitions name it.
     */
    private Set groupFieldNames = new TreeSet(); // name only set to guarantee no duplicate
    /**
     * Last Reorder element read wins; because bases are read before their own document's flag, a
     * document overrides its bases.
     */
    private boolean doReorder = true; // indicate whether fields should be reordered
    public static final String TYPE_DATE = "date";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_BASE = "base";
    public static final String TYPE_CONTAINER = "Container";
    public static final String TYPE_LEAF = "Leaf";

    // xml file elements
    public static final String ELEM_DATADEFS = "DataDefinitions";
    public static final String CHILD_BASEDEFS = "BaseDefinitions";
    public static final String CHILD_GROUPDEFS ="GroupDefinitions";
    public static final String ELEM_BASEDEF = "BaseDefinition";
    public static final String ELEM_DATADEF = "DataDefinition";
    public static final String ELEM_LABEL = "Label";
    public static final String ELEM_DATATYPE = "DataType";
    public static final String ELEM_CHILDREN = "Children";
    public static final String ELEM_SHORTLABEL = "ShortLabel";
    public static final String ELEM_DATAENTRYCONTROL = "DataEntryControl";
    public static final String ELEM_DATAENTRYINPUTS = "DataEntryInputs";
    public static final String ELEM_DISPLAYTYPE = "DisplayControl";
    public static final String ELEM_DISPLAYINPUTS = "DisplayInputs";
    public static final String ELEM_REQUIRED = "Required";
    public static final String ELEM_READONLY = "ReadOnly";
    public static final String ELEM_DISPLAYMODE = "DisplayMode";
    public static final String ELEM_ISREPEATED = "IsRepeated";
    public static final String ELEM_REMOVE = "Remove";
    public static final String ELEM_LOOKUPTABLE = "LookupTable";
    public static final String ELEM_ENUMERATIONVALUES = "EnumerationValues";
    public static final String ELEM_FORMATTERCLASS = "FormatterClass";
    public static final String ELEM_FORMATEXPR = "FormatExpr";
    public static final String ELEM_VALIDATEEXPR = "ValidateExpr";
    public static final String ELEM_TRANSLATEEXPR = "TranslateExpr";
    public static final String ELEM_GROUPNAME = "GroupName";
    public static final String ELEM_REORDER = "Reorder"; // specify whether fields should be reordered
    public static final String ELEM_ATTRIBUTES = "Attributes";
    public static final String ELEM_PROPERTIES = "Properties";
    public static final String ELEM_INITIALVALUE = "InitialValue";

    // column elements
    public static final String COLUMN_WIDTH = "ColumnWidth";
    public static final String COLUMN_ALIGNMENT = "ColumnAlignment";
    public static final String COLUMN_SORTING = "ColumnSorting";

    // modifiers elements
    public static final String ELEM_MODIFIERS = "ControlElementModifiers";
    public static final String ATTR_USEMODIFIER_DATAENTRY = "use_modifier_dataentry";
    public static final String ATTR_USEMODIFIER_DISPLAY = "use_modifier_display";

    // resource settings
    public static final String ATTR_RESOURCES = "resources"; // attribute that identify resource bundle in data definition file
    public static final String ATTR_RESOURCEKEY = "resource_key"; // attribute that identify resource key to be replaced by resource value.

    // group definition xml element
    public static final String GROUP_LABEL = "Label";

    // format and validation data elements
    public static final String FORMAT_PROPERTIES = "FormatProperties";
    public static final String VALID_PROPERTIES = "ValidationProperties";
    public static final String VALID_MINLENGTH = "Minlength";
    public static final String VALID_MAXLENGTH = "Maxlength";
    public static final String VALID_MINRANGE = "MinRange";
    public static final String VALID_MAXRANGE = "MaxRange";
    public static final String VALID_ENABLE = "EnableValidation";
    public static final String VALID_MASK = "Mask";
    public static final String VALID_WHEN = "ValidWhen";
    public static final String VALID_MSG = "Msg";
    public static final String CUSTOM_VALIDATION = "CustomValidation";
    public static final String PASS_THROUGH = "PassThrough";

    // service call elements
    public static final String ATTR_INPUTS = "Inputs";
    public static final String ATTR_BUILDERID = "BuilderID";
    public static final String ATTR_SERVICE = "Service";
    public static final String ATTR_SERVICE_INFO = "ServiceInfo";

    /**
     * Name of the web app variable whose Language and Country values pick the locale for resource
     * bundles.
     */
    private static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";
    private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
    private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
    /**
     * Web app property holding a bundle-name-to-bundle map, shared by every modifier working on
     * the same web app.
     */
    private static final String BUNDLE_PROP_NAME = "valvatia.DataDefinitionResourceBundles";

    /**
     * Create a field modifier object from a xml file with field extension information
     * @param genContext
     * @param webApp
     * @param builderCall
     */
    public DataDefinitionModifier(GenContext genContext, WebApp webApp, BuilderCall builderCall) {
        // Set here so updateSchema can rely on it being non-null for every modifier built through
        // this constructor.
        this.rootDataDefMap = new HashMap();
        this.genContext = genContext;
        this.webApp = webApp;
        this.builderCall = builderCall;
    }

    /**
     * Add Xml Data definition to the buffer, also resolve base definitions that this refers to
     * @param dataDefinitionXml
     */
    public void addDataDefinitions(IXml dataDefinitionXml) {
        // resolve bases first
        if (dataDefinitionXml != null) {
            // Only the first BaseDefinitions element is used; each of its children holds the name
            // of a base file.
            Iterator baseDefinitionsList = dataDefinitionXml.getChildren(CHILD_BASEDEFS).iterator();
            if (baseDefinitionsList.hasNext()) {
                IXml baseDefinitions = (IXml)baseDefinitionsList.next();
                Iterator baseDefList = baseDefinitions.getChildren().iterator();
                while (baseDefList.hasNext()) {
                    String baseDataDefinitionFile = ((IXml)baseDefList.next()).getText();
                    // A file that cannot be read yields null and an error message, and the
                    // recursive call below then does nothing for it.
                    IXml baseData = readDataDefinitionFile(builderCall, baseDataDefinitionFile);
                    // Bases are merged before this document's own definitions, so the putAll below
                    // lets this document override a base entry of the same name.
                    addDataDefinitions(baseData);
                }
            }

            // group definitions
            Iterator groupDefinitionsList = dataDefinitionXml.getChildren(this.CHILD_GROUPDEFS).iterator();
            if (groupDefinitionsList.hasNext()) {
                IXml groupDefinitions = (IXml)groupDefinitionsList.next();
                addGroupDefinitions(groupDefinitions);
            }

            // re-order field flags
            IXml reorder = dataDefinitionXml.findElement(ELEM_REORDER);
            if (reorder != null) {
                // Any text other than exactly "true" turns reordering off.
                doReorder = "true".equals(reorder.getText());
            }

            Map map = getMapFromXml(dataDefinitionXml);
            this.rootDataDefMap.putAll(map);

            String resourceName = dataDefinitionXml.getAttribute(ATTR_RESOURCES);
            // A bundle that loads is added only once, even when several documents name it.
            if (!isEmpty(resourceName)) { // if resource bundle is specified but cannot be loaded, report the error
                ResourceBundle bundle;
                try {
                    bundle = loadResourceBundle(resourceName);
                    if (!this.resourceBundles.contains(bundle)) {
                        this.resourceBundles.add(bundle);
                    }
                } catch (MissingResourceException e) {
                    String errmsg = StringUtil.printf(Messages.getString("DataDefinitionModifier.bundle_not_found"),resourceName);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errmsg);
                }
            }
        }
    }

    /**
     * Add group definitions to group buffer
     * @param groupDefinitions
     */
    public void addGroupDefinitions(IXml groupDefinitions) {
        // Each child is keyed by its name attribute; children without a name are skipped, and a
        // repeated name keeps the last one.
        Iterator groupDefList = groupDefinitions.getChildren().iterator();
        while (groupDefList.hasNext()) {
            IXml groupDef = (IXml)groupDefList.next();
            String name = groupDef.getAttribute(ATTR_NAME);
            if (!isEmpty(name)) {
                groupDefs.put(name, groupDef);
            }
        }
    }

    /**
     * Lets a caller override the Reorder setting read from the files; a later addDataDefinitions
     * call with a Reorder element overrides this again.
     */
    public void setReorderFlag(boolean reorder) {
        doReorder = reorder;
    }

    /**
     * Update a schema with data definition
     * @param schema
     */
    public void updateSchema(Schema schema) {
        // Guards against the map being missing so a schema can be passed through untouched.
        if (this.rootDataDefMap == null)
            return;

        // first update data definitions
        Collection c = schema.getDataDefinitions();
        Iterator iter = c.iterator();
        // This loop applies definitions recursively and, as a side effect, fills groupFields for
        // the group step that follows.
        while (iter.hasNext()) {
            DataDefinitionElement element = (DataDefinitionElement)iter.next();
            this.updateDataDefinition(element);
        }

        // now deal with groups
        Map groupDefsElem = new HashMap(); // name to element map
        Iterator iter1 = this.groupFields.iterator();
        while (iter1.hasNext()) {
            NameValuePair nvp = (NameValuePair)iter1.next();
            DataDefinitionLeaf groupElem = (DataDefinitionLeaf)nvp.getValue();
            String groupDefName = nvp.getName();
            DataDefinitionContainer groupContainer = (DataDefinitionContainer)groupDefsElem.get(groupDefName);
            // The first leaf seen for a group decides where the group container goes: the leaf's
            // parent and its position in that parent.
            if (groupContainer == null) {
                DataDefinitionContainer parent = groupElem.getDDParent();

                List kids = parent.getChildren();
                // The position is taken before the container is added, because adding it changes
                // the child list.
                int index = kids.indexOf(groupElem);

                // create container
                groupContainer = groupElem.getDDParent().addDDContainerChild(groupDefName);
                groupDefsElem.put(groupDefName, groupContainer); // save it to the map,
                // Marks the container as a structural wrapper with no data source of its own,
                // flagged as data-transparent through a local property.
                groupContainer.setDataSourceExtension(null);
                groupContainer.putLocalProperty("IsDataTranparentContainer", Boolean.TRUE);
                IXml groupDef = (IXml)groupDefs.get(groupDefName);
                // The label comes from the matching group definition; a group name with no
                // definition leaves the container's label unset.
                String label = groupDef == null ? null : getElementText(groupDef, GROUP_LABEL);
                if (!isEmpty(label)) {
                    groupContainer.setLabel(label);
                }
                // The new container is taken out of the list and written into the leaf's former
                // slot, so the group shows where its first member field was.
                if (index >= 0) {
                    kids.remove(groupContainer);
                    kids.set(index, groupContainer);
                }
                // A data definition with the same name as the group can further configure the
                // group container itself.
                IXml dataDefXml = (IXml)this.rootDataDefMap.get(groupDefName);
                if (dataDefXml != null) {
                    updateDataDefinition(groupContainer, dataDefXml);
                }
            }
            // move the leaf to this container
            groupElem.getDDParent().removeChild(groupElem);
            groupContainer.addChild(groupElem);
        }
    }


    /**
     * Update one dataDefinition element by field extension information in rootDataDefMap
     * Required, Show, control type, enum value, formatter, group name, validation etc
     */
    public void updateDataDefinition(DataDefinitionElement element) {
        // Applies the definition keyed by the element's own name first, then for containers one
        // keyed by the element's type, so a type definition can override name-based settings.
        String elementName = element.getName();
        IXml dataDefXml = (IXml)this.rootDataDefMap.get(elementName);
        if (dataDefXml != null) {
            updateDataDefinition(element, dataDefXml);
        }
        if (element instanceof DataDefinitionContainer) {
            // apply extended data defs based on the construct.
            String type = element.getType();

            // Skipped when type equals name, to avoid applying the same definition twice.
            if (type != null && !type.equals(elementName)) {
                dataDefXml = (IXml)this.rootDataDefMap.get(type);
                if (dataDefXml != null) {
                    updateDataDefinition(element, dataDefXml);
                }
            }
            // applying children if this element is a container. Go down recursively
            DataDefinitionContainer container = (DataDefinitionContainer)element;
            // Children are visited after the container's own definition has run, so fields removed
            // or reordered there are already settled when recursion starts.
            Iterator i = container.getChildren().iterator();
            while (i.hasNext()) {
                DataDefinitionElement ddChild = (DataDefinitionElement)i.next();
                this.updateDataDefinition(ddChild);
            }
        }
    }

    /**
     * Update a DataDefinitionElement by its definition model. Only the set values are updated.
     * @param dd the data definition element in schema
     * @param ddXml an data definition element in model
     */
    protected void  updateDataDefinition(DataDefinitionElement dd, IXml ddXml) {
        String s;

        // Every value below is read through getElementText, which follows the base chain and
        // resource keys; an absent or empty value leaves the schema's current setting as it is.
        String label = getElementText(ddXml, ELEM_LABEL);
        if (!isEmpty(label)) {
            dd.setLabel(label);
            // The short label follows the label unless a ShortLabel element sets it separately
            // just below.
            dd.setShortLabel(label); // set short label same as label by default
        }
        s = getElementText(ddXml, ELEM_SHORTLABEL);
        if (!isEmpty(s)) {
            dd.setShortLabel(s); // overwrite short label
        }

        s = getElementText(ddXml, ELEM_REQUIRED);
        if (!isEmpty(s)) {
            // Boolean.valueOf treats any text other than "true", ignoring case, as false.
            dd.setIsRequired(Boolean.valueOf(s));
        }

        s = getElementText(ddXml, ELEM_DATATYPE);
        if (!isEmpty(s)) {
            dd.setType(s);
        }

        s = getElementText(ddXml, ELEM_DISPLAYMODE);
        if (!isEmpty(s)) {
            // A non-numeric DisplayMode throws NumberFormatException out of this method.
            int i = Integer.parseInt(s);
            dd.setDisplayMode(i);
        }

        // columns
        s = getElementText(ddXml, COLUMN_WIDTH);
        if (!isEmpty(s)) {
            dd.putLocalProperty("ColumnWidth", s);
        }
        s = getElementText(ddXml, COLUMN_ALIGNMENT);
        if (!isEmpty(s)) {
            dd.putLocalProperty("ColumnAlignment", s);
        }
        s = getElementText(ddXml, COLUMN_SORTING);
        // The raw ColumnSorting text goes through the table builder's conversion, and it is the
        // converted value that must be non-empty to be stored.
        s = DataPageTableBuilder.convertSortType(s);
        if (!isEmpty(s)) {
            dd.putLocalProperty("ColumnSortType", s);
        }

        IXml properties = getElement(ddXml, ELEM_PROPERTIES);
        if (properties != null) {
            processProperties(properties,dd);
        }

        if (dd instanceof DataDefinitionContainer) {
            DataDefinitionContainer container = (DataDefinitionContainer) dd;

            // Children are searched only in this definition, not through its base chain, so a
            // base's Children element does not apply to a derived one.
            IXml childrenXml = ddXml.findElement(ELEM_CHILDREN); // only look for elements in this model
            Map childMap = null;
            if (childrenXml != null) {
                childMap = getMapFromXml(childrenXml);
            }
            if (childMap != null) {
                Iterator i = container.getChildren().iterator();
                while (i.hasNext()) {
                    DataDefinitionElement ddChild = (DataDefinitionElement)i.next();
                    // Schema children with no entry in Children are left as they are.
                    IXml childXml = (IXml)childMap.get(ddChild.getName());
                    if (childXml != null) {
                        // Remove set to "true" drops the child from the container through the
                        // iterator, so the loop stays valid.
                        if ("true".equals(childXml.getText(ELEM_REMOVE))) {
                            i.remove();
                            continue;
                        }
                        this.updateDataDefinition(ddChild, childXml);
                    }
                }
                if (doReorder) {
                    // reorderdFields is called only when a Children element exists, which it
                    // requires.
                    reorderdFields(ddXml, container);
                }
            }
        } else if (dd instanceof DataDefinitionLeaf) {
            DataDefinitionLeaf leaf = (DataDefinitionLeaf)dd;

            s = getElementText(ddXml, ELEM_READONLY);
            if (!isEmpty(s)) {
                leaf.setIsReadOnly(Boolean.valueOf(s));
            }

            s = getElementText(ddXml, ELEM_DATAENTRYCONTROL);
            if (!isEmpty(s)) {
                processDataEntryControl(ddXml, s, leaf);
            }
            s = getElementText(ddXml, ELEM_DISPLAYTYPE);
            if (!isEmpty(s)) {
                processDisplayControl(ddXml, s, leaf);
            }

            // Default formatter used whenever no FormatterClass is found, so each definition
            // applied to a leaf sets its formatter info afresh.
            String formatter = "com.valvatia.builders.webapp.pageautomation.StandardFormatter";
            s = getElementText(ddXml, ELEM_FORMATTERCLASS);
            if (!isEmpty(s)) { // expose the formatter class as a hidden linked object variable
                // The class name becomes a variable name by turning dots into underscores, so
                // "a.b.Fmt" becomes "a_b_Fmt"; the variable is created once per web app and then
                // reused.
                String varName = StringUtil.replace(s, ".", "_");
                if (this.webApp.getVariable(varName) == null) {
                    Variable linkedObject = this.webApp.addLinkedObjectVariable(varName, s);
                    linkedObject.setHidden(true);
                }
                formatter = varName;
            }

            // Format, translate and validate expressions are passed as found, possibly null,
            // alongside the chosen formatter.
            leaf.setFormatterInfo(formatter,
                    getElementText(ddXml, this.ELEM_FORMATEXPR),
                    null,
                    getElementText(ddXml, this.ELEM_TRANSLATEEXPR),
                    null,
                    getElementText(ddXml, this.ELEM_VALIDATEEXPR),
                    null);

            IXml opts = getElement(ddXml, this.ELEM_ENUMERATIONVALUES);
            if (opts != null) {
                s = opts.getText();
                // Child elements each give one value; without children the element's text is split
                // on commas, so "Red,Green,Blue" gives three values.
                if (opts.getChildren()!=null  && opts.getChildren().size()!=0) {
                    List options = new java.util.ArrayList();
                    for (Iterator iter = opts.getChildren().iterator(); iter.hasNext();) {
                        IXml child = (IXml) iter.next();
                        options.add(child.getText());
                    }
                    leaf.setEnumerationValues(options);
                } else {
                    leaf.setEnumerationValues(Arrays.asList(StringUtil.tokenize(s, ",", false)));
                }
            }

            IXml lookupXml = getElement(ddXml, this.ELEM_LOOKUPTABLE);
            if (lookupXml != null) {
                processLookupTable(leaf, lookupXml);
            }

            IXml validProps = getElement(ddXml, this.VALID_PROPERTIES);
            if (validProps != null) {
                processValidationProperties(validProps, leaf);
            }
            IXml formatData = getElement(ddXml, this.FORMAT_PROPERTIES);
            if (formatData != null) {
                processFormatProperties(formatData, leaf);
            }

            IXml attributes = getElement(ddXml, this.ELEM_ATTRIBUTES);
            // Attributes are stored only when the element has at least one child element, and a
            // copy is stored so the leaf does not share nodes with the definition XML.
            if (attributes != null && attributes.getFirstChildElement() != null) {
                attributes = attributes.cloneElement();
                leaf.putLocalProperty("LeafNodeAttributes", attributes);
            }

            IXml modifiers = getElement(ddXml, this.ELEM_MODIFIERS);
            if (modifiers != null) {
                IXml modifierXml = modifiers.getFirstChildElement();
                // Each child element of ControlElementModifiers is copied and added as a modifier;
                // its two attributes enable it for data entry or display when they equal "true",
                // ignoring case.
                while (modifierXml != null) {
                    String useModDataEntry = modifierXml.getAttribute(this.ATTR_USEMODIFIER_DATAENTRY);
                    String useModDisplay = modifierXml.getAttribute(this.ATTR_USEMODIFIER_DISPLAY);

                    leaf.addModifierBuilder(modifierXml.cloneElement(),
                                "true".equalsIgnoreCase(useModDataEntry),
                                "true".equalsIgnoreCase(useModDisplay)
                                );
                    modifierXml = modifierXml.getNextSiblingElement();
                }
            }

            s = getElementText(ddXml, this.ELEM_GROUPNAME);
            // Only the first group named for a given field name is recorded, because
            // groupFieldNames holds names and later matches are skipped.
            if (!isEmpty(s) && !groupFieldNames.contains(dd.getName())) {
                groupFieldNames.add(dd.getName());
                NameValuePair nvp = new SimpleNameValuePair(s, dd);
                groupFields.add(nvp);
            }

            s = getElementText(ddXml, this.ELEM_INITIALVALUE);
            if (!isEmpty(s)) {
                leaf.setInitialValue(s);
            }
        }
    }

    private String getAttributeText(IXml element, String attributeName) {
        return element.getAttribute(attributeName);
    }

    private String findFromResourceKey(String key) {
        // Empty or null keys find nothing, so elements without a resource_key attribute fall back
        // to their own text.
        if (isEmpty(key))
            return null;
        Iterator iter = this.resourceBundles.iterator();
        // Bundles are searched in the order they were added and the first value found wins; a
        // bundle lacking the key throws, which simply moves the search on.
        while (iter.hasNext()) {
            ResourceBundle bundle = (ResourceBundle)iter.next();
            try {
                String value = bundle.getString(key);
                if (value == null)
                    continue;
                return value;
            } catch (MissingResourceException e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Each child gives one property from its name attribute and text; children with an empty name
     * or value are skipped.
     */
    private void processProperties(IXml properties, DataDefinitionElement dd) {
        Iterator iter = properties.getChildren().iterator();
        while (iter.hasNext()) {
            IXml child = (IXml)iter.next();
            String propName = child.getAttribute(ATTR_NAME);
            String propValue = child.getText();
            if (!isEmpty(propName) && !isEmpty(propValue)) {
                dd.putBothProperties(propName, propValue);
            }
        }
    }

    /**
     * The first child element of DisplayInputs is copied and used as builder inputs as is; with no
     * DisplayInputs the control gets null inputs.
     */
    private void processDisplayControl(IXml ddXml, String controlType, DataDefinitionLeaf leaf) {
        IXml builderInputXml = getElement(ddXml, ELEM_DISPLAYINPUTS);
        BuilderInputs builderInputs = null;
        if (builderInputXml != null) {
            IXml inputs = builderInputXml.getFirstChildElement();
            builderInputs = new XmlBuilderInputs(inputs.cloneElement());
        }
        leaf.setDisplayControl(controlType, builderInputs);
    }

    /**
     * Unlike display inputs, data entry inputs have resource keys on their direct children
     * resolved before use.
     */
    private void processDataEntryControl(IXml ddXml, String controlType, DataDefinitionLeaf leaf) {
        IXml builderInputXml = getElement(ddXml, ELEM_DATAENTRYINPUTS);
        BuilderInputs builderInputs = null;
        if (builderInputXml != null) {
            IXml inputs = builderInputXml.getFirstChildElement();
            builderInputs = makeBuilderInputs(inputs.cloneElement());
        }
        leaf.setDataEntryControl(controlType, builderInputs);
    }

    /**
     * Changes the given XML in place, so callers pass a copy; only direct children are checked,
     * and a key that resolves replaces the child's text and its resource_key attribute is dropped.
     */
    private BuilderInputs makeBuilderInputs(IXml inputXml) {
        Iterator iter = inputXml.getChildren().iterator();
        while (iter.hasNext()) {
            IXml child = (IXml)iter.next();
            String key = child.getAttribute(this.ATTR_RESOURCEKEY);
            String value = findFromResourceKey(key);
            if (value != null) {
                child.setText(value);
                child.removeAttribute(this.ATTR_RESOURCEKEY);
            }
        }
        return new XmlBuilderInputs(inputXml);
    }

    /**
     * A lookup table is built only when the web app does not yet have one of this name; in every
     * case the leaf's OptionsSource points at the name.
     */
    private void processLookupTable(DataDefinitionLeaf leaf, IXml lookupXml) {
        String name = getElementText(lookupXml, "Name");
        IXml builderInputXml = getElement(lookupXml, this.ATTR_INPUTS);
        String builderID = getElementText(lookupXml, this.ATTR_BUILDERID);
        getElementText(lookupXml, "Type");
        List lookups = LookupTableBuilder.findLookupTables(webApp);
        if (!lookups.contains(name)) {
            // An optional ServiceInfo element creates the service that the lookup table reads
            // from, before the lookup builder runs.
            IXml serviceInfo = getElement(lookupXml, this.ATTR_SERVICE_INFO);
            if (serviceInfo != null) {
                createService(serviceInfo);
            }
            if (builderInputXml != null) {
                if (isEmpty(builderID)) {
                    builderID = "com.valvatia.builders.webapp.LookupTableBuilder";
                }

                // Resource keys anywhere in the inputs tree are resolved on a copy before the
                // builder sees them.
                builderInputXml = replaceResourceReferences(builderInputXml);
                BuilderInputs builderInputs = new XmlBuilderInputs(builderInputXml.cloneElement());
                genContext.invokeBuilder(this.builderCall, builderID, builderInputs);
            }
        }
        leaf.putBothProperties("OptionsSource", name);
    }

    /**
     * Returns a resolved copy, so the definition XML shared through the file cache stays
     * unchanged.
     */
    private IXml replaceResourceReferences(IXml inputXml) {
        if (inputXml == null)
            return null;

        inputXml = inputXml.cloneElement();
        // Walks every node of the copy, not only direct children, replacing text wherever a
        // resource key resolves.
        XmlTreeWalker tw = new XmlTreeWalker(inputXml);
        while (tw.hasNext()) {
            IXml node = tw.getNext();
            String resourceText = getResourcedText(node);
            if (resourceText != null) {
                node.setText(resourceText);
            }
        }
        return inputXml;
    }


    /**
     * Does nothing without an Inputs element; with no BuilderID it runs the standard service call
     * builder.
     */
    private void createService(IXml serviceXml) {
        IXml builderInputXml = getElement(serviceXml, this.ATTR_INPUTS);
        String builderID = getElementText(serviceXml, this.ATTR_BUILDERID);
        if (builderInputXml != null) {
            if (isEmpty(builderID)) {
                builderID = "com.valvatia.builders.integration.ServiceCallBuilder";
            }
            BuilderInputs builderInputs = new XmlBuilderInputs(builderInputXml.cloneElement());
            genContext.invokeBuilder(this.builderCall, builderID, builderInputs);
        }
    }

    /**
     * Recognized numeric names are int, integer, long, short, decimal, float and double.
     */
    public static boolean isNumberType(String formatType) {
        return "int".equals(formatType) || "integer".equals(formatType) ||
                "long".equals(formatType) || "short".equals(formatType) || "decimal".equals(formatType) ||
                "float".equals(formatType) || "double".equals(formatType);
    }


    private void processFormatProperties(IXml ddXml, DataDefinitionLeaf dd) {
        ValidationData validationData = dd.getValidationData();
        FormatData formatData = dd.getFormatData();
        // The FormatProperties element's parent is the data definition, so its DataType decides
        // the type, falling back to the leaf's current type.
        String type = this.getElementText(ddXml.getParentElement(), this.ELEM_DATATYPE);
        if (type == null) {
            type = dd.getType();
        }

        // set the type only for dates and numbers
        if (DataDefinitionModifier.TYPE_DATE.equals(type) || isNumberType(type) ){
        	validationData.setType(type);
        	formatData.setType(type);
        	// go ahead and put in the information in as properties
        	setFormatProperties(ddXml, formatData, validationData);
        }else{
        	setFormatProperties(ddXml, formatData, null);
        }
    }

    /**
     * Nothing is done when the leaf has no validation data.
     */
    private void processValidationProperties(IXml ddXml, DataDefinitionLeaf dd) {
        ValidationData validationData = dd.getValidationData();
        if (validationData != null) {
            String type = this.getElementText(ddXml.getParentElement(), this.ELEM_DATATYPE);
            if (type == null) {
                type = dd.getType();
            }

            // Each setting below is written even when absent: lengths become -1, range becomes
            // null, mask and message become null, and validation is enabled only for exactly
            // "true".
            String minLength = this.getElementText(ddXml, this.VALID_MINLENGTH);
            validationData.setMinlength(getLength(minLength));

            String maxLength = this.getElementText(ddXml, this.VALID_MAXLENGTH);
            validationData.setMaxlength(getLength(maxLength));

            String minRange = this.getElementText(ddXml, this.VALID_MINRANGE);
            String maxRange = this.getElementText(ddXml, this.VALID_MAXRANGE);
            // getRange parses both bounds as Double whatever the type, so MinRange "5" with no
            // MaxRange gives a range of 5.0 to null.
            Range range = getRange(minRange, maxRange, type);
            validationData.setRange(range);

            String mask = this.getElementText(ddXml, this.VALID_MASK);
            validationData.setMask(mask);

            String validWhen = this.getElementText(ddXml, this.VALID_WHEN);
            if (validWhen != null && validWhen.length() > 0) {
                validationData.putProperty("valid.when", validWhen);
            }

            String msg = this.getElementText(ddXml, this.VALID_MSG);
            validationData.setMsg(msg);

            String enableValidation = this.getElementText(ddXml, this.VALID_ENABLE);
            validationData.setEnableValidation("true".equals(enableValidation));

            String customValidators = this.getElementText(ddXml, this.CUSTOM_VALIDATION);
            if (customValidators != null && customValidators.length() > 0) {
                validationData.putProperty(this.CUSTOM_VALIDATION, customValidators);
            }
            // The pass-through element is kept as its XML text.
            IXml passthrough = this.getElement(ddXml, PASS_THROUGH);
            if (passthrough != null) {
                validationData.putProperty(PASS_THROUGH, passthrough.toString());
            }
        }
    }


    /**
     * Returns -1 for null or empty text and, after printing the stack trace, for text that is not
     * an integer; "12" gives 12.
     */
    private int getLength(String len) {
        int length = -1;
        try {
            if (len != null && len.length() > 0) {
                length = Integer.parseInt(len);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns null only when both bounds are missing or unparseable, so a range may have a single
     * open end.
     */
    private Range getRange(String minRange, String maxRange, String type) {
        Range range = null;
        Number min = getRange(minRange, type);
        Number max = getRange(maxRange, type);
        if (min != null || max != null) {
            range = new Range(min, max);
        }
        return range;
    }

    /**
     * Any number text, including "3.5" or "1e3", is read as a Double; bad text prints a stack
     * trace and yields null.
     */
    private Number getRange(String range, String type) {
        Number num = null;
        if (range != null && range.length() > 0) {
            try {
                if (range != null && range.length() > 0) {
                    num = new Double(range);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Either target may be null; each child of the found element gives a Name and Value pair, and
     * entries without a name are skipped.
     */
    private void setFormatProperties(IXml properties, FormatData formatData, ValidationData validationData) {
        IXml formatProperties = properties.findElement(FORMAT_PROPERTIES + "/top");
        if (formatProperties != null) {
            IXml property = formatProperties.getFirstChildElement();
            while (property != null) {
                String propertyName = property.getText("Name");
                if (propertyName != null && propertyName.length() > 0) {
                    String propertyValue = property.getText("Value");
                    if (null != formatData)
                    formatData.putProperty(propertyName, propertyValue);
                    if (null != validationData)
                    validationData.putProperty(propertyName, propertyValue);
                }
                property = property.getNextSiblingElement();
            }
        }
    }

    /**
     * Gets element text by its element name; looks for it in the base model if not finding in this one.
     */
    private String getElementText(IXml ddXml, String elementName) {
        IXml element = getElement(ddXml, elementName);
        if (element != null) {
            String value = getResourcedText(element);
            if (value != null) {
                return value;
            }
            String test = element.getText();
            if (isEmpty(test)) return null;
            return test;
        }
        return null;
    }

    private String getResourcedText(IXml element) {
        String key = element.getAttribute(ATTR_RESOURCEKEY);
        return findFromResourceKey(key);
    }

    /**
     * Gets element by its element name recursively; looks for it in the base model if not finding in this one.
     */
    private IXml getElement(IXml ddXml, String elementName) {
        IXml element = ddXml.findElement(elementName);
        if (element == null) {
            String baseName = ddXml.getAttribute(ATTR_BASE);
            if (!isEmpty(baseName)) {
                IXml baseElement = (IXml)this.rootDataDefMap.get(baseName);
                if (baseElement != null) {
                    element = getElement(baseElement, elementName);
                }
            }
        }
        return element;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length()== 0;
    }

    /**
     * Helper to load a resource bundle
     * @param bundleName
     * @return
     */
    private ResourceBundle loadResourceBundle(String bundleName) {
        Map loadedBundles = (Map)this.webApp.getProperty(BUNDLE_PROP_NAME);
        if (loadedBundles == null) {
            loadedBundles = new HashMap();
            this.webApp.putProperty(BUNDLE_PROP_NAME, loadedBundles);
        }
        ResourceBundle bundle = (ResourceBundle)loadedBundles.get(bundleName);
        if (bundle != null)
            return bundle;

        // if the bundle does not exist - then need to load it
        // compute the locale to load from the LocaleInfo variable
        String language = "";
        String country = "";
        // need to get the current locale
        Variable existingLocaleInfo = this.webApp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);
        // Without a LocaleInfo variable, language and country stay empty.
        if (existingLocaleInfo != null) {
            IXml existingLocaleInfoValue = (IXml)existingLocaleInfo.getValue();
            language = existingLocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
            country = existingLocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
        }
        try {
            // The service class loader is tried first; if it lacks the bundle, this class's own
            // loader is tried, and a failure there propagates as MissingResourceException.
            bundle = ResourceBundle.getBundle(bundleName, new Locale(language, country), new ServiceClassLoader());
        } catch (java.util.MissingResourceException e) {
            bundle = ResourceBundle.getBundle(bundleName, new Locale(language, country), getClass().getClassLoader());
        }
        loadedBundles.put(bundleName, bundle);
        return bundle;
    }

    /**
     * Prints each element's path, label and type to standard output, with leaf entries followed by
     * their data entry control type, recursing depth-first.
     */
    public static void showElement(DataDefinitionElement element, String parent) {
        System.out.println(parent + element.getName() + " label: " + element.getLabel() + " type: " + element.getType());
        if (element instanceof DataDefinitionContainer) {
            DataDefinitionContainer container = (DataDefinitionContainer) element;
            Iterator iter = container.getChildren().iterator();
            while (iter.hasNext()) {
                DataDefinitionElement child = (DataDefinitionElement)iter.next();
                showElement(child, parent + element.getName() + "/");
            }
        } else if (element instanceof DataDefinitionLeaf) {
            DataDefinitionLeaf leaf = (DataDefinitionLeaf) element;
            System.out.println("EntryType: " + leaf.getDataEntryControlType());
        }
    }

    /**
     * Each schema child named in Children is moved to the end in XML order, so listed fields
     * follow unlisted ones: children A, B, C with Children listing C then A become B, C, A.
     */
    public void reorderdFields(IXml data, DataDefinitionContainer element) {
        if (data != null) {
            // Assumes a Children element exists; updateDataDefinition only calls this after
            // finding one.
            IXml children = (IXml)data.getChildren(ELEM_CHILDREN).iterator().next();
            Iterator iter = children.getChildren().iterator();
            while (iter.hasNext()) {
                IXml elementDef = (IXml) iter.next();
                String elemName = elementDef.getAttribute(ATTR_NAME);
                DataDefinitionElement curElement = null;

                List elemChildren = element.getChildren();
                Iterator childIter = elemChildren.iterator();
                while (childIter.hasNext()) {
                    DataDefinitionElement childElement = (DataDefinitionElement) childIter.next();
                    if (childElement.getName().equals(elemName)){
                        curElement = childElement;
                        break;
                    }
                }
                IXml childrenXml = elementDef.findElement(ELEM_CHILDREN);
                // Nested Children lists reorder the matching child container first, before that
                // child is moved.
                if (childrenXml != null && curElement instanceof DataDefinitionContainer) {
                    reorderdFields(elementDef, (DataDefinitionContainer) curElement);
                }

                // Move node to end of list.
                if (curElement != null) {
                  DataDefinitionContainer parentElem = curElement.getDDParent();
                  parentElem.removeChild(curElement);
                  parentElem.addChild(curElement);
                }
            }
        }
    }

    /**
     * Keys children by their name attribute; a repeated name keeps the last element, and a child
     * without the attribute is stored under a null key.
     */
    public static Map getMapFromXml(IXml data) {
        Map map = new HashMap();

        if (data!=null) {
            Iterator iter = data.getChildren().iterator();
            while (iter.hasNext()) {
                IXml element = (IXml) iter.next();
                map.put(element.getAttribute(ATTR_NAME), element);
            }
        }
        return map;
    }

    /**
     * Shared by every instance, so a file read once is served from this cache afterwards.
     */
    private static XmlFileReadCache xmlFileReadCache = new XmlFileReadCache();
    public static IXml readDataDefinitionFile(BuilderCall builderCall, String filename) {
        IXml data = null;
        String error = null;
        try {
            data = xmlFileReadCache.readXmlFile(filename);
            // A file is accepted only when its root element is DataDefinitions; otherwise, or on
            // any exception, an error is reported on the builder call and null is returned.
            if (data == null || !ELEM_DATADEFS.equals(data.getName())) {
                error = StringUtil.printf(Messages.getString("DataDefinitionModifier.no_DataDefinitions_element"), filename);
            }
        } catch (Exception e) {
            error = e.getMessage();
        }
        if (error != null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, error);
            return null;
        }
        return data;
    }

    /**
     * Creates a container from only a name and type, with every other constructor argument null.
     */
    public static DataDefinitionContainer createContainer(String name, String type) {
        return new Container(null, null, null, name, type, null);
    }

    /**
     * Add an ddelement as child of a xml element
     * @param parentXml
     * @param element
     */
    public static void addElementToXml(IXml parentXml, DataDefinitionElement element) {
        IXml elementXml = parentXml.addChildElement(ELEM_DATADEF);
        elementXml.setAttribute(ATTR_NAME, element.getName());
        String label = element.getLabel();
        if (!isEmpty(label)) {
            elementXml.setText(ELEM_LABEL, label);
        }
        String s = element.getShortLabel();
        // ShortLabel is written only when it differs from the label, since reading a Label already
        // sets the short label to match.
        if (!isEmpty(s) && !s.equals(label)) {
            elementXml.setText(ELEM_SHORTLABEL, s);
        }
        // Required is always written, while DisplayMode is written only when it is not the
        // automatic default.
        elementXml.setText(ELEM_REQUIRED, ""+element.getIsRequired());
        s = element.getType();
        if (!isEmpty(s)) {
            elementXml.setText(ELEM_DATATYPE, s);
        }
        int displayMode = element.getDisplayMode();
        if (displayMode != DataDefinitionElement.DISPLAY_AUTO) {
            elementXml.setText(ELEM_DISPLAYMODE, Integer.toString(displayMode));
        }
        if (element instanceof DataDefinitionContainer) {
            DataDefinitionContainer container = (DataDefinitionContainer)element;
            IXml childrenXml = elementXml.addChildElement(ELEM_CHILDREN);
            Iterator iter = container.getChildren().iterator();
            while (iter.hasNext()) {
                DataDefinitionElement child = (DataDefinitionElement)iter.next();
                addElementToXml(childrenXml, child);
            }
        } else if (element instanceof DataDefinitionLeaf) {
            DataDefinitionLeaf leaf = (DataDefinitionLeaf)element;
            // ReadOnly is written only when true.
            if (leaf.getIsReadOnly()) {
                elementXml.setText(ELEM_READONLY, ""+leaf.getIsReadOnly());
            }
            s = leaf.getDataEntryControlType();
            if (!isEmpty(s)) {
                elementXml.setText(ELEM_DATAENTRYCONTROL, s);
            }
            s = leaf.getDisplayControlType();
            if (!isEmpty(s)) {
                elementXml.setText(ELEM_DISPLAYTYPE, s);
            }
            List enumList = leaf.getEnumerationValues();
            // Values are joined with commas, and reading them back splits on commas, so a value
            // that itself contains a comma comes back as several values.
            if (enumList!=null && enumList.size()>0) {
                String commaList = listToCommaSeparatedString(enumList);
                elementXml.setText(ELEM_ENUMERATIONVALUES, commaList);
            }
        }
    }

    /**
     * Joins the list's strings with commas and no spaces, so a, b, c gives "a,b,c" and an empty
     * list gives an empty string.
     */
    private static String listToCommaSeparatedString(List list) {
        StringBuffer buff = new StringBuffer();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            String element = (String) iter.next();
            buff.append(element);
            if (iter.hasNext()) {
                buff.append(",");
            }
        }
        return buff.toString();
    }
}
