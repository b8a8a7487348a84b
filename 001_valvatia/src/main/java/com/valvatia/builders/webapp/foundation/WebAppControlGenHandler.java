package com.valvatia.builders.webapp.foundation;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.WebAppImplDesignTime;

import java.util.Collection;
import java.util.Iterator;

/**
 * WebAppControlGenHandler parses the PageLocation input and passes it to the WebAppControlBuilder.
 * If the page location cannot be parsed, an error message is attached to the BuilderCall
 * and the builder is not invoked.
 */

public class WebAppControlGenHandler extends WebAppGenHandler
{
	/**
	 * Loaded once. removeOverwriteWarning matches a warning by this prefix, so the overwrite
	 * warning must be added with exactly this text.
	 */
	public static final String WARNING_OVERWRITENODE = com.valvatia.builders.webapp.foundation.Messages.getString("WebAppControlGenHandler.overwrite_warning");  //$NON-NLS-1$

	/**
	 * Return codes of addControlGenElement. Only ACGE_OK ends the naming loop in
	 * addPageControlGenElement.
	 */
	private static final int ACGE_OK = 0;
	private static final int ACGE_KEEPTRYING = 1;
	private static final int ACGE_WARNING = 2;


	public void doBuilderCall(BuilderCall builderCall)
	{
		webApp.setBuilderCall(builderCall);

		Object bldrObj = builderCall.getClassInstance(BUILDER_CLASS_STRING);
		if ( bldrObj == null)
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString("WebAppControlGenHandler.lookup_failed");   //$NON-NLS-1$
			String s = StringUtil.printf(fmt, className);
			throw new ModelGenerateException(s);
		}
		if (!(bldrObj instanceof WebAppControlBuilder))
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString("WebAppControlGenHandler.not_webappcontrol_builder");  //$NON-NLS-1$
			String s = StringUtil.printf(fmt, className);
			throw new ModelGenerateException(s);
		}


		WebAppControlBuilder builder = (WebAppControlBuilder)bldrObj;
		BuilderInputs inputs = builderCall.getBuilderInputs();
		// The parsed location is cached on the builder call, so later phases skip parsing. A null
		// result is stored as null and parsed again next time.
		PageLocation loc = (PageLocation) builderCall.getGenHandlerData();

		if (loc == null)
		{
			try
			{
				loc = getPageLocation(builderCall, inputs, webApp);
			}
			catch (PageLocationParseException plpe)
			{
				String fmt = Messages.getString("WebAppControlGenHandler.bad_page_location");   //$NON-NLS-1$
				// message level 1 is an error
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(fmt, plpe.getMessage()));
				// A bad location records an error and skips the builder entirely for this call.
				return;
			}
			builderCall.setGenHandlerData(loc);
		}

		// Gen elements are registered only at design time during PostConstruction. The builder
		// below still runs in every phase, and loc may be null.
		if (loc != null && context.isDesignTime() && context.getGenerationPhase().equals("PostConstruction"))
		{
			Collection locations = loc.getLocations();
			if ( locations.isEmpty())
			{
				String fmt = Messages.getString("WebAppControlGenHandler.no_locations");  //$NON-NLS-1$
				String msg = StringUtil.printf(fmt, loc.toString());
				// message level 2 is a warning
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
			else
			{
				Iterator iter = locations.iterator();
				boolean addOverwriteWarning = false;
				while (iter.hasNext())
				{
					PageLocationEntry entry = (PageLocationEntry)iter.next();
					Page page = entry.getPage();
					IXml location = entry.getLocation();
					// The readable name is preferred. Otherwise a name is extracted from the
					// location text.
					String name = builderCall.getReadableName(); // standard name we'd like
					if ( name == null)
					{
						name = PageLocationParser.extractName(loc.toString());
					}
					// The |= makes one conflicting entry enough to add a single warning after the
					// loop.
					addOverwriteWarning |= addPageControlGenElement(webApp, webAppGenElement, builderCall, page, name, location);
				}
				if ( addOverwriteWarning)
				{
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, WARNING_OVERWRITENODE);
				}
			}
		}

		builder.doBuilderCall(context, webApp, builderCall, inputs, loc);
	}

	/**
	 * Inserts the generator element into the model so that the design time
	 * view can tell what is what.
	 * @param webApp
	 * @param builderCall
	 * @param page
	 * @param name
	 * @param location
	 * @return true if another builder call already registered the same node
	 */
	public static boolean addPageControlGenElement(WebApp webApp, BuilderCall builderCall,
			Page page, String name, IXml location)
	{
		boolean addOverwriteWarning = false;
		// Outside design time there is no gen element tree, so nothing is registered and false is
		// returned.
		if ( webApp instanceof WebAppImplDesignTime)
		{
			GenElement webAppGenElement = ((WebAppImplDesignTime)webApp).getGenElement();
			addOverwriteWarning = addPageControlGenElement(webApp, webAppGenElement, builderCall, page, name, location);
		}
		return addOverwriteWarning;
	}

	/**
	 * Registers a control generator element under the page's element, appending
	 * " (n)" to the name until a free or matching name is found.
	 * @param webApp
	 * @param webAppGenElement
	 * @param builderCall
	 * @param page
	 * @param name
	 * @param location
	 * @return true if another builder call already registered the same node
	 */
	protected static boolean addPageControlGenElement(WebApp webApp, GenElement webAppGenElement, BuilderCall builderCall, Page page, String name, IXml location)
	{
		boolean addOverwriteWarning = false;
		GenElement pageElement = webAppGenElement.getChildElement("Page", page.getName());
		// If the page has no element, nothing is registered and no warning is raised.
		if ( pageElement != null)
		{
			String builderCallID = builderCall.getBuilderCallID();
			String visName = name;
			int sub = 0;  //for multiple page control naming
			// The first try uses the plain name. After each failure sub is incremented before the
			// update runs, so the names tried are "Name", "Name (1)", "Name (2)" and so on. A
			// warning also moves on to the next name, so the control is still registered.
			for (int status = ACGE_KEEPTRYING; status != ACGE_OK; visName = StringUtil.strcat(name , " (" , Integer.toString(sub) , ")"))
			{
				status = addControlGenElement(webApp, page, pageElement, visName, builderCallID, location);
				if (status != ACGE_OK)
				{
					if ( status == ACGE_WARNING)
					{
						addOverwriteWarning = true;
					}
					sub++;
				}
			}
		}
		return addOverwriteWarning;
	}

	/**
	 * Gets the PageLocation input from the builderCall
	 * @param builderCall
	 * @param inputs
	 * @param webApp
	 * @return PageLocation object
	 */
	public static PageLocation getPageLocation(BuilderCall builderCall, BuilderInputs inputs,
			WebApp webApp) throws PageLocationParseException
	{
		return getPageLocation(builderCall, inputs, webApp, "PageLocation");
	}

	/**
	 * Gets the named page location input from the builderCall
	 * @param builderCall
	 * @param inputs
	 * @param webApp
	 * @param inputName - the name of the input holding the page location
	 * @return PageLocation object
	 */
	public static PageLocation getPageLocation(BuilderCall builderCall, BuilderInputs inputs,
			WebApp webApp, String inputName)
			throws PageLocationParseException
	{
		PageLocation result = null;
		String pageLocationString;
		// The input is tried as XML, then as a ready PageLocation object, then as text. Text that
		// starts with "<" after trimming is treated as XML.
		IXml pageLocationXml = inputs.getXml(inputName, null);
		if (pageLocationXml != null)
		{
			result = PageLocationParser.parse(null, pageLocationXml, webApp);
		}
		else
		{
			Object pageLocationObj = inputs.getObject(inputName, null);
			if (pageLocationObj != null && pageLocationObj instanceof PageLocation)
			{
				result = (PageLocation)pageLocationObj;
			}
			else
			{
				pageLocationString = inputs.getString( inputName, null);
				if (pageLocationString != null)
				{
					if ( pageLocationString.trim().startsWith("<"))
					{
						try
						{
							pageLocationXml = XmlUtil.parseXml(pageLocationString);
						}
						catch(Exception e)
						{
							throw new PageLocationParseException(e.getMessage());
						}
						result = PageLocationParser.parse(null, pageLocationXml, webApp);
					}
					else
					{
						result = PageLocationParser.parse(null, pageLocationString, webApp);
					}
				}
			}
		}
		// Null when the input is absent in all three forms.
		return result;

	}

	/**
	 * Adds a generator element for the control under the page element
	 * @param webApp
	 * @param page
	 * @param pageElement
	 * @param controlName
	 * @param builderCallID
	 * @param controlLocation
	 * @return ACGE_OK if the element was added or is already registered by this builder call,
	 * 	ACGE_WARNING if another builder call registered the same node, otherwise ACGE_KEEPTRYING.
	 */
	private static int addControlGenElement(WebApp webApp, Page page, GenElement pageElement,
			String controlName, String builderCallID, IXml controlLocation)
	{
		int result = ACGE_KEEPTRYING; // assume we failed until we figure out otherwise
		GenElement ge = pageElement.getChildElement(null, controlName);
		if ( ge == null)
		{
			PageDomainObject domainObject = new PageDomainObject(webApp, page, controlLocation);
			pageElement.addChildDomainObject(null, controlName, builderCallID, domainObject);
			result = ACGE_OK;
		}
		else if ( ge.getDomainObject() instanceof PageDomainObject)
		{
			PageDomainObject otherObject = (PageDomainObject)ge.getDomainObject();
			// This is an identity comparison: the same IXml instance counts as the same node, not
			// merely equal content. A different node under this name, or a child that is not a
			// PageDomainObject, gives ACGE_KEEPTRYING.
			if ( controlLocation == otherObject.getControl())
			{
				if ( builderCallID.equals(ge.getBuilderId()))
				{
					result = ACGE_OK; // already registered by this builder call
				}
				else
				{
					result = ACGE_WARNING; // two builder calls want the same node
				}
			}
		}
		return result;
	}

	/**
	 * Removes the overwrite warning from the current builder call, if appropriate.
	 * @param context
	 * @param builderCall
	 */
	public static void removeOverwriteWarning(GenContext context, BuilderCall builderCall)
	{
		if ( context.isDesignTime() )
		{
			String warning = builderCall.getMessage(2);
			// The warning is cleared only when the level 2 message starts with the overwrite text.
			// Any other warning is kept.
			if (warning != null && warning.startsWith(WARNING_OVERWRITENODE) )
			{
				builderCall.clearMessage(2);
			}
		}
	}
}
