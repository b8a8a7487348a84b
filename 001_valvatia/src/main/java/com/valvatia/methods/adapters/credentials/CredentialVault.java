package com.valvatia.methods.adapters.credentials;

/**
 * CredentialVault is an extension to the CredentialStorage 
 * interface that adds the notion of storing secure
 * authentication information in a secured vault or wallet
 *
 * @see CredentialStorage
 */

public interface CredentialVault extends CredentialStorage {

    /** private slot is specific to a portlet */
    public final static int PORTLET_PRIVATE_SLOT = 1;

    /** shared slot can be used to share secrets between portlets */
    public final static int SHARED_SLOT = 2;

    /** administrative entries correspond to the intended portal admin prinicpal */
    public final static int ADMINISTRATIVE_SLOT = 3;

    /** system slots exist at the system level */
    public final static int SYSTEM_SLOT = 4;

    /**
     * Expected values are the four slot constants above; CredentialVaultBase treats only
     * PORTLET_PRIVATE_SLOT as portlet-private.
     */
    public void setSlotType(int slotType);
    public int getSlotType();
}
