/*
 * Stand-in for the tag wps:urlGeneration of the portal server's tag library (engine.tld). The
 * portal is a host program that is not rebuilt; see PortalFilter.
 */
package portal.standin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Makes the URL of a content node available to its body as the scripting variable wpsURL; nested
 * wps:urlParam tags add its parameters.
 */
public class UrlGenerationTag extends TagSupport {

	private String contentNode;
	private PortalURL url;

	public void setContentNode(String contentNode) {
		this.contentNode = contentNode;
	}

	public void setPortletWindowState(String portletWindowState) {
	}

	public PortalURL getURL() {
		return url;
	}

	public int doStartTag() {
		url = new PortalURL((HttpServletRequest) pageContext.getRequest(), contentNode);
		pageContext.setAttribute("wpsURL", url);
		return EVAL_BODY_INCLUDE;
	}
}
