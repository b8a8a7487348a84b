/*
 * Stand-in for the tag portletAPI:init of the portal server's portlet tag library (portlet.tld).
 * The portal is a host program that is not rebuilt; see PortalFilter. The request of the page
 * stands in for the portlet request, so the tag has nothing to set up.
 */
package portal.standin;

import javax.servlet.jsp.tagext.TagSupport;

public class InitTag extends TagSupport {
}
