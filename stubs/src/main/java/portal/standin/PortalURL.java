/*
 * Stand-in for the URL object of the portal server's tag library (engine.tld, scripting variable
 * wpsURL). The portal is a host program that is not rebuilt; see PortalFilter.
 */
package portal.standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * A URL of the stand-in portal: the page of a content node, which is the path of a portlet model,
 * shown by the container of the current portal session, with parameters.
 */
public class PortalURL {

	private StringBuffer url;
	private char separator = '?';

	public PortalURL(HttpServletRequest request, String contentNode) {
		String type = (String) request.getAttribute(PortalFilter.CONTAINER_TYPE);
		url = new StringBuffer(request.getContextPath()).append("/portal/")
				.append(type == null ? "wp" : type.toLowerCase()).append('/').append(contentNode);
	}

	public void addParameter(String name, String value) {
		try {
			url.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			separator = '&';
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(Writer out) throws IOException {
		out.write(toString());
	}

	public String toString() {
		return url.toString();
	}
}
