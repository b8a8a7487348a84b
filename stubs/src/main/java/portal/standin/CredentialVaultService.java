/*
 * Stand-in for the credential vault of the portal server. The portal is a host program that is
 * not rebuilt; see PortalFilter. The vault keeps its secrets in memory, for the life of the
 * server.
 */
package portal.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Secrets (a user ID and a password) kept per slot and per owner: a user, or null for a slot that
 * all users share.
 */
public class CredentialVaultService {

	private static final Map secrets = new HashMap();

	public static synchronized void setCredential(String slot, String owner, String userID, String password) {
		secrets.put(slot + "\n" + owner, new String[] { userID, password });
	}

	/** The user ID and the password of the slot for the owner, or null when none is stored. */
	public static synchronized String[] getCredential(String slot, String owner) {
		return (String[]) secrets.get(slot + "\n" + owner);
	}
}
