/*
 * Each test works on a bare Task, whose empty execute and null template let the base's helpers be
 * called one at a time. The task helper wires a Task into a new Ant project and target, so
 * relative file names resolve against a chosen base directory. The lookup test builds its own root
 * directory in a temporary folder and adds a setting to its valvatia.properties. It then reads
 * properties, writes a bundle and checks a failing parse, in that order.
 */
package com.valvatia.util.anttasks;

import static org.junit.Assert.*;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.implementation.MultiPathExternalModelPropertiesStorage;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.junit.Test;

/**
 * The rules of the portlet.xml task base: names and ids, the template and output files, and the
 * lookup of the models' external properties (the models of example/, saved as the designer saves
 * them).
 */
public class PortletXMLBaseTest {

	/** The host's part, reduced to nothing. */
	static class Task extends PortletXMLBase {
		public void execute() {
		}

		protected IXml getTemplateDocument() {
			return null;
		}
	}

	/**
	 * The task is bound to a project whose base directory is the given folder and to an owning
	 * target, as Ant sets both before running a task.
	 */
	private static Task task(File baseDir) {
		Project project = new Project();
		project.setBaseDir(baseDir);
		Target target = new Target();
		target.setProject(project);
		Task task = new Task();
		task.setProject(project);
		task.setOwningTarget(target);
		return task;
	}

	@Test
	public void namesIdsAndBundles() {
		Task task = new Task();
		// The leading backslash and the .model extension are dropped, and backslashes become
		// slashes.
		assertEquals("samples/Weather", task.cleanUpModelName("\\samples\\Weather.model"));
		// The portlet name is the last path segment; a name without a folder stays as it is.
		assertEquals("Weather", task.createPortletName("samples/Weather"));
		assertEquals("Weather", task.createPortletName("Weather"));
		// Backslashes, slashes and spaces become underscores; with no suffix set, nothing is
		// appended.
		assertEquals("samples_my_model", task.createUID("samples\\my model"));
		task.setUniqueSuffix("");
		assertEquals("samples_Weather", task.createUID("samples/Weather"));
		task.setUniqueSuffix("test 2");
		// A suffix is joined with an underscore, and its own space becomes an underscore too.
		assertEquals("samples_Weather_test_2", task.createUID("samples/Weather"));
		String file = task.getPropertyFileName("samples\\My Model.v2");
		// The file name is lower-cased, spaces and dots become underscores, backslashes become
		// slashes, and the path sits under nls/.
		assertEquals("nls/samples/my_model_v2.properties", file);
		// The bundle name swaps the slashes for dots and drops the .properties ending.
		assertEquals("nls.samples.my_model_v2", task.getBundleName(file));
	}

	@Test
	public void theTemplateMustExistAndDifferFromTheOutput() throws IOException {
		File dir = Files.createTempDirectory("portletxml").toFile();
		File template = new File(dir, "portlet_base.xml");
		Task task = task(dir);
		try {
			// The default template, portlet_base.xml in the base directory, does not exist yet, so
			// the message names its absolute path.
			task.getTemplateFile();
			fail();
		} catch (RuntimeException e) {
			assertEquals(StringUtil.printf(Messages.getString("PortletXMLBase._Does_not_exist"), template.getAbsolutePath()), e.getMessage());
		}
		template.createNewFile();
		// Once the template exists, the output defaults to portlet.xml in the same base directory.
		assertEquals(new File(dir, "portlet.xml").getAbsolutePath(), task.getOutputFile().getAbsolutePath());

		task = task(dir);
		task.setOutputFile(template);
		try {
			// Naming the template itself as the output is refused.
			task.getOutputFile();
			fail();
		} catch (RuntimeException e) {
			assertEquals(StringUtil.printf(Messages.getString("PortletXMLBase.Error_The_output_file_cannot_be_the_same_as_the_template_file"),
				template.getAbsolutePath()), e.getMessage());
		}
	}

	@Test
	public void propertiesAreLookedUpInTheModelsOfTheRootDirectory() throws Exception {
		Task task = new Task();
		try {
			// With no root directory set, the lookup fails and the message names
			// valvatia.rootDirectory.
			task.getExternalModelProperties();
			fail();
		} catch (RuntimeException e) {
			assertEquals(StringUtil.printf(Messages.getString("PortletXMLBase.Missing_property"), "valvatia.rootDirectory"), e.getMessage());
		}
		List quads = new ArrayList();
		quads.add(new Quadruple("m", "p", "PortletTitle", "First"));
		quads.add(new Quadruple("m", "p", "PortletTitle", "Second"));
		quads.add(new Quadruple("m", "p", "PortletTitle", ""));
		quads.add(new Quadruple("m", "p", "PortletKeywords", ""));
		// The last non-empty value wins: Second replaces First, the empty value after it is
		// ignored, and a key whose only value is empty gives the default, as a missing key does.
		assertEquals("Second", task.getProperty(quads, "PortletTitle", "none"));
		assertEquals("none", task.getProperty(quads, "PortletKeywords", "none"));
		assertEquals("none", task.getProperty(quads, "PortletName", "none"));

		// the example's models in a root of their own, with the store that keeps one set a models path
		Path root = Files.createTempDirectory("portletxml").resolve("WEB-INF");
		// A relative path, so the test must run with the module folder as its working directory.
		Path source = new File("example/WEB-INF").toPath();
		Stream<Path> files = Files.walk(source);
		for (Iterator<Path> i = files.iterator(); i.hasNext();) {
			Path p = i.next();
			// Files.walk gives the start folder first and each folder before its contents, so
			// copying in that order creates root and every folder before the files inside it.
			Files.copy(p, root.resolve(source.relativize(p).toString()));
		}
		files.close();
		// Opened in append mode, so the copied settings are kept and this setting is added after
		// them.
		FileWriter settings = new FileWriter(root.resolve("config/valvatia.properties").toFile(), true);
		settings.write("valvatia.settings.sourcemodelmanager.externalmodelpropertiesclass="
			+ MultiPathExternalModelPropertiesStorage.class.getName() + "\n");
		settings.close();
		task.setRootDirectory(root.toString());
		// The lookup takes the cleaned-up model id, with slashes and no extension.
		Collection weather = task.getExternalModelProperties().findByModelID("samples/Weather");
		assertEquals("true", task.getProperty(weather, "PortletModel", "false"));
		assertEquals("Weather today", task.getProperty(weather, "PortletTitle", null));
		Collection helper = task.getExternalModelProperties().findByModelID("samples/Helper");
		// Helper gives false, whether its PortletModel is saved as false or missing, since false
		// is also the default passed.
		assertEquals("false", task.getProperty(helper, "PortletModel", "false"));

		// the C2A captions of a model go to its resource bundle below classes/
		Properties props = new Properties();
		task.addWsdlProperties(task.getExternalModelProperties().findByModelID("samples/Orders"), props);
		assertEquals("Show the order", props.getProperty("show.the.order.key"));
		// The bundle is written below the root's classes folder at the nls path derived from the
		// model id, and reads back equal to what was added.
		task.writeResourceProperties(props, task.getPropertyFileName("samples/Orders"));
		Properties written = new Properties();
		FileInputStream in = new FileInputStream(root.resolve("classes/nls/samples/orders.properties").toFile());
		written.load(in);
		in.close();
		assertEquals(props, written);

		// captions that do not parse fail the task rather than leaving the bundle without them
		quads.add(new Quadruple("m", "p", "WSDLResourceProperty", "<Properties><Property><Key>a.key</Key><Value>A</Property></Properties>"));
		try {
			// The parse failure arrives wrapped in a WrappedException.
			task.addWsdlProperties(quads, props);
			fail();
		} catch (WrappedException e) {
		}
	}
}
