/*
 * Chains entries into buckets chosen by the hash with its sign bit cleared, modulo the table
 * length, and each lookup compares the stored hash before calling equals. When a new key arrives
 * and count has reached threshold, the table grows to 2n+1 buckets. Each structural change bumps
 * modCount, which the entry-set iterator checks so that it fails fast; replacing a value does not.
 */
package com.valvatia.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * An unsynchronized hashtable. Its bucket table and entries are open to subclasses, such as
 * HashtableIgnoreCase, which store a hash of their own with each entry; the table is therefore
 * always re-bucketed by the stored hash. Keys must not be null.
 */
public class FastHashtable extends AbstractMap implements Serializable {

	protected Entry[] table;
	protected int count;
	protected int threshold;
	protected float loadFactor;
	protected int modCount;

	public FastHashtable(int initialCapacity, float loadFactor) {
		if (initialCapacity == 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		// Truncates the product: the default 11 buckets at 0.75 give threshold 8, so the ninth
		// distinct key grows the table to 23 with threshold 17. A capacity of 1 gives threshold 0,
		// so the first put already grows it to 3.
		threshold = (int) (initialCapacity * loadFactor);
	}

	public FastHashtable(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public FastHashtable() {
		this(11, 0.75f);
	}

	/**
	 * Copies through put, so a subclass applies its own key rules to the copied entries.
	 */
	public FastHashtable(Map t) {
		this(Math.max(2 * t.size(), 11), 0.75f);
		putAll(t);
	}

	public int size() {
		return count;
	}

	public Object get(Object key) {
		int hash = key.hashCode();
		// Clearing the sign bit keeps the index non-negative: hash -1 becomes 2147483647, which
		// modulo 11 is bucket 1.
		for (Entry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next) {
			if (e.hash == hash && e.key.equals(key))
				return e.value;
		}
		return null;
	}

	/**
	 * Looks up the key key.substring(offset, offset + len) without creating that string.
	 */
	public Object get(String key, int offset, int len) {
		int hash = 0;
		// Uses the same formula as String.hashCode, so the result matches entries stored under a
		// String key's own hash; an offset outside the string throws from charAt.
		for (int i = offset; i < offset + len; i++)
			hash = 31 * hash + key.charAt(i);
		for (Entry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next) {
			// The type and length checks guard regionMatches, because a non-String key or a string
			// of another length can share the hash.
			if (e.hash == hash && e.key instanceof String && ((String) e.key).length() == len
					&& ((String) e.key).regionMatches(0, key, offset, len))
				return e.value;
		}
		return null;
	}

	public boolean containsKey(Object key) {
		int hash = key.hashCode();
		for (Entry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next) {
			if (e.hash == hash && e.key.equals(key))
				return true;
		}
		return false;
	}

	public Object put(Object key, Object value) {
		return put(key.hashCode(), key, value);
	}

	/**
	 * Maps key to value under the given hash, which get, containsKey and remove must compute
	 * alike for the key.
	 */
	protected Object put(int hash, Object key, Object value) {
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (Entry e = table[index]; e != null; e = e.next) {
			// An existing key keeps its entry and its place in the chain; only the value changes
			// and modCount is untouched, so open iterators stay valid.
			if (e.hash == hash && e.key.equals(key)) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		modCount++;
		if (count >= threshold) {
			// Growing the table before inserting changes table.length, so the bucket index must be
			// computed again.
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}
		// New entries go at the head of their chain.
		table[index] = new Entry(hash, key, value, table[index]);
		count++;
		return null;
	}

	public Object remove(Object key) {
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (Entry e = table[index], prev = null; e != null; prev = e, e = e.next) {
			if (e.hash == hash && e.key.equals(key)) {
				unlink(index, prev, e);
				// A null return cannot tell a missing key from one mapped to null, because put
				// accepts null values.
				return e.value;
			}
		}
		return null;
	}

	private void unlink(int index, Entry prev, Entry e) {
		modCount++;
		if (prev == null)
			table[index] = e.next;
		else
			prev.next = e.next;
		count--;
	}

	/**
	 * Doubles the table and re-buckets every entry by its stored hash.
	 */
	protected void rehash() {
		Entry[] oldTable = table;
		// Starting from the default, the lengths run 11, 23, 47, 95.
		Entry[] newTable = new Entry[oldTable.length * 2 + 1];
		for (int i = 0; i < oldTable.length; i++) {
			for (Entry e = oldTable[i]; e != null;) {
				Entry next = e.next;
				int index = (e.hash & 0x7FFFFFFF) % newTable.length;
				e.next = newTable[index];
				newTable[index] = e;
				e = next;
			}
		}
		modCount++;
		table = newTable;
		threshold = (int) (newTable.length * loadFactor);
	}

	public void clear() {
		// Keeps the current table length; only the chains are dropped.
		modCount++;
		for (int i = 0; i < table.length; i++)
			table[i] = null;
		count = 0;
	}

	public Enumeration keys() {
		return Collections.enumeration(keySet());
	}

	public Set entrySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new EntryIterator();
			}

			public int size() {
				return count;
			}

			public void clear() {
				FastHashtable.this.clear();
			}
		};
	}

	private class EntryIterator implements Iterator {
		/**
		 * Walks the buckets from the last index down to 0, and each chain from head to tail.
		 */
		int index = table.length;
		Entry next = null;
		Entry last = null;
		int expectedModCount = modCount;

		public boolean hasNext() {
			while (next == null && index > 0)
				next = table[--index];
			return next != null;
		}

		public Object next() {
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			if (!hasNext())
				throw new NoSuchElementException();
			last = next;
			next = next.next;
			return last;
		}

		public void remove() {
			if (last == null)
				throw new IllegalStateException();
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			// Finds the returned entry in its bucket by identity. The pending next entry lies
			// later in that chain or in a lower bucket, so unlinking does not disturb it, and
			// re-syncing expectedModCount lets iteration go on.
			int i = (last.hash & 0x7FFFFFFF) % table.length;
			for (Entry e = table[i], prev = null; e != null; prev = e, e = e.next) {
				if (e == last) {
					unlink(i, prev, e);
					break;
				}
			}
			expectedModCount = modCount;
			last = null;
		}
	}

	/**
	 * A mapping in a bucket chain, with the hash it was stored under.
	 */
	protected static class Entry implements Map.Entry, Serializable {
		int hash;
		Object key;
		Object value;
		Entry next;

		protected Entry(int hash, Object key, Object value, Entry next) {
			this.hash = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Writes straight into the table without counting as a modification.
		 */
		public Object setValue(Object value) {
			Object old = this.value;
			this.value = value;
			return old;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry e = (Map.Entry) o;
			return key.equals(e.getKey())
					&& (value == null ? e.getValue() == null : value.equals(e.getValue()));
		}

		public int hashCode() {
			// XORs the key hash with the value hash, as Map.Entry requires, so these entries
			// compare equal to the entries of other maps.
			return key.hashCode() ^ (value == null ? 0 : value.hashCode());
		}

		public String toString() {
			return key + "=" + value; //$NON-NLS-1$
		}
	}
}
