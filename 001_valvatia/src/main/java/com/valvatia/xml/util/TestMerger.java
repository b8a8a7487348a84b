/*
 * Runs merge tests from data files. Each file has a leading comment, then an XML document with
 * dest, source, transforms and expected sections. The transforms run in document order, and the
 * test passes when the serialized result equals the expected tree.
 */
package com.valvatia.xml.util;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

public class TestMerger {
	/**
	 * Reads the whole file in chunks of 4000 characters, using the platform's default charset.
	 */
	private static String getFileContent(String filename) throws FileNotFoundException, IOException {
		StringBuffer sb = new StringBuffer();
		FileReader fr = new FileReader(filename);
		try {
			char[] buf = new char[4000];
			while (true) {
				int bytes = fr.read(buf, 0, 4000);
				if (bytes == -1)
					break;
				sb.append(buf, 0, bytes);
			}
		} finally {
			fr.close();
		}
		return sb.toString();
	}

	private static boolean doTest(String s) throws Exception {
		
		// Everything up to and including the first "-->" is dropped before parsing.
		int commentEnd = s.indexOf("-->");
		s = s.substring(commentEnd + 3);

		IXml x = XmlUtil.parseXml(s);

		// The dest and source trees are detached so that each becomes a root. Merger climbs the
		// parents of each source node until it finds none, so the test tree's wrappers stay out of
		// the merge.
		IXml dest = x.findElement("dest").getFirstChildElement();
		dest.getParentElement().removeChildElement(dest);
		IXml src = x.findElement("source").getFirstChildElement();
		src.getParentElement().removeChildElement(src);
		Iterator transforms = x.findElement("transforms").getChildren().iterator();

		while (transforms.hasNext()) {
			IXml transform = (IXml) transforms.next();
			// A map transform merges into a fresh copy that replaces dest. Any other transform
			// regroups src in place, so later map transforms see the grouped source.
			if (transform.getAttribute("type").equals("map")) {
				Merger m = new Merger();
				m.setKeepChildrenOnCopy(true);
				m.setCreateNew(true);
				dest = m.merge(dest, src, transform);
			} else {
				Grouper g = new Grouper();
				g.group(src, Class.forName(transform.getText("classname")), transform.getText("source"), transform.getText("newParent"));
			}
		}
		IXml expected = x.findElement("expected").getFirstChildElement();
		expected.getParentElement().removeChildElement(expected);

		// The check compares strings, so whitespace and attribute order must match exactly.
		return expected.toString().equals(dest.toString());
	}

	public static void main(String[] args) throws Exception {
		// Sets the application root property before any test runs; each test reads its file from
		// the data directory under this root.
		String webinfdir = "C:\\eclipse\\cobra_1215\\workspace\\cobra1215\\WEB-INF";
		System.setProperty("valvatia.rootDirectory", webinfdir);
      
		if (doTest(getFileContent(webinfdir + "\\data\\JtoY.xml"))) {
			System.out.println("hooray!");
		} else {
			System.out.println(":-( ");
		}
		
		if (doTest(getFileContent(webinfdir + "\\data\\JtoT.xml"))) {
			System.out.println("hooray!");
		} else {
			System.out.println(":-( ");
		}

		if (doTest(getFileContent(webinfdir + "\\data\\FtoU.xml"))) {
			System.out.println("hooray!");
		} else {
			System.out.println(":-( ");
		}

		if (doTest(getFileContent(webinfdir + "\\data\\GtoV.xml"))) {
			System.out.println("hooray!");
		} else {
			System.out.println(":-( ");
		}
	}
}
