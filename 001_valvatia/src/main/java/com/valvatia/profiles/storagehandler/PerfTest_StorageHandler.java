package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class provides a framework for measuring the relative performance
 * of different JDBC drivers, connection locking strategies, and audit
 * handling classes.
 */
public class PerfTest_StorageHandler {

	private Properties properties = null;
	private BaseStorageHandler storageHandler = null;

	static {
		// The driver list is set in a static initializer so it is in place before the first
		// connection is opened. Entries are colon-separated class names, and all four are named
		// even though a run uses only one URL.
		System.setProperty("jdbc.drivers","com.inet.tds.TdsDriver:com.microsoft.jdbc.sqlserver.SQLServerDriver:oracle.jdbc.driver.OracleDriver:COM.ibm.db2.jdbc.net.DB2Driver");
	}

	/**
	 * Displays the test properties.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">properties</td><td>Properties instance or <code>null</code></td></tr>
	 * </table>
	 */
	public static void log(Properties properties) {
		if (properties != null) {
			System.out.println();
			System.out.println();
			System.out.println("test properties:");
			Enumeration enumeration = properties.keys();
			String key;
			while (enumeration.hasMoreElements()) {
				// Keys are cast to String, so a non-String key would throw ClassCastException.
				// Properties.keys() returns keys in hash order, not insertion order.
				key = (String)enumeration.nextElement();
				String value = properties.getProperty(key);
				// hide the database password
				if (key.endsWith("jdbcPassword")) {
					value = "********";
				}
				System.out.print("  ");
				System.out.print(key);
				System.out.print(" = ");
				System.out.println(value);
			}
		}
	}

	/**
	 * Displays the test parameters.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">description</td><td>description of the test</td></tr>
	 * <tr nowrap="yes"><td valign="top">elapsed</td><td>total elapsed time</td></tr>
	 * <tr nowrap="yes"><td valign="top">iterations</td><td>total number of iterations</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List of java.lang.Long values or <code>null</code></td></tr>
	 * </table>
	 */
	public static void log(String description, List times, long elapsed, long iterations) {
		// Integer division truncates the average. For example, 1234 ms over 1000 iterations prints
		// 1, and zero iterations prints 0 instead of dividing by zero.
		long delta = (iterations > 0) ? (elapsed/iterations) : 0;
		System.out.println();
		System.out.println();
		System.out.print(description);
		System.out.print(new StringBuffer().append(" - elapsed: ").append(elapsed).append("ms").toString());
		System.out.print(new StringBuffer().append(", iterations: ").append(iterations).toString());
		System.out.println(new StringBuffer().append(", avg ms/iteration: ").append(delta).toString());
		// The caller's list is appended to and never cleared here. Within one ierdTest the exists,
		// read and delete steps share it, so the callers clear it before each step.
		if ((times != null) && (times.size() > 0)) {
			long time;
			int count = 0;
			Iterator iterator = times.iterator();
			System.out.println("timing detail:");
			System.out.print("  ");
			while (iterator.hasNext()) {
				// Every element must be a Long, or the cast throws ClassCastException.
				time = ((Long)iterator.next()).longValue();
				System.out.print(time);
				System.out.print(' ');
				count++;
				// Twelve times are printed per row, and then a new indented row starts.
				if (count >= 12) {
					count = 0;
					System.out.println();
					System.out.print("  ");
				}
			}
			// A final newline is needed only when the last row is partly filled, because a full
			// row already ended with one.
			if (count > 0) {
				System.out.println();
			}
		}
	}

	/**
	 * Displays the test parameters.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">description</td><td>description of the test</td></tr>
	 * <tr nowrap="yes"><td valign="top">start</td><td>starting time (from System.currentTimeMillis())</td></tr>
	 * <tr nowrap="yes"><td valign="top">finish</td><td>ending or stopping time (from System.currentTimeMillis())</td></tr>
	 * <tr nowrap="yes"><td valign="top">iterations</td><td>total number of iterations</td></tr>
	 * </table>
	 */
	public static void log(String description, long start, long finish, long iterations) {
		// The callers in ierdTest pass 0 for start, finish and iterations, so only the description
		// line carries information there.
		long elapsed	= finish - start;
		long delta		= (iterations > 0) ? (elapsed/iterations) : 0;
		System.out.println();
		System.out.println();
		System.out.println(description);
		System.out.println(new StringBuffer().append("start: ").append(start).append("ms, finish: ").append(finish).append("ms, elapsed: ").append(elapsed).append("ms").toString());
		System.out.println(new StringBuffer().append("iterations: ").append(iterations).append(", avg ms/iteration: ").append(delta).toString());
	}

	/**
	 * Displays an exception.
	 * <table border="1" cellpadding="3" cellspacting="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">description</td><td>description of the test</td></tr>
	 * <tr nowrap="yes"><td valign="top">pException</td><td>Exception instance or <code>null</code></td></tr>
	 * </table>
	 */
	public static void log(String description, Exception pException) {
		System.out.println();
		System.out.println();
		System.out.println(description);
		if (pException != null) {
			pException.printStackTrace(System.out);
		}
	}

	/**
	 * Creates a <class>{@link PerfTest_StorageHandler PerfTest_StorageHandler}</class> instance.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">properties</td><td>Properties instance</td></tr>
	 * </table>
	 * @throws StorageHandlerException StorageHandlerException
	 */
	public PerfTest_StorageHandler(Properties properties) throws StorageHandlerException {
		// set properties for test
		this.properties = properties;

		// create database storage handler
		storageHandler = new DbStorageHandlerImpl(properties);

		// set user name
		String userName = this.getClass().getName();
		// getClass() gives the runtime class, so a subclass would supply its own simple name. Here
		// "com.valvatia.profiles.storagehandler.PerfTest_StorageHandler" becomes
		// "PerfTest_StorageHandler". A name with no dot gives lastIndexOf -1, and +1 keeps the
		// whole name.
		userName = userName.substring(userName.lastIndexOf('.')+1);
		storageHandler.setUserName(userName);
	}

	/** 
	 * Gets the <code>java.util.Properties</code> instance attached to this test instance.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Creates a <class>{@link PerfTest_StorageHandler PerfTest_StorageHandler}</class> instance.
	 * This method is called in preparation for a test or test sequence.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcDriver</td><td>one of {inet,microsoft,oracle,db2}</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcUserName</td><td>user name on JDBC connection</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcPassword</td><td>password on JDBC connection</td></tr>
	 * <tr nowrap="yes"><td valign="top">lockTimeout</td><td><code>null</code> or timeout value</td></tr>
	 * <tr nowrap="yes"><td valign="top">unlockTimeout</td><td><code>null</code> or timeout value</td></tr>
	 * <tr nowrap="yes"><td valign="top">groomingString</td><td>SQL to be used by groomer or <code>null</code></td></tr>
	 * <tr nowrap="yes"><td valign="top">auditHandlerType</td><td><code>null</code> or part of com.valvatia.profiles.storagehandler.AuditHandler class name</td></tr>
	 * </table>
	 * @throws StorageHandlerException StorageHandlerException
	 */
	public static PerfTest_StorageHandler configureEnvironment(String jdbcDriver, String jdbcUserName, String jdbcPassword, String lockTimeout, String unlockTimeout, String groomingString, String auditHandlerType) throws StorageHandlerException {
		Properties properties = new Properties();

		// audit handler
		if (auditHandlerType == null) {
			properties.setProperty("valvatia.profiles.storage.auditHandler","com.valvatia.profiles.storagehandler.NullAuditHandlerImpl");
		}
		else if (auditHandlerType.toLowerCase().indexOf("logging") > -1) {
			properties.setProperty("valvatia.profiles.storage.auditHandler","com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
		}

		// connection factory
		properties.setProperty("valvatia.profiles.storage.db.connectionFactory","com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");

		// locking
		if (lockTimeout != null) {
			properties.setProperty("valvatia.profiles.storage.db.lockTimeout",lockTimeout);
		}
		if (unlockTimeout != null) {
			properties.setProperty("valvatia.profiles.storage.db.unlockTimeout",unlockTimeout);
		}

		// jdbc
		if ((jdbcDriver == null) || (jdbcDriver.indexOf("inet") > -1)) {
			properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl","jdbc:inetdae:sqlhost.example:1433");
		}
		else if (jdbcDriver.indexOf("microsoft") > -1) {
			properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl","jdbc:microsoft:sqlserver://sqlhost.example:1433");
		}
		else if (jdbcDriver.indexOf("oracle") > -1) {
			properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl","jdbc:oracle:thin:@orahost.example:1521:ora816");
		}
		else if (jdbcDriver.indexOf("db2") > -1) {
			properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl","jdbc:db2://db2host.example:6789/PROFILES");
		}
		// Properties.setProperty rejects a null value with a NullPointerException, so jdbcUserName
		// and jdbcPassword must be non-null here. The "inet" branch above is the only URL branch
		// that tolerates a null jdbcDriver.
		properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName",jdbcUserName);
		properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword",jdbcPassword);

		// grooming
		if (groomingString != null) {
			properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcVerificationSql",groomingString);
		}

		return new PerfTest_StorageHandler(properties);
	}

	/**
	 * Inserts profile sets.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">profileSetCount</td><td>positive number of profile sets to create</td></tr>
	 * <tr nowrap="yes"><td valign="top">modelCount</td><td>number of models to add (can be zero)</td></tr>
	 * <tr nowrap="yes"><td valign="top">entryCount</td><td>number of entries to attach (required by value)</td></tr>
	 * <tr nowrap="yes"><td valign="top">profileCount</td><td>number of profiles to attach (recommend positive)</td></tr>
	 * <tr nowrap="yes"><td valign="top">segmentCount</td><td>number of segments (aka roles) to attach (recommend positive)</td></tr>
	 * <tr nowrap="yes"><td valign="top">valueCount</td><td>number of profile values to register in each profile</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List instance or <code>null</code></td></tr>
	 * </table>
	 * @return Map of inserted profile sets keyed by name
	 */
	public Map insertTest(int profileSetCount, int modelCount, int entryCount, int profileCount, int segmentCount, int valueCount, List times) throws Exception {
		if (profileSetCount <= 0) {
			throw new Exception("profileSetCount invalid");
		}
		if (modelCount < 0) {
			throw new Exception("modelCount invalid");
		}
		if (entryCount < 0) {
			throw new Exception("entryCount invalid");
		}
		if (profileCount < 0) {
			throw new Exception("profileCount invalid");
		}
		if (segmentCount < 0) {
			throw new Exception("segmentCount invalid");
		}
		// Profile values are named entry0..entry(valueCount-1) to match the defined entries, so
		// valueCount may not exceed entryCount. For example, entryCount 5 with valueCount 3 is
		// accepted, but entryCount 3 with valueCount 5 is rejected.
		if ((valueCount < 0) || (entryCount < valueCount)) {
			throw new Exception("valueCount invalid");
		}

		// setup ProfileSet instances
		HashMap map = new HashMap();
		ProfileSet profileSet;
		ProfileDef profileDef;
		ProfileDefEntry defEntry;
		for (int i = 0; i < profileSetCount; i++) {
			profileSet = new ProfileSet();
			// The index keeps the names unique, so no set replaces another under the same map key.
			profileSet.setName(new StringBuffer().append("profileset").append(i).toString());
			map.put(profileSet.getName(), profileSet);

			// set description
			profileSet.setDescription(new StringBuffer().append("profilesets: ").append(profileSetCount).append(", models: ").append(modelCount).append(", entries: ").append(entryCount).append(", profiles: ").append(profileCount).append(", segments: ").append(segmentCount).append(", values: ").append(valueCount).toString());

			// add models to profile set
			for (int j = 0; j < modelCount; j++) {
				profileSet.addModel(new StringBuffer().append("model").append(j).toString());
			}

			// add entries to profile set
			profileDef = new ProfileDef();
			profileSet.setProfileDef(profileDef);
			for (int j = 0; j < entryCount; j++) {
				defEntry = new ProfileDefEntry(new StringBuffer().append("entry").append(j).toString(), "TextInput", new StringBuffer().append("entry").append(j).toString(), "");
				profileDef.addEntry(defEntry);
			}

			// create default profile
			Profile defaultProfile = new Profile("Default");
			for (int j = 0; j < entryCount; j++) {
				defaultProfile.addValue(new ProfileValue(new StringBuffer().append("entry").append(j).toString(), Integer.toString(j)));
			}

			// add profiles to profile set
			Profile profile;
			ProfileValue value;
			for (int j = 0; j < profileCount; j++) {
				profile = new Profile(new StringBuffer().append("profile").append(j).toString());
				profileSet.addProfile(profile);

				// add roles to profile
				for (int k = 0; k < segmentCount; k++) {
					profile.addRole(new StringBuffer().append("segment").append(k).toString());
				}

				// add values to profile
				for (int k = 0; k < valueCount; k++) {
					value = new ProfileValue(new StringBuffer().append("entry").append(k).toString(), new StringBuffer().append("customized-entry").append(k).toString());
					profile.addValue(value);
				}
			}
		}

		// iterate over created profile sets
		try {
			// HashMap iteration order is not insertion order, so the sets are written in hash
			// order of their names.
			Iterator iterator = map.values().iterator();
			long start		= 0;
			long finish		= 0;
			long elapsed	= 0;
			while (iterator.hasNext()) {
				profileSet = (ProfileSet)iterator.next();

				// write profile set to database
				start = System.currentTimeMillis();
				storageHandler.writeProfileSet(profileSet,true);
				finish = System.currentTimeMillis();
				elapsed += finish - start;
				if (times != null) {
					times.add(new Long(finish-start));
				}
			}

			// log test result
			log("RESULT :: insert profile set", times, elapsed, profileSetCount);
		}
		// log error
		catch (Exception pException) {
			log("ERROR :: insert profile set", pException);
		}

		return map;
	}

	/**
	 * Checks for existence profile sets.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">map</td><td>Map instance (usually passed from insertTest())</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List instance or <code>null</code></td></tr>
	 * </table>
	 * @return Set of profile sets that exist
	 */
	public Set existsTest(Map map, List times) throws Exception {
		if (map == null) {
			throw new Exception("map is null");
		}

		// setup set of found profile set names
		Set set = new HashSet();

		// iterate over collection of profile set name
		try {
			Iterator iterator = map.keySet().iterator();
			String name;
			long start		= 0;
			long finish		= 0;
			long elapsed	= 0;
			while (iterator.hasNext()) {
				name = (String)iterator.next();

				// check database for profile set name
				start = System.currentTimeMillis();
				// Only names the store reports as present are kept. A result smaller than the map
				// shows how many were missing.
				boolean found = storageHandler.doesProfileSetExist(name);
				finish = System.currentTimeMillis();
				elapsed += finish - start;
				if (times != null) {
					times.add(new Long(finish-start));
				}
				if (found) {
					set.add(name);
				}
			}

			// log test result
			log("RESULT :: check profile set existence", times, elapsed, map.size());
		}
		// log error
		catch (Exception pException) {
			log("ERROR :: check profile set existence", pException);
		}

		return set;
	}

	/**
	 * Reads profile sets.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">set</td><td>Set instance of profile set names (usually passed from existsTest())</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List instance or <code>null</code></td></tr>
	 * </table>
	 * @return Map of ProfileSet instances
	 */
	public Map readTest(Set set, List times) throws Exception {
		if (set == null) {
			throw new Exception("set is null");
		}

		// setup map of read profile sets
		Map map = new HashMap();

		// iterate over collection of profile set name
		try {
			Iterator iterator = set.iterator();
			String name;
			long start		= 0;
			long finish		= 0;
			long elapsed	= 0;
			while (iterator.hasNext()) {
				name = (String)iterator.next();

				// read profile set from database
				start = System.currentTimeMillis();
				ProfileSet profileSet = storageHandler.readProfileSet(name);
				finish = System.currentTimeMillis();
				elapsed += finish - start;
				if (times != null) {
					times.add(new Long(finish-start));
				}
				// A null read result is left out of the map, which makes the size check in
				// ierdTest report a shortfall.
				if (profileSet != null) {
					map.put(name, profileSet);
				}
			}

			// log test result
			log("RESULT :: read profile set", times, elapsed, set.size());
		}
		// log error
		catch (Exception pException) {
			log("ERROR :: read profile set", pException);
		}

		return map;
	}

	/**
	 * Deletes profile sets.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">set</td><td>Set instance of profile set names (usually passed from existsTest())</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List instance or <code>null</code></td></tr>
	 * </table>
	 * @return Set of names of deleted profile sets
	 */
	public Set deleteTest(Set set, List times) throws Exception {
		if (set == null) {
			throw new Exception("set is null");
		}

		// setup set of deleted profile set names
		Set deleted = new HashSet();

		// iterate over collection of profile set name
		try {
			Iterator iterator = set.iterator();
			String name;
			long start		= 0;
			long finish		= 0;
			long elapsed	= 0;
			while (iterator.hasNext()) {
				name = (String)iterator.next();

				// delete profile set from database
				start = System.currentTimeMillis();
				boolean status = storageHandler.deleteProfileSet(name);
				finish = System.currentTimeMillis();
				elapsed += finish - start;
				if (times != null) {
					times.add(new Long(finish-start));
				}
				// Only names whose delete reported true are returned.
				if (status) {
					deleted.add(name);
				}
			}

			// log test result
			log("RESULT :: delete profile set", times, elapsed, set.size());
		}
		// log error
		catch (Exception pException) {
			log("ERROR :: delete profile set", pException);
		}

		return deleted;
	}

	/**
	 * Driver for IERD test sequence (Insert,Exists,Read,Delete).
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">map1</td><td>Map instance of ProfileSet instances keyed by names (usually passed from insertTest())</td></tr>
	 * <tr nowrap="yes"><td valign="top">displayTimes</td><td><code>true</code> or <code>false</code></td></tr>
	 * </table>
	 */
	public void ierdTest(Map map1, boolean displayTimes) throws Exception {
		if (map1 == null) {
			throw new Exception("map1 is null");
		}

		ArrayList	times = null;
		Set			set1  = null;
		Set			set2  = null;
		Map			map2  = null;

		try {
			// create container for timing stats
			if (displayTimes) {
				times = new ArrayList();
			}

			// perform existence verification test
			set1 = existsTest(map1, times);
			// Size mismatches are logged but do not stop the sequence.
			if (map1.size() != set1.size()) {
				log("ERROR :: exists test has failed on size of set", 0, 0, 0);
			}

			// perform read test
			if (times != null) {
				times.clear();
			}
			map2 = readTest(set1, times);
			if (map1.size() != map2.size()) {
				log("ERROR :: read test has failed on size of set", 0, 0, 0);
			}
    
			// perform deletion test
			if (times != null) {
				times.clear();
			}
			set1 = deleteTest(map1.keySet(), times);
			if (map1.size() != set1.size()) {
				log("ERROR :: delete test has failed on size of set",0,0,0);
			}
		}
		// display error and exit
		catch (Exception pException) {
			// log exception
			pException.printStackTrace();
			// The finally block below still runs after this return.
			return;
		}
		// release allocated resources
		finally {
			// This list belongs to this call when displayTimes is true. It is separate from any
			// list the caller passed to insertTest.
			if (times != null) {
				times.clear();
				times = null;
			}
			if (set1 != null) {
				set1.clear();
				set1 = null;
			}
			if (set2 != null) {
				set2.clear();
				set2 = null;
			}
			if (map2 != null) {
				map2.clear();
				map2 = null;
			}
		}
	}

	/**
	 * Inserts 1000 empty profile sets, checks for existence,
	 * reads profile sets, and deletes all created.
	 */
	public void baselineIerdTest() {
		Map map1 = null;

		try {
			log("TEST :: baseline IERD of 1000 empty profile sets", null);

			// perform insertion of 1000 profile sets with no entries, no models, no segments, no profiles, and no values
			map1 = insertTest(1000,0,0,0,0,0,null);

			// perform ierd test
			ierdTest(map1,false);
		}
		// display error and exit
		catch (Exception pException) {
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			if (map1 != null) {
				// Clearing the returned map drops the references to the written ProfileSet
				// instances.
				map1.clear();
				map1 = null;
			}
		}

		return;
	}

	/**
	 * Inserts 100 profile sets populated with 5 models, 5 entries, 10 profiles,
	 * 3 profile segments, and 3 values for each profile, checks for existence,
	 * reads profile sets, and deletes all profile sets created.
	 */
	public void smallSizeIerdTest() {
		ArrayList	times = new ArrayList();
		Map			map1  = null;

		try {
			log("TEST :: small size IERD of 100 (5,5,10,3,3) profile sets", null);

			// perform insertion of 100 profile sets with 5 models, 5 entries, 10 profiles, 3 segments, and 3 values
			map1 = insertTest(100,5,5,10,3,3,times);

			// perform ierd test
			ierdTest(map1,true);
		}
		// display error and exit
		catch (Exception pException) {
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			if (times != null) {
				times.clear();
				times = null;
			}
			if (map1 != null) {
				map1.clear();
				map1 = null;
			}
		}

		return;
	}

	/**
	 * Inserts 25 profile sets populated with 10 models, 10 entries, 25 profiles,
	 * 5 profile segments, and 5 values for each profile, checks for existence,
	 * reads profile sets, and deletes all profile sets created.
	 */
	public void mediumSizeIerdTest() {
		ArrayList	times = new ArrayList();
		Map			map1  = null;

		try {
			log("TEST :: medium IERD size of 25 (10,10,25,5,5) profile sets", null);

			// perform insertion of 25 profile sets with 10 models, 10 entries, 25 profiles, 5 segments, and 5 values
			map1 = insertTest(25,10,10,25,5,5,times);

			// perform ierd test
			ierdTest(map1,true);
		}
		// display error and exit
		catch (Exception pException) {
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			if (times != null) {
				times.clear();
				times = null;
			}
			if (map1 != null) {
				map1.clear();
				map1 = null;
			}
		}

		return;
	}

	/**
	 * Inserts 10 profile sets populated with 25 models, 25 entries, 50 profiles,
	 * 10 profile segments, and 25 values for each profile, checks for existence,
	 * reads profile sets, and deletes all created.
	 */
	public void largeSizeIerdTest() {
		ArrayList	times = new ArrayList();
		Map			map1  = null;

		try {
			log("TEST :: large IERD size of 10 (25,25,50,10,25) profile sets", null);

			// perform insertion of 10 profile sets with 25 models, 25 entries, 50 profiles, 10 segments, and 25 values
			map1 = insertTest(10,25,25,50,10,25,times);

			// perform ierd test
			ierdTest(map1,true);
		}
		// display error and exit
		catch (Exception pException) {
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			if (times != null) {
				times.clear();
				times = null;
			}
			if (map1 != null) {
				map1.clear();
				map1 = null;
			}
		}

		return;
	}

	/**
	 * Inserts 10 profile sets populated with 25 models, 25 entries, 50 profiles,
	 * 10 profile segments, and 25 values for each profile.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">times</td><td>List instance or <code>null</code></td></tr>
	 * </table>
	 */
	public Map insertTest(List times) {
		Map map1 = null;

		try {
			log("TEST :: INSERT size of 10 (25,25,50,10,25) profile sets", null);

			// perform insertion of 10 profile sets with 25 models, 25 entries, 50 profiles, 10 segments, and 25 values
			map1 = insertTest(10,25,25,50,10,25,times);
		}
		// display error and exit
		catch (Exception pException) {
			pException.printStackTrace();
			// map1 is still null when insertTest threw, so the caller receives null.
			return map1;
		}
		// release allocated resources
		finally {
			// This runs on both the normal and the error path, after the timing has already been
			// logged.
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}

		return map1;
	}

	/**
	 * Runs the test sequence requested by the user.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">sequence</td><td>driver, user name, password, followed by the test words</td></tr>
	 * </table>
	 */
	public static void customTest(String[] sequence) throws Exception {
		if (sequence == null) {
			throw new Exception("sequence is null");
		}
		if (sequence.length < 3) {
			throw new Exception("sequence is too small");
		}

		String jdbcDriver	= sequence[0];
		String jdbcUserName	= sequence[1];
		String jdbcPassword	= sequence[2];

		if (jdbcDriver == null) {
			throw new Exception("jdbcDriver is null");
		}
		if (jdbcUserName == null) {
			throw new Exception("jdbcUserName is null");
		}
		if (jdbcPassword == null) {
			throw new Exception("jdbcPassword is null");
		}

		if (jdbcDriver.length() == 0) {
			throw new Exception("jdbcDriver is blank");
		}
		if (jdbcUserName.length() == 0) {
			throw new Exception("jdbcUserName is blank");
		}
		if (jdbcPassword.length() == 0) {
			throw new Exception("jdbcPassword is blank");
		}

		PerfTest_StorageHandler environment = null;
		ArrayList times = new ArrayList();
		Map map1 = null;
		Map map2 = null;
		Set set1 = null;

		try {
			// configure environment
			log(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, locking, connection grooming, auditing").toString(),null);
			// Timeouts of "5", grooming SQL and the logging audit handler are fixed for custom
			// runs. Only the driver and the credentials come from the command line.
			environment = configureEnvironment(jdbcDriver, jdbcUserName, jdbcPassword, "5", "5", "select count(*) from valvatia_profileset", "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
			log(environment.getProperties());

			// run test sequence
			for (int i = 3; i < sequence.length; i++) {
				times.clear();
				// Words are compared ignoring case, and an unrecognized word is skipped silently.
				// argv elements are never null, but a null entry passed in directly would throw
				// here.
				if (sequence[i].equalsIgnoreCase("insert")) {
					log("TEST :: INSERT size of 10 (25,25,50,10,25) profile sets", null);
					// Each "insert" replaces map1 with new sets named profileset0..profileset9,
					// the same names as any earlier insert.
					map1 = environment.insertTest(10,25,25,50,10,25,times);
				}
				else if (sequence[i].equalsIgnoreCase("exists")) {
					log("TEST :: EXISTS",null);
					// Running "exists" before any "insert" passes a null map, and existsTest
					// throws. Running "read" or "delete" before "insert" fails on map1.keySet().
					// Either way the catch below ends the whole sequence.
					set1 = environment.existsTest(map1,times);
				}
				else if (sequence[i].equalsIgnoreCase("read")) {
					log("TEST :: READ",null);
					// Read uses every inserted name from map1, not the set returned by the exists
					// step.
					map2 = environment.readTest(map1.keySet(),times);
				}
				else if (sequence[i].equalsIgnoreCase("delete")) {
					log("TEST :: DELETE",null);
					set1 = environment.deleteTest(map1.keySet(),times);
				}
			}
		}
		// display error and exit
		catch (Exception pException) {
			// log exception
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			// The remaining clears in this block run even when an exception ended the sequence.
			environment = null;

			if (times != null) {
				times.clear();
				times = null;
			}
			if (map1 != null) {
				map1.clear();
				map1 = null;
			}
			if (map2 != null) {
				map2.clear();
				map2 = null;
			}
			if (set1 != null) {
				set1.clear();
				set1 = null;
			}

			// invoke garbage collection
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}

		return;
	}

	/**
	 * Tests each tier of insertion of profile sets.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">title</td><td>used in log() statement</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcDriver</td><td>one of {inet,microsoft,oracle,db2}</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcUserName</td><td>user name on JDBC connection</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcPassword</td><td>password on JDBC connection</td></tr>
	 * <tr nowrap="yes"><td valign="top">lockTimeout</td><td>timeout value</td></tr>
	 * <tr nowrap="yes"><td valign="top">unlockTimeout</td><td>timeout value</td></tr>
	 * <tr nowrap="yes"><td valign="top">groomingString</td><td>SQL to be used by groomer or <code>null</code></td></tr>
	 * <tr nowrap="yes"><td valign="top">auditHandlerType</td><td><code>null</code> or part of com.valvatia.profiles.storagehandler.AuditHandler class name</td></tr>
	 * </table>
	 */
	public static void bsmlIerdSequence(String title, String jdbcDriver, String jdbcUserName, String jdbcPassword, String lockTimeout, String unlockTimeout, String groomingString, String auditHandlerType) throws Exception {
		if (title == null) {
			throw new Exception("title is null");
		}
		if (jdbcDriver == null) {
			throw new Exception("jdbcDriver is null");
		}
		if (jdbcUserName == null) {
			throw new Exception("jdbcUserName is null");
		}
		if (jdbcPassword == null) {
			throw new Exception("jdbcPassword is null");
		}
		if (lockTimeout == null) {
			throw new Exception("lockTimeout is null");
		}
		if (unlockTimeout == null) {
			throw new Exception("unlockTimeout is null");
		}

		PerfTest_StorageHandler environment = null;

		try {
			// configure environment
			environment = configureEnvironment(jdbcDriver, jdbcUserName, jdbcPassword, lockTimeout, unlockTimeout, groomingString, auditHandlerType);
			log(title,null);
			log(environment.getProperties());
			// System.gc is only a request to the JVM, and repeating it does not guarantee that a
			// collection has finished.
			System.gc();
			System.gc();
			System.gc();
			System.gc();

			// run ierd sequence
			environment.baselineIerdTest();
			System.gc();
			System.gc();
			System.gc();
			System.gc();

			// run ierd sequence
			environment.smallSizeIerdTest();
			System.gc();
			System.gc();
			System.gc();
			System.gc();

			// run ierd sequence
			environment.mediumSizeIerdTest();
			System.gc();
			System.gc();
			System.gc();
			System.gc();

			// run ierd sequence
			environment.largeSizeIerdTest();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}
		// display error and exit
		catch (Exception pException) {
			// log exception
			pException.printStackTrace();
			return;
		}
		// release allocated resources
		finally {
			environment = null;
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}

		return;
	}

	/**
	 * Tests configurations in preferred order.
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td>name</td><td>description</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcDriver</td><td>one of {inet,microsoft,oracle,db2}</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcUserName</td><td>user name on JDBC connection</td></tr>
	 * <tr nowrap="yes"><td valign="top">jdbcPassword</td><td>password on JDBC connection</td></tr>
	 * </table>
	 */
	public static void defaultTest(String jdbcDriver, String jdbcUserName, String jdbcPassword) {
		try {
			// run ierd configuration sequence
			bsmlIerdSequence(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, no connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, "-1", "-1", null, null);
			bsmlIerdSequence(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, locking, no connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, "5", "5", null, null);
			bsmlIerdSequence(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, "-1", "-1", "select count(*) from valvatia_profileset", null);
			bsmlIerdSequence(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, no connection grooming, auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, "-1", "-1", null, "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
			bsmlIerdSequence(new StringBuffer().append("CONFIGURATION :: ").append(jdbcDriver).append(" driver, locking, connection grooming, auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, "5", "5", "select count(*) from valvatia_profileset", "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
		}
		// display error
		catch (Exception pException) {
			pException.printStackTrace();
		}

		return;
	}

	/**
	 * Driver for StorageHandler test sequence.
	 */
	public static void main(String[] argv) {
		// execute test sequence
		try {
			String jdbcDriver	= null;
			String jdbcUserName = null;
			String jdbcPassword	= null;

			// user provided test configuration
			if (argv.length > 3) {
				customTest(argv);
			}
			// test process with preferred configurations
			else if (argv.length == 3) {
				jdbcDriver		= argv[0];
				jdbcUserName	= argv[1];
				jdbcPassword	= argv[2];
				defaultTest(jdbcDriver,jdbcUserName,jdbcPassword);
			}
			// display usage information
			else {
				System.out.println("\nUsage:");
				System.out.println("  java PerfTest_StorageHandler driver user-name password [sequence]");
				System.out.println("  where driver is one of 'inet', 'microsoft', 'oracle', or 'db2'");
				System.out.println("  and [sequence] is a space separated list of the words 'insert',");
				System.out.println("  'exists', 'read', and 'delete'.");
				// System.exit ends the JVM here, so the LogManager flush below is reached only on
				// the two test paths.
				System.exit(0);
			}
		}
		// display exception
		catch (Exception pException) {
			pException.printStackTrace();
		}

		// flush log buffer
		LogManager.getHandle().flush();
		return;
	}
}
