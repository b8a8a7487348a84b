package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 * <code>ModelContainer</code> is an API that contains the Model information.
 */
public interface ModelContainer {
    /**
     * As an interface field this is implicitly public static final, so every implementer and
     * caller shares this exact string.
     */
    String MODEL_INITIALIZATION_VARIABLE_NAME = "ModelInitializationData";

    /**
     * Set a name of the model to work with.
     *
     * @param name the name of the model
     */
    void setModelName(String name);

    /**
     * Get the name of the Model.
     *
     * @return name of the Model
     */
    String getModelName();

    /**
     * Set the name of the model profile to work with.
     *
     * @param name the name of the model profile
     */
    void setProfileName(String name);

    /**
     * Get the name of the model profile.
     *
     * @return the name of the model profile.
     */
    String getProfileName();

    /**
     * Sets the instances of the Model.
     *
     * @param data the instances (Data objects)
     */
    void setModelInstance(Object data);

    /**
     * Call an initialization action on the model.
     *
     * @param webAppAccess the <code>WebAppAccess</code> object
     * @param data_in the data model to use while performing your logic
     * @param methodName the initialization method name
     */
    void callInitializationAction(WebAppAccess webAppAccess, Object data_in,
            String methodName);

    /**
     * Loads the model.
     *
     * @param webAppAccess the <code>WebAppAccess</code> object
     */
    void load(WebAppAccess webAppAccess);
}
