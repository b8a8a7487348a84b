package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This builder will add a JSP directive to the header section of a specified JSP page,
 * or, for an include directive, at the given page location.
 */
public class JSPDirectiveBuilder implements WebAppControlBuilder {

	/**
	 * Runs in two passes. During Construction it only defers itself to PostConstruction and does
	 * its real work there. It ignores every other phase.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation loc) {
		
		String phase = genContext.getGenerationPhase();
		String myPhase = "PostConstruction";
		
		if ("Construction".equals(phase)) {
			// Deferring means the directive is added only after the builders of the construction
			// phase have run.
			genContext.deferBuilderCall(myPhase, builderCall);
			return;
		}
		
		if (!phase.equals(myPhase))
			return;
		
		String directiveName = builderInputs.getString("DirectiveName", null);
		String pageName = builderInputs.getString("PageName", null);
		Page page = webApp.getPage(pageName);
			
		// every directive except include requires a page
		if (!directiveName.equals("include") && page == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
				StringUtil.printf(Messages.getString("JSPDirectiveBuilder.Can__t_find_page__4"), pageName)); //$NON-NLS-1$
			return;
		}
		
		List attributes = new ArrayList();
		Iterator iter = builderInputs.getIterator();
		
		// gather all the attributes
		while (iter.hasNext()) {
			String strAttrName = (String)iter.next();
			String strAttrValue =  builderInputs.getString(strAttrName, null);
			
			// Only inputs named attr_<name> with a non-null value become attributes. For example,
			// the input attr_file = "x.jsp" yields file="x.jsp". Attribute order follows the input
			// iterator.
			if (!strAttrName.startsWith("attr_") || strAttrValue == null) //$NON-NLS-1$
				continue;
			else
				strAttrName = strAttrName.substring("attr_".length()); //$NON-NLS-1$
			attributes.add(new SimpleNameValuePair(strAttrName, strAttrValue));
		}
		
		// construct the directive
		String directive = makeDirective(directiveName, attributes);
		
		// An include is placed at the page location as text, so it needs no page. Other directives
		// go into the page header.
		if (directiveName.equals("include")) { //$NON-NLS-1$
			Text text = new Text(builderCall, genContext);
			text.setPageLocation(loc);
			text.setText(directive);
			text.invokeBuilder();
		} else {
			JSPUtils.addContentToPageHeader(page, directive);
		}
	}
	
	/**
	 * Generate a directive with the specified name and list of attributes.
	 * 
	 * @param directiveName Name of the directive to generate (e.g. include, page).
	 * @param attributes List mappings between attribute names and attributes values.
	 * @return The final directive as a string.
	 */
	protected static String makeDirective(String directiveName, List attributes) {
		// Example: makeDirective("page", [language=java]) returns <%@ page language="java"%>
		// followed by a newline. Values are appended as given.
		StringBuffer sb = new StringBuffer(100);
		NameValuePair nvp;
		
		sb.append("<%@ ");  //$NON-NLS-1$
		sb.append(directiveName);
		
		for (int i = 0; i < attributes.size(); i++) {
			
			nvp = (NameValuePair)attributes.get(i);
			sb.append(" ");  //$NON-NLS-1$
			sb.append(nvp.getName());
			sb.append("=\""); //$NON-NLS-1$
			sb.append(nvp.getValue());
			sb.append("\""); //$NON-NLS-1$
		}
		
		sb.append("%>\n"); //$NON-NLS-1$

		return sb.toString();
	}
	
	
	public Object newInstance() {
		return new JSPDirectiveBuilder();
	}
}
