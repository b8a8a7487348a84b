/*
 * Tests the file storage of profile sets and the inheritance rules of ProfileSet. Each test gets a
 * fresh temporary profiles folder, exposed through a BSConfig value override that reads the
 * mutable settings map on every lookup. A test that puts a key into the map therefore changes what
 * handlers see on their next lookup; the multi-path test relies on this. read parses the shipped
 * .pset resources directly, so every test starts from the files as shipped, and unconfigure
 * removes the override after each test.
 */
package com.valvatia.profiles;

import static org.junit.Assert.*;

import com.valvatia.BSConfig;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file storage of profile sets: sets kept as .pset files in the configured directory, read,
 * created, updated, locked and deleted through ProfileSetStorageManager and the handlers.
 */
public class FileStorageHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Raw map that the override reads live; tests add locking and directory keys to it as they go.
	 */
	private final Map settings = new HashMap();

	@BeforeClass
	public static void homeDir() {
		// Set only when absent, so a root already chosen in this JVM is kept.
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		// Resolved here, in @BeforeClass, before any value override is installed.
		BSConfig.getHomedirCanonical();
	}

	@Before
	public void configure() throws Exception {
		// TemporaryFolder is per test, so each test writes into an empty directory.
		settings.put("valvatia.profiles.storage.file.dir", tmp.newFolder("profiles").getPath());
		BSConfig.setValueOverride(new BSConfig.ValueOverride() {
			public String getProperty(String key) {
				return (String) settings.get(key);
			}
		});
	}

	@After
	public void unconfigure() {
		BSConfig.setValueOverride(null);
	}

	private static ProfileSet read(String name) throws Exception {
		ProfileSet set = new ProfileSet();
		set.setFromIXml(XmlUtil.parseXml(new FileReader("src/test/resources/profiles/WEB-INF/profiles/" + name + ".pset")));
		return set;
	}

	private File dir() {
		return new File((String) settings.get("valvatia.profiles.storage.file.dir"));
	}

	@Test
	public void setsAreCreatedReadUpdatedAndDeleted() throws Exception {
		ProfileSetStorageManager storage = new ProfileSetStorageManager("tester");
		storage.saveProfileSet(read("users"), false);
		assertTrue(new File(dir(), "users.pset").isFile());
		// Index 0 is safe because the new directory holds only this set.
		assertEquals("users", ((ProfileSetDescription) storage.getProfileSetDescriptions().get(0)).getName());

		// a part of the set: the profile and Default
		ProfileSet part = storage.getProfileSet("users", "East");
		assertNotNull(part.getProfile("Default"));
		// Two means only East and Default: East's parent Sales is not part of the result, although
		// East inherits from it.
		assertEquals(2, count(part));

		ProfileSet set = storage.getProfileSet("users");
		// The clone taken before any edit is the base that saveProfileData compares the edited set
		// against.
		ProfileSet original = (ProfileSet) set.clone();
		set.getProfile("East").getValue("Region").setData("east coast");
		set.addProfile(new Profile("West", "Sales"));
		storage.saveProfileData(set, original, false);
		set = storage.getProfileSet("users");
		assertEquals("east coast", set.getProfile("East").getValue("Region").getData());
		assertNotNull(set.getProfile("West"));
		// The modifier recorded is the user name given to the manager's constructor.
		assertEquals("tester", set.getLastModifiedBy());

		assertTrue(storage.removeProfileSet("users"));
		assertFalse(storage.doesProfileSetExist("users"));
		assertFalse(new File(dir(), "users.pset").exists());
	}

	private static int count(ProfileSet set) {
		int n = 0;
		// The iterator advances in the loop's update clause, so the body only counts.
		for (java.util.Iterator i = set.getProfiles(); i.hasNext(); i.next())
			n++;
		return n;
	}

	@Test
	public void theMultiPathHandlerFollowsTheConfiguredDirectory() throws Exception {
		FileStorageHandler single = new FileStorageHandler();
		FileStorageHandler multi = new MultiPathFileStorageHandler();
		single.writeProfileSet(read("greetings"), false);
		assertTrue(multi.doesProfileSetExist("greetings"));

		settings.put("valvatia.profiles.storage.file.dir", tmp.newFolder("other").getPath());
		// After the setting moves to an empty folder, the multi-path handler looks there, while
		// the handler built earlier still finds the set in the first folder.
		assertFalse(multi.doesProfileSetExist("greetings"));
		assertTrue(single.doesProfileSetExist("greetings"));
	}

	@Test
	public void aLockedSetCannotBeReadUntilTheLockIsGone() throws Exception {
		settings.put("valvatia.profiles.storage.file.enableLocking", "true");
		// One try means the read fails at once instead of retrying.
		settings.put("valvatia.profiles.storage.file.maxLockTries", "1");
		FileStorageHandler handler = new FileStorageHandler();
		handler.writeProfileSet(read("mode"), false);
		assertFalse("the lock is released after the write", new File(dir(), "mode.pset.lock").exists());

		File lock = new File(dir(), "mode.pset.lock");
		// Asserting createNewFile proves the lock file is made here, acting as another user's
		// lock, and was not left over by the write.
		assertTrue(lock.createNewFile());
		try {
			handler.readProfileSet("mode");
			fail("read a locked set");
		} catch (ProfileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("is locked by another user"));
		}
		lock.delete();
		assertNotNull(handler.readProfileSet("mode").getProfile("Portal"));
	}

	@Test
	public void aSetChangedUnderItsReaderIsNotOverwritten() throws Exception {
		ProfileSetStorageManager storage = new ProfileSetStorageManager("first");
		storage.saveProfileSet(read("greetings"), false);
		ProfileSet mine = storage.getProfileSet("greetings");

		ProfileSetStorageManager other = new ProfileSetStorageManager("second");
		ProfileSet theirs = other.getProfileSet("greetings");
		theirs.getProfile("French").getValue("Text").setData("Salut");
		other.saveProfileSet(theirs, false);
		// Pushing the file's time 2000 ms past mine's read time makes the file clearly newer than
		// the copy mine holds.
		new File(dir(), "greetings.pset").setLastModified(mine.getLastTimeModified() + 2000);

		mine.getProfile("Default").getValue("Text").setData("Hi");
		try {
			storage.saveProfileSet(mine, false);
			fail("overwrote a changed set");
		} catch (ProfileSetChangedException e) {
			// The message names the user who saved last.
			assertTrue(e.getMessage(), e.getMessage().contains("second"));
		}
		assertEquals("Salut", storage.getProfileSet("greetings").getProfile("French").getValue("Text").getData());
		// With true, the save goes through despite the newer file.
		storage.saveProfileSet(mine, true);
		assertEquals("Hi", storage.getProfileSet("greetings").getProfile("Default").getValue("Text").getData());
	}

	@Test
	public void profilesInheritFromTheirParentsAndDefaultStays() throws Exception {
		ProfileSet set = read("users");
		set.calculateProfileValues();
		Profile east = set.getProfile("East");
		assertEquals("Sales", east.getValue("Title").getData());
		assertTrue(east.getValue("Title").getInherited());
		assertEquals("Sales", east.getValue("Title").getInheritedFrom());
		assertEquals("east", east.getValue("Region").getData());

		// a final value of a parent wins over the child's own
		set = read("users");
		// Marking Default's Region final makes its value override East's own value of east.
		set.getProfile("Default").getValue("Region").setFinal(true);
		set.calculateProfileValues();
		assertEquals("none", set.getProfile("East").getValue("Region").getData());

		// the deepest profile of the roles wins; no role gives Default
		set = read("users");
		set.calculateProfileValues();
		// Both users match profiles; East sits below Sales below Default, so the deepest one,
		// East, is chosen.
		assertEquals("East", set.getProfileByRole(Arrays.asList(new String[] {"alice", "bob"}).iterator()).getName());
		assertEquals("Default", set.getProfileByRole(Arrays.asList(new String[] {"carol"}).iterator()).getName());

		try {
			set.removeProfile("Default");
			fail("removed Default");
		} catch (ProfileException e) {
			assertEquals("You cannot delete the Default profile.", e.getMessage());
		}
		set.removeProfile("Sales");
		// Removing Sales takes its child East with it.
		assertNull("children go with their parent", set.getProfile("East"));
	}

	@Test
	public void renamingAProfileLeavesASiblingWithTheSameStartAlone() throws Exception {
		// qualified names, as a new set has them: East becomes Sales.East
		ProfileSet set = new ProfileSet("teams", "");
		set.addProfile(new Profile("Sales", "Default"));
		set.addProfile(new Profile("East", "Sales"));
		set.addProfile(new Profile("SalesTeam", "Default"));
		set.addProfile(new Profile("Lead", "SalesTeam"));
		// Only children of exactly Sales are requalified: Sales.East gets parent Retail, while
		// SalesTeam.Lead, whose parent name merely starts with Sales, keeps SalesTeam.
		set.renameProfile("Sales", "Retail");
		assertEquals("Retail", set.getProfile("Retail.East").getParent());
		assertEquals("SalesTeam", set.getProfile("SalesTeam.Lead").getParent());
	}
}
