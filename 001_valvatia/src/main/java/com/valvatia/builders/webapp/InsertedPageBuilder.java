/*
 * Inserts another page into a tagged element at generation time by emitting a JSP scriptlet that
 * flushes output and calls InsertedPage.insert with the page name and the ContainActions flag.
 * handleControl places the scriptlet, either as a child of the element or in its place.
 * handleConstruction adds a single hidden dispatcher method when actions are contained. At design
 * time it warns if a page is inserted into itself.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;

public class InsertedPageBuilder
    extends BaseWebAppControlBuilder
    implements IExemplar {
	
    /**
     * PRE_CODE and POST_CODE wrap the page-name expression, which is cast to String inside the
     * scriptlet.
     */
    private static final String PRE_CODE =
        "<% out.flush(); com.valvatia.builders.webapp.methods.InsertedPage.insert(webAppAccess, (String)";
    private static final String POST_CODE = ", true); %>";

	public static final String DISPATCHER_METHOD_NAME = "_pageDispatcher";

	public static final String DISPATCHER_BODY =
		"{\n" +
		"    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n" +
		"}";
	

    protected void handleControl(Page thisPage, IXml element) {
            
        String pageName = getIndirectInput("Page", "");
        boolean containActions =
            builderInputs.getBoolean("ContainActions", false);
        boolean replaceTarget =
            builderInputs.getBoolean("ReplaceTargetElement", false);

        // For a page expression p with ContainActions false, this gives PRE_CODE + "p, false,
        // true); %>".
        String code =
            StringUtil.strcat(
                PRE_CODE,
                pageName,
                ", ", 
                (containActions ? "true" : "false"),
                POST_CODE);
        
        IXml code2 = XmlUtil.createRawTextElement(code);
        
        // The scriptlet becomes a child only when ReplaceTargetElement is off and the tag shows
        // its child content; otherwise the element itself is swapped out.
        if (!replaceTarget && tagDisplaysChildContent(element.getName())) {
            element.addChildElement(code2);
        } else {
            replaceElement(element, code2);
        }
        
        if(genContext.isDesignTime()) {
            // This uses the raw Page input rather than the indirect value, so only a literal match
            // with this page's name triggers the warning.
            String rawName = builderInputs.getString("Page", "");
            if(rawName.equals(thisPage.getName())) {
                String msg = StringUtil.printf(
                Messages.getString("InsertedPageBuilder.Page___16"), rawName); //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }                
        }
    }

    protected void handleConstruction() {

        boolean containActions =
            builderInputs.getBoolean("ContainActions", false);
        if (!containActions) {
            return;
        }

        // The existence check means that several inserted pages with ContainActions set share one
        // dispatcher method.
        if (getWebApp().getMethod(DISPATCHER_METHOD_NAME) == null) {

            Method method = getWebApp().addMethod(DISPATCHER_METHOD_NAME);
            method.setReturnType("void");
            method.setBody(DISPATCHER_BODY);
            method.setHidden(true);
        }   
    }

    
	/**
	 * Returns a fresh builder, so no state carries over between instances.
	 */
	public Object newInstance() {
		 return new InsertedPageBuilder();
	}


} // ends class
