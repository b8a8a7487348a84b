package com.valvatia.profiles.storagehandler;

/**
 * <p>
 * This interface defines the keyset factory methods. There is usually one factory implementation per
 * keyset storage handler implementation. This interface has a very simple responsibility, which is solely to
 * instantiate or otherwise retrieve a keyset. That instance is associated with an object used per a client
 * request, which helps a storage handler determine where to retrieve a key value pair.
 * </p>
 */
public interface KeySetFactory {
	
    /**
	 * <p>
	 * Returns a KeySet object for the given source object.
	 * </p>
     * @param connectionObject - object reference to the source object (database connection
     * for the DB based key set implementations).
	 * @return KeySet - the keyset object for the implementation.
	 */
	KeySet getKeySetInstance (Object connectionObject);
}
