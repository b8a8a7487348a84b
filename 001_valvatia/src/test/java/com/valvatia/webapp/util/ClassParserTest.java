/*
 * ClassParser.parseClass reads a Java source file into a ClassInfoImpl, filling in names,
 * supertypes, imports, comments, members, methods and inner classes, while skipping the code
 * inside the sample's generated regions. The round-trip test adds a generated member, writes the
 * class back with toString, and parses that text again, so the writer and the parser must agree on
 * the region markers. The small temporary sources cover a comment holding a backslash, a class
 * with no name, a missing file, and an anonymous class inside a method. sourceFile and list are
 * the helpers behind these checks.
 */
package com.valvatia.webapp.util;

import static org.junit.Assert.*;

import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.structures.ClassInfoImpl;
import com.valvatia.webapp.structures.ClassInfoImpl.VariableDeclarator;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ClassParserTest {

	/**
	 * The path is relative, so these tests must run with the module folder as the working
	 * directory.
	 */
	private static final String SAMPLE = "src/test/resources/com/valvatia/webapp/util/ClassParserSample.txt";

	@Test
	public void readsTheClassItemsAndSkipsTheGeneratedRegions() {
		ClassInfo classInfo = new ClassInfoImpl();
		// parseClass returns nothing the tests use; it fills the ClassInfo it is given.
		ClassParser.parseClass(classInfo, SAMPLE);

		assertEquals("com.acme.tools.Widget", classInfo.getClassName());
		assertEquals("Widget", classInfo.getName());
		assertEquals("Base", classInfo.getExtends());
		// The iterators are drained into lists and compared in order, so implements and imports
		// must come back in source order.
		assertEquals(Arrays.asList(new String[] {"Runnable", "java.io.Serializable"}), list(classInfo.getImplements()));
		assertEquals(Arrays.asList(new String[] {"java.io.*", "java.util.List"}), list(classInfo.getImports()));
		assertTrue(classInfo.getDescription().indexOf("Sample source") > 0);
		assertTrue(classInfo.getComment().indexOf("nested classes") > 0);

		// the generated member and method are left to the generator
		List members = list(classInfo.getMembers());
		// A field declared as "count = 1, total" is one Member with two declarators, not two
		// members.
		assertEquals(1, members.size());
		Member count = (Member) members.get(0);
		assertEquals("private", count.getModifier());
		assertEquals("int", count.getType());
		assertEquals("/** the count */", count.getComment());
		List declarators = list(count.getDeclarators());
		// The first declarator keeps its initializer as the text "1"; the second has none, and
		// that is reported as null, not as an empty string.
		assertEquals("1", ((VariableDeclarator) declarators.get(0)).getDefaultValue());
		assertEquals("total", ((VariableDeclarator) declarators.get(1)).getName());
		assertNull(((VariableDeclarator) declarators.get(1)).getDefaultValue());
		// getMethod returns null for a name it does not know, which is how the test shows the
		// generated method was skipped.
		assertNull(classInfo.getMethod("generatedMethod"));

		Method run = classInfo.getMethod("run");
		assertEquals(1, list(classInfo.getMethods()).size());
		// the comment on the field's line is not taken as the method's comment
		assertEquals("", run.getComment());
		assertEquals("public", run.getModifier());
		assertEquals("void", run.getReturnType());
		List args = list(run.getArguments());
		assertEquals("times", ((ArgumentInfo) args.get(0)).getName());
		assertEquals("String[]", ((ArgumentInfo) args.get(1)).getType());
		assertEquals(2, args.size());
		assertEquals(Arrays.asList(new String[] {"java.io.IOException", "IllegalStateException"}), list(run.getThrows()));
		// Line endings are normalized so these checks hold whether the sample is saved with CRLF
		// or LF.
		String body = run.getBody().replaceAll("\r\n", "\n");
		assertTrue(body, body.indexOf("\n        // kept in the body\n") > 0);
		// The generated loop region inside the body is reduced to a placeholder named "loop", so
		// the code inside it ("count += i") is gone.
		assertTrue(body, body.indexOf("\n            /*##GENERATED_PLACEHOLDER#loop#*/\n        }\n") > 0);
		assertEquals(-1, body.indexOf("count += i"));

		// Inner classes are looked up by their simple name. Constants is a static class, and
		// Listener is an interface whose method is flagged as an interface method too.
		ClassInfo constants = classInfo.getInnerClass("Constants");
		assertFalse(constants.isInterface());
		assertEquals("static", constants.getModifier());
		assertEquals("NAME", ((Member) constants.getMembers().next()).getName());
		assertEquals("{ return \"w\" + NAME; }", constants.getMethod("label").getBody().trim());

		ClassInfo listener = classInfo.getInnerClass("Listener");
		assertTrue(listener.isInterface());
		assertEquals("java.util.EventListener", listener.getExtends());
		assertTrue(listener.getMethod("changed").isInterface());
		assertEquals(2, list(classInfo.getInnerClasses()).size());
	}

	@Test
	public void writesBackTheGeneratedRegionsAndReadsTheWrittenClass() throws Exception {
		ClassInfo classInfo = new ClassInfoImpl();
		ClassParser.parseClass(classInfo, SAMPLE);
		// addMember returns the new member, so setGenerated can be chained; a generated member is
		// written inside the generated block.
		classInfo.addMember("generatedName", "String", "private", "\"g2\"").setGenerated(true);

		String text = classInfo.toString();
		int begin = text.indexOf("/*##GENERATED_BEGIN*/");
		int end = text.indexOf("/*##GENERATED_END*/");
		// The new member must fall between the GENERATED_BEGIN and GENERATED_END markers, and that
		// block must come before the hand-written count field.
		assertTrue(text, begin > 0 && begin < text.indexOf("private String generatedName = \"g2\";") && text.indexOf("private String generatedName") < end);
		assertTrue(text, end < text.indexOf("private int count = 1, total;"));
		assertTrue(text, text.indexOf("/*##GENERATED_PLACEHOLDER#loop#*/") > 0);

		// parseClass takes a path, so the written text goes to a temporary file first.
		File file = sourceFile(text);

		ClassInfo reread = new ClassInfoImpl();
		ClassParser.parseClass(reread, file.getPath());
		assertEquals("com.acme.tools.Widget", reread.getClassName());
		// Reading it back still finds only count: generatedName sits in the generated region and
		// is skipped, like the sample's own generated member.
		assertEquals(1, list(reread.getMembers()).size());
		// The bodies are compared trimmed because the whitespace around a body can change on the
		// round trip.
		assertEquals(run(classInfo), run(reread));
		assertNotNull(reread.getInnerClass("Constants").getMethod("label"));
		assertTrue(reread.getInnerClass("Listener").isInterface());
	}

	@Test
	public void aCommentThatNamesAWindowsPathIsRead() throws Exception {
		// The comment holds a backslash followed by "u", which Java's lexer would take as the
		// start of a unicode escape, even inside a comment; the parser must still read the class
		// name.
		File file = sourceFile("/** Reads C:\\users\\data.xml */\npublic class Paths { }\n");
		ClassInfo classInfo = new ClassInfoImpl();
		ClassParser.parseClass(classInfo, file.getPath());
		assertEquals("Paths", classInfo.getName());
	}

	@Test
	public void everyFailureComesAsWrappedException() throws Exception {
		// A syntax error (here a class without a name) and a missing file both reach the caller as
		// WrappedException, with the cause available from getTargetException.
		File file = sourceFile("public class { }");
		try {
			ClassParser.parseClass(new ClassInfoImpl(), file.getPath());
			fail("parsed a class with no name");
		} catch (WrappedException e) {
			assertTrue(e.getTargetException().getClass().getName().endsWith("ParseException"));
		}
		try {
			ClassParser.parseClass(new ClassInfoImpl(), file.getPath() + ".missing");
			fail("parsed a missing file");
		} catch (WrappedException e) {
			assertTrue(e.getTargetException() instanceof java.io.FileNotFoundException);
		}
	}

	@Test
	public void aMethodOfAnAnonymousClassStaysInTheEnclosingBody() throws Exception {
		// The run method of the anonymous Runnable must not be counted as a method of Maker; it
		// stays as text inside the body of make.
		File file = sourceFile("public class Maker {\n\tpublic Runnable make(int n) {\n\t\treturn new Runnable() {\n\t\t\tpublic void run(String s) { }\n\t\t};\n\t}\n}\n");
		ClassInfo classInfo = new ClassInfoImpl();
		ClassParser.parseClass(classInfo, file.getPath());
		assertEquals(1, list(classInfo.getMethods()).size());
		String body = classInfo.getMethod("make").getBody();
		assertTrue(body, body.indexOf("return new Runnable() {") > 0 && body.indexOf("public void run(String s) { }") > 0);
	}

	/**
	 * The writer is closed before the path is returned, so the content is on disk before
	 * parseClass reads it. The temporary file is deleted when the JVM exits.
	 */
	private static File sourceFile(String text) throws Exception {
		File file = File.createTempFile("ClassParserTest", ".java");
		file.deleteOnExit();
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private static String run(ClassInfo classInfo) {
		return classInfo.getMethod("run").getBody().trim();
	}

	/**
	 * Drains the iterator, which consumes it, into a raw list, so the results can be indexed,
	 * sized and compared with equals.
	 */
	private static List list(Iterator iterator) {
		List list = new ArrayList();
		while (iterator.hasNext())
			list.add(iterator.next());
		return list;
	}
}
