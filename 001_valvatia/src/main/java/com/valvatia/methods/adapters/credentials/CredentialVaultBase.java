/*
 * Vault credential that adds a slot type to storage credentials, with portletPrivate kept in step
 * with it; newInstance creates a WebSphere Portal vault class when AdapterUtils reports that
 * context, and otherwise a plain CredentialVaultBase.
 */
package com.valvatia.methods.adapters.credentials;

import com.valvatia.methods.adapters.util.AdapterUtils;
import com.valvatia.util.GenericClassFactory;

public class CredentialVaultBase extends CredentialStorageBase implements CredentialVault 
{
    private static final String WPS_CRED_VAULT_HANDLER = "com.valvatia.methods.adapters.credentials.WPSCredentialVault";

    protected boolean portletPrivate = true;

    protected int slotType = 0;

    public void setSlotType(int slotType) {
        this.slotType = slotType;
        // Any value other than PORTLET_PRIVATE_SLOT (1), including 0 or an undefined number,
        // clears portletPrivate.
        if (slotType == CredentialVault.PORTLET_PRIVATE_SLOT) {
            this.portletPrivate = true;
        }
        else {
            this.portletPrivate = false;
        }
    }
    
    public int getSlotType() {return this.slotType;}
        
    public Object newInstance() {
        /** if not on WebSphere context then create generic CredentialVaultBase... */
        CredentialVault vault = null;

        if(AdapterUtils.onWPS() == true) {
            /** Load the WebSphere-specific vault dynamically */
            vault = (CredentialVault) GenericClassFactory.loadDynamicClass(WPS_CRED_VAULT_HANDLER);
        }
        else {
            vault = new CredentialVaultBase();
        }

        // Every new vault starts in SHARED_SLOT (2), so portletPrivate is false until
        // setSlotType(1) is called.
        vault.setSlotType(CredentialVault.SHARED_SLOT); 
        return (Object) vault;
    }
}
