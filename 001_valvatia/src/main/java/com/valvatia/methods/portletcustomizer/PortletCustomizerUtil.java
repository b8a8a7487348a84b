package com.valvatia.methods.portletcustomizer;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builderutilities.PageAutomationMessages;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.methods.adapters.EditPage;
import com.valvatia.profiles.ExternalProfileUtil;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.AbstractDataSet;
import com.valvatia.util.IXml;
import com.valvatia.util.MapDataSet;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.engine.WebAppRequestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PortletCustomizerUtil Class
 * <p>
 * 
 * Helper methods for editing the profile data of a target portlet model.
 * 
 */
public class PortletCustomizerUtil extends EditPage {
	
	/**
	 * The name of the model, if not provided in a webapp data parameter
	 */
	protected String modelName = null;

	protected static final List emptyList = new ArrayList();
	
	/**
	 * Governs both directions: getProfileData reads a child element back as serialized XML, and
	 * setProfileData parses XML-looking values.
	 */
	private boolean treatTextAsXml = true;
	
	/**
	 * Returns the target URL for the target portlet.
	 * @param wa 
	 * @return
	 */
	public String getTargetURL(WebAppAccess wa)
	{		
		// Relies on setModelName having run first, because before that modelName is null.
		return wa.getURLMapper().getURL(modelName, null);
	}
	
	public String getUpdateURI(WebAppAccess wa)
	{
		String targetURL = null;
		
		// A request attribute overrides the default, and without it the "Update" action URL is
		// used. getCancelURI follows the same rule with the current page as the fallback.
		targetURL = (String)wa.getHttpServletRequest().getAttribute("update.return.uri");
		if (targetURL == null)
		{
			targetURL = wa.getActionURL("Update");
		}
		return targetURL;
	}
	
	public String getCancelURI(WebAppAccess wa)
	{
		String targetURL = null;
		targetURL = (String)wa.getHttpServletRequest().getAttribute("cancel.return.uri");
		if (targetURL == null)
		{
			targetURL = wa.getActionURL(wa.getCurrentPage());
		}
		return targetURL;
	}

	/**
	 * Returns an instance of the target model.  This method builds the modelkey from
	 * the profile data.
	 * @param wa 
	 * @return
	 */
	public WebAppAccess getModelInstance( WebAppAccess wa, AbstractDataSet defaultCustomData, String modelName)
	{
		String modelKey = null;

		//call the profile util to check/create the profile data and build the model key
		ExternalProfileUtil epu = new ExternalProfileUtil(profileStorage);
		
		// The key starts out null, and whatever buildProfileData returns is the key that selects
		// the model instance.
		modelKey = epu.buildProfileData(wa.getHttpServletRequest(), defaultCustomData, modelName, modelKey);
		
		return wa.getModelInstance(modelName, modelKey, true);
	}


	public WebApp getWebApp( WebAppAccess wa, AbstractDataSet defaultCustomData, String modelName)
	{
		String modelKey = null;
		WebApp webApp = null;
		//call the profile util to check/create the profile data and build the model key
		ExternalProfileUtil epu = new ExternalProfileUtil(profileStorage);
		
		modelKey = epu.buildProfileData(wa.getHttpServletRequest(), defaultCustomData, modelName, modelKey);

		// Only a WrappedException is handled here, and other exceptions propagate. If the
		// exception carries no generation container, it is rethrown.
		try{
			webApp = WebAppRequestRunner.getWebApp(modelName, modelKey, wa.getHttpServletRequest());
		}catch(WrappedException e){
			GenContainer g = (GenContainer)e.getProperty("valvatia.GenContainer");
			if(g != null)
				webApp = WebAppGenHandler.getWebAppFromGenContainer(g);
			else
				throw e;
		}
		return webApp;
	}	

	
	/**
	 * Returns the webApp of the target model.
	 * This version of the method retrieves (optional) custom data from profile data.
	 * @param wa 
	 * @return the webapp object
	 */
	public WebApp getWebApp( WebAppAccess wa) {

		WebAppData webAppData = wa.getWebAppData();
		
		// get text of optional custom data object (as a dataset)
		
		AbstractDataSet dataSet = null;
		// With no custom data in the session, the data set stays null and is passed on as null.
		Map profileData = (Map)webAppData.get(CUSTOM_DATA_PARM);
		if (profileData != null) {
			dataSet = new MapDataSet();
			ExternalProfileUtil.updateDataSet(dataSet ,profileData);
		}
		
		return getWebApp(wa, dataSet, modelName);
	}
	
	public boolean isTreatTextAsXml() {
		return treatTextAsXml;
	}
	
	public void setTreatTextAsXml(boolean b) {
		treatTextAsXml = b;
	}
	

	/**
	 * Returns an instance of the target model.
	 * This version of the method drops the cached instance, retrieves (optional) custom
	 * data from profile data and loads the model instance based on the custom data.
	 * @param wa 
	 * @return the model instance
	 */
	public WebAppAccess loadTargetModelInstance(WebAppAccess wa) {

		WebAppData webAppData = wa.getWebAppData();
		
		// get text of optional custom data object (as a dataset)
		
		AbstractDataSet dataSet = null;
		// The cached instance is keyed by modelName, so setModelName must have run first for the
		// right entry to be dropped.
		webAppData.remove("valvatia.webApp.Instance."+modelName);
		Map profileData = (Map)webAppData.get(CUSTOM_DATA_PARM);
		if (profileData != null) {
			dataSet = new MapDataSet();

			ExternalProfileUtil.updateDataSet(dataSet ,profileData);
		}
		
		return getModelInstance(wa, dataSet, modelName);
	}
	

	public void setModelName(WebAppAccess wa) {
		
		// The request attribute wins, and the "ModelName" field of the modelData variable is the
		// fallback. A RuntimeException is thrown when both are null or empty.
		modelName = (String)wa.getHttpServletRequest().getAttribute(MODEL_NAME_PARM);
		if ((modelName == null) || (modelName.length() == 0)) {
			
			// try to get modelName from stored model data instead, which would have 
			// come in on the form POST
			
			modelName = getModelData(wa, "ModelName");
			if ((modelName == null) || (modelName.length() == 0)) {
				throw new RuntimeException(Messages.getString("PortletCustomizerUtil.0")); //$NON-NLS-1$
			}
		}
		
        modelName = SourceModelManager.cleanUpModelID(modelName);

	}

	
	protected PortletInfo getPortletInfo(WebAppAccess wa) {
		PortletInfo portletInfo = null;
		WebApp webApp = getWebApp(wa);
		Variable var = webApp.getVariable("_gen_portlet_info");
		if (var != null) {
			portletInfo = (PortletInfo)var.getValue();
		}
		
		return portletInfo;
	}
	
	/**
	 * Map keys have the form "<set>:<entry>", so set "a.b" and entry "x" give "a.b:x". The
	 * explicit selection is stored under EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + set. Entries
	 * with no matching element keep their old value.
	 */
	public void setProfileDataFromVariable(WebAppAccess wa, String varName, String profileSetName, boolean explicit, String profileSetPrefix) {

		WebAppData webAppData = wa.getWebAppData();
		
		Map profileData = (Map)webAppData.get(CUSTOM_DATA_PARM);
		if (profileData == null) {
			profileData = new Hashtable();
		}
		
		IXml data = wa.getVariables().getXml(varName);
		String profileKey ;
		
		if (profileSetPrefix == null) {
			profileSetPrefix = profileSetName;
		}
		
		if (explicit) {
			String name = getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetPrefix.replace('.', '_'));
			String value = getProfileData(data, name);
			if  (value != null) {
				profileKey = EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName;
				profileData.put(profileKey, value);
			}
		} else {
			
			// Non-explicit mode drops any explicit selection for the set before copying the
			// per-entry values.
			profileKey = EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName;
			profileData.remove(profileKey);
			
			Iterator i = getProfileEntries(profileSetName);
			
			while (i.hasNext()) {
				ProfileDefEntry pde = (ProfileDefEntry)i.next();
				String pdeName = pde.getName();
				
				String name = getInputName(profileSetPrefix, pdeName);
				String value = getProfileData(data, name);

				if (value != null) {
					profileKey = profileSetName + ":" + pdeName;
					profileData.put(profileKey, value);
				}
			}
		}
		
		// A map already in the session is changed in place, while a new map is stored only when
		// something was added to it.
		if (profileData.size() > 0) {
			webAppData.put(CUSTOM_DATA_PARM, profileData);
		}
	}	
	
	
	/**
	 * Returns null when the element is absent. In XML mode only the first child element is kept,
	 * and any later siblings are dropped.
	 */
	private String getProfileData(IXml data, String name) {
		String value = null;
		IXml elem = data.findElement(name);
		if (elem != null) {
			IXml firstChild = elem.getFirstChildElement();
			if (treatTextAsXml && (firstChild != null)) {
				value = firstChild.toString();
			} else {
				value = elem.getText();
			}
		}
		return value;
	}
	
	
	/**
	 * Without custom data in the session, the variable is left untouched. An element whose value
	 * is missing also stays as it is, since setProfileData ignores null.
	 */
	public void setVariableFromProfileData(WebAppAccess wa, String varName, String profileSetName, boolean explicit, String profileSetPrefix) {
		

		WebAppData webAppData = wa.getWebAppData();
		
		Map profileData = (Map)webAppData.get(CUSTOM_DATA_PARM);
		if (profileData == null) {
			return;
		}
		
		IXml data = wa.getVariables().getXml(varName);
		String profileKey;
		
		if (profileSetPrefix == null) {
			profileSetPrefix = profileSetName;
		}
		
		if (explicit) {
			String name = getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetPrefix.replace('.', '_'));
			IXml elem = data.findElement(name);
			if (elem != null) {
				profileKey = EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName;
				String value = (String)profileData.get(profileKey);

				setProfileData(elem, value);
			}

		} else {
			
			// This read path also removes the explicit selection for the set from the session map.
			profileKey = EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName;
			profileData.remove(profileKey);
			
			Iterator i = getProfileEntries(profileSetName);
			
			while (i.hasNext()) {
				ProfileDefEntry pde = (ProfileDefEntry)i.next();
				String pdeName = pde.getName();
				
				String name = getInputName(profileSetPrefix, pdeName);
				IXml elem = data.findElement(name);

				if (elem != null) {
					profileKey = profileSetName + ":" + pdeName;
					String value = (String)profileData.get(profileKey);
					
					setProfileData(elem, value);
				}
			}
		}
	}	

	public void setProfileData(IXml elem, String value) {
		if (value != null) {
			// A value is parsed only when it starts with "<" with no leading whitespace and ends
			// with ">" after trimming. Parsing happens before removeChildren, and any failure
			// stores the raw string as text instead.
			if (treatTextAsXml && value.startsWith("<") && (value.trim().endsWith(">"))) {
				try {
					IXml data = XmlUtil.parseXml(value);
					elem.removeChildren();
					elem.addChildElement(data);
				} catch (Throwable t) {
					elem.setText(value);
				}
			} else {
				elem.setText(value);
			} 
		}
		
	}
	
	/**
	 * Returns true at the first Object-typed variable that holds PageAutomationMessages with
	 * messages in it.
	 */
	public boolean checkPageErrors(WebAppAccess wa) {
		
		Iterator i = wa.getVariables().getIterator();
		while (i.hasNext()) {

			String varName = (String)i.next();

			Variable var = wa.getVariables().getVariable(varName);
			if (  (var.getType().equals("Object")) && (var.getValue() != null) && (var.getValue() instanceof PageAutomationMessages)) {
				PageAutomationMessages messages = (PageAutomationMessages) var.getValue();
				if (messages.hasMessages()) {
					return true;
				}
			}
		}

		return false;
	}	
	

	protected String getModelData(WebAppAccess wa, String name) {
		
		String value = null;
		IXml data = wa.getVariables().getXml("modelData");

		if (data != null) {
			value = data.getText(name);
		}
		
		return value;
	}	
	

	protected Iterator getProfileEntries(String profileSetName) {
		// Entries always come from the definition of the set's "Default" profile.
		ProfileSet ps = profileStorage.getProfileSet(profileSetName,"Default");
		ProfileDef pd = ps.getProfileDef();
		return pd.getEntries();
	}
	
}
