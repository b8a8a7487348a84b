/*
 * Supplies CredentialStorage objects: a lazily created singleton factory registers a default
 * handler class name under the CREDENTIAL_STORAGE key, and each lookup asks that loaded handler,
 * used as an exemplar, for a new instance.
 */
package com.valvatia.methods.adapters.credentials;

import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IExemplar;

public class CredentialStorageClassFactory extends GenericClassFactory 
{

    protected CredentialStorageClassFactory() {
        super(CredentialStorageClassFactory.CREDENTIAL_STORAGE, "com.valvatia.methods.adapters.credentials.CredentialStorageBase");
        initHandler();
    }

    /**
     * Returns the result of the exemplar's newInstance, so each caller gets a new object rather
     * than the shared handler itself.
     */
    protected Object getHandler() {
        IExemplar handler = (IExemplar)super.getHandler();
        return handler.newInstance();
    }

    private static CredentialStorageClassFactory instance = null;
    public static final String CREDENTIAL_STORAGE = "valvatia.security.handlers.credentialStorage";

    /**
     * Synchronized so that concurrent first calls create only one factory.
     */
    public static synchronized CredentialStorageClassFactory getInstance() {
        if (instance == null) {
            instance  = new CredentialStorageClassFactory();
        }

        return instance;
    }

    public static CredentialStorage getCredentialStorage() {
        return (CredentialStorage)CredentialStorageClassFactory.getInstance().getHandler();
    }
}
