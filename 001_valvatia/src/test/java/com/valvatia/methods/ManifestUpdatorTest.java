/*
 * Builds a throwaway root with the web app's config copied in and a manifest template in a scripts
 * folder beside it, then runs ManifestUpdator.main with an output path and a version. The written
 * manifest is read back and checked. It is then packed into lib/factory.jar under the same root,
 * so ServerVersion reads the version from the jar. valvatia.rootDirectory must be set before main
 * runs, and the jar must exist before getJarVersion is called.
 */
package com.valvatia.methods;

import static org.junit.Assert.*;

import com.valvatia.ServerVersion;
import com.valvatia.util.SimpleObscureHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.Test;

public class ManifestUpdatorTest {

	@Test
	public void theNewManifestCarriesTheVersionThatServerVersionReadsFromTheJar() throws Exception {
		// a web app root of its own (its settings copied), with the template default<name>.mf in
		// the scripts folder beside the web app
		Path base = Files.createTempDirectory("manifest");
		// The source config comes from the valvatia.webapp.dir property, or target/webapp when
		// that is unset.
		Path config = new File(System.getProperty("valvatia.webapp.dir", "target/webapp"), "WEB-INF/config").toPath();
		Path webInf = base.resolve("web/WEB-INF");
		Files.createDirectories(webInf);
		// Files.walk yields the config directory itself first, then each entry before its
		// children. The first path relativizes to an empty string, so it creates webInf/config
		// itself, and Files.copy makes each directory as an empty directory before any file inside
		// it is copied.
		Stream<Path> files = Files.walk(config);
		for (Iterator<Path> i = files.iterator(); i.hasNext();) {
			Path p = i.next();
			Files.copy(p, webInf.resolve("config").resolve(config.relativize(p).toString()));
		}
		// Closing the walk stream releases the directory handles it holds.
		files.close();
		System.setProperty("valvatia.rootDirectory", webInf.toString());
		base.resolve("scripts").toFile().mkdir();
		FileWriter template = new FileWriter(base.resolve("scripts/defaultfactory.mf").toFile());
		template.write("Manifest-Version: 1.0\nImplementation-Title: factory\nImplementation-Version: 0.0.0\n");
		template.close();

		File mf = base.resolve("factory.mf").toFile();
		ManifestUpdator.main(new String[] {mf.getPath(), "6.0.1"});
		FileInputStream in = new FileInputStream(mf);
		Manifest manifest = new Manifest(in);
		in.close();
		Attributes attributes = manifest.getMainAttributes();
		String version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		// The given version gains a dot and twelve digits; for example 6.0.1.123456789012 matches,
		// and a bare 6.0.1 does not.
		assertTrue(version, version.matches("6\\.0\\.1\\.\\d{12}"));
		assertEquals("factory", attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE));
		assertEquals("Example Vendor", attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR));
		// The Creator attribute is only readable after unobscuring, and it must give back the name
		// of the user running the test.
		assertEquals(System.getProperty("user.name"), new SimpleObscureHandler().unobscure(attributes.getValue("Creator")));

		// the jar it goes into: lib/factory.jar of the root
		webInf.resolve("lib").toFile().mkdir();
		// Passing the manifest to JarOutputStream writes it into the jar, so an otherwise empty
		// jar is enough for ServerVersion.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(webInf.resolve("lib/factory.jar").toFile()), manifest);
		jar.close();
		assertEquals(version, new ServerVersion().getJarVersion());
	}
}
