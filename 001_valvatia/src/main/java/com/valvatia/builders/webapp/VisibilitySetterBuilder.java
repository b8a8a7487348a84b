package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.WebAppUIHelper;

/**
 * This builder generates a wrapper which tests a value to decide whether an
 * element is visible within a page.  The comparison types HideNever and
 * HideAlways are handled at generation time; other types are tested at
 * runtime by the VisibilitySetter class.
 */

public class VisibilitySetterBuilder extends BaseWebAppControlBuilder implements IExemplar
{

	/**
	 * The element is wrapped rather than created, so the overwrite warning does not apply.
	 */
	protected void handleControl(Page page, IXml element)
	{
        // Prevent the "control [x] already exists on this page" warning
        WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
        
		String type = builderInputs.getString("ComparisonType", "");
		
		// case when the control is never hidden
		if ("HideNever".equalsIgnoreCase(type))
		{
			return; //don't do anything, as control never hidden
		}
		
		// cases when visibility is a constant, and we don't have to run the JSP to test.
		if ("HideAlways".equalsIgnoreCase(type))
		{
			// At design time, wrap the element in a <% if (false) { ... } %>;
			// otherwise remove the element.
			if (genContext.isDesignTime())
			{
				String testText = "<% if (false) { /* This section appears in the JSP in the Designer only. */ %>\n";
				wrapElementWithTest(element, testText);
			}
			else
			{
			    element.getParentElement().removeChildElement(element);
			}
			
			return;
		}
		
		// else, the default case is to write a JSP if statement, and run the test
		// at runtime 
		if (type == null || type.length() == 0)
		{
			// no comparison type given, nothing to do
			return;
		}
		// All three operands become String references evaluated by VisibilitySetter.isVisible at
		// runtime.
		type = generateIndirectReference(type, "String");
		
		String firstValue = builderInputs.getString("FirstValue", "");
   	    WebAppUIHelper.checkVarRefExists(firstValue, webApp, builderCall);
		firstValue = generateIndirectReference(firstValue, "String");
		
    	String secondValue = builderInputs.getString("SecondValue", "");
    	WebAppUIHelper.checkVarRefExists(secondValue, webApp, builderCall);
    	secondValue = generateIndirectReference(secondValue, "String");

    	String cls = "com.valvatia.methods.VisibilitySetter";
        String testText = StringUtil.strcat("<% if (", 
			cls, ".isVisible(", type, ", ", firstValue, ", ", secondValue, ")) { %>");

		wrapElementWithTest(element, testText);
	}

	/**
	 * Wrap an XML node with an element that contains the testText as a JSP section.
 	 * Used to wrap up an element between "if (Test) { .. " .. " }" 
	 * 
	 * @param element
	 * @param testText
	 */
	protected void wrapElementWithTest(IXml element, String testText)
	{
		IXml parent = element.getParentElement();
		IXml codeNode = XmlUtil.createRawTextElement(testText);
		parent.insertBefore(codeNode, element);
		
		codeNode = XmlUtil.createRawTextElement("<% } %>");
		IXml sibling = element.getNextSiblingElement();
		if (sibling == null)
			parent.addChildElement(codeNode);
		else
			parent.insertBefore(codeNode, sibling);
	}

	public Object newInstance()
	{
		return new VisibilitySetterBuilder();
	}

}
