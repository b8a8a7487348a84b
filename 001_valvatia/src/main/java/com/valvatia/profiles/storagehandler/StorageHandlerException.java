package com.valvatia.profiles.storagehandler;

/**
 * StorageHandlerException is used to report problems that occur when a storage
 * handler cannot accomplish the designated purpose.
 */
public class StorageHandlerException extends Exception {
	/**
	 * Constructs a StorageHandlerException with the specified detail message.
	 * 
	 */
	public StorageHandlerException(String message) {
		// Carries only a message; no underlying cause is attached.
		super(message);
	}
}
