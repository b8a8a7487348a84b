package com.valvatia.webapp;

import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;

/**
 * <b>RegenSettings.java</b>
 *
 * Holds the settings used for a (re)generation.
 */
public interface RegenSettings {																			

    public String getName();
	
    /**
     * Key for this set of generation settings, distinct from the name returned by getName.
     */
    public String getUniqueKey();
	
    public ProfileData getProfileData();
	
    public GenContext getGenContext();

}
