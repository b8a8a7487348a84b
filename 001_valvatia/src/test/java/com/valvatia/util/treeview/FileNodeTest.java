/*
 * Builds a FileNode over a temporary folder that holds one empty file. It checks the node's name
 * and its canonical-path id, and that the file becomes a childless child whose data is the File
 * itself.
 */
package com.valvatia.util.treeview;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileNodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aDirectoryBecomesANodeWithOneChildPerEntry() throws Exception {
		File dir = tmp.newFolder("models");
		File model = new File(dir, "a.model");
		model.createNewFile();

		Node root = new FileNode(dir);
		assertEquals("models", root.getName());
		assertEquals(dir.getCanonicalPath(), root.getId());
		assertTrue(root.hasChildren());
		Node child = root.getChildren()[0];
		assertEquals("a.model", child.getName());
		assertEquals(model, child.getData());
		assertFalse(child.hasChildren());
	}
}
