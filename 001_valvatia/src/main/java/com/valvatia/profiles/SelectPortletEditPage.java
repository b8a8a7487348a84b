/*
 * Points the profile's PortletEditPage value at the portlet's edit or configure page. It reads the
 * PortletInfo stored as a request attribute. When the configure-mode attribute is present it uses
 * the configure page name, otherwise the edit page name. Nothing changes if the request, the
 * PortletInfo, the chosen page name or the profile's PortletEditPage value is missing, and the
 * value is never added when absent.
 */
package com.valvatia.profiles;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.webapp.ModelInstanceCreator;

import javax.servlet.http.HttpServletRequest;

public class SelectPortletEditPage implements ProfileUpdateValue {
	final public String EDIT_PAGE_PROFILE_ENTRY = "PortletEditPage";

	public SelectPortletEditPage() {
		super();
	}

	public void updateProfileValues(HttpServletRequest req, 
									Profile profile, 
									String modelName, 
									String explicitProfile,
		                            ModelInstanceCreator modelInstanceCreator) {
    	
		// Get the portletInfo out of the attributes
		PortletInfo portletInfo = null;
		if (req != null)
			portletInfo = (PortletInfo)req.getAttribute("valvatia.portletInfo");
		
		if (portletInfo != null) {
			// Only the presence of this attribute matters; its value is never read.
			boolean isConfigureMode = (req.getAttribute("valvatia.portletConfigureMode") != null);
		
			if (isConfigureMode) {
				String configurePageName = portletInfo.getConfigurePageName();
				if (configurePageName != null) {
					ProfileValue profileValue = profile.getValue(EDIT_PAGE_PROFILE_ENTRY);
					if (profileValue != null) {
						profileValue.setData(configurePageName);
					}
				}
			}
			else {
				String editPageName = portletInfo.getEditPageName();
				if (editPageName != null) {
					ProfileValue profileValue = profile.getValue(EDIT_PAGE_PROFILE_ENTRY);
					if (profileValue != null) {
						profileValue.setData(editPageName);
					}
				}
			}
		}
	}
}
