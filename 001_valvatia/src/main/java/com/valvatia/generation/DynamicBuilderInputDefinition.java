package com.valvatia.generation;

import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.util.IXml;

import java.util.Map;

/**
 * A DynamicBuilderInputDefinition instance represents a design time
 * copy of a BuilderInputDefinition that also holds the input's value.
 * 
 * This interface adds mutators and editor settings to the
 * BuilderInputDefinition.
 */
public interface DynamicBuilderInputDefinition extends BuilderInputDefinition, ProfiledStringElement, ProfileableEntity 
{
    /**
     * Redeclares BuilderInputDefinition's profile types with the same values, hiding the inherited
     * fields. Both sets must keep equal values, so that getProfileType checks agree whichever
     * interface names the constant.
     */
    int PT_NONE     = 0x0000;
    int PT_VALUE    = 0x0001;
    int PT_ELEMENTS = 0x0002;

    public void setVisible(boolean visible);
    
    /**
     * setEditorClassName records, through its usingDefaultEditor flag, whether this class is
     * specific to the input.
     */
    public String getEditorClassName();

	/**
	 * Answer the name-value pairs associated with this input.
	 *
	 * @return  the name-value pairs for editor settings
	 */
    public Map getArguments();

	/**
	 * Set the name of the editor class for this input definition.
	 * 
	 * @param editorClassName the editorClassName
	 * @param usingDefaultEditor true if no editor class that is
	 * specific to this input is defined.
	 */
    public void setEditorClassName(
        String editorClassName, 
        boolean usingDefaultEditor);
    
	/**
	 * Sets a name-value pair as part of the editor settings for this input.
	 *
	 * @param  name  the name of the setting to adjust
	 * @param  value  the value of the setting to adjust
	 */
    public void setArgument(String name, Object value);


    public String getGroupID();

    public void setGroupID(String groupID);

    public String getPageID();

    public void setPageID(String pageID);

    public String getCoordinatorNamespace();

    public void setCoordinatorNamespace(String coordinatorNamespace);

    public String getBaseBuilderCall();
    
    public void setBaseBuilderCall(String baseBuilderCall);

    public boolean getUseAssociatedCoordinator();

    public void setUseAssociatedCoordinator(boolean useAssociatedCoordinator);

    public Widget getInputEditor();

    public void setInputEditor(Widget inputEditor);
    
    public boolean hasValue();
    

    public void removeValue();


    public String getProfileEntry();

    public boolean getBoolean();
    public void setBoolean(boolean value);

    public String getString();
    public void setString(String value);

    public IXml getXml();
    public void setXml(IXml xml);


    public Object getObject();
    public Object getInitialValue();
    public void setObject(Object object);

    public void setPrompt(String prompt);

    public void setHelpText(String helpText);

    public void setRequired(boolean required);
    
    // Base input ID in the base builder def.
    public String getBaseInputID(); 
}
