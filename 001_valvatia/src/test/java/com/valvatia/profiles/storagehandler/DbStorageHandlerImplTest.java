/*
 * Exercises DbStorageHandlerImpl against a local MariaDB server. The connection comes from the
 * shipped valvatia.properties, and the schema from the shipped SQL script, which loadSchema runs
 * once. Tests write sets parsed from the .pset resources, then check them through the handler and
 * through raw queries made by stored. The rows of the three test sets, users, greetings and mode,
 * are deleted before and after the class. All tests share one database, so these names must stay
 * unique to this test.
 */
package com.valvatia.profiles.storagehandler;

import static org.junit.Assert.*;

import com.valvatia.BSConfig;
import com.valvatia.profiles.ProfileDescription;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database storage of profile sets on the local MariaDB server, with the settings the web app
 * ships (config/valvatia.properties) and the tables and procedures it ships
 * (config/profiles/profile_storage_mariadb.sql), which this test loads first.
 */
public class DbStorageHandlerImplTest {

	private static final String CONFIG = "src/main/webapp/WEB-INF/config/";
	private static final String SETS = "src/test/resources/profiles/WEB-INF/profiles/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The shipped settings: the connection of the pooled factory and the logging audit handler. */
	private static Properties settings = new Properties();

	@BeforeClass
	public static void loadSchema() throws Exception {
		// Same fallback root as the file storage test, resolved before any handler reads config.
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		BSConfig.getHomedirCanonical();
		FileInputStream in = new FileInputStream(CONFIG + "valvatia.properties");
		settings.load(in);
		in.close();
		// connect passes an empty password together with the shipped URL and user name.
		Connection con = connect();
		Statement st = con.createStatement();
		// the script is written for the mysql client: statements end with the current DELIMITER
		String delimiter = ";";
		StringBuffer statement = new StringBuffer();
		for (Iterator i = Files.readAllLines(new File(CONFIG + "profiles/profile_storage_mariadb.sql").toPath(), StandardCharsets.UTF_8).iterator(); i.hasNext();) {
			String line = (String) i.next();
			if (line.startsWith("DELIMITER ")) {
				// "DELIMITER " is ten characters, so substring(10) yields the new delimiter, for
				// example // from DELIMITER //.
				delimiter = line.substring(10).trim();
			} else if (!line.startsWith("--")) {
				statement.append(line).append('\n');
				String text = statement.toString().trim();
				if (text.endsWith(delimiter)) {
					st.execute(text.substring(0, text.length() - delimiter.length()));
					statement.setLength(0);
				}
			}
		}
		// Clears rows left by an earlier run, so every test starts without these sets.
		st.execute("DELETE FROM bst_profile_set WHERE name IN ('users', 'greetings', 'mode')");
		con.close();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Connection con = connect();
		con.createStatement().execute("DELETE FROM bst_profile_set WHERE name IN ('users', 'greetings', 'mode')");
		con.close();
	}

	private static Connection connect() throws Exception {
		// The URL and user keys are the pooled connection factory's own property names, read from
		// the shipped settings.
		return DriverManager.getConnection(settings.getProperty(JdbcPooledConnectionFactoryImpl.DATABASE_URL_PROPERTY_NAME),
			settings.getProperty(JdbcPooledConnectionFactoryImpl.DATABASE_USER_NAME_PROPERTY_NAME), "");
	}

	private static ProfileSet read(String name) throws Exception {
		ProfileSet set = new ProfileSet();
		set.setFromIXml(XmlUtil.parseXml(new FileReader(SETS + name + ".pset")));
		return set;
	}

	private static String stored(String sql) throws Exception {
		Connection con = connect();
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Null when the query returns no row; only the first column of the first row is read.
		String value = rs.next() ? rs.getString(1) : null;
		con.close();
		return value;
	}

	@Test
	public void setsAreStoredInTheDatabase() throws Exception {
		BaseStorageHandler handler = new DbStorageHandlerImpl(settings);
		handler.setUserName("tester");
		handler.writeProfileSet(read("users"), true);
		assertEquals("east", stored("SELECT v.data FROM bst_value v JOIN bst_profile p ON p.id = v.profile_id "
			+ "JOIN bst_profile_set s ON s.id = p.profile_set_id WHERE s.name = 'users' AND p.name = 'East' AND v.name = 'Region'"));

		ProfileSet set = handler.readProfileSet("users");
		assertEquals("User Attribute Handler", set.getProfileSelectionClass());
		assertEquals("Sales", set.getProfile("East").getParent());
		assertTrue(set.getProfile("East").containsRole("bob"));
		assertEquals("East", ((ProfileDescription) handler.getProfilesBySegment("users", Arrays.asList(new String[] {"bob"}).iterator()).next()).getName());
		// The expected order is the one getSegmentsInUse returns; the assertion depends on it.
		assertEquals("[bob, alice]", handler.getSegmentsInUse("users").toString());

		ProfileSet original = (ProfileSet) set.clone();
		set.getProfile("East").getValue("Region").setData("east coast");
		handler.writeProfileData(set, original, false);
		assertEquals("east coast", handler.readProfile("users", "East").getValue("Region").getData());
		// The raw row shows that setUserName feeds last_modified_by.
		assertEquals("tester", stored("SELECT last_modified_by FROM bst_profile_set WHERE name = 'users'"));

		handler.renameProfile("users", "East", "Coast");
		assertEquals("Coast", ((ProfileDescription) handler.getChildProfiles("users", "Sales", false).next()).getName());
		// After the rename, the old name reads as null and Coast is listed as Sales's child.
		assertNull(handler.readProfile("users", "East"));

		assertTrue(handler.deleteProfileSet("users"));
		assertFalse(handler.doesProfileSetExist("users"));
	}

	@Test
	public void aSetChangedUnderItsReaderIsNotOverwritten() throws Exception {
		BaseStorageHandler first = new DbStorageHandlerImpl(settings);
		first.setUserName("first");
		first.writeProfileSet(read("greetings"), true);
		ProfileSet mine = first.readProfileSet("greetings");
		ProfileSet myOriginal = (ProfileSet) mine.clone();

		Thread.sleep(5);
		BaseStorageHandler second = new DbStorageHandlerImpl(settings);
		second.setUserName("second");
		ProfileSet theirs = second.readProfileSet("greetings");
		ProfileSet original = (ProfileSet) theirs.clone();
		theirs.getProfile("French").getValue("Text").setData("Salut");
		// Second saves first, so the set's stored state is newer than what first read.
		second.writeProfileData(theirs, original, false);

		mine.getProfile("Default").getValue("Text").setData("Hi");
		try {
			first.writeProfileData(mine, myOriginal, false);
			fail("overwrote a changed set");
		} catch (ProfileSetChangedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The profile set greetings was changed"));
		}
		// Both values survive the forced write: it changes Default's Text and leaves French as
		// second saved it, since mine did not change French against myOriginal.
		first.writeProfileData(mine, myOriginal, true);
		ProfileSet now = first.readProfileSet("greetings");
		assertEquals("Hi", now.getProfile("Default").getValue("Text").getData());
		assertEquals("Salut", now.getProfile("French").getValue("Text").getData());
	}

	@Test
	public void aLockedSetIsNotReadUntilItsLockIsReleased() throws Exception {
		Properties shortLock = new Properties();
		shortLock.putAll(settings);
		// A lock timeout of 1 makes the blocked read give up quickly.
		shortLock.setProperty(DbStorageHandlerImpl.LOCK_TIMEOUT_PROPERTY_NAME, "1");
		BaseStorageHandler handler = new DbStorageHandlerImpl(shortLock);
		handler.writeProfileSet(read("mode"), true);

		Connection other = connect();
		// A separate connection takes the write lock on mode through the shipped procedure. Out
		// parameter 3 reports success and is asserted true, and the handler's read then fails
		// while that connection is open.
		CallableStatement lock = other.prepareCall("{call bst_app_writelock_proc(?,?,?,?)}");
		lock.setString(1, "mode");
		lock.setLong(2, 1);
		lock.registerOutParameter(3, java.sql.Types.BIT);
		lock.registerOutParameter(4, java.sql.Types.VARCHAR);
		lock.execute();
		assertTrue(lock.getBoolean(3));
		try {
			handler.readProfileSet("mode");
			fail("read a locked set");
		} catch (ProfileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bst_app_readlock_proc"));
		} finally {
			// Once the other connection is closed, the final read of mode succeeds.
			other.close();
		}
		assertNotNull(handler.readProfileSet("mode").getProfile("Portal"));
	}

	/** A JNDI context that holds only the profile data source (as a container would give it). */
	public static class DataSourceContextFactory implements InitialContextFactory {
		/**
		 * The data source proxy answers only getConnection, with any arguments, and every call
		 * opens a new connection with connect. The context proxy resolves only
		 * java:comp/env/jdbc/profiles and accepts close. Any other call throws
		 * NameNotFoundException, carrying the looked-up name or, for calls without arguments, the
		 * method name.
		 */
		public Context getInitialContext(Hashtable environment) {
			final DataSource dataSource = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DataSource.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getConnection"))
							return connect();
						throw new UnsupportedOperationException(method.getName());
					}
				});
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("lookup") && "java:comp/env/jdbc/profiles".equals(args[0]))
							return dataSource;
						if (method.getName().equals("close"))
							return null;
						throw new javax.naming.NameNotFoundException(String.valueOf(args == null ? method.getName() : args[0]));
					}
				});
		}
	}

	@Test
	public void aContainerDataSourceServesTheSetsToo() throws Exception {
		// new InitialContext reads this system property, so the handler gets the proxy context;
		// clearing it in finally keeps other tests on the default.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, DataSourceContextFactory.class.getName());
		try {
			Properties jndi = new Properties();
			jndi.setProperty(DbStorageHandlerImpl.CONNECTION_FACTORY_PROPERTY_NAME, J2eeDataSourceConnectionFactoryImpl.class.getName());
			jndi.setProperty(J2eeDataSourceConnectionFactoryImpl.DATASOURCE_PROPERTY_NAME, "java:comp/env/jdbc/profiles");
			// These properties carry no shipped settings, so the audit handler is named
			// explicitly.
			jndi.setProperty(BaseStorageHandler.AUDIT_HANDLER_PROPERTY_NAME, NullAuditHandlerImpl.class.getName());
			BaseStorageHandler handler = new DbStorageHandlerImpl(jndi);
			handler.writeProfileSet(read("mode"), true);
			assertEquals("portlet", handler.readProfile("mode", "Portal").getValue("Layout").getData());

			// An unknown name makes the lookup throw, and the constructor reports this as a
			// StorageHandlerException that names the factory.
			jndi.setProperty(J2eeDataSourceConnectionFactoryImpl.DATASOURCE_PROPERTY_NAME, "java:comp/env/jdbc/none");
			try {
				new DbStorageHandlerImpl(jndi);
				fail("a missing data source");
			} catch (StorageHandlerException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("J2eeDataSourceConnectionFactoryImpl failed"));
			}
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	@Test
	public void theMigrationUtilityMovesSetsBetweenFilesAndTheDatabase() throws Exception {
		File files = tmp.newFolder("files");
		Files.copy(new File(SETS + "greetings.pset").toPath(), new File(files, "greetings.pset").toPath());
		File properties = tmp.newFile("migration.properties");
		Properties migration = new Properties();
		// As the checks show, direction 1 moves the file sets into the database, and the backup
		// setting leaves one zip of the replaced sets in the file folder.
		migration.setProperty(ProfileSetMigrationUtility.DIRECTION_PROPERTY_NAME, "1");
		migration.setProperty(ProfileSetMigrationUtility.BACKUP_PROPERTY_NAME, "1");
		migration.setProperty(ProfileSetMigrationUtility.XML_DIRECTORY_PROPERTY_NAME, files.getPath());
		// The tool gets its own connection settings, copied from the shipped ones, including the
		// password key that connect does not use.
		String[] keys = {JdbcPooledConnectionFactoryImpl.DATABASE_URL_PROPERTY_NAME, JdbcPooledConnectionFactoryImpl.DATABASE_USER_NAME_PROPERTY_NAME,
			JdbcPooledConnectionFactoryImpl.DATABASE_PASSWORD_PROPERTY_NAME};
		for (int i = 0; i < keys.length; i++)
			migration.setProperty(keys[i], settings.getProperty(keys[i]));
		FileWriter out = new FileWriter(properties);
		migration.store(out, null);
		out.close();

		ProfileSetMigrationUtility.main(new String[] {"-f", properties.getPath()});
		assertEquals("Bonjour", new DbStorageHandlerImpl(settings).readProfile("greetings", "French").getValue("Text").getData());
		assertEquals("a backup of the sets it replaced", 1, files.list((dir, name) -> name.endsWith(".zip")).length);

		File back = tmp.newFolder("back");
		// Direction 2 writes the database sets back out as .pset files into a new folder.
		migration.setProperty(ProfileSetMigrationUtility.DIRECTION_PROPERTY_NAME, "2");
		migration.setProperty(ProfileSetMigrationUtility.XML_DIRECTORY_PROPERTY_NAME, back.getPath());
		out = new FileWriter(properties);
		migration.store(out, null);
		out.close();
		ProfileSetMigrationUtility.main(new String[] {"-f", properties.getPath()});
		ProfileSet set = new ProfileSet();
		set.setFromIXml(XmlUtil.parseXml(new FileReader(new File(back, "greetings.pset"))));
		assertEquals("Bonjour", set.getProfile("French").getValue("Text").getData());
	}
}
