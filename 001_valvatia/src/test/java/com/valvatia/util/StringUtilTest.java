/*
 * Checks the StringUtil helpers for replacing text, building safe XML names, splitting into tokens
 * and formatting messages.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void replaceDoesNotOverlapMatchesAndKeepsTheSourceWhenNothingMatches() {
		assertEquals("a--b--c", StringUtil.replace("a.b.c", ".", "--"));
		// Matches are taken left to right without overlap, so "aaaa" holds two matches of "aa" and
		// gives XX.
		assertEquals("XX", StringUtil.replace("aaaa", "aa", "X"));
		String source = "abc";
		// When nothing matches, the very same String instance comes back.
		assertSame(source, StringUtil.replace(source, "z", "y"));
	}

	@Test
	public void safeXmlNamesStartWithALetterOrUnderscore() {
		// A leading digit gets an underscore prefix and the hyphen becomes an underscore; leading
		// blanks are dropped, and an all-blank name gives null.
		assertEquals("_1a_b", StringUtil.getSafeXMLName("1a-b"));
		assertEquals("foo", StringUtil.getSafeXMLName("  foo"));
		assertNull(StringUtil.getSafeXMLName("   "));
	}

	@Test
	public void tokenizeDropsEmptyTokens() {
		// With a null delimiter the string splits at the comma and at the tab; the empty token
		// between the two commas is dropped.
		assertArrayEquals(new String[] {"a", "b", "c"}, StringUtil.tokenize("a,,b\tc", null, false));
		assertEquals(0, StringUtil.tokenize(null, ",", false).length);
	}

	@Test
	public void printfUsesMessageFormat() {
		assertEquals("model x has 2 pages", StringUtil.printf("model {0} has {1} pages", "x", Integer.valueOf(2)));
	}
}
