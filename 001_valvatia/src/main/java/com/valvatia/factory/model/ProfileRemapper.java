package com.valvatia.factory.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSetChangedException;

/**
 * This interface is used to remap profiles in a designer-style source model,
 * where "remapping" means read the source model, swap the profiles, and rewrite the model.
 * 
 * You can select remapping at different levels of granularity, corresponding to the selection methods
 * in this API.
 */

public interface ProfileRemapper {


    /**
     * @return the create flag of this remapper.
     */
    public boolean getCreateFlag();

    /**
     * Sets the create flag of this remapper.
     * 
     * @param createProfiledInputs
     *            the new value of the create flag
     */
    public void setCreateFlag(boolean createProfiledInputs);

    /**
     * Select region of entire model for next set of edits.
     */
    public void selectEntireModel();

    /**
     * Select region defined by builderCall for next set of edits.
     */
    public void selectBuilderCall(String builderCallName);

    /**
     * Select region defined by builderCall for next set of edits.
     */
    public void selectBuilderCall(BuilderCall builderCall);

    /**
     * Select a builder input node within a builderCall for next edit.
     */
    public void selectBuilderInput(String inputName);

    /**
     * Remap the given oldProfileSet to the given newProfileSet. Applies to all
     * entries in the current selection. ALL BUILDER INPUTS IN WHICH A PROFILE
     * ENTRY ON OLDPROFILESET HAS BEEN SET WILL BE REMAPPED TO THE NEW
     * PROFILESET.
     * 
     * @param oldProfileSet
     *            the old profile set
     * @param newProfileSet
     *            the new profile set
     * @param automatic
     *            whether to remap automatically
     * 
     * @throws ProfileException
     *             if a problem happens remapping
     * @throws ProfileSetChangedException
     *             if a problem happens remapping
     */
    public void remapProfileSet(String oldProfileSet, String newProfileSet, boolean automatic)
            throws ProfileException, ProfileSetChangedException;

    /**
     * Map the oldProfileEntry to the new profileEntryName.
     * 
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */
    public void remapProfileEntry(String oldProfileEntry, String newProfileEntry, boolean automatic)
            throws ProfileException, ProfileSetChangedException;

    /**
     * Map a oldProfileSet.oldProfileEntry pair to a newProfileSet.newProfileEntry
     * pair.
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */
    public void remapProfileSetAndEntry(String oldDomainEntryPair, String newDomainEntryPair)
            throws ProfileException, ProfileSetChangedException;

}
