/*
 * Starts a web app test server with the profile test files copied in and the multi-path store of
 * external model properties configured. The tests then check profile remapping of a model,
 * deriving a model without profiles, and lookups of external model properties. The server is
 * started once before all tests and stopped after them. Tests write models and profile sets under
 * its root, and later reads of files and pages see those writes.
 */
package com.valvatia.factory.model;

import static org.junit.Assert.*;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.implementation.MultiPathExternalModelPropertiesStorage;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Work on profiled models in the started web app: remapping their profile entries to other sets,
 * deriving a profile-free model, and the external model properties read from the models.
 */
public class ModelProfilingTest {

	private static WebAppTestServer server;

	/**
	 * The setting is appended to valvatia.properties (append mode true) before start, so it is
	 * read at startup. The leading newline keeps it off the file's last existing line.
	 */
	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/profiles"));
		// the multi-path store of external model properties (as the designer and the Ant tasks use it)
		FileWriter settings = new FileWriter(new File(server.getRoot(), "WEB-INF/config/valvatia.properties"), true);
		settings.write("\nvalvatia.settings.sourcemodelmanager.externalmodelpropertiesclass="
			+ MultiPathExternalModelPropertiesStorage.class.getName() + "\n");
		settings.close();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** A page in a new session (a session keeps the model instance it first got). */
	private static String page(String path) throws Exception {
		// Each call starts a fresh session, so a page shows the model as saved now.
		server.newSession();
		return server.get(path);
	}

	private static String model(String id) throws Exception {
		// Reads the saved .model file as UTF-8 text so tests can look for its profile attributes.
		return new String(Files.readAllBytes(new File(server.getRoot(), "WEB-INF/models/" + id + ".model").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void remappedInputsTakeTheirValuesFromTheNewSets() throws Exception {
		// First the whole model is remapped from greetings to salutations. Then only the Text
		// input of call bc3 is remapped, and it names the set by its new name, salutations:Color,
		// moving it to colors:Shade.
		SourceModel model = SourceModelManager.getManager().load("profiles/Greet");
		ProfileRemapper remapper = model.getProfileRemapper();
		remapper.selectEntireModel();
		remapper.remapProfileSet("greetings", "salutations", true);
		remapper.selectBuilderCall("bc3");
		remapper.selectBuilderInput("Text");
		remapper.remapProfileSetAndEntry("salutations:Color", "colors:Shade");
		SourceModelManager.getManager().save(model);

		String text = model("profiles/Greet");
		assertTrue(text, text.contains("profile=\"salutations:Text\"") && text.contains("profile=\"colors:Shade\""));
		// the new sets copy the entries and the Default values of the sets they come from
		ProfileSetStorageManager storage = new ProfileSetStorageManager("tester");
		assertEquals("Hello", storage.getProfileSet("salutations").getDefaultProfile().getValue("Text").getData());
		ProfileSet colors = storage.getProfileSet("colors");
		assertEquals("blue", colors.getDefaultProfile().getValue("Shade").getData());

		// saveProfileData gets the changed set together with a clone taken before the change.
		ProfileSet original = (ProfileSet) colors.clone();
		colors.getDefaultProfile().getValue("Shade").setData("green");
		storage.saveProfileData(colors, original, false);
		String page = page("/webengine/profiles/Greet");
		assertTrue(page, page.contains("<P name=\"greeting\">Hello</P>") && page.contains("<P name=\"color\">green</P>"));
	}

	@Test
	public void anEntryWithoutADefaultValueTakesTheInputsText() throws Exception {
		// The moods set has a Mood entry with no value in its Default profile. After the entry is
		// renamed, Feeling's default value is the input's own text, "cheerful".
		server.addFile("WEB-INF/profiles/moods.pset", "<ProfileSet name=\"moods\"><ProfileDef><Entries><Entry name=\"Mood\"/></Entries></ProfileDef>"
			+ "<Profiles><Profile name=\"Default\"><Values/></Profile></Profiles></ProfileSet>");
		server.addFile("WEB-INF/models/profiles/Mood.model", "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.TextBuilder</BuilderDefID><Inputs profiled=\"true\">"
			+ "<Input name=\"Text\" profile=\"moods:Mood\">cheerful</Input></Inputs></BuilderCall></BuilderCallList></Model>");
		SourceModel model = SourceModelManager.getManager().load("profiles/Mood");
		ProfileRemapper remapper = model.getProfileRemapper();
		remapper.selectEntireModel();
		remapper.remapProfileSetAndEntry("moods:Mood", "moods:Feeling");
		assertEquals("cheerful", new ProfileSetStorageManager("tester").getProfileSet("moods").getDefaultProfile().getValue("Feeling").getData());
	}

	@Test
	public void aDerivedModelHasTheGivenValuesAndNoProfiles() throws Exception {
		// Keys use the set:entry form, as in "greetings:Text", or another name, as in users_Title.
		// Each value replaces the profiled input it names when Derived is written.
		Map values = new HashMap();
		values.put("greetings:Text", "Howdy");
		values.put("users_Title", "Boss");
		new ModelGenerator().processModel("profiles/Show", "profiles/Derived", values, "greeting", "salute");

		String text = model("profiles/Derived");
		assertFalse(text, text.contains("profile="));
		String page = page("/webengine/profiles/Derived");
		assertTrue(page, page.contains("name=\"salute\">Howdy<") && page.contains("name=\"title\">Boss<"));
		// An empty layout element, with its tag closed right before the next "<".
		assertTrue(page, page.contains("name=\"layout\"><"));
		assertFalse(page, page.contains("profiling"));
	}

	@Test
	public void externalModelPropertiesComeFromTheModels() throws Exception {
		// The manager is fetched only for its effect, before the static lookup of the store.
		SourceModelManager.getManager();
		ExternalModelProperties properties = SourceModelManager.getExternalModelProperties();
		Map found = new HashMap();
		// Collects each property of Greet by name, across every processor.
		for (Iterator i = properties.findByModelID("profiles/Greet").iterator(); i.hasNext();) {
			Quadruple q = (Quadruple) i.next();
			found.put(q.getPropertyName(), q.getPropertyValue());
		}
		assertEquals("Greets the visitor", found.get("Description"));
		assertEquals("visitors", found.get("Audience"));
		String processor = "com.valvatia.factory.model.implementation.StandardModelProcessor";
		assertEquals("profiles/Greet", ((Quadruple) properties.findByProcessorAndProperty(processor, "Audience").iterator().next()).getModelID());

		// the store of a models directory, as the Ant tasks ask for it
		ExternalModelProperties forPath = ((MultiPathExternalModelPropertiesStorage) properties).getManagerForPath(BSConfig.getHomedir() + "/models");
		// The store for BSConfig's models directory holds two properties of Greet under the
		// standard processor, and an ExternalModelProperties.xml file is expected in that
		// directory.
		assertEquals(2, forPath.findByModelIDAndProcessor("profiles/Greet", processor).size());
		assertTrue(new File(server.getRoot(), "WEB-INF/models/ExternalModelProperties.xml").isFile());
	}
}
