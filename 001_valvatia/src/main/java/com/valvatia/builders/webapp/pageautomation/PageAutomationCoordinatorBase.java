package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The base class for implementing all the page automation coordinators.
 */
public class PageAutomationCoordinatorBase 
	extends WebAppBaseCoordinator
{
	/**
	 * Null until setContext runs. A new helper is made on each setContext call.
	 */
	protected AutomationHelper helper = null;
	protected Collection selectedElements = null;
	private boolean containersOnly =false;
	
	/**
	 * This coordinator base class is often subclassed to support coordinators
	 * used by builders working on Containers only.
	 */
	public boolean getContainersOnly()
	{
		return containersOnly;
	}
	
	public void setContainersOnly(boolean x)
	{
		containersOnly =x;
	}

	/**
	 * Keep a reference to an AutomationHelper object.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs)
	{
		super.setContext(context, builderInputDefs);
		helper = new AutomationHelper(getWebApp());
	}

	/**
	 * This method is a subclass hook which lets subclasses do hiding and showing of
	 * arbitrary input fields.  The base implementation hides and shows the
	 * standard selection fields.
	 */
	protected void hideShow()
	{
		selectedElements = hideShowSelectorFields();
	}
	
	/**
	 * Does the initial hiding and showing of fields in the provided context.
	 */
	public String initializeInputs(boolean isNew)
	{
		// Selector visibility is set before the field types editor is filled in. Always returns
		// null.
		hideShow();
		initializeFieldTypes();
		return(null);
	}

	/**
	 * Does dynamic hiding and showing of fields in the provided context.
	 */
	public boolean processInputChange(
		DynamicBuilderInputDefinition changed)
	{
		// Always reports true after refreshing visibility and the selection.
		hideShow();
		return(true);
	}

	/**
	 * No statics or data structures exist here, so nothing to terminate.
	 */
	public void terminate()
	{
		// nothing to terminate
	}

	/**
	 * If the context has 'fieldSelector', 'fields' and 'fieldTypes' inputs, then the
	 * fieldSelector will control whether the builder works on named
	 * elements, typed elements, or both.  This method checks the context and 
	 * does the hiding and showing appropriate.
	 *
	 * <P>The names of the context inputs are defined as constants
	 * in PageAutomationBuilder.CommonBuilderInputValues.</P>
	 *  
	 * @return a Collection of type Element if the context supports dynamic inputs
	 */
	protected Collection hideShowSelectorFields()
	{
		IXml locations = null;
		IXml types = null;
		
		DynamicBuilderInputDefinition selectorDef =
			context.findInputDefinition(PageAutomationBuilder.CommonBuilderInputValues.FIELD_SELECTOR);
		DynamicBuilderInputDefinition locationsDef =
			context.findInputDefinition(PageAutomationBuilder.CommonBuilderInputValues.FIELDS);
		DynamicBuilderInputDefinition typesDef =
			context.findInputDefinition(PageAutomationBuilder.CommonBuilderInputValues.FIELD_TYPES);
		
		Collection result;
		// All three inputs must exist. Otherwise visibility is left alone and an empty immutable
		// list is returned.
		if ((selectorDef != null) &&
			(locationsDef != null) &&
			(typesDef != null))
		{
			// A null selector is treated as name selection.
			String selector = selectorDef.getString();
			// name selection
			if ((selector == null) ||
				(selector.equals(PageAutomationBuilder.CommonBuilderInputValues.FSVAL_NAME)))
			{
				locations = locationsDef.getXml();
				locationsDef.setVisible(true);
				typesDef.setVisible(false);
			}
			// type selection
			else if (selector.equals(PageAutomationBuilder.CommonBuilderInputValues.FSVAL_TYPE))
			{
				types = typesDef.getXml();
				locationsDef.setVisible(false);
				typesDef.setVisible(true);
			}
			// combination selection
			else
			{
				locations = locationsDef.getXml();
				types = typesDef.getXml();
				locationsDef.setVisible(true);
				typesDef.setVisible(true);
			}
			// Whichever side is not selected stays null when passed to the helper.
			result = helper.findElements(locations, types, null);
		}
		else
		{
			result = Collections.EMPTY_LIST;
		}
		return(result);
	}
	
	/*
	 * Initializes the cellEditor argument on FieldTypes
	 * to hold a list of acceptable type names
	 * from the helper.
	 */
	protected void initializeFieldTypes()
	{
		DynamicBuilderInputDefinition typesDef =
			context.findInputDefinition(PageAutomationBuilder.CommonBuilderInputValues.FIELD_TYPES);

		if (typesDef != null)
		{
			StringBuffer buffer = new StringBuffer();
			Collection types = helper.getTypeNames(containersOnly);

			for (Iterator iter = types.iterator();
				iter.hasNext(); )
			{
				String item = (String)iter.next();
				// A comma precedes every item, so types A and B give ",A,B".
				buffer.append(',');
				buffer.append(item);
			}
			
			IXml editors = XmlUtil.create("Editors"); //$NON-NLS-1$
			IXml editor = editors.addChildElement("Editor"); //$NON-NLS-1$
			editor.setAttribute(
				"JavaClass", //$NON-NLS-1$
				"com.valvatia.editor.uitools.widgets.BComboBox"); //$NON-NLS-1$
			IXml node = editor.addChildWithText(
				"Argument", //$NON-NLS-1$
				buffer.toString());
			node.setAttribute("name", "ListData"); //$NON-NLS-1$ //$NON-NLS-2$
			node = editor.addChildWithText("Argument", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttribute("name", "isEditable"); //$NON-NLS-1$ //$NON-NLS-2$
			
			typesDef.setArgument("cellEditors", editors); //$NON-NLS-1$
			// FieldTypes and Fields are marked required only when those inputs exist.
			typesDef.setRequired(true);
		}
		
		DynamicBuilderInputDefinition fieldsDef =
			context.findInputDefinition(PageAutomationBuilder.CommonBuilderInputValues.FIELDS);
		if (fieldsDef != null)
		{
			fieldsDef.setRequired(true);
		}
	}
}
