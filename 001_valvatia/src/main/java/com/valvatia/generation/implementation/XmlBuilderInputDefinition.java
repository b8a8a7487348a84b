/*
 * Turns one XML input element of a builder into an input definition. Settings the element omits
 * come from a base input named as builder.input, or else from a shared default that is created on
 * first use. The object then reads and writes that input's value in a BuilderInputs store, keyed
 * by the input's name. The XML constructor finds the base through BuilderManager, merges each
 * setting with chooseOne, and builds the editor node and its argument map; makeDynamicCopy binds
 * the same settings to another store. Once setInputEditor attaches a widget, value setters and
 * setArgument also push their data to it. Static helpers walk a list of input elements and either
 * replace prompt, help and chosen editor argument texts from a ResourceBundle, or print the
 * matching key=value lines.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.widgets.NonStringWidget;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * XmlBuilderInputDefinition
 * Provides the implementation-specific input definition functionality.
 */

public class XmlBuilderInputDefinition implements DynamicBuilderInputDefinition
{
    
    /**
     * Inserted between an input's key root and an editor argument name when resource keys are
     * formed, so "res.color." becomes "res.color.Argument.".
     */
    private static final String ARGUMENT_RESOURCE_EXTENSION = 
            "Argument.";
            
    /**
     * Names a BSConfig properties list whose values, lowercased, are the editor argument names
     * whose text is translated and exported as resources.
     */
    private static final String ARGUMENTS_TRANSLATED_KEY = 
            "valvatia.settings.builderInputArguments.translated";
            
    /**
     * Names a BSConfig properties list whose values, lowercased, are argument names holding nested
     * Editor elements that translation and resource export walk recursively.
     */
    private static final String ARGUMENTS_EDITOR_RECURSION_KEY = 
            "valvatia.settings.builderInputArguments.editorRecursionSignal";
        
    
    
    
    /*
     * Element, attribute and value names used in builder input definitions.
     */
    public interface Names {
        /**
         * NAME and BASE are read as attributes of the input element; the capitalized names below
         * are child elements read with getText or findElement.
         */
        String NAME = "name";
        String BASE = "base";
        
        String PROMPT = "Prompt";
        String GROUP = "Group";
        String PAGE = "Page";
        String HELPTEXT = "HelpText"; 

        String TYPE = "Type";
        String REQUIRED = "Required";
        String DEPRECATED = "Deprecated";
        String VISIBLE = "Visible";
        String CALLABLE = "Callable";
        String PROFILETYPE = "ProfileType";
        String EDITOR = "Editor";
        String INITIALVALUE = "InitialValue";

        String USE_ASSOCIATED_COORDINATOR = "UseAssociatedCoordinator";
        String COORDINATOR_NAMESPACE  = "CoordinatorNamespace";
        String BASE_BUILDER_CALL = "BaseBuilderCall";
        
        
        /**
         * Text values accepted for the ProfileType and Type elements; the int form of chooseOne
         * maps them to int constants through intValues, and text not listed here falls back to the
         * base setting.
         */
        String PT_NONE1 = "None";
        String PT_VALUE1 = "Value";
        String PT_ELEMENTS1 = "XmlElements";
        String TY_STRING1 = "String";
        String TY_XML1 =  "Xml";
        String TY_BOOLEAN1 =  "Boolean";
        String TY_OBJECT1 =  "Object";
        
        
        
    }    
    /**
     * Source input element; getBaseInputID reads its base attribute. It stays null for instances
     * made with the field-by-field constructor unless makeDynamicCopy sets it.
     */
    IXml definition;
    
    /**
     * Shared fallback for every setting an input element omits, used also when a named base cannot
     * be found; created lazily by setupDefault.
     */
    private static XmlBuilderInputDefinition defaultBuilderInputDefinition = 
                                                                        null;
    
    private String name;
    private String prompt;
    private String helpText;
    private String groupID;
    private String pageID;
    private String namespace;
    private String baseCall;
    /**
     * Int constant chosen from the Type text through intValues; it selects which store accessor
     * hasValue, getString and setString use, with TY_XML switching to the XML accessors.
     */
    private int type;
    private boolean isReq;
    private boolean isDeprecated;
    private boolean isVis;
    private boolean isCall;
    private boolean useCoord;
    /**
     * Profile type int mapped from the ProfileType text by chooseOne, or inherited from the base.
     */
    private int pType;
    /**
     * Editor description for this input; arguments is derived from it, and getEditorClassName and
     * setEditorClassName read or change it.
     */
    private IXml editorNode;
    /**
     * Holds either a trimmed String or an IXml element, following the InitialValue rules in the
     * XML constructor; it is inherited from the base when the element is absent.
     */
    private Object initialValue;
    
    /**
     * Value store that this definition reads and writes under its name. It may be null, as for the
     * shared default; then getters return false or null and setters only update the editor.
     */
    private BuilderInputs builderInputs;
    /**
     * Editor arguments taken from editorNode; getArguments rebuilds the map only while it is still
     * null.
     */
    private Map arguments = null;
    
    /**
     * Set by setInputEditor; once true, setArgument forwards each argument to the attached editor
     * widget.
     */
    private boolean propagateArguments;
    /**
     * Widget attached by setInputEditor; value setters update it through setValue when it is a
     * NonStringWidget and through setStringData otherwise.
     */
    Widget inputEditor;
    /**
     * Panel object that is only stored and returned here.
     */
    Object widgetPanel;

    /**
     *
     * @param definition
     * @param builderInputs
     */
    public XmlBuilderInputDefinition(IXml definition, BuilderInputs builderInputs) 
    {
        this.definition = definition;
        this.builderInputs = builderInputs;
        this.name = definition.getAttribute(Names.NAME);
        
        // The name attribute is mandatory: a null or empty value raises a RuntimeException before
        // any base lookup.
        if ((this.name == null) ||
            (this.name.length() == 0))
            throw new RuntimeException(Messages.getString("XmlBuilderInputDefinition.1")); //$NON-NLS-1$
            
        // Every XML-built definition needs a fallback, so the shared default is created the first
        // time one is built.
        if (defaultBuilderInputDefinition == null)
        {
            setupDefault();
        }
        XmlBuilderInputDefinition base = defaultBuilderInputDefinition;
        
        // The base attribute has the form builderName.inputName, split at the last dot. For
        // example, "a.b.color" looks up builder "a.b" and its input "color"; a value with no dot
        // is rejected with a RuntimeException.
        String baseStr = definition.getAttribute(Names.BASE);
        if ((baseStr != null) &&
            (baseStr.length() != 0))
        {
            int pos = baseStr.lastIndexOf("."); //$NON-NLS-1$
            if (pos == -1)
            {
                String msg = StringUtil.printf(
                        Messages.getString("XmlBuilderInputDefinition.0"), //$NON-NLS-1$
                        this.name);
                        
                throw new RuntimeException(msg);
            }
            else 
            {
                String baseName = baseStr.substring(pos+1);
                baseStr = baseStr.substring(0, pos);
                BuilderDef bDef = BuilderManager.getManager().
                        getBuilderDef(baseStr);
                        
                // An unknown builder leaves base as the default, and a known builder without that
                // input also falls back to the default.
                if (bDef != null)
                {
                    // The base builder's input definition is used as this class, so its getters
                    // supply every fallback below.
                    base = (XmlBuilderInputDefinition)
                            bDef.getInputDefinition(baseName);
                    
                    if (base == null)
                        base = defaultBuilderInputDefinition;
                }
            }
        }
        
        // choose one can now find the base, if needed...
        this.prompt = chooseOne(definition.getText(Names.PROMPT), 
                                base.getPrompt());
                        
        // Each text setting takes the trimmed element text when that text is non-empty, and the
        // base's value otherwise. Whitespace-only text such as " " therefore yields "" rather than
        // the base value.
        this.groupID = chooseOne(definition.getText(Names.GROUP), 
                                base.getGroupID());        
                                
        this.pageID = chooseOne(definition.getText(Names.PAGE), 
                                base.getPageID());      
        
        this.helpText = chooseOne(definition.getText(Names.HELPTEXT), 
                                base.getHelpText());     
              
        // Type and ProfileType are mapped through intValues; unrecognized text such as "Integer"
        // keeps the base's int.
        this.type = chooseOne(definition.getText(Names.TYPE), 
                                base.getType());        

        // Boolean settings are true only for "true" in any case; any other non-empty text, such as
        // "yes", gives false rather than the base value.
        this.isReq = chooseOne(definition.getText(Names.REQUIRED), 
                                base.isRequired());    
                                
        this.isDeprecated = chooseOne(definition.getText(Names.DEPRECATED), 
                                base.isDeprecated());               

        this.isVis = chooseOne(definition.getText(Names.VISIBLE), 
                                base.isVisible());  

        this.isCall = chooseOne(definition.getText(Names.CALLABLE), 
                                base.isCallable());   
                                
        this.pType = chooseOne(definition.getText(Names.PROFILETYPE), 
                                base.getProfileType());               
                                
        this.baseCall = chooseOne(definition.getText(Names.BASE_BUILDER_CALL), 
                                base.getBaseBuilderCall());  
        this.useCoord = chooseOne(definition.getText(Names.USE_ASSOCIATED_COORDINATOR), 
                                base.getUseAssociatedCoordinator());
        this.namespace = chooseOne(definition.getText(Names.COORDINATOR_NAMESPACE), 
                                base.getCoordinatorNamespace());
                             
		                            
        // initial value
        IXml node = definition.findElement(Names.INITIALVALUE);
        // An InitialValue element with text gives a trimmed String. With no text, its first child
        // element becomes the value, which is null when it has none.
        if (node != null)
        {
            String initStr = safeTrim(node.getText());
            if ((initStr == null) ||
                (initStr.length() == 0))
            {
                this.initialValue = node.getFirstChildElement();
            }
            else 
            {
                this.initialValue = initStr;
            }
        }
        else
        {
            // pick up the base 
            initialValue = base.getInitialValue();
        }
        
        // editor 
        this.editorNode = XmlEditorUtil.duplicateAndInherit( 
                definition.findElement(Names.EDITOR),
                base.getEditorNode());   
        // Arguments are read from the editor node built from this input's Editor element and the
        // base's editor node.
        this.arguments = XmlEditorUtil.getArguments(editorNode);
                
    }

    /**
     *
     * @param name
     * @param prompt
     * @param groupID
     * @param helpText
     * @param type
     * @param isReq
     * @param isVis
     * @param profileType
     * @param editorNode
     * @param builderInputs
     */
    public XmlBuilderInputDefinition(String name, 
                                    String prompt, 
                                    String groupID, 
                                    String helpText, 
                                    int type, 
                                    boolean isReq, 
                                    boolean isVis,
                                    int profileType,
                                    IXml editorNode,
                                    BuilderInputs builderInputs)
    {
        // Fields not passed here keep their defaults: pageID, namespace, baseCall and definition
        // stay null and useCoord stays false. isCall becomes true and isDeprecated false.
        this.name = name;
        this.prompt = prompt;
        this.groupID = groupID;
        this.helpText = helpText;
        this.type = type;
        this.isReq = isReq;
        this.isVis = isVis;
        this.pType = profileType;
        this.editorNode = editorNode;
        this.isDeprecated = false;
                                    
        // With no editor node supplied, a fresh default text editor is parsed, so each such
        // definition owns its own node; the shared default is ensured first.
        if (this.editorNode == null)
        {
            if (defaultBuilderInputDefinition == null)
                setupDefault();
        
            this.editorNode = newDefaultEditor();
        }
        this.arguments = XmlEditorUtil.getArguments(editorNode);
        this.builderInputs = builderInputs;
        this.isCall = true;
        this.initialValue = null;
    }

    public String getName() 
    {
        return this.name;
    }

    public String getPrompt() 
    {
        return this.prompt;
    }

    public String getGroupID()
    {
        return this.groupID;
    }

    public String getPageID()
    {
        return this.pageID;
    }

    public String getHelpText() 
    {
        return this.helpText;
    }

    public int getType()
    {
        return this.type;
    }
    
    public boolean isRequired() 
    {
        return this.isReq;
    }

    public boolean isDeprecated() 
    {
        return this.isDeprecated;
    }

    public boolean isVisible() 
    {
        return this.isVis;
    }

    public boolean isCallable() 
    {
        return this.isCall;
    }
    
    public int getProfileType()
    {
        return this.pType;
    }

    /**
     * Returns the stored node itself; makeDynamicCopy passes this same node to its copy.
     */
    public IXml getEditorNode()
    {
        return this.editorNode;
    }
    
    public String getCoordinatorNamespace()
    {
        return this.namespace;
    }
    public String getBaseBuilderCall()
    {
        return this.baseCall;
    }
    
    public boolean getUseAssociatedCoordinator()
    {
        return this.useCoord;
    }

    /**
     *
     * @param isVisible
     */
    public void setVisible(boolean isVisible) 
    {
        this.isVis = isVisible;
    }

    /**
     *
     * @param id
     */
    public void setGroupID(String id)
    {
        this.groupID = id;
    }

    /**
     *
     * @param id
     */
    public void setPageID(String id)
    {
        this.pageID = id;
    }

    /**
     *
     * @param text
     */
    public void setHelpText(String text)
    {
        this.helpText = text;
    }
    
    
    
    /**
     *
     * @param prompt
     */
    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }
    

    /**
     *
     * @param pType
     */
    public void setProfileType(int pType)
    {
        this.pType = pType;
    }

    
    public void setCoordinatorNamespace(String namespace)
    {
        this.namespace = namespace;
    }
    
    /**
     *
     * @param modelAndCallID
     */
    public void setBaseBuilderCall(String modelAndCallID)
    {
        this.baseCall = modelAndCallID;
    }
    public void setUseAssociatedCoordinator(boolean useCoord)
    {
        this.useCoord = useCoord;
    }
    
    
    /**
     * Profile entries live in the value store under this input's name. Only a
     * BuilderInputsInternal store supports them, so any other store, or a null one, yields null.
     */
    public String getProfileEntry()
    {
        String result = null;
        if (this.builderInputs instanceof BuilderInputsInternal)
        {
            result = ((BuilderInputsInternal) builderInputs).
                                    getProfileEntry(name);            
        }
        return result;
    }

    /**
     *
     * @param entry
     */
    public void setProfileEntry(String entry)
    {
        // Does nothing unless the store is a BuilderInputsInternal.
        if (this.builderInputs instanceof BuilderInputsInternal)
        {
            ((BuilderInputsInternal) builderInputs).
                                    setProfileEntry(name, entry);            
        }
    }
    
    /**
     *
     * @param isRequired
     */
    public void setRequired(boolean isRequired)
    {
        this.isReq = isRequired;
    }

    /**
     * Returns the raw base attribute, such as "a.b.color"; this needs definition, which the
     * field-by-field constructor leaves null.
     */
    public String getBaseInputID()
    {
        return definition.getAttribute(Names.BASE);
    }

    public Object getInitialValue()
    {
        return this.initialValue;
    }
    
    /**
     *
     * @param object
     */
    private void setInitialValue(Object object)
    {
        this.initialValue = object;
    }

    /**
     * The copy shares definition and the editor node object with this instance but is bound to the
     * given store. The attached editor, widget panel and argument forwarding are not carried over,
     * and the copy's argument map is rebuilt from the shared editor node.
     */
    public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs builderInputs)
    {
        XmlBuilderInputDefinition copy = new XmlBuilderInputDefinition(
                                this.name,
                                this.prompt, 
                                this.groupID, 
                                this.helpText, 
                                this.type, 
                                this.isReq, 
                                this.isVis,
                                this.pType, 
                                this.editorNode,
                                builderInputs);
                                
        copy.definition = this.definition; 
        copy.isDeprecated = this.isDeprecated;
        copy.isCall = this.isCall;
        copy.pageID = this.pageID;
        copy.useCoord = this.useCoord;
        copy.namespace = this.namespace;
        copy.baseCall = this.baseCall;
        copy.setInitialValue(this.getInitialValue());
        return copy;
    }
    
    public String getEditorClassName()
    {
        return XmlEditorUtil.getJavaClass(editorNode);
    }
    
    

    /**
     * Rebuilds the map only when it is null; once set, setArgument changes it in place and
     * getFixedWidth reads from it.
     */
    public Map getArguments()
    {
        if (this.arguments == null)
        {
            this.arguments = XmlEditorUtil.getArguments(editorNode);
        }
        
        return this.arguments;
    }

    /**
     *
     * @param className
     * @param clearArguments
     */
    public void setEditorClassName(String className, boolean clearArguments)
    {
        // Passes the change to the editor node; the cached arguments map is left as is.
        XmlEditorUtil.setEditorClassName(editorNode, className, clearArguments);
    }
    
    /**
     *
     * @param argumentName
     * @param value
     */
    public void setArgument(String argumentName, Object value)
    {
        // Updates the cached map first; the widget receives the argument only after setInputEditor
        // has attached one.
        this.arguments.put(argumentName, value);
        if ((propagateArguments) && 
            (this.inputEditor != null))
            this.inputEditor.setArgument(argumentName, value);
    }
    

    public boolean hasValue() 
    {
        return hasValue(builderInputs, name, type);
    }
    
    public void removeValue()
    {
        builderInputs.removeValue(name);
    }
    
    /**
     *
     * @param builderInputs
     * @param name
     * @param type
     */
    static boolean hasValue(BuilderInputs builderInputs, String name, int type)
    {
        // A value counts as present when the store returns non-null from the accessor matching the
        // type. Boolean inputs are read as strings, and a type outside the four cases, or a null
        // store, gives false.
        boolean result = false;
        if (builderInputs != null)
        {
            Object val = null;
            switch (type)
            {
                default:
                    break;
                    
                case TY_XML :
                    val = builderInputs.getXml(name, null);
                    break;
                    
                case TY_OBJECT :
                    val = builderInputs.getObject(name, null);
                    break;
                
                case TY_BOOLEAN:
                case TY_STRING :

                    val = builderInputs.getString(name, null);
                    break;
            }
            
            if (val != null)
                result = true;
        }
        
        return result;
    }
    
    public com.valvatia.editor.uitools.widgets.Widget getInputEditor() 
    {
        return this.inputEditor;
    }

    /**
     *
     * @param editor
     */
    public void setInputEditor(com.valvatia.editor.uitools.widgets.Widget editor) 
    {
        // Attaching an editor turns on argument forwarding; the value setters already push their
        // values to any attached editor.
        this.inputEditor = editor;
        
        this.propagateArguments = true; 
    }

    public Object getWidgetPanel()
    {
        return widgetPanel;
    }

    /**
     *
     * @param widgetPanel
     */
    public void setWidgetPanel(Object widgetPanel)
    {
        this.widgetPanel = widgetPanel;
    }
    
    /**
     * True when the input itself has a non-empty profile entry. Otherwise, if its value is XML,
     * walks the nodes of that tree with XmlTreeWalker and stops at the first node for which
     * XmlBuilderCall reports a non-empty entry.
     */
    public boolean isProfiled()
    {
        boolean result = false;
        // check profile value
        String str = this.getProfileEntry();
        if ((str != null) &&
            (str.length() != 0))
        {
            result = true;
        }
        else 
        {
            // if it's xml, check for embedded profiles;
            IXml node = getXml();
            if (node != null)
            {
                XmlTreeWalker walker = new XmlTreeWalker(node);
                for (IXml nd = walker.getCurrent(); 
                    (nd != null); 
                    nd = walker.getNext())
                {
                    str = XmlBuilderCall.
                                    getProfileEntryForNode(nd);
                    if ((str != null) &&
                        (str.length() != 0))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    public boolean getBoolean()    
    {
        // Returns false both when there is no store and when the store holds no value.
        if (builderInputs == null)
            return false;
            
        return this.builderInputs.getBoolean(name, false);
    }    
    
    /**
     *
     * @param value
     */
    public void setBoolean(boolean value)  
    {
        if (builderInputs != null)
            builderInputs.setBoolean(name, value);
            
        if (inputEditor != null)
        {
            // Booleans go to the editor as the strings "true" or "false"; a NonStringWidget gets
            // them through setValue, any other widget through setStringData.
            String strValue = (value ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
            if (inputEditor instanceof NonStringWidget)
                ((NonStringWidget) inputEditor).setValue(strValue);
            else 
                inputEditor.setStringData(strValue);
        }
    }        
    
    public String getString()    
    {
        String result = null;
        if (builderInputs != null)
        {
            // For XML inputs the stored tree is serialized. A BadXML placeholder made by
            // safeParseXML returns its getText instead, so text that failed to parse is shown back
            // rather than the wrapper element.
            if (this.type == TY_XML)
            {
                IXml xml = builderInputs.getXml(name, null);
                if (xml != null)
                {
                    if (xml.getName().equals(BADXML))
                        result = xml.getText();
                    else
                        result = xml.toString();
                }
                else
                    result = null;
            }
            else 
                result = builderInputs.getString(name, null);
        }
        return result;
    }    
    
    /**
     *
     * @param value
     */
    public void setString(String value)    
    {
        if (builderInputs != null)
        {
            // XML inputs never store a raw string: safeParseXML turns blank or unparsable text
            // into a BadXML element, so getXml on such an input returns that element.
            if (this.type == TY_XML)
            {
                builderInputs.setXml(name, safeParseXML(value));
            }
            else
            {
                builderInputs.setString(name, value);
            }
        }
        if (inputEditor != null)
        {
            // The editor receives the original string, not the parsed tree.
            if (inputEditor instanceof NonStringWidget)
                ((NonStringWidget) inputEditor).setValue(value);
            else 
                inputEditor.setStringData(value);
        }
    }    
    
    
    public IXml getXml()    
    {
        if (builderInputs == null)
            return null;
            
        return this.builderInputs.getXml(name, null);
    }    
    
    /**
     *
     * @param value
     */
    public void setXml(IXml value)    
    {
        if (builderInputs != null)
        {
            builderInputs.setXml(name, value);
        }
        
        if (inputEditor != null)
        {
            // A NonStringWidget receives the XML object; other widgets get its toString, or null
            // for a null value.
            if (inputEditor instanceof NonStringWidget)
                ((NonStringWidget) inputEditor).setValue(value);
            else
                inputEditor.setStringData(value == null ? null : value.toString());
        }
    }    
    
    public Object getObject()    
    {
        if (builderInputs == null)
            return null;
            
        return this.builderInputs.getObject(name, null);
    }    
    
    /**
     *
     * @param value
     */
    public void setObject(Object value)    
    {
        // Strings go through setString, so an XML input given a String is parsed; other values are
        // stored as objects.
        if (value instanceof String)
            setString((String) value);
        else if (builderInputs != null)
            builderInputs.setObject(name, value);

        if (inputEditor != null)
        {
            if (inputEditor instanceof NonStringWidget)
                ((NonStringWidget) inputEditor).setValue(value);
            else
                inputEditor.setStringData(value == null ? null : value.toString());
        }
            
    }
    
    /**
     * Reads the editor's "width" argument as an int: "250" gives 250, while a missing argument or
     * text such as "wide" gives -1.
     */
    public int getFixedWidth()
    {
        int result = -1;
        String val = (String) getArguments().get("width"); //$NON-NLS-1$
        if (val != null)
        {
            try
            {
                result = Integer.parseInt(val);
            }
            catch (Exception ex)
            {
                result = -1;
            }
        }
        return result;
    }
    
    
    /**
     *
     * @param one
     * @param two
     */
    private static String chooseOne(String one, String two)
    {
        // Returns the trimmed first string when it is non-empty before trimming, else the
        // fallback. So "  Name " gives "Name", and "" or null gives two.
        if ((one != null) &&
            (one.length() != 0))
        {
            return one.trim(); // trim, trim!!!
        }
        return two;
    }
    
    
    /**
     *
     * @param one
     * @param two
     */
    private static int chooseOne(String one, int two)
    {
        // Maps text such as "Xml" or "Value" to its int constant with an exact, case-sensitive
        // match; empty, null or unlisted text returns two.
        if ((one != null) &&
            (one.length() != 0))
        {
            if (intValues == null)
                initializeIntValues();
                
            Integer i = (Integer) intValues.get(one);
            if (i == null)
                return two;
                
            return i.intValue();
        }
        return two;
    }
    /**
     * Built once by initializeIntValues; volatile so that other threads see the fully filled map,
     * which is assigned only after all the puts.
     */
    private static volatile HashMap intValues = null;
    
    /**
     * Synchronized and rechecking null, so concurrent first calls fill the map only once.
     */
    private static synchronized void initializeIntValues()
    {
        if (intValues == null)
        {
            HashMap values = new HashMap();
            values.put(Names.PT_NONE1, new Integer(PT_NONE));
                    
            values.put(Names.PT_VALUE1, new Integer(PT_VALUE));
                    
            values.put(Names.PT_ELEMENTS1, new Integer(PT_ELEMENTS));
                    
            values.put(Names.TY_STRING1, new Integer(TY_STRING));
            values.put(Names.TY_XML1, new Integer(TY_XML));
            values.put(Names.TY_BOOLEAN1, new Integer(TY_BOOLEAN));
            values.put(Names.TY_OBJECT1, new Integer(TY_OBJECT));
            intValues = values;
        }
    }
    
    
    /**
     *
     * @param one
     * @param two
     */
    private static boolean chooseOne(String one, boolean two)
    {
        // Non-empty text is true only when it equals "true" ignoring case: "TRUE" gives true and
        // "1" gives false.
        if ((one != null) &&
            (one.length() != 0))
        {
            return one.equalsIgnoreCase("true"); //$NON-NLS-1$
         }
        return two;
    }
    
    /**
     * Parses a fresh text-input editor node on each call; a parse failure is printed and null is
     * returned.
     */
    private IXml newDefaultEditor()
    {
        IXml edNode = null;
        try {
            edNode = XmlUtil.parseXml(
                "<Editor JavaClass=\"com.valvatia.ide.edittools.TextWidget\"><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return edNode;
    }
    
    
        
    /**
     * Synchronized with a second null check so that only one default is created. The default has
     * null texts and name, visible true, required false, no value store, and raw type 0 and
     * profile type 1.
     */
    private static synchronized void setupDefault()
    {  
        if (defaultBuilderInputDefinition == null)
        {
            IXml edNode = null;
            try {
                edNode = XmlUtil.parseXml(
                    "<Editor JavaClass=\"com.valvatia.ide.edittools.TextWidget\"><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }        
        
            // Built with the field-by-field constructor, because the XML constructor itself
            // depends on the default; passing a parsed editor node means that constructor does not
            // need a default editor.
            defaultBuilderInputDefinition = 
                new XmlBuilderInputDefinition(
                        null,
                        null, 
                        null, 
                        null, 
                        0, 
                        false, 
                        true, 
                        1, 
                        edNode, null);            
        }
    }

    /**
     *
     * @param xs
     */
    private static IXml safeParseXML(String xs)
    {
        // Blank or null text gives an empty BadXML element. Text that does not start with '<', or
        // that fails to parse, gives a BadXML element holding a CDATA section; for "abc" that
        // section is the error comment line followed by "abc".
        IXml result = null;
        if ((xs == null) ||
            (xs.trim().length() == 0))
        {
            result = XmlUtil.create(BADXML);
        }
        else
        {
            try 
            {
                xs = xs.trim();
                // A leading '<' is required after trimming; the thrown exception lands in the
                // catch below, the same way a parser failure does.
                if (xs.charAt(0) != '<')
                    throw new Exception(Messages.getString("XmlBuilderInputDefinition.2")); //$NON-NLS-1$
                    
                result = XmlUtil.parseXml(xs);
            }
            catch (Exception ex)
            {
                result = XmlUtil.create(BADXML);
                xs = StringUtil.strcat(
                    "<!-- Error in XML parse: ", ex.getMessage(), "-->\n", xs); //$NON-NLS-1$ //$NON-NLS-2$
                    
                result.addCDATASection(xs);
            }
        }
        
        return result;
    }
    
    /**
     *
     * @param str
     */
    private static String safeTrim(String str)
    {
        // Null passes through unchanged, whereas calling String.trim on null would throw.
        if (str != null)
        {
            str = str.trim();
        }
        
        return str;
    }
    
    /**
     * Element name marking text that could not be stored as XML; getString recognizes the
     * placeholder by this name.
     */
    private static final String BADXML = "BadXML"; //$NON-NLS-1$
    
    /**
     *
     * @param xInputs
     * @param resource
     * @param keyRoot
     */
    public static void translate(IXml xInputs, 
                                 ResourceBundle resource,
                                 String keyRoot)
    {
        // For each child element of xInputs, looks up keyRoot + name + "." + Prompt or HelpText,
        // such as "res.color.Prompt". It replaces that text when the bundle has a non-empty value,
        // then translates the input's Editor arguments.
        if (xInputs == null)
            return;
            
        IXml input = xInputs.getFirstChildElement();
        
        while (input != null)
        {
            String inputName = input.getAttribute(Names.NAME);
            String inputKeyRoot = 
                    StringUtil.strcat(keyRoot, inputName, "."); //$NON-NLS-1$
                    
            translate(input, resource, inputKeyRoot, Names.PROMPT);
            translate(input, resource, inputKeyRoot, Names.HELPTEXT);
            
            IXml editorNode = input.findElement(Names.EDITOR);
            
            // A missing Editor element is passed on as null; translateEditorNode checks for it.
            translateEditorNode(resource, editorNode, inputKeyRoot);
            
            input = input.getNextSiblingElement();
        }                     
    }
    
    /**
     * @param resource
     * @param editorNode
     * @param inputKeyRoot
     */
    private static void translateEditorNode(
                    ResourceBundle resource, 
                    IXml editorNode, 
                    String inputKeyRoot)
    {
        // Keys for editor arguments are inputKeyRoot + "Argument." + the lowercased argument name.
        // Elements without a name attribute are skipped, and recursion names are checked before
        // translated names.
        if (editorNode != null)       
        {
            String argRoot = StringUtil.strcat(
                    inputKeyRoot, 
                    ARGUMENT_RESOURCE_EXTENSION);            
            
            
            // walk the secondary args, looking for Editor elements;
            // when we find them, search their attributes for 'translatables'.
            IXml argument = editorNode.getFirstChildElement();
            while (argument != null)
            {
                String argName = argument.getAttribute(Names.NAME);
                if (argName != null)
                {
                    argName = argName.toLowerCase();
                    if (editorRecursionArguments.contains(
                                                    argName))
                    {
                        // Nested editors sit either directly under the argument or under a single
                        // wrapper element, judged by the first child only. A wrapper's name is
                        // added to the key, as in "res.color.Argument.columns.List.".
                        IXml editorsParent = argument;
                        IXml child = argument.getFirstChildElement();
                        if (child != null)
                        {
                            String subArgRoot = StringUtil.strcat(argRoot, argName, "."); //$NON-NLS-1$ 
                            
                            if (!child.getName().equalsIgnoreCase(Names.EDITOR)) 
                            {
                                subArgRoot = StringUtil.strcat(
                                        subArgRoot, child.getName(), "."); //$NON-NLS-1$ 
                                editorsParent = child;
                            }
                            // The index counts every child element, not only Editor ones, so an
                            // editor's key reflects its position among all siblings: the second
                            // child gives "...columns.1.".
                            int count = 0;
                            IXml subEditor = editorsParent.getFirstChildElement();
                            while (subEditor != null)
                            {
                                if (subEditor.getName().equalsIgnoreCase(Names.EDITOR)) 
                                {
                                    // assume this is an editorNode, and recurse.
                                    String subInputKey = StringUtil.strcat(
                                            subArgRoot, count + "."); //$NON-NLS-1$
                                    translateEditorNode(resource, subEditor, subInputKey);
                                }
                          
                                subEditor = subEditor.getNextSiblingElement();
                                
                                count++;
                            }
                        }
                    }
                    else if (translatedArguments.contains(argName))
                    {
                        
                        String argKey= StringUtil.strcat(
                                        argRoot, 
                                        argName);
                        
                        // A missing key or an empty value leaves the argument text unchanged.
                        String value = null;
                        try {
                            value = resource.getString(argKey);
                        }                     
                        catch (MissingResourceException ex)
                        {
                            //ignore
                        }

                        if ((value != null) &&
                            (value.length() != 0))
                        {
                            argument.setText(value);
                        }
                    }
                }
                argument = argument.getNextSiblingElement();
            }
        }
    }
    

    /**
     *
     * @param xInputs
     * @param out
     * @param keyRoot
     */
    public static void buildResources(IXml xInputs, 
                                      PrintStream out,
                                      String keyRoot)
    {
        // Writes the same keys that translate looks up, so the output can serve as that bundle's
        // properties; only non-empty prompt, help and argument texts are written.
        if (xInputs == null)
            return;
            
        IXml input = xInputs.getFirstChildElement();
        
        while (input != null)
        {
            String inputName = input.getAttribute(Names.NAME);
            String inputKeyRoot = 
                    StringUtil.strcat(keyRoot, inputName, "."); //$NON-NLS-1$
                    
            // print out the prompt and the helpText
            // in standard properties format.

            buildOneResourceValue(out, inputKeyRoot, Names.PROMPT, input.getText(Names.PROMPT));
 
            buildOneResourceValue(out, inputKeyRoot, Names.HELPTEXT, input.getText(Names.HELPTEXT));

            IXml editorNode = input.findElement(Names.EDITOR);
            if (editorNode != null)
            {
                buildEditorResources(out, editorNode, inputKeyRoot);
            }
            
            input = input.getNextSiblingElement();
        }                     
    }
     

    
    /**
     * @param out
     * @param editorNode
     * @param inputKeyRoot
     */
    private static void buildEditorResources(PrintStream out, IXml editorNode, String inputKeyRoot)
    {
        // Mirrors the walk and key building of translateEditorNode, but prints each translatable
        // argument's current text instead of replacing it; callers must pass a non-null editor
        // node.
        String argRoot = StringUtil.strcat(
                inputKeyRoot, ARGUMENT_RESOURCE_EXTENSION);            
        
        
        // walk the secondary args, looking for Editor elements;
        // when we find them, search their attributes for 'translatables'.
        IXml argument = editorNode.getFirstChildElement();
        while (argument != null)
        {
            String argName = argument.getAttribute(Names.NAME);
            if (argName != null)
            {
                argName = argName.toLowerCase();
                if (editorRecursionArguments.contains(
                                                argName))
                {
                    IXml editorsParent = argument;
                    IXml child = argument.getFirstChildElement();
                    if (child != null)
                    {
                        String subArgRoot = StringUtil.strcat(argRoot, argName, "."); //$NON-NLS-1$ 
                        
                        if (!child.getName().equalsIgnoreCase(Names.EDITOR)) 
                        {
                            subArgRoot = StringUtil.strcat(
                                    subArgRoot, child.getName(), "."); //$NON-NLS-1$ 
                            editorsParent = child;
                        }
                        int count = 0;
                        IXml subEditor = editorsParent.getFirstChildElement();
                        while (subEditor != null)
                        {
                            if (subEditor.getName().equalsIgnoreCase(Names.EDITOR)) 
                            {
                                // assume this is an editorNode, and recurse.
                                String subInputKey = StringUtil.strcat(
                                        subArgRoot, count + "."); //$NON-NLS-1$
                                buildEditorResources(out, subEditor, subInputKey);
                            }
                      
                            subEditor = subEditor.getNextSiblingElement();
                            
                            count++;
                        }
                    }
                }
                else if (translatedArguments.contains(argName))
                {
                    
                    buildOneResourceValue(out, argRoot, argName, argument.getText());
                }
            }
            argument = argument.getNextSiblingElement();
        }
    }

    /**
     * @param out
     * @param keyRoot
     * @param nodeName
     * @param value
     */
    static void buildOneResourceValue(PrintStream out, String keyRoot, String nodeName, String value)
    {
        // Writes keyRoot + nodeName + "=" + value on one line, such as "res.color.Prompt=Color";
        // null or empty values produce nothing, and the value is printed as is.
        if ((value != null) &&
            (value.length() != 0))
        {        
            out.print(keyRoot);
            out.print(nodeName);
            out.print("="); //$NON-NLS-1$
            out.println(value);
        }
    }
    
    /**
     * Loaded when the class is initialized, so the configuration must be readable by then;
     * membership tests use lowercased argument names.
     */
    private static Set translatedArguments = 
        getLowerCaseStringSetFromProperties(ARGUMENTS_TRANSLATED_KEY);
        
    private static Set editorRecursionArguments =
        getLowerCaseStringSetFromProperties(ARGUMENTS_EDITOR_RECURSION_KEY);

    /**
     * @param str
     */
    private static Set getLowerCaseStringSetFromProperties(String str)
    {
        // Collects the map's values, not its keys, lowercased, so names that differ only in case
        // merge into one entry.
        Set s = new HashSet();

        Map map = BSConfig.getPropertiesList(str);
        Iterator iter = map.values().iterator();
        while (iter.hasNext())
        {
            String element = (String) iter.next();
            s.add(element.toLowerCase());
        }
        return s;
    }

    /**
     * @param input
     * @param resource
     * @param keyRoot
     * @param nodeName
     */
    static void translate(IXml input, 
                          ResourceBundle resource,
                          String keyRoot, 
                          String nodeName)
    {

        // Looks up keyRoot + nodeName and, when the value is non-empty, sets it as the text of the
        // child element nodeName; a missing key is ignored.
        String key = StringUtil.strcat(keyRoot, nodeName);
        String value = null;
        try {
            value = resource.getString(key);
        }
        catch (MissingResourceException ex)
        {
            //ignore
        }

        if ((value != null) &&
            (value.length() != 0))
        {
            input.setText(nodeName, value);
        }
    }

    
    
    
}
