/*
 * Holds the portlet settings chosen by PortletAdapterBuilder, which stores an instance as the
 * value of a hidden variable. It keeps four profile-set collections along with the edit and
 * configure choices, and each setter keeps the reference it is given. Strings default to null and
 * the configuration flag to false.
 */
package com.valvatia.builders.webapp.adapters;

import java.util.Collection;

public class PortletInfo
{
    /**
     * Collections of ProfileSet objects built by the adapter; they are held by reference, so later
     * changes to a passed collection show here.
     */
    private Collection remappedProfileSets;
    private Collection explicitProfileSets;
    private Collection remappedConfigureProfileSets;
    private Collection explicitConfigureProfileSets;
    private String helpFileName;
    /**
     * The adapter sets at most one of the edit page name and the custom edit model, and likewise
     * for the configure pair; both stay null when the page type doesn't match.
     */
    private String editPageName = null;
    private String customEditPageModel = null;
    private String configurePageName = null;
    private String customConfigureModel = null;
    /**
     * Mirrors the RequiresConfiguration input, and is stored even when configure mode is off.
     */
    private boolean requiresConfiguration = false;

    public Collection getRemappedProfileSets()
    {
        return remappedProfileSets;
    }

    public void setRemappedProfileSets(Collection remappedProfileSets)
    {
        this.remappedProfileSets = remappedProfileSets;
    }
    
    public Collection getExplicitProfileSets()
    {
        return explicitProfileSets;
    }

    public void setExplicitProfileSets(Collection explicitProfileSets)
    {
        this.explicitProfileSets = explicitProfileSets;
    }

    public Collection getRemappedConfigureProfileSets()
    {
        return remappedConfigureProfileSets;
    }

    /**
     * The parameter is named like the edit setter's, but the value goes into the configure
     * collection.
     */
    public void setRemappedConfigureProfileSets(Collection remappedProfileSets)
    {
        this.remappedConfigureProfileSets = remappedProfileSets;
    }
    
    public Collection getExplicitConfigureProfileSets()
    {
        return explicitConfigureProfileSets;
    }

    public void setExplicitConfigureProfileSets(Collection explicitProfileSets)
    {
        this.explicitConfigureProfileSets = explicitProfileSets;
    }

    public String getHelpFileName()
    {
        return helpFileName;
    }

    public void setHelpFileName(String helpFileName)
    {
        this.helpFileName = helpFileName;
    }

    public String getEditPageName()
    {
        return editPageName;
    }

    public void setEditPageName(String editPageName)
    {
    	  this.editPageName = editPageName;
    }

    public String getConfigurePageName()
    {
        return configurePageName;
    }

    public void setConfigurePageName(String configurePageName)
    {
    	  this.configurePageName = configurePageName;
    }

    public String getCustomEditPageModel()
    {
        return customEditPageModel;
    }

    public void setCustomEditPageModel(String customEditPageModel)
    {
    	  this.customEditPageModel = customEditPageModel;
    }

    /**
     * Backed by the field named customConfigureModel.
     */
    public String getCustomConfigurePageModel()
    {
        return customConfigureModel;
    }

    public void setCustomConfigurePageModel(String customConfigureModel)
    {
    	  this.customConfigureModel = customConfigureModel;
    }

    public boolean getRequiresConfiguration()
    {
        return requiresConfiguration;
    }

    public void setRequiresConfiguration(boolean requiresConfiguration)
    {
    	  this.requiresConfiguration = requiresConfiguration;
    }
}
