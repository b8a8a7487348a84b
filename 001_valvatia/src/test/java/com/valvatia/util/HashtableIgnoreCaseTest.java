/*
 * Checks HashtableIgnoreCase, which matches keys in any case but keeps the case a key was first
 * stored with, together with the case-sensitive FastHashtable. The tests cover growth, ranged
 * lookups on part of a string, copying from a plain map, and removal through the entry-set view.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class HashtableIgnoreCaseTest {

	@Test
	public void keysIgnoreCaseAcrossRehashing() {
		// An initial capacity of 2 makes the table grow many times over 100 puts, so the lookups
		// check that keys still match in other cases after rehashing.
		HashtableIgnoreCase table = new HashtableIgnoreCase(2);
		for (int i = 0; i < 100; i++)
			table.put("Key" + i, "v" + i);
		assertEquals(100, table.size());
		for (int i = 0; i < 100; i++)
			assertEquals("v" + i, table.get("KEY" + i));

		// an equal key keeps the case it was first stored with
		assertEquals("v5", table.put("kEy5", "new"));
		assertEquals(100, table.size());
		// The key set still shows "Key5", the case of the first put.
		assertTrue(new ArrayList(table.keySet()).contains("Key5"));
		assertEquals("new", table.remove("KEY5"));
		assertFalse(table.containsKey("key5"));
	}

	@Test
	public void rangedLookupReadsPartOfTheKey() {
		HashtableIgnoreCase table = new HashtableIgnoreCase();
		table.put("Key2", "v");
		// The two numbers are an offset and a length: offset 1 with length 4 reads "key2", which
		// matches; length 5 reads "key2X", so the lookup finds nothing.
		assertEquals("v", table.get("Xkey2XXX", 1, 4));
		assertNull(table.get("Xkey2XXX", 1, 5));

		// the plain table matches case, as ProfileDataSet looks up "set:profile" names
		FastHashtable profiles = new FastHashtable();
		profiles.put("set1", "p");
		// Offset 0 with length 4 reads "set1" from "set1:gold"; the same range of "SET1:gold"
		// misses, because this table matches case.
		assertEquals("p", profiles.get("set1:gold", 0, 4));
		assertNull(profiles.get("SET1:gold", 0, 4));
	}

	@Test
	public void copiesStayCaseInsensitiveAndViewsWriteThrough() {
		Map plain = new HashMap();
		plain.put("Alpha", "1");
		plain.put("Beta", "2");
		// Copying a plain map gives lookups in any case.
		HashtableIgnoreCase table = new HashtableIgnoreCase(plain);
		assertEquals("1", table.get("ALPHA"));
		// Equality with the source map holds because the stored keys keep their original case.
		assertEquals(plain, table);

		// Removing through the entry-set iterator changes the table itself, as the size and
		// lookups below show.
		for (Iterator i = table.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (e.getKey().equals("Alpha"))
				i.remove();
		}
		assertEquals(1, table.size());
		assertNull(table.get("alpha"));
		assertEquals("2", table.get("beta"));
	}
}
