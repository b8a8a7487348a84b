package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * Invokes a stored action as a plain link.
 */
public class LinkBuilder extends BaseWebAppActionBuilder implements IExemplar {

	public LinkBuilder() {
		super();
	}

	/**
	 * Turns the control into a link and sets its action and text.
	 *
	 * @param page Page to invoke controls on.
	 * @param element Control to process.
	 */
	protected void handleControl(Page page, IXml element) {
	
		// The control element itself becomes the anchor. It is renamed in place rather than
		// replaced.
		element.setName("a");  //$NON-NLS-1$
		
		BaseActionCreator act = getActionCreator();
		act.setActionAttributes(element);
		act.addAdditionalElements(element);
		
		String linkText = getBuilderInputs().getString("Text", null);
		
		if (!StringUtil.isEmpty(linkText)) {
			// text containing references is emitted as a JSP expression
			if (linkText.indexOf("${") >= 0) { //$NON-NLS-1$
				// Example: Text "Hi ${X}" becomes <%= JSPSupport.stringValue(<reference for "Hi
				// ${X}">, false) %>.
				linkText = StringUtil.strcat("JSPSupport.stringValue(", //$NON-NLS-1$
							generateIndirectReference(linkText, "String"), ", ", "false", ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				linkText = StringUtil.strcat("<%= ", linkText, " %>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The text is added as a raw text element, so a JSP expression built above reaches the
			// page unaltered. It replaces whatever content the control had.
			element.removeChildren();
			element.addChildElement(XmlUtil.createRawTextElement(linkText));
		} else {
			// With no text, the control keeps its existing content, so the overwrite warning for
			// this call is removed.
			WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
		}
	}	
	
	/**
	 * Creates the action creator for this builder based on builder inputs.
	 *
	 * @return A LinkActionCreator object
	 */
	 protected BaseActionCreator makeActionCreator() {
		return new LinkActionCreator(getBuilderInputs(), getWebApp());
	 }
	 
	public Object newInstance() {
		return new LinkBuilder();
	}
}
