/*
 * Drives JavaMethodsGenerator directly, without a server. Each test writes a source file for the
 * class genjava._Probe into a temporary source folder, has the generator compile it with javac
 * into a temporary classes folder, and loads the result. Settings come from a BSConfig value
 * override that is installed before each test and removed after it. The generator's static
 * properties are reset on both sides of each test. The tests cover a plain compile, reloading
 * through ServiceClassLoader after a recompile, compile errors, and the ordering of imports.
 */
package com.valvatia.webapp.engine;

import static org.junit.Assert.*;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaMethodsGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File target;
	private JavaMethodsGenerator generator;

	@BeforeClass
	public static void homeDir() {
		// The property is set only when no root directory was given, so a value passed to the JVM
		// wins.
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		BSConfig.getHomedirCanonical();
	}

	@Before
	public void configure() throws Exception {
		// the web app's settings, but with its own folders and javac
		final Map<String, String> settings = new HashMap<String, String>();
		settings.put("valvatia.methods.sourceDirectory", tmp.newFolder("src").getPath());
		target = tmp.newFolder("classes");
		settings.put("valvatia.methods.targetDirectory", target.getPath());
		settings.put("valvatia.dynamic.class.load.path", target.getPath());
		settings.put("valvatia.methods.compiler", "javac");
		// Keys missing from the map come back as null from this override.
		BSConfig.setValueOverride(new BSConfig.ValueOverride() {
			public String getProperty(String key) {
				return settings.get(key);
			}
		});
		JavaMethodsGenerator.resetStaticProperties();
		// The overridden name makes the generator's files those of _Probe. This matches the public
		// class that writeSource declares, and javac requires the file name to match that class.
		generator = new JavaMethodsGenerator() {
			protected String getFileName() {
				return "Probe";
			}
		};
	}

	@After
	public void unconfigure() {
		BSConfig.setValueOverride(null);
		JavaMethodsGenerator.resetStaticProperties();
	}

	private void writeSource(String body) throws Exception {
		File source = generator.getSourceFile();
		// The source folder is fresh, so the package folders below it must be created first.
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), ("package genjava;\npublic class _Probe {\n" + body + "\n}\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void javacCompilesTheGeneratedClass() throws Exception {
		writeSource("public String toString() { return \"probe\"; }");
		generator.compile(true);

		assertTrue(generator.getClassFile().exists());
		URLClassLoader loader = new URLClassLoader(new URL[] { target.toURI().toURL() });
		assertEquals("probe", loader.loadClass("genjava._Probe").newInstance().toString());
	}

	@Test
	public void aClassRecompiledAfterALoaderDefinedItIsReloadedThroughThatLoader() throws Exception {
		writeSource("public String toString() { return \"first\"; }");
		generator.compile(true);
		ClassLoader loader = new ServiceClassLoader();
		assertEquals("first", loader.loadClass("genjava._Probe").newInstance().toString());

		writeSource("public String toString() { return \"second\"; }");
		generator.compile(true);
		File classFile = generator.getClassFile();
		// The date is moved 2 s later so the class file is newer than the one the loader defined,
		// even when both compiles fall within one timestamp step.
		classFile.setLastModified(classFile.lastModified() + 2000);
		assertEquals("second", loader.loadClass("genjava._Probe").newInstance().toString());
	}

	@Test
	public void aCompileErrorCarriesJavacsMessageAndLeavesNoClassFile() throws Exception {
		writeSource("public String toString() { return \"probe\"; }");
		// A good compile first leaves a class file behind, so the final check shows that the
		// failed compile removed it.
		generator.compile(true);
		writeSource("public String toString() { return 1; }");
		try {
			generator.compile(true);
			fail("compiled a broken class");
		} catch (MethodGeneratorException e) {
			assertTrue(e.isCompilerError());
			assertTrue(e.getMessage(), e.getMessage().contains("_Probe.java:3: error: incompatible types"));
		}
		assertFalse(generator.getClassFile().exists());
	}

	@Test
	public void importsAreSortedIgnoringCase() {
		generator.addImport("java.util.Map");
		generator.addImport("com.valvatia.util.IXml");
		generator.addImport("Zed.Helper");
		// Compared without case, com, java and Zed start with c, j and z. A case-sensitive order
		// would put Zed first, since uppercase letters sort before lowercase.
		assertEquals("import com.valvatia.util.IXml;\nimport java.util.Map;\nimport Zed.Helper;\n", generator.getImports());
	}
}
