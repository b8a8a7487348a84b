package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.ButtonActionCreator;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * Builder that turns the element at its page location into a button input.
 */
public class ButtonBuilder extends BaseWebAppActionBuilder implements IExemplar {

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.WebAppControlTransformerBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
	 */
	protected void handleControl(Page page, IXml element) {
		element.setName("input");

		String label = getPageIndirectInput("Label", "");
		String handleExisting = "Replace";
		// With no label, a single space is passed with "Skip" instead of "Replace" as the handling
		// for an existing value attribute.
		if (label == null || label.length() == 0) {
			handleExisting = "Skip";
			label = " ";
		}
		AttributeManager.setAttribute(element, "value", label, "", handleExisting);
		
		// NOTE: The action creator sets the action attributes on the element
		BaseActionCreator act = getActionCreator();
		// Action attributes are set before type, so the type from the action creator is written
		// last and wins.
		act.setActionAttributes(element);
		
		act.addAdditionalElements(element);
		// NOTE: The type attribute is supplied by the button action creator.
		element.setAttribute("type", ((ButtonActionCreator)act).getType());
	}
	
	protected BaseActionCreator makeActionCreator() {
		return new ButtonActionCreator(getBuilderInputs(), getWebApp());
	}

	public Object newInstance() {
		return new ButtonBuilder();
	}

}
