/*
 * Checks the properties-file writers, ObservableProperties.changeProperties and
 * ExtProperties.store with merge on and off, against a file that holds comments, a continued line
 * and both key separators. Each test writes the fixture into a fresh temporary folder and applies
 * its changes. It then compares the raw text and reloads the file with java.util.Properties, to
 * show that the written escapes read back as the same values.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The fixture mixes both comment styles (# and !), a value carried onto a second line by a
	 * trailing backslash, a blank line and a colon separator, so a rewrite must keep or replace
	 * each kind.
	 */
	private static final String FILE =
		"# settings\n" +
		"a=1\n" +
		"! old style comment\n" +
		"b = two \\\n" +
		"    lines\n" +
		"\n" +
		"c:3\n";

	private File write(String text) throws IOException {
		File f = tmp.newFile("valvatia.properties");
		// ISO-8859-1 is the encoding Properties.load uses for a byte stream, so the bytes written
		// here and the values read back agree.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	private static String read(File f) throws IOException {
		// Line endings are turned into \n so the expected strings hold on any platform.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void changingAnObservedPropertyRewritesOnlyItsLineAndAppendsNewKeys() throws IOException {
		File f = write(FILE);
		ObservableProperties observed = new ObservableProperties(f.getPath(), "test");
		Properties changes = new Properties();
		changes.setProperty("b", "x=y:\u00e9");
		changes.setProperty("new key", "4");
		observed.changeProperties(changes);

		assertEquals("# settings\na=1\n! old style comment\nb=x\\=y\\:\\u00E9\n\nc:3\nnew\\ key=4\n", read(f));
		Properties back = load(f);
		assertEquals("x=y:\u00e9", back.getProperty("b"));
		assertEquals("1", back.getProperty("a"));
		assertEquals("4", back.getProperty("new key"));
	}

	@Test
	public void mergeKeepsTheFilesOtherKeys() throws IOException {
		File f = write(FILE);
		Properties props = new Properties();
		props.setProperty("c", "three");
		ExtProperties.store(props, f.getPath(), true);

		Properties back = load(f);
		assertEquals("three", back.getProperty("c"));
		assertEquals("two lines", back.getProperty("b"));
	}

	@Test
	public void withoutMergeTheFileHoldsExactlyTheGivenKeys() throws IOException {
		File f = write(FILE);
		Properties props = new Properties();
		props.setProperty("c", "three");
		ExtProperties.store(props, f.getPath(), false);

		// Without merge, the lines of a and of b with its continuation are dropped, while the
		// comments and the blank line stay and c keeps its place, now with an = separator.
		assertEquals("# settings\n! old style comment\n\nc=three\n", read(f));
	}

	@Test
	public void aMissingFileIsCreated() throws IOException {
		File f = new File(tmp.getRoot(), "new.properties");
		Properties props = new Properties();
		props.setProperty("valvatia.settings.trialID", "123");
		ExtProperties.store(props, f.getPath(), true);
		// Properties.equals compares entries, so the created file holds exactly the one key.
		assertEquals(props, load(f));
	}
}
