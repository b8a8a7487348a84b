package com.valvatia.webapp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks a method call reference into the action name, the argument expressions and the
 * trailing xpath. Accepts the full form "${MethodCall/name(arg1, arg2)/path}" and the part
 * after "${MethodCall/", e.g. "name(arg1, arg2)/path". Arguments are split at the commas that
 * are outside nested parentheses, quotes and ${...} references.
 */
public class MethodCallReference {

	private static final String PREFIX = "${MethodCall/";

	private String actionName = null;
	private List arguments = new ArrayList();
	private String trailingXPath = null;

	public void parse(String reference)
	{
		actionName = null;
		arguments = new ArrayList();
		trailingXPath = null;

		String s = reference.trim();
		if (s.startsWith(PREFIX) && s.endsWith("}"))
			s = s.substring(PREFIX.length(), s.length() - 1);

		// the name ends at the first '(' or '/' outside a ${...} reference
		int len = s.length();
		int i = 0;
		int curly = 0;
		for (; i < len; i++)
		{
			char c = s.charAt(i);
			if (c == '$' && i + 1 < len && s.charAt(i + 1) == '{')
			{
				curly++;
				i++;
			}
			else if (c == '}' && curly > 0)
				curly--;
			else if (curly == 0 && (c == '(' || c == '/'))
				break;
		}
		actionName = s.substring(0, i).trim();

		if (i < len && s.charAt(i) == '(')
		{
			int parens = 0;
			char quote = 0;
			int start = i + 1;
			int j = start;
			for (; j < len; j++)
			{
				char c = s.charAt(j);
				if (quote != 0)
				{
					if (c == '\\')
						j++;
					else if (c == quote)
						quote = 0;
				}
				else if (c == '"' || c == '\'')
					quote = c;
				else if (c == '$' && j + 1 < len && s.charAt(j + 1) == '{')
				{
					curly++;
					j++;
				}
				else if (c == '}' && curly > 0)
					curly--;
				else if (curly == 0 && c == '(')
					parens++;
				else if (curly == 0 && c == ')')
				{
					if (parens == 0)
						break;
					parens--;
				}
				else if (curly == 0 && parens == 0 && c == ',')
				{
					arguments.add(s.substring(start, j).trim());
					start = j + 1;
				}
			}
			String last = s.substring(start, Math.min(j, len)).trim();
			if (last.length() > 0 || arguments.size() > 0)
				arguments.add(last);
			i = j + 1;
		}

		if (i < len && s.charAt(i) == '/')
			trailingXPath = s.substring(i + 1);
	}

	public String getActionName()
	{
		return actionName;
	}

	public int getArgumentCount()
	{
		return arguments.size();
	}

	/** The argument expressions as Strings, in order. */
	public List getArguments()
	{
		return arguments;
	}

	/** The xpath after the call, or null. */
	public String getTrailingXPath()
	{
		return trailingXPath;
	}
}
