package com.valvatia.webapp;

/**
 * <b>ModelInstanceCreator.java</b>
 *
 */
public interface ModelInstanceCreator {
	
	/**
	 * Returns an instance of the model with the given name and profile name.
	 */
	public WebAppAccess getModelInstance(String modelName, String profileName, boolean asTrigger);
	
}
