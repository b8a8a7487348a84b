package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

/**
 * Builder that shows a page-level error message, held in a "<page>_ErrorMessage" variable, at a named field.
 */

public class PageErrorMessageBuilder extends BaseWebAppControlBuilder implements IExemplar
{
    /**
     * The message text goes in a page property and the displayed text comes from a
     * "<page>_ErrorMessage" variable. That variable is created below only if it does not exist
     * yet.
     */
    protected void handleControl(Page page, IXml parentElement)
    {
        // no overwrite warning
        WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
        
        // A missing input stores an empty string as the page property, not null.
        String pageErrorMessage = builderInputs.getString("PageErrorMessage", "");
        String fieldName = parentElement.getAttribute("name");        
        String pageName = page.getName();

        // For page "Main" this gives "${Variables/Main_ErrorMessage}". The reference is passed to
        // the TextBuilder, so the field shows the variable's value rather than fixed text.
        String fieldSource = "${Variables/" + pageName + "_ErrorMessage" + "}";
        page.putProperty(pageName + "_ErrorMessage", pageErrorMessage);        
        // Reuses an existing variable, so several of these builders on one page share a single
        // variable.
        getVariable(pageName + "_ErrorMessage", "String", null);

        // now add a TextBuilder to compute the Error Text.  
        addErrorTextBuilder(genContext, builderCall, pageName, fieldName, fieldSource);
    }

	private void addErrorTextBuilder(GenContext genContext,
			BuilderCall builderCall, String pageName, String fieldName, String fieldSource) {
		BuilderInputs inputs;
		String location;
		inputs = genContext.makeBuilderInputs();
		// For example "Page Main NameSearch submitBtn" places the text at the field named by the
		// parent element.
		location = "Page " + pageName + " NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Text", fieldSource);
		genContext.invokeBuilder(builderCall,
				"com.valvatia.builders.webapp.TextBuilder",
				inputs);

	}

    /**
     * Returns the named webapp variable, adding it with the given type if it does not exist yet.
     */
    public Variable getVariable(String variableName, String variableType, String rootName)
    {
        // An existing variable is returned as is, even if its type differs from variableType.
        Variable aVariable = webApp.getVariable(variableName);
        if(aVariable == null)
        {
            aVariable = webApp.addVariable(variableName, variableType);
            //add the root node to the XML variable as it saves typing in the Builders
            if (variableType.equals("XMLData") && rootName != null)
            {
                IXml iv = XmlUtil.create(rootName);
                aVariable.setValue(iv);
            }
        }
        return aVariable;
    }

    public Object newInstance()
    {      
        return new PageErrorMessageBuilder();
    }
}
