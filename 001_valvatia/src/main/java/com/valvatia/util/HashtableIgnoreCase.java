package com.valvatia.util;

import java.util.Iterator;
import java.util.Map;

/**
 * A collection class similar to Hashtable except Strings
 * are not case sensitive.  A key of "ABC" is the same as
 * "abc".
 * 
 */
public class HashtableIgnoreCase extends FastHashtable {

	/**
	 * Equals 32, since 'a' is 97 and 'A' is 65. The hash adds it to every character up to 'Z',
	 * digits and punctuation included; this stays consistent because both keys in a comparison are
	 * shifted alike.
	 */
	static final int toLowerDiff = ('a' - 'A'); // Amount to be added
												// to the upper case character
												// to convert to a lower
												// case character.

	// constructors

	/**
	 * Constructs a new, empty hashtable with the specified initial capacity and
	 * the specified load factor.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the hashtable.
	 * @param loadFactor
	 *            a number between 0.0 and 1.0.
	 */
	public HashtableIgnoreCase(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	} // HashtableIgnoreCase

	/**
	 * Constructs a new, empty hashtable with the specified initial capacity and
	 * default load factor.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the hashtable.
	 */
	public HashtableIgnoreCase(int initialCapacity) {
		super(initialCapacity);
	} // HashtableIgnoreCase

	/**
	 * Constructs a new hashtable with the same mappings as the given Map.
	 * 
	 * @param t
	 *            the map whose mappings are to be placed in this map.
	 */
	public HashtableIgnoreCase(Map t) {
		super(t);
	} // HashtableIgnoreCase

	/**
	 * Constructs a new, empty hashtable with a default capacity and load
	 * factor.
	 * 
	 */
	public HashtableIgnoreCase() {
		super();
	} // HashtableIgnoreCase

	// methods

	/**
	 * Tests if the specified key is in this HashtableIgnoreCase.
	 * 
	 * @param key
	 *            The key whose presence in this HashtableIgnoreCase is to be
	 *            tested as String Object.
	 * 
	 * @return true if this HashtableIgnoreCase contains the key, false
	 *         otherwise.
	 */
	public final boolean containsKey(Object key) {
		// A String passed as Object is routed to the case-insensitive lookup, so a caller holding
		// only an Object reference still ignores case. Null and non-String keys go to the
		// superclass and match exactly.
		if (key instanceof String) {
			return containsKey((String) key);
		} else {
			return super.containsKey(key);
		}
	}

	/**
	 * Tests if the specified key is in this HashtableIgnoreCase, ignoring case.
	 * 
	 * @param key
	 *            The key whose presence in this HashtableIgnoreCase is to be
	 *            tested.
	 * 
	 * @return true if this HashtableIgnoreCase contains the key, false
	 *         otherwise.
	 */
	public final boolean containsKey(String key) {
		// The bucket comes from getLowerCaseHashCode, which must be the same function put used.
		// The stored hash is compared first, and equalsIgnoreCase only settles keys that share it.
		FastHashtable.Entry[] tab = table;// Get the object table
		int hash = getLowerCaseHashCode(key);// Get this iterators key hash code
		// Masking the sign bit keeps the index non-negative before the modulo. A negative
		// remainder would index outside the array.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (FastHashtable.Entry e = tab[index]; e != null; e = e.next) {
			String strEntryKey = (String) e.key;
			if ((e.hash == hash) && (strEntryKey.equalsIgnoreCase(key))) {
				return true;
			} // if
		} // for
		return false;
	} // containsKey

	/**
	 * Returns the value to which this HashtableIgnoreCase maps the specified
	 * key. Returns null if the HashtableIgnoreCase contains no mapping for this
	 * key.
	 * 
	 * * A return value of null does not necessarily indicate that the
	 * HashtableIgnoreCase contains no * mapping for the key; it's also possible
	 * that the HashtableIgnoreCase explicitly maps the key to null.
	 * 
	 * * The containsKey method may be used to distinguish these two cases.
	 * 
	 * @param key
	 *            A key whose associated value is to be returned as an Object.
	 * 
	 * @return the value to which this HashtableIgnoreCase maps the specified
	 *         key, or null if there is no such mapping.
	 */
	public final Object get(Object key) {
		if (key instanceof String) {
			return get((String) key);
		} else {
			return super.get(key);
		}
	}

	/**
	 * Returns the value to which this HashtableIgnoreCase maps the specified
	 * key. Returns null if the HashtableIgnoreCase contains no mapping for this
	 * key.
	 * 
	 * * A return value of null does not necessarily indicate that the
	 * HashtableIgnoreCase contains no * mapping for the key; it's also possible
	 * that the HashtableIgnoreCase explicitly maps the key to null.
	 * 
	 * * The containsKey method may be used to distinguish these two cases.
	 * 
	 * @param key
	 *            A key whose associated value is to be returned.
	 * 
	 * @return the value to which this HashtableIgnoreCase maps the specified
	 *         key, or null if there is no such mapping.
	 */
	public final Object get(String key) {
		FastHashtable.Entry[] tab = table;// Get the object table
		int hash = getLowerCaseHashCode(key);// Get this iterators key hash code
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (FastHashtable.Entry e = tab[index]; e != null; e = e.next) {
			String strEntryKey = (String) e.key;
			if ((e.hash == hash) && (strEntryKey.equalsIgnoreCase(key))) {
				return e.value;
			} // if
		} // for
		return null;
	} // get

	/**
	 * Returns the value to which this HashtableIgnoreCase maps the specified
	 * key. Returns null if the HashtableIgnoreCase contains no mapping for this
	 * key.
	 * 
	 * * A return value of null does not necessarily indicate that the
	 * HashtableIgnoreCase contains no * mapping for the key; it's also possible
	 * that the HashtableIgnoreCase explicitly maps the key to null.
	 * 
	 * * The containsKey method may be used to distinguish these two cases.
	 * 
	 * @param key
	 *            A reference to a String, the starting offset into key, and the
	 *            number of characters to be used.
	 * 
	 * @return the value to which this HashtableIgnoreCase maps the specified
	 *         key, or null if there is no such mapping.
	 */
	public final Object get(String key, int offset, int len) {
		FastHashtable.Entry[] tab = table; // Get the object table
		// Get this iterators key hash code
		int hash = getLowerCaseHashCode(key, offset, len);

		// Only key[offset, offset + len) is hashed, so a substring can be looked up without
		// creating it. The length test is needed because regionMatches alone would also accept a
		// longer stored key starting with the same characters. Example: get("Xkey2XXX", 1, 4)
		// hashes "key2" and finds "Key2".
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (FastHashtable.Entry e = tab[index]; e != null; e = e.next) {
			String strEntryKey = (String) e.key;
			if (e.hash == hash && strEntryKey.length() == len
					&& strEntryKey.regionMatches(true, 0, key, offset, len)) {
				return e.value;
			} // if
		} // for
		return null;
	} // get

	/**
	 * Returns a hash code for this entry. To save processing time, only
	 * characters in the strings with indices in this range will be calculated.
	 * [0..8].
	 * 
	 * @param strData
	 *            The string to return a hash code.
	 * 
	 * @return a hash code value for this entry.
	 */
	private int getLowerCaseHashCode(String strData) {
		// Follows the String.hashCode recurrence h = 31 * h + c over at most the first nine
		// characters, with every char up to 'Z' shifted by 32. Keys that differ only after the
		// ninth character share a hash and bucket, and equalsIgnoreCase tells them apart. Example:
		// "Key1" and "key1" both give 107, 3418, 106079, then 31 * 106079 + 81 = 3288530.
		char ch;
		int h = 0;
		int len = strData.length();

		if (len > 9)
			len = 9;
		for (int i = 0; i < len; i++) {
			ch = strData.charAt(i);
			if (ch <= 'Z') {
				h = 31 * h + (ch + toLowerDiff);
			} else {
				h = 31 * h + ch;
			} // if
		} // for

		return h;
	} // getLowerCaseHashCode

	/**
	 * Returns a hash code for this entry. To save processing time, only
	 * characters in the strings with indices in this range will be calculated.
	 * [0..8].
	 * 
	 * @param strData
	 *            A reference to a String, the starting offset into key, and the
	 *            number of characters to be used.
	 * 
	 * @return a hash code value for this entry.
	 */
	private int getLowerCaseHashCode(String strData, int offset, int len) {
		// Must give exactly what the one-argument version gives for key.substring(offset, offset +
		// len), or the ranged get would miss entries stored by put. The cap of nine applies to len
		// before offset is added.
		char ch;
		int h = 0;
		int mLen;

		if (len > 9) {
			mLen = offset + 9;
		} else {
			mLen = offset + len;
		}
		for (int i = offset; i < mLen; i++) {
			ch = strData.charAt(i);
			if (ch <= 'Z') {
				h = 31 * h + (ch + toLowerDiff);
			} else {
				h = 31 * h + ch;
			} // if
		} // for

		return h;
	} // getLowerCaseHashCode

	/**
	 * Maps the specified key to the specified value in this hashtable.
	 * 
	 * * The value can be retrieved by calling the get method with a key that is
	 * equal to * the original key.
	 * 
	 * @param key
	 *            The key object reference to this value.
	 * @param value
	 *            The value to insert into the HashtableIgnoreCase.
	 * 
	 * @return the previous value of the specified key in this hashtable, or
	 *         null if it did not have one.
	 */
	public final Object put(Object key, Object value) {
		// Same routing as containsKey(Object): Strings take the case-insensitive path, so they
		// land in the bucket that get(String) searches.
		if (key instanceof String) {
			return put((String) key, value);
		} else {
			return super.put(key, value);
		}
	}

	/**
	 * Maps the specified key to the specified value in this hashtable.
	 * 
	 * * The value can be retrieved by calling the get method with a key that is
	 * equal to * the original key.
	 * 
	 * @param key
	 *            The key object reference to this value.
	 * @param value
	 *            The value to insert into the HashtableIgnoreCase.
	 * 
	 * @return the previous value of the specified key in this hashtable, or
	 *         null if it did not have one.
	 */
	public final Object put(String key, Object value) {
		// When a key equal ignoring case already exists, its value is replaced but the key keeps
		// the case it was first stored with. put("KEY1", v) after put("Key1", u) leaves the key
		// "Key1".
		FastHashtable.Entry[] tab = table;// Get the object table

		int hash = getLowerCaseHashCode(key);// Get this iterators key hash code

		int index;

		// Try to locate existing entry.
		index = (hash & 0x7FFFFFFF) % tab.length;
		FastHashtable.Entry e = tab[index];
		while (e != null) {
			String strEntryKey = (String) e.key;
			if ((e.hash == hash) && (strEntryKey.equalsIgnoreCase(key))) {
				Object old = e.value;
				e.value = value;
				return old;
			} // if
			e = e.next;
		} // while

		// Insert the entry if it is not in the list.
		modCount++;
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			// tab and index must be re-read after rehash() because table may now refer to a
			// different array with a different length. The old index would link the entry into a
			// stale array.
			tab = table;
			index = (hash & 0x7FFFFFFF) % tab.length;
		} // if

		// Create a new entry.
		e = new FastHashtable.Entry(hash, key, value, tab[index]);
		tab[index] = e;
		count++;
		return null;
	} // put

	/**
	 * Removes the entry as specified by key from this hashtable, if present.
	 * 
	 * @param key
	 *            The key object reference to this value.
	 * 
	 * @return the value to which this key was mapped in the hashtable, or null
	 *         if the hashtable contained no mapping for this key.
	 */
	public final Object remove(Object key) {
		if (key instanceof String) {
			return remove((String) key);
		} else {
			return super.remove(key);
		}
	}

	/**
	 * Removes the entry as specified by key from this hashtable, if present.
	 * 
	 * @param key
	 *            The key object reference to this value.
	 * 
	 * @return the value to which this key was mapped in the hashtable, or null
	 *         if the hashtable contained no mapping for this key.
	 */
	public final Object remove(String key) {
		FastHashtable.Entry[] tab = table;// Get the object table

		int hash = getLowerCaseHashCode(key);// Get this iterators key hash code
		int index = (hash & 0x7FFFFFFF) % tab.length;
		FastHashtable.Entry e = tab[index];
		FastHashtable.Entry prev = null;
		while (e != null) {
			String strEntryKey = (String) e.key;
			// Unlinks the entry from its chain. The bucket slot is updated when the match is the
			// head; otherwise the predecessor's next is updated. The value is read before it is
			// cleared, so the caller gets the value held before removal.
			if ((e.hash == hash) && strEntryKey.equalsIgnoreCase(key)) {
				modCount++;
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				} // if
				count--;
				Object oldValue = e.value;
				e.value = null;
				return oldValue;
			} // if
			prev = e;
			e = e.next;
		} // while
		return null;
	} // remove

	/**
	 * Maps the specified key to the specified value in this hashtable.
	 * 
	 * * The value can be retrieved by calling the get method with a key that is
	 * equal to * the original key.
	 * 
	 * @param hash
	 *            The hashcode of the object to insert.
	 * @param key
	 *            The key object reference to this value.
	 * @param value
	 *            The value to insert into the HashtableIgnoreCase.
	 * 
	 * @return the previous value of the specified key in this hashtable, or
	 *         null if it did not have one.
	 */
	protected final Object put(int hash, Object key, Object value) {
		// The supplied hash is used as is. It must equal what getLowerCaseHashCode gives for the
		// key, or the entry lands in a bucket that get, containsKey and remove never search.
		if (key instanceof String) {
			return put(hash, (String) key, value);
		} else {
			return super.put(hash, key, value);
		}
	}

	/**
	 * Maps the specified key to the specified value in this hashtable.
	 * 
	 * * The value can be retrieved by calling the get method with a key that is
	 * equal to * the original key.
	 * 
	 * @param hash
	 *            The hashcode of the object to insert.
	 * @param key
	 *            The key object reference to this value.
	 * @param value
	 *            The value to insert into the HashtableIgnoreCase.
	 * 
	 * @return the previous value of the specified key in this hashtable, or
	 *         null if it did not have one.
	 */
	protected final Object put(int hash, String key, Object value) {
		FastHashtable.Entry[] tab = table;// Get the object table

		int index; // Used for calculating the hash

		// Try to locate existing entry
		index = (hash & 0x7FFFFFFF) % tab.length;
		FastHashtable.Entry e = tab[index];
		while (e != null) {
			String strEntryKey = (String) e.key;
			if ((e.hash == hash) && (strEntryKey.equalsIgnoreCase(key))) {
				Object old = e.value;
				e.value = value;
				return old;
			} // if
			e = e.next;
		} // while

		// Insert the entry if it is not in the list.
		modCount++;
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			tab = table;
			index = (hash & 0x7FFFFFFF) % tab.length;
		} // if

		// Create a new entry.
		e = new FastHashtable.Entry(hash, key, value, tab[index]);
		tab[index] = e;
		count++;
		return null;
	} // put

	/**
	 * Compares the specified Object with this Map for equality
	 * 
	 * @param o
	 *            The Object to compare to this Map
	 * @return true if the specified Object is equal to this Map
	 */
	public boolean equals(Object o) {
		// Lookups run against o. When o is a plain Map, keys are matched by case; when o is a
		// HashtableIgnoreCase, they are matched ignoring case. A null value also needs
		// containsKey, since get returns null for a missing key too.
		if (o == this) {
			return true;
		} // if
		if (!(o instanceof Map)) {
			return false;
		} // if
		Map t = (Map) o;
		if (t.size() != size()) {
			return false;
		} // if

		Iterator i = entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			Object key = e.getKey();
			Object value = e.getValue();
			if (value == null) {
				if (!((t.get(key) == null) && t.containsKey(key))) {
					return false;
				} // if
			} else {
				if (!value.equals(t.get(key))) {
					return false;
				} // if
			} // if
		} // while
		return true;
	} // equals

	// Test class
	public static void main(String[] args) {
		// Insert and get.
		HashtableIgnoreCase ht = new HashtableIgnoreCase();
		ht.put("Key1", "Value1");
		ht.put("Key2", "Value2");
		ht.put("Keydsfgdsfgsdfgsdfg2", "ValueX");
		String strValue = (String) ht.get("key1");
		System.out.println(strValue);
		strValue = (String) ht.get("key2");
		System.out.println(strValue);
		// Offset 1 and length 4 select "key2" from "Xkey2XXX", which matches the stored "Key2".
		strValue = (String) ht.get("Xkey2XXX", 1, 4);
		System.out.println(strValue);

		// Test case insensitive copy
		HashtableIgnoreCase ht2 = new HashtableIgnoreCase();
		ht2.putAll(ht);
		System.out.println(ht2.toString());

		// Test one to a normal FastHashtable
		Map ht3 = new FastHashtable();
		ht3.putAll(ht);
		System.out.println(ht3.toString());

		Map ht4 = new FastHashtable();
		ht4.put("Key3", "Value3");
		ht4.put("Key4", "Value4");
		ht2.putAll(ht4);
		System.out.println(ht2.toString());
		strValue = (String) ht2.get("key3");
		System.out.println(strValue);
	} // main

}
