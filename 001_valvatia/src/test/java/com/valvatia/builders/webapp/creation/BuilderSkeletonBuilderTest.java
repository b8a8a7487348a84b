/*
 * Tests code generation end to end against the served web app's WEB-INF. Requesting a model runs
 * the skeleton builder, which writes Java sources and a .bdef there. The test then edits those
 * sources, compiles them and requests models that use them. compile writes classes to
 * WEB-INF/work/methods/classes, the directory the second test's class loader also reads. webInf is
 * set once before the tests and is the root of every path they check.
 */
package com.valvatia.builders.webapp.creation;

import static org.junit.Assert.*;

import com.valvatia.builderutilities.BuilderAPIGenerator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Builder Skeleton builder writes a new builder into the served web app; the builder, once
 * compiled, runs in another model. The API generator writes the API class of a builder.
 */
public class BuilderSkeletonBuilderTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("creation");
	/**
	 * WEB-INF under the served app's root, set before any test runs.
	 */
	private static File webInf;

	@BeforeClass
	public static void findWebInf() throws Exception {
		webInf = new File(server.getRoot(), "WEB-INF");
	}

	@Test
	public void writesABuilderThatCompilesLoadsAndRunsInAnotherModel() throws Exception {
		String page = server.get("/webengine/test/creation/Skeleton");
		// the page shows the definition that the builder wrote
		assertTrue(page, page.indexOf("<BuilderDef id=\"com.acme.builders.GreetingBuilder\">") > 0);
		// The builder wrote its sources under WEB-INF/work/source, one directory per package, and
		// its definition under WEB-INF/builders.
		File source = new File(webInf, "work/source/com/acme/builders");
		File builderClass = new File(source, "GreetingBuilder.java");
		File bdef = new File(webInf, "builders/com/acme/builders/GreetingBuilder.bdef");
		assertTrue(new File(source, "GreetingHelper.java").exists() && new File(source, "GreetingCoordinator.java").exists());
		assertTrue(read(bdef).indexOf("<InputDefinition name=\"Shout\" base=\"com.valvatia.core.Base.BooleanData\">") > 0);
		// a page control builder comes from the control template, with its gen handler
		server.get("/webengine/test/creation/Badge");
		assertTrue(read(new File(source, "BadgeBuilder.java")).indexOf("implements WebAppControlBuilder") > 0);
		assertTrue(read(new File(webInf, "builders/com/acme/builders/BadgeBuilder.bdef")).indexOf("WebAppControlGenHandler") > 0);

		// the developer writes what the builder does, and compiles it where the engine loads classes
		String code = read(builderClass);
		// The inserted code goes right after this line of the generated class, so the string must
		// match the generated text exactly or replace changes nothing.
		String mark = "// What the builder adds to webApp goes here.";
		// The added code builds a page named by the pageName input, with the text input as its
		// heading, upper-cased when shout is set, which is how User's page gets GOOD DAY.
		code = code.replace(mark, mark + "\r\n        com.valvatia.builders.webapp.api.Page page = new com.valvatia.builders.webapp.api.Page(builderCall, genContext);"
			+ "\r\n        page.setName(pageName);"
			+ "\r\n        page.setPageData(\"<html><body><h1>\" + (shout ? text.toUpperCase() : text) + \"</h1></body></html>\");"
			+ "\r\n        page.invokeBuilder();");
		Files.write(builderClass.toPath(), code.getBytes(StandardCharsets.UTF_8));
		// compile takes every file in the directory, so the helper, coordinator and Badge sources
		// are compiled along with GreetingBuilder.
		compile(source);

		page = server.get("/webengine/test/creation/User");
		assertTrue(page, page.indexOf("<H1>GOOD DAY</H1>") > 0);

		// run again with one more input and the API class: the hand-written code stays
		File model = new File(webInf, "models/test/creation/Skeleton.model");
		// Two text edits on the saved model: an input named Color is added at the end of the input
		// list, and GenerateAPIClass=true is put ahead of GenerateHelper. If the file's text
		// differs, e.g. in line endings or indentation, replace finds nothing and the model stays
		// as it was.
		String text = read(model).replace("</Inputs>\n        </Input>", "<Input><Name>Color</Name></Input></Inputs>\n        </Input>")
			.replace("<Input name=\"GenerateHelper\">", "<Input name=\"GenerateAPIClass\">true</Input><Input name=\"GenerateHelper\">");
		Files.write(model.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// The file time is set 2 seconds ahead so the model counts as newer than the copy already
		// loaded, even if the write lands in the same clock tick as that load.
		model.setLastModified(System.currentTimeMillis() + 2000);
		server.newSession();
		server.get("/webengine/test/creation/Skeleton");
		code = read(builderClass);
		// The hand-written page code must survive regeneration, while the new Color input appears
		// both as a read of builderInputs and as a Constants field.
		assertTrue(code, code.indexOf("page.setName(pageName);") > 0);
		assertTrue(code, code.indexOf("String color = builderInputs.getString(Constants.Color, null);") > 0);
		assertTrue(code, code.indexOf("public static final String Color = \"Color\";") > 0);
		assertTrue(read(bdef).indexOf("<InputDefinition name=\"Color\"") > 0);
		assertTrue(new File(webInf, "work/methods/classes/com/acme/builders/api/Greeting.class").exists());
	}

	@Test
	public void writesTheApiClassOfABuilderDefinitionInTheShapeOfTheApiClasses() throws Exception {
		File sourceDir = new File(server.getRoot(), "apisource");
		// -s names the directory for the source, followed by the builder definition id.
		BuilderAPIGenerator.main(new String[] {"-s", sourceDir.getPath(), "com.valvatia.builders.webapp.TextBuilder"});
		assertTrue(new File(sourceDir, "com/valvatia/builders/webapp/api/Text.java").exists());

		// With a null parent only the bootstrap loader sits above this one, so findClass is asked
		// for every other class. Classes of the api package come from the directory. Everything
		// else comes from the test's own loader, so BuilderCall and GenContext are the same
		// classes on both sides.
		ClassLoader loader = new URLClassLoader(new URL[] {new File(webInf, "work/methods/classes").toURI().toURL()}, null) {
			protected Class findClass(String name) throws ClassNotFoundException {
				if (name.startsWith("com.valvatia.builders.webapp.api."))
					return super.findClass(name);
				return BuilderSkeletonBuilderTest.class.getClassLoader().loadClass(name);
			}
		};
		Class generated = loader.loadClass("com.valvatia.builders.webapp.api.Text");
		// A different Class object shows that Text came from the directory, not from the test's
		// class path.
		assertNotSame(com.valvatia.builders.webapp.api.Text.class, generated);
		Method[] methods = com.valvatia.builders.webapp.api.Text.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			// getMethod only finds public methods, so a method declared on the hand-written Text
			// that the generated class lacks, or that is not public there, throws
			// NoSuchMethodException.
			Method method = generated.getMethod(methods[i].getName(), methods[i].getParameterTypes());
			assertEquals(methods[i].getReturnType(), method.getReturnType());
		}
		Class values = loader.loadClass("com.valvatia.builders.webapp.api.Text$BuilderStaticValues");
		Field[] fields = com.valvatia.builders.webapp.api.Text.BuilderStaticValues.class.getFields();
		for (int i = 0; i < fields.length; i++)
			assertEquals(fields[i].get(null), values.getField(fields[i].getName()).get(null));

		Constructor constructor = generated.getConstructor(new Class[] {BuilderCall.class, GenContext.class});
		// Neither a builder call nor a context is given; setText still lands in the builder call
		// that getBuilderCall returns.
		Object text = constructor.newInstance(new Object[] {null, null});
		generated.getMethod("setText", new Class[] {String.class}).invoke(text, new Object[] {"hi"});
		BuilderCall call = (BuilderCall) generated.getMethod("getBuilderCall", new Class[0]).invoke(text, new Object[0]);
		assertEquals("hi", call.getBuilderInputs().getString("Text", null));
		assertEquals("com.valvatia.builders.webapp.TextBuilder", ((com.valvatia.generation.implementation.XmlBuilderCall) call).getBuilderDefID());

		// no definition, no class
		BuilderAPIGenerator.main(new String[] {"-s", sourceDir.getPath(), "com.acme.NoSuchBuilder"});
		// The path checked is where the class would have been written.
		assertFalse(new File(sourceDir, "com/acme/api/NoSuch.java").exists());
	}

	/**
	 * Runs the system Java compiler on every file in dir, with the test's class path, writing
	 * classes to WEB-INF/work/methods/classes. args holds four options and then one path per file,
	 * so 4 files give 8 entries. A return of 0 means success.
	 */
	private static void compile(File dir) {
		File target = new File(webInf, "work/methods/classes");
		target.mkdirs();
		File[] files = dir.listFiles();
		String[] args = new String[4 + files.length];
		args[0] = "-classpath";
		args[1] = System.getProperty("java.class.path");
		args[2] = "-d";
		args[3] = target.getPath();
		for (int i = 0; i < files.length; i++)
			args[4 + i] = files[i].getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
