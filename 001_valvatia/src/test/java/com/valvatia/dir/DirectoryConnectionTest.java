/*
 * Starts an in-memory LDAP server on a loopback port with one person entry. It then binds through
 * BSInitialLdapContext and DirectoryConnection and checks a read, a subtree search, a read after
 * the server drops all connections, and the error once the server is gone. The server is static,
 * started once before the tests and shut down after them. The second test stops it and calls
 * startListening in its finally block.
 */
package com.valvatia.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valvatia.BSConfig;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Directory access through BSInitialLdapContext and DirectoryConnection against an in-memory
 * LDAP server on loopback, with the reconnect after a dropped connection.
 */
public class DirectoryConnectionTest {

	/**
	 * Shared by all tests.
	 */
	private static InMemoryDirectoryServer ldap;

	/**
	 * BSConfig needs a root directory before the context reads its settings. The property is set
	 * only when absent, so a value given from outside wins. Port 0 lets the system choose a free
	 * port, which connect reads back with getListenPort.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// the context reads its settings through BSConfig: those of the web app
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		BSConfig.getHomedirCanonical();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// These bind credentials are the ones connect sends as principal and credentials.
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
			"cn: Alice Green", "sn: Green", "mail: alice@example.com");
		ldap.startListening();
	}

	@AfterClass
	public static void stop() {
		ldap.shutDown(true);
	}

	/**
	 * The provider URL ends in the base DN, so names used by the tests are relative to it, such as
	 * "uid=alice,ou=people". allocInitialLdapContext must return a BSInitialLdapContext for the
	 * test to go on.
	 */
	private static DirectoryConnection connect() throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
		env.put(Context.SECURITY_PRINCIPAL, "cn=admin");
		env.put(Context.SECURITY_CREDENTIALS, "secret");
		InitialLdapContext ctx = BSInitialLdapContext.allocInitialLdapContext(env, null);
		assertTrue(ctx instanceof BSInitialLdapContext);
		return new DirectoryConnection(ctx, "uid=alice,ou=people,dc=example,dc=com");
	}

	@Test
	public void entriesAreReadAndFoundAgainAfterTheConnectionDrops() throws Exception {
		DirectoryConnection connection = connect();
		DirContext ctx = (DirContext) connection.getDirectoryHandle();
		DistinguishedName user = new DistinguishedName(connection.getUserDN());
		// Reads only the mail attribute, through a name built from the connection's user DN,
		// relative to the base DN.
		assertEquals("alice@example.com", ctx.getAttributes("uid=" + user.getName(0) + ",ou=people", new String[] { "mail" }).get("mail").get());

		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration found = ctx.search("ou=people", "(cn=Alice*)", controls);
		// Search results are named relative to the search base, so the one entry comes back as
		// "uid=alice".
		assertEquals("uid=alice", ((SearchResult) found.next()).getName());

		// the server drops every connection (the client sees it close): the context connects
		// again and answers
		ldap.closeAllConnections(false);
		// The pause gives the client time to see its socket close before the next read, which must
		// then reconnect.
		Thread.sleep(300);
		assertEquals("Alice Green", ctx.getAttributes("uid=alice,ou=people").get("cn").get());
		((Context) ctx).close();
	}

	@Test
	public void aServerThatIsGoneGivesTheFirstCommunicationError() throws Exception {
		DirContext ctx = (DirContext) connect().getDirectoryHandle();
		// After the shutdown the read must throw CommunicationException. Any other exception fails
		// the test.
		ldap.shutDown(true);
		Thread.sleep(300);
		try {
			ctx.getAttributes("uid=alice,ou=people");
			fail("read from a stopped server");
		} catch (CommunicationException e) {
		} finally {
			ldap.startListening();
		}
	}
}
