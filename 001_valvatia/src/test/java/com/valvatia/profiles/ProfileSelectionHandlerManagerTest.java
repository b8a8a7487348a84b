/*
 * Writes three files into a temporary folder and points
 * ProfileSelectionHandlerManager.HANDLER_DIRECTORY_PROPERTY at it through a BSConfig value
 * override. The test then collects the names that getHandlers yields. Only the two .xml files
 * count, whatever the case of the extension; the malformed .txt file is skipped without error.
 */
package com.valvatia.profiles;

import static org.junit.Assert.*;

import com.valvatia.BSConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileSelectionHandlerManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void homeDir() {
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		BSConfig.getHomedirCanonical();
	}

	@After
	public void unconfigure() {
		BSConfig.setValueOverride(null);
	}

	private void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void handlersAreReadFromTheXmlFilesOfTheDirectoryOnly() throws Exception {
		final File dir = tmp.newFolder("selection_handlers");
		write(dir, "explicit.xml", "<Handler name=\"Explicit\" class=\"x.Explicit\"/>");
		write(dir, "roles.XML", "<Handler name=\"Roles\" class=\"x.Roles\"/>");
		write(dir, "notes.txt", "not xml <");
		BSConfig.setValueOverride(new BSConfig.ValueOverride() {
			public String getProperty(String key) {
				// Every key other than the handler directory answers null.
				return key.equals(ProfileSelectionHandlerManager.HANDLER_DIRECTORY_PROPERTY) ? dir.getPath() : null;
			}
		});

		List<String> names = new ArrayList<String>();
		for (Iterator i = new ProfileSelectionHandlerManager().getHandlers(); i.hasNext(); ) {
			names.add((String) i.next());
		}
		// Sorting keeps the assertion independent of the directory's listing order.
		Collections.sort(names);
		assertEquals("[Explicit, Roles]", names.toString());
	}
}
