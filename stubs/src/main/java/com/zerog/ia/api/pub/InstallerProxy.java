/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The installer's handle given to CustomCodeAction.install: the installer variables, kept in a
 * map. "$X$" and "X" name the same variable. The rule and panel proxies share this table.
 */
public class InstallerProxy {

	private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

	private Map variables = new HashMap();

	public Object getVariable(String name) {
		return variables.get(nameOf(name));
	}

	public void setVariable(String name, Object value) {
		variables.put(nameOf(name), value);
	}

	/**
	 * Replaces each "$X$" in the text by the value of variable X; an unset variable gives "".
	 */
	public String substitute(String text) {
		StringBuffer out = new StringBuffer();
		Matcher m = VARIABLE.matcher(text);
		while (m.find()) {
			Object value = variables.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static String nameOf(String name) {
		if (name.length() > 1 && name.startsWith("$") && name.endsWith("$"))
			return name.substring(1, name.length() - 1);
		return name;
	}
}
