package com.valvatia.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends in a dot and the given extension, in any case: "xml" accepts
 * "a.xml" and "B.XML".
 */
public class ExtensionFilenameFilter implements FilenameFilter {

	private String suffix;

	/**
	 * @param extension the extension without its dot, e.g. "xml"
	 */
	public ExtensionFilenameFilter(String extension) {
		suffix = "." + extension.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(suffix);
	}
}
