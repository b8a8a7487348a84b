/*
 * Turns a page control element into a JSP custom tag. handleControl optionally clears the
 * element's children, renames it to prefix:tagName, lets subclasses fill it through buildTag and,
 * for action tags, adds a bs:action child. It also makes sure the tag library directive is present
 * in the page header. Header directives go into an HTMLContent element marked JSPHeader that sits
 * first under the page contents, and text already contained in that header is not added again.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public abstract class BaseJSPTagControlBuilder extends BaseWebAppControlBuilder {
	
	protected abstract String getTagName();
	
	protected void handleControl(Page page, IXml control) {
		try {
      if (!keepChildren(page, control))
  			control.removeChildren();
			control.setName(getPrefix() + ":" + getTagName());
			
			// Apply the control properties
			buildTag(page, control);
			// If this is an action tag, set a possible action
			if (isActionTag()) setAction(page, control);
		
				// Add a directive in the header that will pull in the tag lib
			addTagLibDirective(page, getTagLib(), getPrefix());
		} catch (Exception e) {
			// Any exception, including the invalid action type thrown by setAction, becomes an
			// error message on the builder call; changes already made to the control stay in
			// place.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
		}
	}
	
	protected boolean isActionTag() {return false;}
	
	protected void buildTag(Page page, IXml element) {
		return;
	}
	
	protected void setAction(Page page, IXml element) {
			// Do an action tag
		String actionType = getBuilderInputs().getString("ActionType", "form");
		
			// Add the action tag
		IXml action = element.addChildElement("bs:action");
		// The action type is compared case-sensitively here, and an unknown type throws.
		if ("form".equals(actionType)) {
			action.setAttribute("type", actionType);
			addOptionalAttribute("Form", "form", action);
			addOptionalAttribute("Target", "target", action);
			addOptionalAttribute("Action", "action", action);
		} else if ("link".equals(actionType)) {
			action.setAttribute("type", actionType);
			// The URL input is written to the attribute named "link".
			addOptionalAttribute("URL", "link", action);
		} else if ("script".equals(actionType)) {
			action.setAttribute("type", actionType);
			addOptionalAttribute("Script", "script", action);
		} else {
			String msg = Messages.getString("BaseJSPTagControlBuilder.invalid_action_type");
			msg = StringUtil.printf(msg, actionType);
			throw new IllegalArgumentException(msg);
		}
		
			// Add input mapping
		String inputName = getBuilderInputs().getString("InputName", null);
		// An input mapping element is added only when both InputName and InputValue are non-empty;
		// returning early skips only the mapping.
		if ((inputName != null) && (inputName.length() > 0)) {
			String inputValue = getBuilderInputs().getString("InputValue", null);
			if ((inputValue == null) || (inputValue.length() == 0)) return;
			IXml inputMap = element.addChildElement("bs:inputMapping");
			inputMap.setAttribute("name", inputName);
			inputMap.setAttribute("value", inputValue);
		}
	}
  
  protected boolean keepChildren(Page page, IXml control) {
    return false;
  }

	protected String getPrefix() {return "bs";}
	
	protected String getTagLib() {
		return "/WEB-INF/bs_controls.tld";
	}
	
	protected void addOptionalAttribute(String inputName, String attr,
		IXml element) {
		String val = getBuilderInputs().getString(inputName, null);
		// Only a null input skips the attribute; an empty string is still set.
		if (val == null) return;
		element.setAttribute(attr, val);
	}
	
	protected void addTagLibCall(Page page, IXml element, String uri,
		String prefix, IXml tag) {
		addTagLibCall(page, element, uri, prefix, tag, false);
	}
	
	protected void addTagLibCall(Page page, IXml element, String uri,
		String prefix, IXml tag, boolean addTempBaseTag) {
		addTagLibDirective(page, uri, prefix);
		// A tag with no name gets only the directive, with no content.
		if ((tag.getName() == null) || (tag.getName().length() <= 0)) return;
		String s = tag.toString();
    String oldBase = null;
    // If the page has a BASE element, a temporary local base tag is placed before the tag's
    // markup, and the original BASE markup is added again after it.
    if (addTempBaseTag) {
  		// Insert a temporary local base tag if the page has a BASE tag
      oldBase = findBaseTag(page);
      if (oldBase != null) {
        String baseTag = "<LDT:LocalBase lBaseRelPath=\"/\" />";
        addContentToElement(element, baseTag);
      }
    }
		addContentToElement(element, s);
    if (addTempBaseTag) {
      if (oldBase != null) {
        addContentToElement(element, oldBase);
      }
    }
	}
	
	/**
	 * Returns the markup of the first BASE element found in the page contents, or null if there is
	 * none.
	 */
	private String findBaseTag(Page page) {
		IXml pageData = page.getContents();
		XmlTreeWalker walker = new XmlTreeWalker(pageData);
		IXml base = walker.getNext("BASE");
    if (base == null)
      return null;
    return base.toString();
	}
	
	protected void addTagLibDirective(Page page, String uri, String prefix) {
		if ((uri == null) || (uri.length() == 0)) return;
		if ((prefix == null) || (prefix.length() == 0)) return;
		String s = "<%@ taglib uri=\"" + uri + "\" prefix=\"" + prefix + "\"%>\n";
		addContentToPageHeader(page, s);
	}
	
	protected void addImportsDirective(Page page, String packageName) {
		String s = "<%@ page import=\"" + packageName + "\"%>\n";
		addContentToPageHeader(page, s);
	}
	
	protected void addContentToPageHeader(Page page, String content) {
		IXml header = getPageHeaderContent(page);
			// If content is already there, don't bother adding it
		String s = header.getText();
		// The containment check runs on the header's whole text, so a directive that is already
		// present is not repeated.
		if ((s == null) || (s.indexOf(content) < 0)) {
			header.addCDATASection(content);
		}
	}
	
	/**
	 * The first child element is reused as the header only if it is marked JSPHeader="true";
	 * otherwise a new header is created and inserted before that child, or appended when the root
	 * has no children.
	 */
	protected IXml getPageHeaderContent(Page page) {
		IXml html = page.getContents();
			// We assume that the first node under the root is from us
		IXml header = html.getFirstChildElement();
			// If there is none, or if it isn't ours, create the element
		if ((header == null) || !"true".equals(header.getAttribute("JSPHeader"))) {
			header = XmlUtil.create("HTMLContent");
			header.setAttribute("JSPHeader", "true");
			IXml first = html.getFirstChildElement();
			if (first == null) {
				html.addChildElement(header);
			} else {
				if (first.getParentElement() != html) {
					html.moveContent(html);
				}
				html.insertBefore(header, first);
			}
		}
		return header;		
	}
	
	/**
	 * The content goes into a CDATA section inside a new HTMLContent element, which is appended as
	 * the element's last child.
	 */
	protected void addContentToElement(IXml element, String content) {
		IXml newHtml = XmlUtil.create("HTMLContent");
		newHtml.addCDATASection(content);
		element.addChildElement(newHtml);
	}
}
