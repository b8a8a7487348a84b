package com.valvatia.profiles;

/**
 * This is a dummy impl of ProfileMapper that doesn't map the profile set's
 * or entry's name to anything else.
 * Also, we return null value for the selected profile, so no profile is selected.
 */
public class EmptyProfileMapper implements ProfileMapper {

    /**
     * All methods are final, so subclasses cannot change this pass-through behaviour.
     */
    public final String getSelectedProfile(String profileSetName) {
        return null;
    }

    public final String getProfileSetName(String profileSetName) {
        return profileSetName;
    }

    public final String getEntryName(String profileSetEntryName) {
        return profileSetEntryName;
    }

}
