package com.valvatia.webapp;

/**
 * <b>LinkedModel.java</b>
 *
 * This represents a model linked into a web application.
 */
public interface LinkedModel extends WebAppObject {

    /**
     * Key names given as exact strings. Any code that looks them up by literal must change with
     * them.
     */
    public static final String IS_SINGLETON = "valvatia.IsSingleton";

    /**
     * Same key namespace as IS_SINGLETON. Renaming the string changes which stored entry is found.
     */
    public static final String PROFILE_MAPPER = "valvatia.ProfileMapper";

    /**
     * Returns the model name for the linked model
     */
    public String getModelName();

    /**
     *  Sets the name of the model (e.g., BookModel)
     */
    public void setModelName(String modelName);

    /**
     * Returns the profile name for the linked model
     */
    public String getProfileName();

    /**
     * Sets the optional profile name for this model.
     */
    public void setProfileName(String profileName);

    /**
     * If set true and the webapp is using a default profile then this linked model
     * will be instantiated with the default profile instead of just null for the profile.
     */
    public void setInheritExplicitProfile(boolean inherit);

    /**
     * If set true and the webapp is using a default profile then this linked model
     * will be instantiated with the default profile instead of just null for the profile.
     */
    public boolean getInheritExplicitProfile();

    /**
     * Tells code generation to use the supplied instance for this linked model
     * when calling all linked model methods.
     */
    public void setLinkedModelInstance(WebAppAccess instance);

}
