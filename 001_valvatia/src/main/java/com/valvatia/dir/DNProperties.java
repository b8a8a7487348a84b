/*
 * Supplies the JNDI compound-name syntax for comma-separated, left-to-right, case-insensitive
 * type=value names with backslash escapes and double quotes.
 */
package com.valvatia.dir;

import java.util.Properties;

public class DNProperties extends Properties
{
   	DNProperties()
   	{
		put("jndi.syntax.direction","left_to_right");
		put("jndi.syntax.separator",",");
		put("jndi.syntax.ignorecase","true");
		put("jndi.syntax.escape","\\");
		put("jndi.syntax.beginquote","\"");
		put("jndi.syntax.separator.typeval","=");

	}
}
