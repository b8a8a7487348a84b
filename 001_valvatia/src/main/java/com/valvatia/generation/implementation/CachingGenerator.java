/*
 * Generates a container for a template and uses the template cache when the template allows
 * caching. The first generate resolves profile data only if the template has profile sets and a
 * ProfileDataManager is given, then passes it to the second. The second returns a cached container
 * if one exists; otherwise it calls GenerationManager.generate and caches the result. Both the
 * cache lookup and the generation run while synchronized on the template, so concurrent requests
 * for one template wait for each other.
 */
package com.valvatia.generation.implementation;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.common.TemplateCache;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ProfileData;
import com.valvatia.model.IProfileData;
import com.valvatia.util.SystemTrace;

import java.util.List;

/**
 * Helper for calling Generate (caching aware)
 */

public class CachingGenerator {

	/**
	 * Generate.
	 * 
	 * @param template
	 * @param explicitProfileName
	 * @param systemTrace
	 * @param profileDataManager Can be null. If present, this is used to build profiledata.
     * @return the container
     */	
	public GenContainer generate(GenerationSource template, String explicitProfileName, SystemTrace systemTrace, ProfileDataManager profileDataManager) {

		List profileSets = template.getProfileSetNames();
		List runtimeProfileSetNames = template.getRuntimeProfileSetNames();
		ProfileData profileData = null;
		// Without profile sets or a manager, profileData stays null and generation runs with no
		// profile.
		if (profileSets.size() > 0 && profileDataManager != null) {
			LogTracingHelper logHelper = LogTracingHelper.getProfileSelectionTracingHelper(template.getModelID());
			profileData = profileDataManager.buildProfileDataSet(profileSets, runtimeProfileSetNames, explicitProfileName, template.getModelID());
			if (logHelper != null)
				logHelper.logProfileSelection(profileDataManager.getHttpServletRequest(), template.getModelID(), profileData.getName(), profileData.getUniqueKey());
		}

		return generate(template, profileData, systemTrace, profileDataManager);
	}

	/**
	 * Generate.
	 * 
	 * @param template
	 * @param profileData
	 * @param systemTrace
	 * @param profileDataManager Can be null. Not used with profiledata, but passed to generation for other uses.
     * @return the container
     */	
	public GenContainer generate(GenerationSource template, ProfileData profileData, SystemTrace systemTrace, ProfileDataManager profileDataManager) {

		GenContainer genContainer = null;

		ServerStats.logEvent(ServerStats.STAT_Regens);

		synchronized (template) {
			boolean canCache = template.getEnableGenerationCaching();

			TemplateCache templateCache = null;
			if (canCache && template.getModelID() != null) {

				templateCache = TemplateCache.getTemplateCache();
				// A cached object that isn't a GenContainer counts as a miss.
				Object obj = templateCache.getGeneratedObjectFromCache(template, (IProfileData) profileData);				
				if (obj instanceof GenContainer)
					genContainer = (GenContainer)obj;

				if (genContainer != null) {
					ServerStats.logEvent(ServerStats.STAT_RegensFromCache);
					return genContainer;
				}
			}

			String pname = "No profile";
			if (profileData != null)
				pname = profileData.getName();

			// append returns the trace to use from here on; its endTrace runs in the finally block
			// even if generation throws.
			systemTrace = systemTrace.append(SystemTrace.REGEN, pname);
			systemTrace.setModelName(template.getModelID());

			LogTracingHelper logHelper = LogTracingHelper.getRegenTracingHelper(template.getModelID());

			try {
				genContainer = GenerationManager.generate(template, profileData, false, null, profileDataManager);

				// Only a successful result is cached; an exception skips this and propagates after
				// the finally block has ended the trace and logged the regen.
				if (canCache && templateCache != null && template.getModelID() != null)
					templateCache.cacheRegenResult(template, genContainer, (IProfileData) profileData);

			} finally {
				systemTrace.endTrace();
				if (logHelper != null) {
					String profileSet = "[No profiles]";
					String profileName = "";
					if (profileData != null) {
						profileSet = profileData.getName();
						profileName = profileData.getUniqueKey();
					}

					logHelper.logRegen(profileDataManager != null ? profileDataManager.getHttpServletRequest() : null, template.getModelID(), profileSet, profileName);
				}

			}

			return genContainer;
		}
	}

}
