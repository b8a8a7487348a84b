package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * Generic builder that sets one or more attributes on the elements at its page location.
 */
public class AttributeSetterBuilder extends BaseWebAppControlBuilder implements IExemplar  {
	
	/* (non-Javadoc)
	 * This method will do the work for handling the attributes
	 * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
	 */
	protected void handleControl(Page page, IXml element) {
		String attrName = this.getPageIndirectInput("AttributeName", null);
		String attrValue = this.getPageIndirectInput("AttributeValue", null);
		String handleExisting = this.getPageIndirectInput("HandleExisting", "Replace");
		String sep = this.getPageIndirectInput("Separator", "");
		String handleValueless = this.getPageIndirectInput("HandleMissingValue", "Ignore");		
		WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
		
		// The single AttributeName/AttributeValue pair is applied first, then each entry in the
		// Attributes list. All of them use the same separator and handling modes.
		if(isValidAttr(element, attrName))
			AttributeManager.setAttribute(element, attrName, attrValue, sep, handleExisting, handleValueless);

		IXml attributes = getBuilderInputs().getXml("Attributes",null);
		if (attributes == null)
			return;
		
		for (IXml attr = attributes.getFirstChildElement();  attr != null;  attr = attr.getNextSiblingElement()) {
			attrName = attr.getText("Name");
			attrValue = attr.getText("Value");
			
			// Resolved per page, so an indirect reference can produce different names or values on
			// different pages.
			attrName = resolvePageIndirectReference(attrName, "String");
			attrValue = resolvePageIndirectReference(attrValue, "String");
			
			// A single quote only adds a severity-2 message; the attribute is still set.
			if (attrValue.indexOf('\'') > -1){
				String msg = Messages.getString("AttributeSetterBuilder.This_Attribute_contains_at_least_one_single_quote_(__)_character_in__11"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);	
			}
			if(isValidAttr(element, attrName))
				AttributeManager.setAttribute(element, attrName, attrValue, sep, handleExisting, handleValueless);
		}		
	}
	
	/**
	 * This method should be overridden by subclasses to determine if the attribute
	 * to be set is valid.
	 * @param element The element the attribute is set on.
	 * @param attrName The attribute name to be set.
	 * @return true if the attribute is valid
	 */
	protected boolean isValidAttr(IXml element, String attrName){
		// The default accepts every attribute name; subclasses override this to filter.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return new AttributeSetterBuilder();		
	}
}
