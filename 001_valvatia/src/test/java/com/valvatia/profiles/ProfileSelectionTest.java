package com.valvatia.profiles;

import static org.junit.Assert.*;

import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A profiled model (profiles/Show, one Text per profile entry) regenerated per request with the
 * profile that the URL, an explicit profile string, each selection handler and the value classes
 * give; the profile sets are the files of src/test/resources/profiles/WEB-INF/profiles.
 */
public class ProfileSelectionTest {

	private static final String MODEL = "/webengine/profiles/Show";
	private static final String WARNING = "Warning, you are not licensed for this use of profiling.";

	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/profiles"));
		// the request's user comes from the header X-Test-User
		server.addFile("META-INF/context.xml", "<Context><Valve className=\"" + UserHeaderValve.class.getName() + "\"/></Context>");
		// the profile caches look at the storage on every use
		FileWriter settings = new FileWriter(new File(server.getRoot(), "WEB-INF/config/valvatia.properties"), true);
		settings.write("\nvalvatia.profiles.cache.waitTime=0\n");
		settings.close();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Fetches a page in a new session, as the given user (or none) with the given language (or none). */
	private static String get(String path, String user, String language) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + WebAppTestServer.CONTEXT + path).openConnection();
		if (user != null)
			con.setRequestProperty("X-Test-User", user);
		if (language != null)
			con.setRequestProperty("Accept-Language", language);
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		in.close();
		return body.toString(StandardCharsets.UTF_8);
	}

	/** The text the page shows for one entry. */
	private static String value(String page, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\">([^<]*)<").matcher(page);
		assertTrue(name + " missing in " + page, m.find());
		return m.group(1);
	}

	@Test
	public void theHandlersOfTheSetsChooseTheProfiles() throws Exception {
		String page = get(MODEL, null, "en-US");
		assertEquals("Hello", value(page, "greeting"));
		assertEquals("Guest", value(page, "title"));        // no user: the Default profile
		assertEquals("full page", value(page, "layout"));   // not a portlet: Standalone
		assertEquals("visitor", value(page, "badge"));
		assertEquals("en", value(page, "lang"));            // LocaleCustomValueClass
		assertEquals("US", value(page, "country"));

		// alice has the role of Sales, and the proxy's delegate finds Staff for her
		page = get(MODEL, "alice", "fr-CA");
		assertEquals("Sales", value(page, "title"));
		assertEquals("all", value(page, "region"));
		assertEquals("staff", value(page, "badge"));
		assertEquals("fr", value(page, "lang"));
		assertEquals("CA", value(page, "country"));

		// bob's profile East takes the title from its parent Sales
		page = get(MODEL, "bob", null);
		assertEquals("Sales", value(page, "title"));
		assertEquals("east", value(page, "region"));
		assertEquals("visitor", value(page, "badge"));
	}

	@Test
	public void theUrlAndExplicitProfileStringsChooseTheProfiles() throws Exception {
		String page = get(MODEL + "/Profile!greetings!French", null, null);
		assertEquals("Bonjour", value(page, "greeting"));
		assertEquals("blue", value(page, "color"));         // from the parent Default
		assertTrue(page.contains(WARNING));

		// an explicit profile wins over the user's and the portal mode's
		page = get(MODEL + "/Profile!greetings!French$users:Default,mode!Portal", "alice", null);
		assertEquals("Bonjour", value(page, "greeting"));
		assertEquals("Guest", value(page, "title"));
		assertEquals("portlet", value(page, "layout"));
		assertTrue(page.contains(WARNING));

		// the user attribute handler passes over an explicit profile that its set lacks
		assertEquals("Sales", value(get(MODEL + "/Profile!users!Nobody", "alice", null), "title"));
		// the explicit handler takes any name
		page = get(MODEL + "/Profile!greetings!Nobody", null, null);
		assertTrue(page, page.contains("The profile Nobody was not found in the profile set greetings."));
	}

	@Test
	public void requestValuesUpdateTheProfile() throws Exception {
		// ProfileFromRequestPreservingDefaults keeps the values the request does not give;
		// ProfileUpdateValueFromRequest replaces them all
		String page = get(MODEL + "?Heading=Own+heading", null, null);
		assertEquals("Own heading", value(page, "heading"));
		assertEquals("Standard footer", value(page, "footer"));
		assertEquals("", value(page, "note"));
		assertEquals("A note", value(get(MODEL + "?Note=A+note", null, null), "note"));
	}

	@Test
	public void aProfileMapperRenamesSetsAndEntriesAndPicksProfiles() throws Exception {
		ProfileMapper mapper = new ProfileMapper() {
			public String getSelectedProfile(String set) {
				return set.equals("greetings") ? "French" : null;
			}
			public String getProfileSetName(String set) {
				return set.equals("salutations") ? "greetings" : set;
			}
			public String getEntryName(String entry) {
				return entry.equals("greetings:Salute") ? "greetings:Text" : entry;
			}
		};
		ProfileData data = new ProfileDataManager(null, null, mapper)
			.buildProfileDataSet(Arrays.asList(new String[] {"salutations", "users"}), (String) null, "profiles/Show");
		assertEquals("Bonjour", data.getString("greetings:Salute"));
		assertEquals("Guest", data.getString("users:Title"));
		// an explicit profile of the set wins over the mapper's
		data = new ProfileDataManager(null, null, mapper)
			.buildProfileDataSet(Arrays.asList(new String[] {"salutations"}), "greetings!Default", "profiles/Show");
		assertEquals("Hello", data.getString("greetings:Salute"));
		// the empty mapper changes nothing
		data = new ProfileDataManager(null, null, new EmptyProfileMapper())
			.buildProfileDataSet(Arrays.asList(new String[] {"greetings"}), "French", "profiles/Show");
		assertEquals("Bonjour", data.getString("greetings:Text"));
	}

	@Test
	public void aSetSavedToTheStorageShowsOnTheNextPage() throws Exception {
		// a reader of the cached, calculated sets (ProfileSetCache)
		ProfileDataManager reader = new ProfileDataManager();
		assertEquals("Standard heading", reader.getProfile("fromrequest", "Default").getValue("Heading").getData());
		long checked = System.currentTimeMillis();

		ProfileSetStorageManager storage = new ProfileSetStorageManager("tester");
		ProfileSet set = storage.getProfileSet("fromrequest");
		ProfileSet original = (ProfileSet) set.clone();
		set.getProfile("Default").getValue("Heading").setData("Saved heading");
		storage.saveProfileData(set, original, false);
		new File(server.getRoot(), "WEB-INF/profiles/fromrequest.pset").setLastModified(checked + 2000);
		assertEquals("Saved heading", value(get(MODEL, null, null), "heading"));

		assertTrue(reader.hasProfileSetChanged("fromrequest", checked));
		assertEquals("Saved heading", reader.getProfile("fromrequest", "Default").getValue("Heading").getData());
	}

	@Test
	public void aSetWithRuntimeEntriesKeepsAPagePerProfile() throws Exception {
		server.addFile("WEB-INF/profiles/rtset.pset", "<ProfileSet name=\"rtset\"><ProfileSelectionClass>Explicit Handler</ProfileSelectionClass>"
			+ "<ProfileDef><Entries><Entry name=\"A\" isRuntime=\"true\"/><Entry name=\"B\" isRuntime=\"true\"/><Entry name=\"C\"/></Entries></ProfileDef>"
			+ "<Profiles><Profile name=\"Default\"><Values><Value name=\"A\">a0</Value><Value name=\"B\">b0</Value><Value name=\"C\">c0</Value></Values></Profile>"
			+ "<Profile name=\"Other\" parent=\"Default\"><Values><Value name=\"C\">c1</Value></Values></Profile></Profiles></ProfileSet>");
		String model = "<Model><BuilderCallList><BuilderCall id=\"bc1\"><BuilderDefID>com.valvatia.builders.webapp.PageBuilder</BuilderDefID>"
			+ "<Inputs><Input name=\"Name\">main</Input><Input name=\"PageData\">&lt;html&gt;&lt;body&gt;&lt;p name=\"a\"&gt;&lt;/p&gt;&lt;p name=\"b\"&gt;&lt;/p&gt;&lt;p name=\"c\"&gt;&lt;/p&gt;&lt;/body&gt;&lt;/html&gt;</Input></Inputs></BuilderCall>";
		for (int i = 0; i < 3; i++)
			model += "<BuilderCall id=\"bc" + (i + 2) + "\"><BuilderDefID>com.valvatia.builders.webapp.TextBuilder</BuilderDefID><Inputs profiled=\"true\">"
				+ "<Input name=\"PageLocation\">Page main NameSearch " + "abc".charAt(i) + "</Input><Input name=\"Text\" profile=\"rtset:" + "ABC".charAt(i) + "\"/></Inputs></BuilderCall>";
		server.addFile("WEB-INF/models/profiles/Runtime.model", model + "</BuilderCallList></Model>");
		// the set is not runtime (C is not), so each profile has its own page
		assertEquals("c1", value(get("/webengine/profiles/Runtime/Profile!rtset!Other", null, null), "c"));
		assertEquals("c0", value(get("/webengine/profiles/Runtime", null, null), "c"));
	}
}
