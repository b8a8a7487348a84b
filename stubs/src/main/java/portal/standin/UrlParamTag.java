/*
 * Stand-in for the tag wps:urlParam of the portal server's tag library (engine.tld). The portal
 * is a host program that is not rebuilt; see PortalFilter.
 */
package portal.standin;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** Adds a parameter to the URL of the enclosing wps:urlGeneration tag. */
public class UrlParamTag extends TagSupport {

	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int doStartTag() throws JspException {
		UrlGenerationTag parent = (UrlGenerationTag) findAncestorWithClass(this, UrlGenerationTag.class);
		if (parent == null)
			throw new JspException("wps:urlParam outside wps:urlGeneration");
		parent.getURL().addParameter(name, value);
		return SKIP_BODY;
	}
}
