package com.valvatia.builders.webapp.converters;

import static org.junit.Assert.*;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderCallConverterManager;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.util.Dialogs;
import com.valvatia.webapp.engine.WebAppTestServer;
import com.valvatia.webapp.engine.WebAppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The builder call converters, chosen by the converter manager from the web app's mapping file,
 * turn calls of a model into calls of another builder; the model, saved, runs with them. Builder
 * calls made with a builder API and with SourceModel.createBuilderCall are added to the model.
 */
public class BuilderCallConvertersTest {

	private static final String MODEL = "test/converters/Convert";
	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("converters");

	@BeforeClass
	public static void designerServer() throws Exception {
		// the designer's server is the one that runs the test; its file dialog takes the proposed file
		System.setProperty("valvatia.designer.serverPort", String.valueOf(server.getPort()));
		System.setProperty("valvatia.designer.serverAppContext", "valvatia");
		Dialogs.setDialogProvider(new Dialogs.DefaultDialogProvider() {
			public File showFileDialog(String title, File initialSelection, int type, String[] extensions, String[] descriptions) {
				return initialSelection;
			}
		});
	}

	@Test
	public void convertsPageToImportedPageAndBackAndSchemaGeneratorToSchema() throws Exception {
		SourceModelManager models = SourceModelManager.getManager();
		// the designer edits its own copy of the model
		SourceModel model = (SourceModel) models.load(MODEL).clone();
		List calls = model.getBuilderCallList();
		BuilderCall page = (BuilderCall) calls.get(0);
		BuilderCall schemaGenerator = (BuilderCall) calls.get(2);
		// at design time the schema generator keeps the schema it made in its inputs
		GenerationManager.generate(model, null, true);
		assertNotNull(schemaGenerator.getBuilderInputs().getString("SchemaSourceValue", null));

		BuilderCallConverterManager converters = BuilderCallConverterManager.getManager();
		converters.convert(page, "com.valvatia.builders.webapp.ImportedPageBuilder");
		converters.convert(schemaGenerator, "com.valvatia.builders.webapp.SchemaBuilder");
		models.save(model);

		String text = read(new File(server.getRoot(), "WEB-INF/models/" + MODEL + ".model"));
		assertTrue(text, text.indexOf("<Input name=\"URL\">main.html</Input>") > 0);
		assertTrue(text, text.indexOf("<Input name=\"SchemaSourceType\">Explicit</Input>") > 0);
		assertTrue(read(new File(server.getRoot(), "main.html")).indexOf("<h1>Converted page</h1>") > 0);
		// the page now comes from the HTML file
		assertTrue(server.get("/webengine/" + MODEL).indexOf("<H1>Converted page</H1>") > 0);
		assertNotNull(WebAppUtils.getWebApp(MODEL, null).getSchema("PeopleSchema"));

		// back to a page, which now holds the imported page's contents
		model = (SourceModel) models.load(MODEL).clone();
		page = (BuilderCall) model.getBuilderCallList().get(0);
		converters.convert(page, "com.valvatia.builders.webapp.PageBuilder");
		assertEquals("com.valvatia.builders.webapp.PageBuilder", ((XmlBuilderCall) page).getBuilderDefID());
		String pageData = page.getBuilderInputs().getString("PageData", null);
		assertTrue(pageData, pageData.indexOf("Converted page") > 0);

		// two calls added: one made through a builder API, one from the builder definition
		Text api = new Text(null, null);
		api.setPageLocation("Page main NameSearch api");
		api.setText("Set through the API");
		BuilderCall apiCall = api.getBuilderCall();
		((XmlBuilderCall) apiCall).setBuilderCallID(model.getUniqueBuilderCallID());
		model.getBuilderCallList().add(apiCall);
		BuilderCall defCall = model.createBuilderCall(BuilderManager.getManager().getBuilderDef(Text.BuilderStaticValues.BuilderDefId));
		assertEquals("bc5", defCall.getBuilderCallID());
		defCall.getBuilderInputs().setString("PageLocation", "Page main NameSearch def");
		defCall.getBuilderInputs().setString("Text", "Set on a new call");
		model.getBuilderCallList().add(defCall);
		models.save(model);

		// the page's JSP changes: the JSP engine looks at it again 4 seconds after its last use, and
		// the container's resource cache holds its file's time for 5 seconds
		Thread.sleep(6000);
		server.newSession();
		String html = server.get("/webengine/" + MODEL);
		assertTrue(html, html.indexOf("<H1>Converted page</H1>") > 0);
		assertTrue(html, html.indexOf("Set through the API") > 0);
		assertTrue(html, html.indexOf("Set on a new call") > 0);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
