package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

import java.util.Iterator;

/**
 * This abstract class contains methods which are common to all builders which add paging to a widget
 */

abstract public class PagingBuilderBase extends BaseWebAppControlBuilder 
{

	public static final String ASSISTANT_NAME_INPUT = "AssistantName";
	public static final String DEFAULT_ASSISTANT = "PagingAssistant";


    /**
     * Process the page. Do not call base class handlePage.
     * 
     * @param page the current page.
     */
    protected void handlePage(Page page)
    {
    	// With no method name, no listener is added. A listener already registered, for example by
    	// another pager on the same page, is not added twice.
    	String methodName = createRequestContextMethod();
    	if ((methodName == null) || (methodName.length() == 0)) return;
    		
    	Iterator i = page.getEventListeners("OnPageLoad");
    	while (i.hasNext())
    	{
    		// The comparison calls methodName.equals, so listener entries that are not equal
    		// strings simply do not match.
    		if (methodName.equals(i.next())) return;
    	}
    	
    	page.addEventListener("OnPageLoad", methodName);
    }

    /**
     * Reports an error if the assistant variable is missing or is not a PagingAssistant.
     */
    protected void handleValidation()
    {
    	// It is an error when the variable is missing or its class is not exactly PagingAssistant,
    	// the class PagingAssistantBuilder creates.
    	super.handleValidation();
        String asstName = getAssistantName();
        Variable asstVar = webApp.getVariable(asstName);
        String asstClass = "com.valvatia.builders.webapp.methods.PagingAssistant";
        String msg = null;

        if (asstVar == null || !asstClass.equals(asstVar.getObjectClassName())) {
        	msg = "";
            if (asstVar == null) {
                msg += StringUtil.printf(Messages.getString("PagingBuilderBase._does_not_exist_5"), asstName);
            } else {
                msg += StringUtil.printf(Messages.getString("PagingBuilderBase._is_not_a_valid_Paging_Assistant_instance_6"), asstName);
            }
            // Message level 1 is used here, whereas PagingAssistantBuilder's warnings use level 2.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }

    }

    /**
     * @return the name of the paging assistant variable
     */
    protected String getAssistantName()
    {
        return builderInputs.getString(ASSISTANT_NAME_INPUT, DEFAULT_ASSISTANT);
    }
    
    
    /**
     * createRequestContextMethod
     * 
     * @return the name of a CST Method that passes the webAppAccess context to the PagingAssistant.
     */
    protected String createRequestContextMethod()
    {
    	String assistant = getAssistantName();
    	String name = assistant;
    	String methodName = StringUtil.strcat(name, "SetRequestContext");

		// An existing method is reused, so its body comes from whichever builder created it first.
		if (webApp.getMethod(methodName) != null) return methodName;

	    Method method = webApp.addMethod(methodName);
        method.setHidden(true);
        // The generated body fetches the variable named by the AssistantName input,
        // "PagingAssistant" by default, and hands it the current request's webAppAccess.
        String methodBody = StringUtil.strcat(
        		"{\n" + 
        		"    PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\"", 
        		assistant, 
        		"\");\n" + 
        		"    asst.setWebAppAccess(webAppAccess);\n" + 
        		"}");
        method.setBody(methodBody);
        return methodName;
    }


    /**
     * Add a visibility control that hides the control when the assistant's last page is 0
     */
    protected void addVisibilityControl()
    {
    	VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);

    	// "Pager" becomes "PagerVisibility", made unique if that name is taken. The control is
    	// hidden when getLastPage equals "0".
    	String visName = builderInputs.getString("Name", "Pager");
    	visName = StringUtil.strcat(visName, "Visibility");
    	visName = webApp.generateUniqueName(visName);
    	vis.setName(visName);
    	vis.setPageLocation(pageLocation);
    	vis.setComparisonType("HideWhenEqual");
    	vis.setFirstValue("${MethodCall/" + getAssistantName() + ".getLastPage}");
    	vis.setSecondValue("0");
    	vis.invokeBuilder();
    }
}
