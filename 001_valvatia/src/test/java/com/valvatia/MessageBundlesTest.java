/*
 * Cross-checks message keys against bundles by reading source text, not by running the callers.
 * Two patterns pull the owner class and literal key from each lookup in every module's
 * src/main/java. check resolves the owner to a package, and keysOf finds the owner's source, reads
 * its bundle name and loads the keys, caching the result per owner in bundles. The first test
 * gathers every miss into one list. The second test loads each Messages class of this module, so a
 * bundle absent from the class path fails its static initializer.
 */
package com.valvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Scans the sources of all four modules for the keys that the code asks of its bundles
 * (Messages.getString("key"), XRes.getString/res("key"), Message.format(XRes.res(), "key", ...))
 * and checks that the bundle of the class called holds each of them.
 */
public class MessageBundlesTest {

	/**
	 * Group 1 is an optional dotted qualifier, group 2 the class and group 3 the literal key; for
	 * example com.valvatia.xml.core.Messages.getString("a.b") gives "com.valvatia.xml.core.",
	 * "Messages" and "a.b". Keys built at run time are not literals and are not seen.
	 */
	private static final Pattern KEY_CALL = Pattern.compile(
			"([\\w.]*?)(\\w+)\\s*\\.\\s*(?:getString|res)\\s*\\(\\s*\"([^\"]+)\"\\s*[),]");
	/**
	 * Covers the forms where the key follows res() instead of sitting inside it, such as
	 * XRes.res().getString("k") or XRes.res(), "k"; no qualifier is captured, so the owner is
	 * resolved from the calling file.
	 */
	private static final Pattern RES_CALL = Pattern.compile(
			"(\\w+)\\s*\\.\\s*res\\s*\\(\\s*\\)\\s*(?:\\.\\s*getString\\s*\\(|,)\\s*\"([^\"]+)\"\\s*[),]");
	/**
	 * Takes the bundle base name from a BUNDLE_NAME constant or from a literal handed to a
	 * super(...) call, limited to com.valvatia names; only the first hit in a source is used.
	 */
	private static final Pattern BUNDLE_NAME = Pattern.compile(
			"(?:BUNDLE_NAME\\s*=|super\\s*\\()\\s*\"(com\\.valvatia\\.[\\w.]+)\"");
	private static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)\\s*;");

	/**
	 * Modules are the directories beside the working directory named like 00N_name, so the tests
	 * expect to run from inside one module directory.
	 */
	private final File[] modules = new File("..").listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.matches("00\\d_\\w+");
		}
	});
	/** bundle-loading class (package.Class) -> its keys, or null when the class loads no bundle */
	private final Map bundles = new HashMap();

	@Test
	public void everyKeyOfTheSourcesIsInItsBundle() throws Exception {
		List missing = new ArrayList();
		int checked = 0;
		for (int i = 0; i < modules.length; i++) {
			List files = new ArrayList();
			listJava(new File(modules[i], "src/main/java"), files);
			for (int f = 0; f < files.size(); f++) {
				// Sources are decoded as UTF-8 before matching; a file without a package statement
				// is treated as being in package "".
				String src = new String(Files.readAllBytes(((File) files.get(f)).toPath()), "UTF-8");
				Matcher p = PACKAGE.matcher(src);
				String pkg = p.find() ? p.group(1) : "";
				Matcher m = KEY_CALL.matcher(src);
				while (m.find())
					checked += check(src, pkg, m.group(1), m.group(2), m.group(3), missing);
				m = RES_CALL.matcher(src);
				while (m.find())
					checked += check(src, pkg, "", m.group(1), m.group(2), missing);
			}
		}
		// Without this floor, a scan that found no sources would pass with an empty miss list.
		assertTrue("too few keys found: " + checked, checked > 1000);
		// Comparing against "[]" puts the whole list of missing owner: key pairs into the failure
		// message.
		assertEquals("keys missing from their bundles", "[]", missing.toString());
	}

	@Test
	public void everyMessagesClassLoadsItsBundle() throws Exception {
		List files = new ArrayList();
		// Only this module's own sources are scanned here, relative to the working directory.
		listJava(new File("src/main/java"), files);
		int loaded = 0;
		for (int f = 0; f < files.size(); f++) {
			File file = (File) files.get(f);
			String src = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			// A Messages.java without a static final ResourceBundle field is skipped, so only
			// classes that load a bundle in their initializer are counted.
			if (file.getName().equals("Messages.java") && src.indexOf("static final ResourceBundle") >= 0) {
				Matcher p = PACKAGE.matcher(src);
				p.find();
				// the class loads its bundle when it initializes, so a missing bundle fails here
				Class.forName(p.group(1) + ".Messages");
				loaded++;
			}
		}
		assertTrue(loaded > 50);
	}

	/** Returns 1 if the key was checked against a bundle, 0 if the owner loads none. */
	private int check(String src, String pkg, String qualifier, String owner, String key, List missing)
			throws Exception {
		// A captured qualifier names the package once its trailing dot is cut off; otherwise the
		// calling file's package is assumed, as for a class used from the same package.
		String ownerPkg = qualifier.length() > 0 ? qualifier.substring(0, qualifier.length() - 1) : pkg;
		Matcher imp = Pattern.compile("import\\s+([\\w.]+)\\." + owner + "\\s*;").matcher(src);
		// An import of the owner takes over only when the calling package has no source of that
		// name; for example, a file in com.valvatia.a that imports com.valvatia.b.Messages, with
		// no a/Messages.java, resolves to com.valvatia.b.
		if (qualifier.length() == 0 && imp.find() && findSource(ownerPkg, owner) == null)
			ownerPkg = imp.group(1);
		Properties keys = keysOf(ownerPkg, owner);
		// Owners with no source, or with no recognisable bundle name, give null and are not
		// counted; a call like bundle.getString("x") on a local variable is skipped this way.
		if (keys == null)
			return 0;
		if (!keys.containsKey(key))
			missing.add(ownerPkg + "." + owner + ": " + key);
		return 1;
	}

	private Properties keysOf(String pkg, String owner) throws Exception {
		String id = pkg + "." + owner;
		// containsKey is tested instead of get so that null results are cached too; each owner's
		// source and bundle is read only once.
		if (bundles.containsKey(id))
			return (Properties) bundles.get(id);
		Properties keys = null;
		File source = findSource(pkg, owner);
		if (source != null) {
			Matcher m = BUNDLE_NAME.matcher(new String(Files.readAllBytes(source.toPath()), "UTF-8"));
			if (m.find()) {
				String path = m.group(1).replace('.', '/') + ".properties";
				File module = source.getCanonicalFile().getParentFile();
				// Walks up from the source file to the enclosing 00N_name directory, which holds
				// that module's src/main/resources.
				while (!module.getName().matches("00\\d_\\w+"))
					module = module.getParentFile();
				keys = new Properties();
				if (module.getName().equals(new File(".").getCanonicalFile().getName())) {
					// this module's bundles must load from the class path
					ResourceBundle bundle = ResourceBundle.getBundle(m.group(1));
					// Only the keys matter, so the values are placeholders; getKeys also lists
					// keys inherited from parent bundles.
					for (Enumeration e = bundle.getKeys(); e.hasMoreElements();)
						keys.put(e.nextElement(), "");
				} else {
					// For other modules, only the base properties file is read, without locale
					// variants.
					InputStream in = new FileInputStream(new File(module, "src/main/resources/" + path));
					keys.load(in);
					in.close();
				}
			}
		}
		bundles.put(id, keys);
		return keys;
	}

	private File findSource(String pkg, String owner) {
		for (int i = 0; i < modules.length; i++) {
			// Modules are tried in listFiles order, and the first one holding the file wins.
			File f = new File(modules[i], "src/main/java/" + pkg.replace('.', '/') + "/" + owner + ".java");
			if (f.exists())
				return f;
		}
		return null;
	}

	private static void listJava(File dir, List files) {
		File[] list = dir.listFiles();
		// A directory that does not exist lists as null and adds nothing, so a module without
		// src/main/java is passed over.
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isDirectory())
				listJava(list[i], files);
			else if (list[i].getName().endsWith(".java"))
				files.add(list[i]);
		}
	}
}
