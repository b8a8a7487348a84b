package com.valvatia.model;

import com.valvatia.generation.ProfileData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.MapOfLists;

/**
 * Interface defining classes behaviour that manage profiles
 */
public interface IProfileData extends ProfileData {
    /**
     * returns true if the data matches the given keys
     * @param oCompare the object to compare
     * @param objKeys the keys whose objects need to match
     */
    public boolean equals(Object oCompare, MapOfLists objKeys);
    
    /** 
     * this method updates the feature given for profiled instance data
     *
     * @param tdFeature the feature to be updated
     * @return TaggedData a clone of the given feature with all tokens that are profiled
     * replaced with the appropriate data
     */
    public TaggedData updateFeature(TaggedData tdFeature);
    
    /**
    * Determines whether this feature is enabled as a general option with 
    * Presentation models. Does not test whether the feature has been disabled
    * for this snapshot.
    */
    public boolean isFeatureEnabled(TaggedData featureElement);

    
}
