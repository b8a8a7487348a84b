package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed access to the inputs of the builder named by BuilderDefId. Its key strings match
 * PortletAdapter's, but it has no short title, keywords or default locale inputs.
 */
public class WPSPortletAdapter extends BaseBuilderAPI
{
	 public WPSPortletAdapter(BuilderCall builderCall, GenContext genContext)
	 {
	 	// The id given here selects the builder definition. It differs from PortletAdapter's, so
	 	// the two classes must not swap ids.
	 	super(builderCall, genContext, BuilderStaticValues.BuilderDefId);
		// The list is empty, so no input is declared required.
		setRequiredInputNames(new String[] 
		{ 
		});	

	 }

    public String getName()
    {
        // Passes null as the default, so an unset input comes back as null. The other string
        // getters in this class behave the same way.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String name)
    {
        setStringInput(BuilderStaticValues.Name, name);
    }

    public String getPortletTitle()
    {
        return builderInputs.getString(BuilderStaticValues.PortletTitle, null);
    }

    public void setPortletTitle(String portletTitle)
    {
        setStringInput(BuilderStaticValues.PortletTitle, portletTitle);
    }

    public String getPortletDescription()
    {
        return builderInputs.getString(BuilderStaticValues.PortletDescription, null);
    }

    public void setPortletDescription(String portletDescription)
    {
        setStringInput(BuilderStaticValues.PortletDescription, portletDescription);
    }

    public String getUserHelpFile()
    {
        return builderInputs.getString(BuilderStaticValues.UserHelpFile, null);
    }

    public void setUserHelpFile(String userHelpFile)
    {
        setStringInput(BuilderStaticValues.UserHelpFile, userHelpFile);
    }

    public String getDummyPlaceHolder()
    {
        return builderInputs.getString(BuilderStaticValues.DummyPlaceHolder, null);
    }

    public void setDummyPlaceHolder(String dummyPlaceHolder)
    {
        setStringInput(BuilderStaticValues.DummyPlaceHolder, dummyPlaceHolder);
    }

    public String getCustomEditPageType()
    {
        // Holds one of the CEPTVAL_ values, or null when unset. ImportedEditPage makes EditPage
        // relevant, and CustomEditModel makes the CustomEditModel input relevant.
        return builderInputs.getString(BuilderStaticValues.CustomEditPageType, null);
    }

    public void setCustomEditPageType(String customEditPageType)
    {
        setStringInput(BuilderStaticValues.CustomEditPageType, customEditPageType);
    }

    public String getEditPage()
    {
        return builderInputs.getString(BuilderStaticValues.EditPage, null);
    }

    public void setEditPage(String editPage)
    {
        setStringInput(BuilderStaticValues.EditPage, editPage);
    }

    public String getCustomEditModel()
    {
        return builderInputs.getString(BuilderStaticValues.CustomEditModel, null);
    }

    public void setCustomEditModel(String customEditModel)
    {
        setStringInput(BuilderStaticValues.CustomEditModel, customEditModel);
    }

    public String getCustomConfigurePageType()
    {
        // Holds one of the CCPTVAL_ values, or null when unset. It decides whether ConfigurePage
        // or CustomConfigureModel is the input that matters.
        return builderInputs.getString(BuilderStaticValues.CustomConfigurePageType, null);
    }

    public void setCustomConfigurePageType(String customConfigurePageType)
    {
        setStringInput(BuilderStaticValues.CustomConfigurePageType, customConfigurePageType);
    }

    public String getConfigurePage()
    {
        return builderInputs.getString(BuilderStaticValues.ConfigurePage, null);
    }

    public void setConfigurePage(String configurePage)
    {
        setStringInput(BuilderStaticValues.ConfigurePage, configurePage);
    }

    public String getCustomConfigureModel()
    {
        return builderInputs.getString(BuilderStaticValues.CustomConfigureModel, null);
    }

    public void setCustomConfigureModel(String customConfigureModel)
    {
        setStringInput(BuilderStaticValues.CustomConfigureModel, customConfigureModel);
    }

    public boolean getRequiresConfiguration()
    {
        // An unset input reads as false, so configuration counts as not required unless set.
        return builderInputs.getBoolean(BuilderStaticValues.RequiresConfiguration, false);
    }

    public void setRequiresConfiguration(boolean requiresConfiguration)
    {
        setBooleanInput(BuilderStaticValues.RequiresConfiguration, requiresConfiguration);
    }

    /**
     * Input names and allowed values. Changing a string changes which stored input is read and
     * written. CEPTVAL_None and CCPTVAL_None share "None". The CustomEditModel and
     * CustomConfigureModel values have the same text as the input names of the same name.
     */
    public interface BuilderStaticValues 
    {
		/**
		 * Passed to the base constructor. This exact text must be kept.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.websphere.builders.WPSPortletAdapterBuilder";

		/** The name of the PortletAdpter model. */
		public static final String Name = "Name";

		/** The portlet title (will be displayed in the portlet placeholder
		 * when the portlet placeholder is unsuccesfully executed; or
		 * in the portlet selection dialog in the portal IDE. */
		public static final String PortletTitle = "PortletTitle";

		/** The portlet description (select dialog) */
		public static final String PortletDescription = "PortletDescription";

		/**
		 * A plain string input with no allowed values listed.
		 */
		public static final String UserHelpFile = "UserHelpFile";

		/**
		 * A plain string input with no allowed values listed.
		 */
		public static final String DummyPlaceHolder = "DummyPlaceHolder";

		/** This input controls how the EditPage input is to be used. */
		public static final String CustomEditPageType = "CustomEditPageType";

		/** Do not use a custom Edit page; instead, the default edit details page will be presented. */
		public static final String CEPTVAL_None = "None";

		/** Use an imported JSP file as a custom Edit page. */
		public static final String CEPTVAL_ImportedEditPage = "ImportedEditPage";

		/** Use the custom page generated by the model specified by the "Edit Model Name" parameter. */
		public static final String CEPTVAL_CustomEditModel = "CustomEditModel";

		/** This following value is used when the CustomEditPageType parameter is set to "ImportedEditPage".
		 * Specify the location of an imported file that is to be used as a custom Edit page. */
		public static final String EditPage = "EditPage";

		/** When the CustomEditPageType input is set to "CustomEditModel", 
		 * this parameter is used to specify the name of the model that 
		 * will be used to produce the custom Edit page content. 
		 * Note that the model is selected from the list of models owned 
		 * by the portal application. */
		public static final String CustomEditModel = "CustomEditModel";

		/** This input controls how the ConfigurePage input 
		 * is to be used. */
		public static final String CustomConfigurePageType = "CustomConfigurePageType";

		/** Do not use a custom Configure page; instead, the default
		 * page will be presented. */
		public static final String CCPTVAL_None = "None";

		/** Use an imported JSP file as a custom Configure page. */
		public static final String CCPTVAL_ImportedConfigurePage = "ImportedConfigurePage";

		/** Use the custom page generated by the model specified by 
		 * the "Configure Model Name" parameter. */
		public static final String CCPTVAL_CustomConfigureModel = "CustomConfigureModel";

		/** This following value is used when the CustomConfigurePageType 
		 * parameter is set to "ImportedConfigurePage".
		 * Specify the location of an imported file that is to be 
		 * used as a custom Configure page. */
		public static final String ConfigurePage = "ConfigurePage";

		/** When the CustomConfigurePageType input is set to "CustomConfigureModel", 
		 * this parameter is used to specify the name of the model that 
		 * will be used to produce the custom Configure page content. 
		 * Note that the model is selected from the list of models owned 
		 * by the portal application. */
		public static final String CustomConfigureModel = "CustomConfigureModel";

		/** Set this parameter to true if this portlet requires configuration in order to run. */
		public static final String RequiresConfiguration = "RequiresConfiguration";
    }
}
