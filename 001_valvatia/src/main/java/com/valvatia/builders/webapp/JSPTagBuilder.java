package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import java.util.Iterator;

/**
 * This builder invokes a JSP tag library tag on a specified page, setting any
 * attributes that have been supplied.
 */
public class JSPTagBuilder extends BaseWebAppControlBuilder implements IExemplar {

	/**
	 * Handles the called control inputs.
	 *
	 * @param page Page to invoke controls on.
	 * @param element Control to process.
	 */
	protected void handleControl(Page page, IXml element) {
	
		String strPrefix = builderInputs.getString("TagPrefix", ""); //$NON-NLS-1$
		String strLibName = builderInputs.getString("TagLibURI", ""); //$NON-NLS-1$
		String strTagName = builderInputs.getString("TagName", ""); //$NON-NLS-1$
		
		// All three inputs are required. The empty defaults turn a missing input into this error.
		if ((strPrefix.length() == 0) ||
		    (strLibName.length() == 0) ||
			(strTagName.length() == 0)) {
		
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
				Messages.getString("JSPTagBuilder.Library,_tag,_and_prefix_are_all_required_7")); //$NON-NLS-1$
			return;
		}
		
		// The element name is prefix:tag, for example c:out with prefix c and tag out.
		IXml tag = XmlUtil.create(strPrefix + ":" + strTagName); //$NON-NLS-1$
		String attrNamePrefix = "JSPAttribute_";
		
		// Set the attributes on the tag
		Iterator iter = builderInputs.getIterator();
		while (iter.hasNext()) {
		
			String strAttrName = (String)iter.next();
			String strAttrValue =  builderInputs.getString(strAttrName, ""); //$NON-NLS-1$
			
			// Only inputs named JSPAttribute_<name> with a non-empty value become attributes. For
			// example, JSPAttribute_value = "x" sets value on the tag.
			if (!strAttrName.startsWith(attrNamePrefix) ||
			    strAttrValue.length() == 0) 
				{
					continue;
				}

			//convert the value to a page indirect reference
			strAttrValue = generatePageIndirectReference(strAttrValue, "String"); //$NON-NLS-1$

			//the prefix is removed from the actual attribute
			tag.setAttribute(strAttrName.substring(attrNamePrefix.length()), strAttrValue);
		}
		
		// The tag element, the target element and the replace flag are all passed to
		// JSPUtils.addTagLibCall.
		boolean replaceTarget = builderInputs.getBoolean("ReplaceTargetElement", false);
		JSPUtils.addTagLibCall(page, element, strLibName, strPrefix, tag, replaceTarget);
	}
	
	public JSPTagBuilder() {
		super();
	}

	public Object newInstance() {
		return new JSPTagBuilder();
	}
}
