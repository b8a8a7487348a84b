package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

import portal.standin.CredentialVaultService;

/**
 * The credential vault of the portal server: the user ID and password of a resource are kept in
 * the portal's vault rather than in this object. A portlet private slot belongs to one portlet
 * (model) and user, a shared slot to one user, administrative and system slots to all users.
 */
public class WPSCredentialVault extends CredentialVaultBase
{
    public String getUserID(WebAppAccess webAppAccess) {
        String[] credential = getCredential(webAppAccess);
        return credential == null ? null : credential[0];
    }

    public String getPassword(WebAppAccess webAppAccess) {
        String[] credential = getCredential(webAppAccess);
        return credential == null ? null : credential[1];
    }

    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password) {
        CredentialVaultService.setCredential(getSlot(webAppAccess), getOwner(webAppAccess), userID, password);
    }

    private String[] getCredential(WebAppAccess webAppAccess) {
        return CredentialVaultService.getCredential(getSlot(webAppAccess), getOwner(webAppAccess));
    }

    private String getSlot(WebAppAccess webAppAccess) {
        if (portletPrivate)
            return webAppAccess.getModelName() + "/" + resourceName;
        return resourceName;
    }

    /** The signed-in user, or the session of an anonymous one; null for the slots of all users. */
    private String getOwner(WebAppAccess webAppAccess) {
        if (slotType == CredentialVault.ADMINISTRATIVE_SLOT || slotType == CredentialVault.SYSTEM_SLOT)
            return null;
        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        String user = request.getRemoteUser();
        return user != null ? user : request.getSession(true).getId();
    }
}
