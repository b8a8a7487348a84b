/*
 * Checks that IA_CopyLink copies the link file from the designer's eclipse folder under
 * USER_INSTALL_DIR into the links folder of each chosen directory in INSTALL_DIRS. A null entry is
 * passed over, and an existing link file is fully replaced. The first directory is stored as
 * USER_MAGIC_FOLDER_1.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IA_CopyLinkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesTheLinkFileIntoEachChosenPlatform() throws Exception {
		String link = Messages.getString("IA_LinkFileName");
		File install = tmp.newFolder("install");
		File first = tmp.newFolder("first");
		File second = tmp.newFolder("second");
		write(new File(install, Messages.getString("IA_DesignerName") + "/eclipse/" + link), "path=/opt/designer\n");
		// The existing file holds a longer path, so leftover bytes would show if the copy did not
		// fully replace it.
		write(new File(second, "links/" + link), "path=/an/older/and/longer/path\n");
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", install.getPath());
		// The null in the middle checks that the action passes over an empty choice and still
		// reaches the directory after it.
		ip.setVariable("INSTALL_DIRS", new String[] {first.getPath(), null, second.getPath()});

		new IA_CopyLink().install(ip);

		assertEquals("path=/opt/designer\n", read(new File(first, "links/" + link)));
		assertEquals("path=/opt/designer\n", read(new File(second, "links/" + link)));
		assertEquals(first.getPath(), ip.getVariable("USER_MAGIC_FOLDER_1"));
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
