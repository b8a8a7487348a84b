/*
 * Turns a portlet builder call into settings for the generated model. doBuilderCall reads the
 * inputs and publishes the name, titles, locale and mode flags as external model properties on the
 * GenContext. It also stores a hidden PortletInfo variable that holds the chosen profile sets and
 * the edit and configure page choices. Profile sets come from inputs named with the ProfileSet_
 * prefix, whose value picks one of four roles, and a non-empty role turns on the edit or configure
 * mode flag. A help file, when given, is imported as a hidden page, and then window and title
 * events are declared. The static onPortal, onJSR168 and onWPS helpers read the container type
 * from the request stored in the GenContext.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletRequest;

/**
 * newInstance lets the framework create a fresh builder from this exemplar instance.
 */
public class PortletAdapterBuilder implements WebAppBuilder, IExemplar
{
	/**
	 * Input names read only by doBuilderCall and never published as properties.
	 */
	private static final String FIELD_NAME = "Name";
	private static final String FIELD_USERHELP = "UserHelpFile";
	private static final String FIELD_EDIT_PAGE_TYPE = "CustomEditPageType";
	private static final String FIELD_EDIT_PAGE = "EditPage";
	private static final String FIELD_CUSTOM_EDIT_MODEL = "CustomEditModel";
	private static final String FIELD_CONFIGURE_PAGE = "ConfigurePage";
	private static final String FIELD_CONFIGURE_PAGE_TYPE = "CustomConfigurePageType";
	private static final String FIELD_CUSTOM_CONFIGURE_MODEL = "CustomConfigureModel";
	
	/**
	 * Read as an input, and also used as the property key, which is published only when configure
	 * mode is on.
	 */
	public static final String FIELD_REQUIRES_CONFIGURATION = "RequiresConfiguration";
	
	/**
	 * Keys of the properties set on the GenContext; the title, short title, keywords, description
	 * and locale keys are also the input names read, while the portlet name is read from the
	 * "Name" input.
	 */
	public static final String FIELD_PORTLET_NAME = "PortletName";
	public static final String FIELD_PORTLET_TITLE = "PortletTitle";
	public static final String FIELD_PORTLET_SHORT_TITLE = "PortletShortTitle";
	public static final String FIELD_PORTLET_KEYWORDS = "PortletKeywords";
	public static final String FIELD_PORTLET_DESC = "PortletDescription";
	public static final String FIELD_PORTLET_MODE_EDIT = "PortletModeEdit";
	public static final String FIELD_PORTLET_MODE_CONFIG = "PortletModeConfig";
	public static final String FIELD_PORTLET_MODE_HELP = "PortletModeHelp";
	public static final String FIELD_PORTLET_MODE_HELP_PAGE = "PortletModeHelpPage";
	public static final String FIELD_PORTLET_DEFAULT_LOCALE = "PortletDefaultLocale";
	public static final String FIELD_PORTLET_EDIT_VALUES_PROFILE_SETS = "PortletEditValues";
	public static final String FIELD_PORTLET_EDIT_EXPLICIT_PROFILE_SETS = "PortletEditExplicit";
	public static final String FIELD_PORTLET_CONFIG_VALUES_PROFILE_SETS = "PortletConfigValues";
	public static final String FIELD_PORTLET_CONFIG_EXPLICIT_PROFILE_SETS = "PortletConfigExplicit";
	
	/**
	 * Set to "true" as the first step of every call, marking the generated model as a portlet.
	 */
	public static final String PORTLET_MODEL = "PortletModel";
	
	/**
	 * Prefix of profile-set inputs, for example an input "ProfileSet_Region" with value "Entries"
	 * puts the profile set "Region" in the remapped edit collection.
	 */
	public static final String FIELD_PROFILESET = "ProfileSet_";
	
	/**
	 * Role values of a ProfileSet_ input, compared without regard to case; a value such as "None"
	 * matches none of the four roles queried, so that set lands in no collection.
	 */
	public static final String PSREMAP_NONE = "None";
	public static final String PSREMAP_ENTRIES = "Entries";
	public static final String PSREMAP_SINGLE = "Single";
	public static final String PSREMAP_CONFIGURE_ENTRIES = "ConfigureEntries";
	public static final String PSREMAP_CONFIGURE_SINGLE = "ConfigureSingle";
	
	/**
	 * Name of the hidden Object variable holding the PortletInfo, and the name given to the
	 * imported help page.
	 */
	public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";
	public static final String PORTLET_HELP_PAGE = "_gen_user_help_page";
	
	public PortletAdapterBuilder()
	{
		super();
	}
	
	/**
	 * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		
		// get user input
		String userHelpFile = builderInputs.getString(FIELD_USERHELP, null);
		
		// Each page type picks between an imported page and a custom model; the name or model next
		// to it is used only when the type matches.
		String editPageType = builderInputs.getString(FIELD_EDIT_PAGE_TYPE, null);
		String editPageName = builderInputs.getString(FIELD_EDIT_PAGE, null);
		String customEditPageModel = builderInputs.getString(FIELD_CUSTOM_EDIT_MODEL, null);
		String configurePageType = builderInputs.getString(FIELD_CONFIGURE_PAGE_TYPE, null);
		String configurePageName = builderInputs.getString(FIELD_CONFIGURE_PAGE, null);
		String customConfigureModel = builderInputs.getString(FIELD_CUSTOM_CONFIGURE_MODEL, null);

		boolean requiresConfiguration = builderInputs.getBoolean(FIELD_REQUIRES_CONFIGURATION, false);
		// The locale property is always published and falls back to "en".
		String defaultLocale = builderInputs.getString(FIELD_PORTLET_DEFAULT_LOCALE, "en");
		// With no Name input, the portlet takes the model name.
		String portletName = builderInputs.getString(FIELD_NAME, webApp.getModelName());
		String portletTitle = builderInputs.getString(FIELD_PORTLET_TITLE, null);
		String portletShortTitle = builderInputs.getString(FIELD_PORTLET_SHORT_TITLE, null);
		String portletKeywords = builderInputs.getString(FIELD_PORTLET_KEYWORDS, null);
		String portletDescription = builderInputs.getString(FIELD_PORTLET_DESC, null);

		try
		{
			genContext.addExternalModelProperty(PORTLET_MODEL, "true");
			genContext.addExternalModelProperty(FIELD_PORTLET_NAME, portletName);
			// The optional descriptive properties are added only when their input is present, so
			// an absent input leaves no key at all.
			if (portletTitle != null)
				genContext.addExternalModelProperty(FIELD_PORTLET_TITLE, portletTitle);
			if (portletShortTitle != null)
				genContext.addExternalModelProperty(FIELD_PORTLET_SHORT_TITLE, portletShortTitle);
			if (portletKeywords != null)
				genContext.addExternalModelProperty(FIELD_PORTLET_KEYWORDS, portletKeywords);
			if (portletDescription != null)
				genContext.addExternalModelProperty(FIELD_PORTLET_DESC, portletDescription);
			genContext.addExternalModelProperty(FIELD_PORTLET_DEFAULT_LOCALE, defaultLocale);

			// Create edit portlet mode.
			// The edit portlet mode uses the remapped and explicit config
			// profiles.
			// Find the edit portlet mode profiles.
			String portletModeEdit = "false";
			String portletModeConfig = "false";

			// Edit mode is on when either edit collection is non-empty, for example a single input
			// "ProfileSet_X" = "Single" gives explicitPS size 1 and PortletModeEdit "true";
			// configure mode follows the same rule with the configure roles.
			Collection<ProfileSet> remappedPS = findProfileSetInputs(builderInputs, PSREMAP_ENTRIES);
			Collection<ProfileSet> explicitPS = findProfileSetInputs(builderInputs, PSREMAP_SINGLE);
			if (remappedPS.size() > 0 || explicitPS.size() > 0)
			{
				portletModeEdit = "true";
			}
			Collection<ProfileSet> remappedConfigurePS = findProfileSetInputs(builderInputs, PSREMAP_CONFIGURE_ENTRIES);
			Collection<ProfileSet> explicitConfigurePS = findProfileSetInputs(builderInputs, PSREMAP_CONFIGURE_SINGLE);
			if (remappedConfigurePS.size() > 0 || explicitConfigurePS.size() > 0)
			{
				portletModeConfig = "true";
			}

			genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT, portletModeEdit);
			genContext.addExternalModelProperty(FIELD_PORTLET_MODE_CONFIG, portletModeConfig);
			
			// RequiresConfiguration is published only with configure mode on, although PortletInfo
			// below records the flag in every case.
			if ("true".equals(portletModeConfig)) 
			{
				genContext.addExternalModelProperty(FIELD_REQUIRES_CONFIGURATION, String.valueOf(requiresConfiguration));
			}

			// Each collection becomes a comma-joined name list, and an empty collection adds no
			// property.
			addProfileSetNames(genContext, remappedPS, FIELD_PORTLET_EDIT_VALUES_PROFILE_SETS);
			addProfileSetNames(genContext, explicitPS, FIELD_PORTLET_EDIT_EXPLICIT_PROFILE_SETS);
			addProfileSetNames(genContext, remappedConfigurePS, FIELD_PORTLET_CONFIG_VALUES_PROFILE_SETS);
			addProfileSetNames(genContext, explicitConfigurePS, FIELD_PORTLET_CONFIG_EXPLICIT_PROFILE_SETS);
			
			// Store variable containing info about the portlet.
			PortletInfo portletInfo = new PortletInfo();
			portletInfo.setRemappedProfileSets(remappedPS);
			portletInfo.setExplicitProfileSets(explicitPS);
			portletInfo.setRemappedConfigureProfileSets(remappedConfigurePS);
			portletInfo.setExplicitConfigureProfileSets(explicitConfigurePS);
			portletInfo.setRequiresConfiguration(requiresConfiguration);
			// An imported page wins only when its type matches and a name was given; for any other
			// type, or a missing name, both the edit page name and the custom model stay null, and
			// the configure pair works the same way.
			if ("ImportedEditPage".equals(editPageType) && editPageName != null)
			{
				portletInfo.setEditPageName(editPageName);
			}
			else	if ("CustomEditModel".equals(editPageType) && customEditPageModel != null)
			{
				portletInfo.setCustomEditPageModel(customEditPageModel);
			}
			if ("ImportedConfigurePage".equals(configurePageType) && configurePageName != null)
			{
				portletInfo.setConfigurePageName(configurePageName);
			}
			else	if ("CustomConfigureModel".equals(configurePageType) && customConfigureModel != null)
			{
				portletInfo.setCustomConfigurePageModel(customConfigureModel);
			}
			
			// The variable is hidden and carries the PortletInfo object itself as its value.
			Variable variable = webApp.addVariable(PORTLET_INFO_VAR_NAME, "Object");
			variable.setHidden(true);
			variable.setValue(portletInfo);

			// Copy the help page.
			// The help page is used in the "Help" portlet mode.
			if (userHelpFile != null && userHelpFile.length() > 0)
			{
				ImportedPage importedPage = new ImportedPage(builderCall, genContext);
				importedPage.setName(PORTLET_HELP_PAGE);
				importedPage.setURL(userHelpFile);
				importedPage.setAbsoluteURLs(true);				
	
				// The page is looked up by the name given to the import only after the import has
				// run, and is then hidden.
				importedPage.invokeBuilder();
				Page page = webApp.getPage(PORTLET_HELP_PAGE);
				page.setHidden(true);
				
				genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP, "true");
				genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP_PAGE, userHelpFile);
			}
			else
			{
				genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP, "false");
			}

			// Events are declared after every property and the variable have been set.
			addWindowEventDeclarations(genContext, builderCall);
			
			addDoTitleEventDeclaration(genContext, builderCall);
		}
		catch (Exception ex)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, ex);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
		}
	}
	
	/**
	 * Declares six window events with no arguments.
	 */
	protected void addWindowEventDeclarations(GenContext genContext, BuilderCall builderCall)
	{
		addEventDeclaration(genContext, builderCall, "Portlet_WindowClosed_Event", null);
		addEventDeclaration(genContext, builderCall, "Portlet_WindowClosing_Event", null);
		addEventDeclaration(genContext, builderCall, "Portlet_WindowDetached_Event", null);
		addEventDeclaration(genContext, builderCall, "Portlet_WindowMaximized_Event", null);
		addEventDeclaration(genContext, builderCall, "Portlet_WindowMinimized_Event", null);
		addEventDeclaration(genContext, builderCall, "Portlet_WindowRestored_Event", null);
	}
	
	/**
	 * The title event takes a single String argument named arg1, passed as an Arguments element
	 * with one Argument child holding Name and Type.
	 */
	protected void addDoTitleEventDeclaration(GenContext genContext, BuilderCall builderCall)
	{
		IXml arguments = XmlUtil.create("Arguments");
		IXml argument = arguments.addChildElement("Argument");
		argument.addChildWithText("Name", "arg1");
		argument.addChildWithText("Type", "String");
		addEventDeclaration(genContext, builderCall, "Portlet_GetTitle_Event", arguments);
	}
	
	/**
	 * Runs a nested EventDeclaration builder with fire methods turned off; arguments are set only
	 * when non-null.
	 */
	protected void addEventDeclaration(GenContext genContext, BuilderCall builderCall, String eventName, IXml arguments)
	{
		EventDeclaration eventDeclaration = new EventDeclaration(builderCall, genContext);
		eventDeclaration.setEventName(eventName);
		eventDeclaration.setEventName(eventName);
		eventDeclaration.setCreateFireMethods(false);
		if(arguments != null)
			eventDeclaration.setArguments(arguments);
		eventDeclaration.invokeBuilder();
	}
	
	/**
	 * Walks every input name and keeps the ProfileSets whose ProfileSet_ input equals the given
	 * role; names not found in the ProfileCache are dropped, and the result is empty rather than
	 * null when nothing matches.
	 */
	protected static Collection findProfileSetInputs(BuilderInputs builderInputs, String type)
	{
		Collection result = new ArrayList();
		Iterator iter = builderInputs.getIterator();
		while (iter.hasNext())
		{
			String biName = (String) iter.next();
			if (biName.startsWith(FIELD_PROFILESET))
			{
				String value = builderInputs.getString(biName, null);
				if (type.equalsIgnoreCase(value))
				{
					// Strips the prefix to get the profile set name, for example
					// "ProfileSet_Region" gives "Region".
					String psName = biName.substring(FIELD_PROFILESET.length());
					ProfileSet ps = ProfileCache.getProfileCache().getProfileSet(psName);
					if (ps != null)
					{
						result.add(ps);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Publishes the joined names under the given key, or nothing when the collection is empty.
	 */
	private static void addProfileSetNames(GenContext genContext, Collection profilesSets, String property)
	{
		String names = getProfileSetNames(profilesSets);
		if (names != null)
		{
			genContext.addExternalModelProperty(property, names);
		}
	}
	
  /**
   * Returns null for an empty collection, otherwise the names joined by commas in iteration order,
   * for example sets A and B give "A,B" with no trailing comma.
   */
  private static String getProfileSetNames(Collection profilesSets)
  {
    if (profilesSets.size() == 0)
    {
      return null;
    }

    StringBuffer result = new StringBuffer();
    Iterator iter = profilesSets.iterator();
    while (iter.hasNext())
    {
        ProfileSet profileSet = (ProfileSet)iter.next();
        result.append(profileSet.getName());
        if (iter.hasNext())
        {
            result.append(",");
        }
    }
    
    return result.toString();
  }
  
  /**
   * Returns true if application is being executed on a portal.
   * @param genContext
   * @return true if portal container
   */
  public static boolean onPortal(GenContext genContext)
  {
  	// Any non-null container type counts as a portal, including types that neither onJSR168 nor
  	// onWPS recognise.
  	String type = getContainerType(genContext);
  	if (type != null) return true;
  	return false;
  }
  
  /**
   * Returns true if application is being executed on a JSR168 portal.
   * @param genContext
   * @return true if JSR168 container
   */
  public static boolean onJSR168(GenContext genContext)
  {
  	String type = getContainerType(genContext);
  	// The constant comes first in the comparison, so a null type just yields false.
  	if ("JSR168".equals(type)) return true;
  	return false;
  }

  /**
   * Returns true if application is being executed on WPS.
   * @param genContext
   * @return true if WPS container
   */
  public static boolean onWPS(GenContext genContext)
  {
  	String type = getContainerType(genContext);
  	if ("WP".equals(type)) return true;
  	return false;
  }


  /**
   * Returns null when there is no GenContext, no request attribute, or the attribute is not a
   * ServletRequest; otherwise it returns the container type the portal put on the request.
   */
  private static String getContainerType(GenContext genContext)
  {
    String type = null;
    
  	if (genContext != null)
  	{
  		Object reqObj = genContext.getAttribute("BS_HTTPRequest");
  		// The instanceof test alone would already reject null.
  		if (reqObj != null && reqObj instanceof ServletRequest)
  		{
  			ServletRequest req = (ServletRequest)reqObj;
  			type = (String)req.getAttribute("valvatia.portlet.container.type");  // get value from the portal request
  		}
  	}
  	
  	return type;
  }

  /**
   * Creates a new Adapter.
   * @return an Adapter
   */
  public Object newInstance()
  {
  	return new PortletAdapterBuilder();
  }
}
