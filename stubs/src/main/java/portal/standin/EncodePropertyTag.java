/*
 * Stand-in for the tags C2A:encodeProperty and C2A:encodeProperties of the portal server's
 * click-to-action tag library (c2a.tld). The portal is a host program that is not rebuilt; see
 * PortalFilter. Its property broker offers no targets here, so a source property shows its value
 * and a group of properties shows its body.
 */
package portal.standin;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class EncodePropertyTag extends TagSupport {

	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
	}

	public void setNamespace(String namespace) {
	}

	public void setType(String type) {
	}

	public void setBroadcast(String broadcast) {
	}

	public void setGenerateMarkupWhenNested(String generateMarkupWhenNested) {
	}

	public void setMatchOnSelf(String matchOnSelf) {
	}

	public void setCaption(String caption) {
	}

	public void setDescription(String description) {
	}

	public int doStartTag() throws JspException {
		if (value == null)
			return EVAL_BODY_INCLUDE;
		try {
			pageContext.getOut().write(value);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}
}
