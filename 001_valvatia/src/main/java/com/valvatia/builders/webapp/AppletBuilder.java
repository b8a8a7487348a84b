/*
 * Turns a page element into an APPLET tag built from the builder inputs. The code, width and
 * height inputs become attributes, the codebase input becomes a content URL, and each Parameters
 * entry becomes a param child whose value is resolved as a page reference. The mayscript attribute
 * is set whether or not parameters are given.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.util.AppletUtil;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class AppletBuilder extends BaseWebAppControlBuilder implements IExemplar {

	protected void handleControl(Page page, IXml element) {
		element.setName("APPLET"); //$NON-NLS-1$
	    // Always add the applet-not-supported message to the applet element
	    AppletUtil.createAppletNotSupportedMessage(element);
		setAttribute(element, "code", "Code");
		setURLAttribute(element, "codebase", "CodeBase");
		setAttribute(element, "width", "Width");
		setAttribute(element, "height", "Height");
        IXml parameters = getBuilderInputs().getXml("Parameters", null);
        // Without a Parameters input no param children are added, so mayscript is set here before
        // returning early.
        if (parameters == null) {
            // always make applet scriptable
            element.setAttribute("mayscript", "true");
            return;
        }
        IXml param = parameters.getFirstChildElement();
        while (param != null) {
        	String paramName = param.getText("Name");
        	String paramValue = param.getText("Value");
        	// Only the value is resolved as a String reference; the name is copied as given.
        	paramValue = resolvePageIndirectReference(paramValue, "String");
        	IXml paramNode = element.addChildElement("param"); //$NON-NLS-1$
        	paramNode.setAttribute("name", paramName); //$NON-NLS-1$
        	paramNode.setAttribute("value", paramValue); //$NON-NLS-1$
            param = param.getNextSiblingElement();
        }
        // always make applet scriptable
        element.setAttribute("mayscript", "true");
	}

	protected void setAttribute(IXml element, String attr, String input) {
		String inputValue = builderInputs.getString(input, null);
		// A missing or empty input leaves the attribute off rather than writing it empty.
		if (inputValue != null && inputValue.length() != 0)
		{
			// A value containing ${ becomes a generated reference inside a JSP expression so it is
			// evaluated at render time; a literal such as 300 is written unchanged.
			if (inputValue.indexOf("${") >= 0) //$NON-NLS-1$
				inputValue = StringUtil.strcat("<%= ", generateIndirectReference(inputValue, "String"), " %>"); //$NON-NLS-1$ //$NON-NLS-2$
			element.setAttribute(attr, inputValue);
		}
	}
	
	protected void setURLAttribute(IXml element, String attr, String input) {
		String inputValue = builderInputs.getString(input, null);
		if (inputValue != null && inputValue.length() != 0)
		{
			// The raw input only decides whether the attribute is set; the written value is reread
			// through the page indirect lookup and turned into a content URL.
			inputValue = this.getPageIndirectInput(input, ""); //$NON-NLS-1$
			String url = ContentHelper.generateContentURL(inputValue);
			element.setAttribute(attr, url);
		}
	}

	public Object newInstance() {
		return new AppletBuilder();
	}	

}
