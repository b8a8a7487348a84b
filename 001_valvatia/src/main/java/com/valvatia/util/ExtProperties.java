package com.valvatia.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Writes Properties into an existing properties file in place: comments, blank lines and the
 * order of the entries stay, the values of the keys given are replaced, and keys the file lacks
 * are appended. Keys and values are escaped as Properties.store escapes them.
 */
public class ExtProperties {

	private static final String ENCODING = "ISO-8859-1";

	/**
	 * @param props the entries to write (their defaults are not written)
	 * @param fileName the properties file; it is created if it does not exist
	 * @param merge true keeps the file's other keys; false drops every key that props lacks, so
	 * the file holds exactly the entries of props
	 */
	public static void store(Properties props, String fileName, boolean merge) throws IOException {
		File file = new File(fileName);
		String eol = System.getProperty("line.separator");
		List lines = new ArrayList();
		Set written = new HashSet();
		if (file.exists()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
						lines.add(line);
						continue;
					}
					// an entry goes on over the next line while it ends in an odd number of
					// backslashes
					String entry = line;
					while (endsInContinuation(line) && (line = in.readLine()) != null) {
						entry = entry + eol + line;
					}
					Properties old = new Properties();
					old.load(new StringReader(entry));
					String key = old.isEmpty() ? "" : (String) old.keys().nextElement();
					if (props.containsKey(key)) {
						// a key the file holds twice is written once, at its first place; an
						// unchanged value keeps its line as it was
						if (written.add(key)) {
							Object value = props.get(key);
							lines.add(value.equals(old.get(key)) ? entry : format(key, value));
						}
					} else if (merge) {
						lines.add(entry);
					}
				}
			} finally {
				in.close();
			}
		}
		for (Enumeration keys = props.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			if (!written.contains(key)) {
				lines.add(format(key, props.get(key)));
			}
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
		try {
			for (Iterator i = lines.iterator(); i.hasNext(); ) {
				out.write((String) i.next());
				out.write(eol);
			}
		} finally {
			out.close();
		}
	}

	private static boolean endsInContinuation(String line) {
		int slashes = 0;
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
			slashes++;
		}
		return slashes % 2 == 1;
	}

	/**
	 * One entry as Properties.store writes it, without the date comment it adds.
	 */
	private static String format(Object key, Object value) throws IOException {
		Properties one = new Properties();
		one.put(key, value);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		one.store(bytes, null);
		BufferedReader in = new BufferedReader(new StringReader(bytes.toString(ENCODING)));
		String line = in.readLine();
		while (line != null && line.startsWith("#")) {
			line = in.readLine();
		}
		return line;
	}
}
