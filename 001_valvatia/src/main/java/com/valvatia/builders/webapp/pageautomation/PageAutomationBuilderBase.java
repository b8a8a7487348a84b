package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.PageGenerationAgent;
import com.valvatia.builders.webapp.pageautomation.content.WebAppPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The base class for implementing all the page automation builders.
 */
public class PageAutomationBuilderBase
	implements PageAutomationBuilder
{
	// constants for input names
	public static final String TEMPLATE_FILE ="TemplateFile";

	/*
	 * Instance variables.
	 */
	protected GenContext genContext;
	protected AutomationHelper helper;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	protected HTMLTemplate htmlTemplate = null;
	protected boolean lookForTemplateFile = true;
	private PageGenerationAgent pageGenerationAgent = null;

	/**
	 * This method is the main build interface.  The implementation
	 * should accomplish two main things:
	 * <ol>
	 * <li>Perform its function on the content tree (delete, move, wrap, etc.)</li>
	 * <li>Provide updated design-time info for the Editor (only).</li>
	 * </ol>
	 * @param genContext - the GenContext
	 * @param helper - the automation helper
	 * @param builderCall - the builderCall
	 * @param builderInputs - the inputs
	 */
	public void doBuilderCall (
		GenContext genContext,
		AutomationHelper helper,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		// These fields must be set before gatherInputs, because subclasses read them there.
		this.genContext = genContext;
		this.helper = helper;
		this.builderCall = builderCall;
		this.builderInputs = builderInputs;
		gatherInputs();
	}
	
	/**
	 * Subclasses implement this method to collect various things 
	 * used in building from builderInputs.  So it generally looks
	 * like: <br>
	 * <pre>
	 * protected void gatherInputs ()
	 * {
	 *   super.gatherInputs();
	 *   ...
	 * }
	 * </pre>
	 */
	protected void gatherInputs ()
	{
		// open the template file, only once
		if (lookForTemplateFile && htmlTemplate == null)
		{
			// The flag is cleared before opening, so the template is looked up at most once per
			// instance. A null result is not retried.
			lookForTemplateFile = false;
			String templateFile = builderInputs.getString(
				TEMPLATE_FILE, null);
			htmlTemplate = openTemplateFile(templateFile);
		}
	}
	
	/**
	 * This method is the bulk of the actual implementation.  It looks
	 * up all  of the elements to be 'inserted' into, and, if successful,
	 * calls processElement() to do the real work of the builder.
	 */
	protected void locateAndProcessElements ()
	{
		String defaultName = null;
		Collection warnings = new ArrayList();
		Collection elements = helper.findElementsFromStandardInputs(builderInputs, warnings);
		// An empty selection only warns. The helper's warnings are still reported, and at design
		// time DefaultName is set to null.
		if (elements.isEmpty())
		{
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
				Res.getString("PageAutomationBuilderBase.0")); //$NON-NLS-1$
		}
		else
		{
			for (Iterator iter = elements.iterator(); iter.hasNext(); )
			{
				Element element = (Element)iter.next();
				// The default name joins the element names with "_", for example "Header_Body".
				processElement(element);
				// calculate a default name
				if (defaultName == null)
					defaultName = element.getName();
				else
					defaultName = StringUtil.strcat(defaultName, "_", element.getName()); //$NON-NLS-1$
			}
		}
		
		for (Iterator iter = warnings.iterator(); iter.hasNext(); )
		{
			String warning = (String)iter.next();
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
		}
		
		// set a new default name
		if (genContext.isDesignTime())
			builderInputs.setString("DefaultName", defaultName); //$NON-NLS-1$
	}
	
	/**
	 * The default does nothing, so a subclass that doesn't override this leaves every element
	 * untouched.
	 */
	protected void processElement (Element element)
	{
		// subclasses should implement this method
	}
	
	/**
	 * Provides a protected way to open a template file.
	 * @param templateFile - the name of the file to open
	 * @return an instance of HTMLTemplate or null if unsuccessful
	 * @see #addTemplateInfoToElement(Element)
	 */
	protected HTMLTemplate openTemplateFile (String templateFile)
	{
		return AutomationHelper.openTemplateFile(templateFile, genContext);
	}
	
	/**
	 * Adds the HTMLTemplate and page generation agent information 
	 * to the provided element if this class found a template file.  
	 * @param element
	 * @return true if information was added to the element
	 * @see #openTemplateFile(String)
	 */
	protected boolean addTemplateInfoToElement (Element element)
	{
		return addTemplateInfoToElement(element, htmlTemplate);
	}

	/**
	 * Adds the HTMLTemplate and page generation agent information 
	 * to the provided element if the given HTML template is not null.
	 * @param element - the element to which data is to be added
	 * @param htmlTemplate - the HTML template information
	 * @return true if information was added to the element
	 * @see #openTemplateFile(String)
	 */
	protected boolean addTemplateInfoToElement (Element element,
		HTMLTemplate htmlTemplate)
	{
		// Returns true whenever a template exists, even if element is null and nothing was added.
		boolean result = (htmlTemplate != null);
		if ((result) && (element != null))
		{
			element.putBothProperties("HTMLTemplate",
				htmlTemplate);
			// An existing page generator is kept. One is added only when absent.
			if (element.getProperty("PageGenerator") == null)
			{
				element.putBothProperties("PageGenerator",
					getPageGenerationAgent());
			}
		}
		return(result);
	}
	
	/**
	 * Provides access to the page generation agent.
	 * @return the page generation agent
	 * @see #addTemplateInfoToElement(Element)
	 */
	protected PageGenerationAgent getPageGenerationAgent()
	{
		// Created once per instance. The design-time flag is taken from genContext on the first
		// call.
		if (pageGenerationAgent == null)
		{
			WebAppPageGenerationAgent pga = new WebAppPageGenerationAgent();
			pga.setIsDesignTime(genContext.isDesignTime());
			pageGenerationAgent = pga;
		}
		return(pageGenerationAgent);
	}
}
