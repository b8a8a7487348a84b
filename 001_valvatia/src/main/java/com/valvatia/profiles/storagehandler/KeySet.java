package com.valvatia.profiles.storagehandler;

/**
 * <p>
 * This abstract class defines the keyset abstraction, which is responsible for storing key / value pairs (a
 * <b>String</b> name and an <b>Object</b> value) over the life of its existence. Each storage handler is responsible
 * for determining how the process of preserving a key/value pair works. Each keyset instance is associated with an
 * object per interaction with a storage handler method call - usually the connection object for a given interaction.
 * </p>
 * <p>
 * The operations defined by the <b>KeySet</b> class are to
 * <ul>
 * <li>set the object associated with a call</li>
 * <li>set the value of a key</li>
 * <li>retrieve the value of a key</li>
 * <li>clear all the key/value pairs on the clear method invocation.</li>
 * </ul>
 * </p>
 */
public abstract class KeySet {
	/**
	 * <p>
	 * This <b>Object</b> is set to the connection information that uniquely identifies the source of key information
	 * encountered by a storage handler implementation.
	 * </p>
	 */
	private Object objectForKeySet;

	/**
	 * <p>
	 * A trivial getter method that returns the object set through <b>setObjectForKeySet</b>. If no object was set,
	 * then null is simply returned.
	 * </p>
	 * 
	 * @return a reference to the source object associated with a keyset.
	 */
	public Object getObjectForKeySet () {
		return objectForKeySet;
	}

	/**
	 * <p>
	 * A trivial setter method that sets the object to be associated with a keyset. Any keys held for the previous
	 * object are cleared first.
	 * </p>
	 * 
	 * @param objectForKeySet - a reference to the source object associated with a keyset.
	 */
	public void setObjectForKeySet (Object objectForKeySet) {
		// Clearing has to happen before the assignment. clear() sets objectForKeySet to null, so
		// running it afterwards would discard the new object.
		clear();
		this.objectForKeySet = objectForKeySet;
	}

	/**
	 * <p>
	 * This method defines the prototype for retrieving the value associated with a key, within the scope of
	 * the connection, for the duration of the keyset instance lifetime.
	 * </p>
	 * 
	 * @param keyName - the <b>String</b> name of the key.
	 * @return object - the contents of the key.
	 */
	protected abstract Object getKeyImpl (String keyName);

	/**
	 * 
	 * <p>
	 * This method returns the value of a key by delegating to the getKeyImpl method of subclasses of this class.
	 * </p>
	 * 
	 * @param keyName - the <b>String</b> name of the key.
	 * @return object - the contents of the key.
	 */
	public Object getKey (String keyName) {
		// Subclasses decide what an unknown key returns. Nothing here checks for null or converts
		// the result.
		return getKeyImpl(keyName);
	}

	/**
	 * <p>
	 * This method defines the prototype for setting the value associated with a key, within the scope of the
	 * connection, for the duration of the keyset instance lifetime.
	 * </p>
	 * 
	 * @param keyName - the name of a key.
	 * @param keyValue - the value of the key.
	 */
	protected abstract void setKeyImpl (String keyName, Object keyValue);

	/**
	 * 
	 * <p>
	 * This method sets the value of a key by delegating to the setKeyImpl method of subclasses of this class.
	 * </p>
	 * 
	 * @param keyName - the name of a key.
	 * @param keyValue - the value of the key.
	 */
	public void setKey (String keyName, Object keyValue) {
		setKeyImpl(keyName, keyValue);
	}

	/**
	 * <p>
	 * This method defines the prototype for the operation of clearing any associated keyset key and value
	 * information stored with this keyset instance.
	 * </p>
	 */
	protected abstract void clearImpl();

	/**
	 * <p>
	 * This method clears the reference to the object for the keyset and then delegates to the clearImpl method of
	 * subclasses of this class.
	 * </p>
	 * 
	 */
	public void clear () {
		// The object is reset before clearImpl runs, so a subclass calling getObjectForKeySet
		// inside clearImpl sees null.
		objectForKeySet=null;
		clearImpl();
	}

}
