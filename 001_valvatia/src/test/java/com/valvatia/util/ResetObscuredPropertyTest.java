/*
 * Drives the interactive ResetObscuredProperty.main by feeding its answers through System.in and
 * capturing System.out. It checks two messages: the one for a file that does not exist, and the
 * one naming the file it changes. It then reloads the file to see the obscured password replaced,
 * the other key kept, and the old value kept in a .bak backup.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

public class ResetObscuredPropertyTest {

	private static Properties load(File file) throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		return props;
	}

	@Test
	public void thePromptsResetTheValueAndKeepABackup() throws Exception {
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		SimpleObscureHandler obscure = new SimpleObscureHandler();
		// Deleting the unique temporary file and creating a directory under the same name gives a
		// fresh directory for this test.
		File dir = File.createTempFile("reset", "");
		dir.delete();
		dir.mkdirs();
		File file = new File(dir, "db.properties");
		FileWriter writer = new FileWriter(file);
		// The password is stored through the same obscure handler, so the tool can match the typed
		// current value secret1.
		writer.write("db.user=app\ndb.password=" + obscure.obscure("secret1") + "\n");
		writer.close();
		File missing = new File(dir, "none.properties");

		// a file that does not exist is asked for again; then the name, the current value and the
		// new value twice
		String answers = missing.getPath() + "\n" + file.getPath() + "\ndb.password\nsecret1\nsecret2\nsecret2\n";
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(answers.getBytes("UTF-8")));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ResetObscuredProperty.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// The expected text is taken from the same message keys, formatted with StringUtil.printf
		// and the canonical path, so the check follows any change to the message text.
		assertTrue(text, text.contains(StringUtil.printf(Messages.getString("ResetObscuredProperty.7"), missing.getCanonicalPath())));
		assertTrue(text, text.contains(StringUtil.printf(Messages.getString("ResetObscuredProperty.19"), file.getCanonicalPath())));

		Properties props = load(file);
		assertEquals("secret2", obscure.unobscure(props.getProperty("db.password")));
		assertEquals("app", props.getProperty("db.user"));
		File backup = new File(dir, "db.properties.bak");
		// The backup holds the file as it was before the change, still with the old password.
		assertEquals("secret1", obscure.unobscure(load(backup).getProperty("db.password")));
	}
}
