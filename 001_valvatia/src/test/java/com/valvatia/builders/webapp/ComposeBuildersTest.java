/*
 * Exercises model composition end to end through one server built over the compose resources. Most
 * tests fetch a model's page, pull an action URL out of the returned HTML with url and a pattern,
 * post to it, and check the markup of the next page. The last test also loads a model's source and
 * regenerates it to read the builder messages written into its XML. It compares them with texts
 * drawn from the builders' own bundles, so the assertions follow the bundle wording.
 */
package com.valvatia.builders.webapp;

import static com.valvatia.webapp.engine.WebAppTestServer.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Composing models: imported, linked, written by the model wizard, initialized concurrently in
 * containers and loaded asynchronously in the browser (models in src/test/resources/compose).
 */
public class ComposeBuildersTest {

	/**
	 * Base path of the test models under the engine servlet; model names and action suffixes are
	 * appended to it.
	 */
	private static final String MODELS = "/webengine/test/compose/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("compose");

	@Test
	public void importedModelsRunTheirCallsUnderTheirNamesAndOnce() throws Exception {
		String page = server.get(MODELS + "Importer");
		assertTrue(page, page.contains("<SPAN name=\"one\">Hello from one</SPAN>"));
		// imported through the core id, with the profiled greeting set by the importing call
		assertTrue(page, page.contains("<SPAN name=\"two\">Good day from the second part</SPAN>"));
		// The shared part is expected once in its DIV, even though more than one import brings it
		// in.
		assertTrue(page, page.contains("<DIV name=\"shared\"><span>[shared part]</span></DIV>"));
	}

	@Test
	public void theParentCallsItsLinkedModelAndUrlsReachOnlyPublicActions() throws Exception {
		String page = server.get(MODELS + "Linker");
		assertTrue(page, page.contains("Result: <SPAN name=\"result\">none yet</SPAN>"));
		// The form's action sits in an inline script with its quotes escaped as &quot;, and the
		// pattern captures the URL between them.
		String add = url(page, "this.form.action = &quot;([^&]*)&quot;");
		page = server.post(add, "amount=5");
		// The counter starts the total at 100, so posting 5 gives 105 and posting 7 next gives
		// 112; the linked model keeps its state between posts.
		assertTrue(page, page.contains("Result: <SPAN name=\"result\">counter test/compose/Counter total 105</SPAN>"));
		page = server.post(add, "amount=7");
		assertTrue(page, page.contains("total 112"));

		// A public action answers a direct URL of the form Model/Action!name with just its own
		// text.
		assertEquals("Hello by URL", server.get(MODELS + "Access/Action!hello"));
		page = server.get(MODELS + "Access/Action!secret");
		// An action that is not public is refused, and the SecurityException text appears in the
		// returned page.
		assertTrue(page, page.contains("java.lang.SecurityException: The action secret is not public"));
	}

	@Test
	public void aLinkedModelsErrorHandledByTheParentEndsTheCall() throws Exception {
		String page = server.get(MODELS + "Guarded");
		page = server.post(url(page, "this.form.action = &quot;([^&]*)&quot;"), "");
		// The parent's handler notes the linked model's error, and the call then ends with null.
		assertTrue(page, page.contains("Result: <SPAN name=\"result\">error noted, then null</SPAN>"));
	}

	@Test
	public void theModelWizardWritesAModelThatRuns() throws Exception {
		// This needs a server root where the Generated model has not been written yet; the wizard
		// page then writes it.
		assertFalse(SourceModelManager.getManager().modelExists("test/compose/Generated"));
		assertTrue(server.get(MODELS + "Wizard").contains("Model written."));

		String page = server.get(MODELS + "Generated");
		assertTrue(page, page.contains("<H1 name=\"title\">Orders overview</H1><P name=\"greeting\">Welcome, buyer</P>"));
		File written = new File(server.getRoot(), "WEB-INF/models/test/compose/Generated.model");
		String model = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		// The written model must carry no profile attributes.
		assertFalse(model, model.contains("profile=\""));
	}

	@Test
	public void theInitializerLoadsEachContainedModelInAThreadOfItsOwn() throws Exception {
		String page = server.get(MODELS + "Concurrent");
		// Each data item must report the ConcurrentModelInitializer thread, not the request
		// thread.
		assertTrue(page, page.contains("Loaded <SPAN name=\"data\">alpha</SPAN> by <SPAN name=\"thread\">ConcurrentModelInitializer</SPAN>"));
		assertTrue(page, page.contains("Loaded <SPAN name=\"data\">beta</SPAN> by <SPAN name=\"thread\">ConcurrentModelInitializer</SPAN>"));
	}

	@Test
	public void theAsyncLoaderShowsItsMessageThenThePageFromItsFrame() throws Exception {
		String page = server.get(MODELS + "Async");
		// The host page at first holds only the loading message; the region's content comes from
		// the frame.
		assertFalse(page, page.contains("clicks:"));
		assertTrue(page, page.contains(">Loading the region...</div>"));

		// the frame's page: the content, whose form posts to the frame, and the action URLs it hands to the host page
		String frame = server.get(url(page, "src=\"([^\"]*)\""));
		assertTrue(frame, frame.contains("_OuterContent'>"));
		assertTrue(frame, frame.contains("clicks: <SPAN name=\"count\">0</SPAN>"));
		assertTrue(frame, frame.contains("HookSubmit(this); return true'>"));
		assertTrue(frame, frame.contains("<INPUT name=\".bst_render\" type=\"hidden\" value=\"true\">"));
		// Posting the first handed-over action URL with .bst_render=true counts one click on the
		// page that comes back.
		frame = server.post(url(frame, "URLs0 = '([^']*)'"), ".bst_render=true");
		assertTrue(frame, frame.contains("clicks: <SPAN name=\"count\">1</SPAN>"));
	}

	@Test
	public void missingModelsAndModelDataGiveTheBuildersMessages() throws Exception {
		String page = server.get(MODELS + "BadCompose");
		// The page reports the failed initialization, while the builders' messages are read from
		// the model XML below.
		assertTrue(page, page.contains("Error in the method initDoInitialization."));
		SourceModel model = SourceModelManager.getManager().load("test/compose/BadCompose");
		String calls = model.getXml().toString();
		// StringUtil.printf puts the model name into the bundle text, so the expected message is
		// built the same way the builder builds it.
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("ImportedModelBuilder.Model_not_found___8"), "test/compose/NoSuchModel")));
		assertTrue(calls, calls.contains(Messages.getString("ConcurrentModelInitializerBuilder.No_value_provided_for_Model_data_input_11")));
		// This message comes from the factory model package's bundle, hence the fully qualified
		// Messages class.
		assertTrue(calls, calls.contains(StringUtil.printf(com.valvatia.factory.model.Messages.getString("ModelGenerator.0"), "test/compose/NoSuchTemplate")));

		// regenerated as the designer does, the link to a missing model is reported
		GenerationManager.generate((GenerationSource) model, null, true);
		calls = model.getXml().toString();
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("LinkedModelBuilder.Model_can__t_be_loaded___10"), "test/compose/Ghost")));

		page = server.get(MODELS + "SelfLink");
		// A model that links to itself shows the builder's message in the served page.
		assertTrue(page, page.contains(Messages.getString("LinkedModelBuilder.Do_not_link_to_self")));
	}
}
