/*
 * Holds a regeneration's name, profile data and generation context, set only through the
 * constructor, and builds a unique key by joining the name with the profile's own key.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.webapp.RegenSettings;

import java.io.Serializable;

/**
 * Implementation of RegenSettings interface
 * 
 * 
 */
public class RegenSettingsImpl implements RegenSettings, Serializable {

	private String name;

	private ProfileData profileData;

	private GenContext genContext;

	/**
	 * Constructor for RegenSettingsImpl.
	 */
	public RegenSettingsImpl() {
		super();
	}

	/**
	 * Constructor for RegenSettingsImpl.
	 */
	public RegenSettingsImpl(String name, ProfileData profileData,
			GenContext genContext) {
		super();
		this.name = name;
		this.profileData = profileData;
		this.genContext = genContext;
	}

	/*
	 * @see RegenSettings#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * Example: name "home" with profile key "mobile" gives "home_mobile"; a null profile, or a
	 * null or empty profile key, leaves just "home".
	 */
	public String getUniqueKey() {
		String key = name;
		if (profileData != null) {
			String uniqueKey = profileData.getUniqueKey();
			if (uniqueKey != null && uniqueKey.length() > 0) {
				key = name + "_" + uniqueKey;
			}
		}

		return key;
	}

	/*
	 * @see RegenSettings#getProfileData()
	 */
	public ProfileData getProfileData() {
		return profileData;
	}

	/*
	 * @see RegenSettings#getGenContext()
	 */
	public GenContext getGenContext() {
		return genContext;
	}

}
