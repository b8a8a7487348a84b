/*
 * Stores key-value pairs in one array: the first half holds keys and the second half holds each
 * key's value at the same offset. Lookups scan that array in order, and String keys can optionally
 * be compared without regard to case. put appends at a running cursor and doubles the array when
 * the cursor reaches capacity, while remove only nulls the two slots. Lookups, index walking, the
 * views, equals, hashCode, toString and writeDataStrings therefore all scan the key half and skip
 * empty slots. The entry and key views hand out iterators that read the same shared array live.
 */
package com.valvatia.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ObjectContainer implements Map, Cloneable, Serializable
{
  /**
   * Keys occupy slots 0 to size-1 and each value sits at its key's index plus size; with size 10
   * the array has 20 slots and a key in slot 3 has its value in slot 13.
   */
  private transient Object[] keysAndValues;
  /**
   * Number of live entries; remove lowers it but not currentIndex, so the two differ once slots
   * are freed.
   */
  private transient int count;
  private boolean ignorecase;
  private transient Set entrySet = null;
  private transient Set keySet = null;
  /**
   * Capacity of the key half, and also the offset from a key slot to its value slot.
   */
  private int size;
  /**
   * Next slot put appends to; slots freed below it are not reused until clear resets it to zero.
   */
  private int currentIndex;
  
  /**
   * Handed out by getKeyIterator and the views when there are no entries, instead of building an
   * iterator.
   */
  private static final Iterator emptyIterator = (new Vector()).iterator();

  public ObjectContainer()
  {
    this(10,false);
  }

  public ObjectContainer(int size)
  {
    this(size,false);
  }

  public ObjectContainer(int size, boolean ignorecase)
  {
    this.size = size;
		keysAndValues = new Object[size*2];
    this.ignorecase = ignorecase;
    count = 0;
    currentIndex = 0;
  }

  /**
   * Changes how later lookups compare keys; keys already stored are left as they are.
   */
  public void setCase(boolean ignorecase)
  {
    this.ignorecase = ignorecase;
  }

  public int size()
  {
     return count;
  }

  public boolean isEmpty()
  {    
     return (count==0);
  }

  //
  // required by Map interface
  //
  public boolean containsKey( Object key )
  {
     // A key mapped to a null value reports false here, because get returns null for both a
     // missing key and a null value.
     if (get( key ) == null)
          return false;
     else return true;
  }

  //
  // required by Map interface
  //
  public boolean containsValue( Object value )
  {
     int index = getValueIndex( value );
     if (index == -1)
          return false;
     else return true;
  }

  public Object getKey(int index)
  {
    if (index > size)
          return null;
     else return keysAndValues[index];
  }

  /**
   * Takes a key-slot index, such as one from getNextIndex, and reads the value at the same offset
   * in the second half.
   */
  public Object getValue(int index)
  {
    if ((index + size) > keysAndValues.length)
          return null;
     else return keysAndValues[index + size];
  }


  public Object get( Object key )
  {
     int index = getKeyIndex(key);
     if (index == -1)
          return null;
     else return keysAndValues[index + size];
  }

  /**
   * Looks up by the characters key[offset, offset+len) without building a new String, using the
   * region comparison in getKeyIndex.
   */
  public final Object get( String key, int offset, int len )
  {
     int index = getKeyIndex(key, offset, len);
     if (index == -1)
          return null;
     else return keysAndValues[index + size];
  }

  public int getFirstIndex()
  {
    if (count == 0)
    {
      return -1;
    }
    else
    {
      int iteratorIndex = -1;
      return getNextIndex(iteratorIndex);
    }
  }

  /**
   * Scans key slots after iteratorIndex and returns the first non-null one, or -1; with keys in
   * slots 0 and 2 and slot 1 freed, getFirstIndex gives 0, getNextIndex(0) gives 2 and
   * getNextIndex(2) gives -1.
   */
  public int getNextIndex(int iteratorIndex)
  {
    iteratorIndex++;
    for (int i = iteratorIndex; i < size; i++)
    {
      if (keysAndValues[i] != null)
      {
        return i;
      }
    }
    return -1;
  }

  //
  // for internal use only, or an override
  //
  protected int getKeyIndex( Object key )
  {
     if (count == 0)
     {
        return -1;
     }

     int x;
     Object keyName;
     for (x = 0; x < size; x++ )
     {
        keyName = keysAndValues[x];
        if (keyName != null)
        {
          if ((!ignorecase) && (keyName.equals(key)))
          {
             return x;
          }
          // In case-insensitive mode both the stored key and the probe are cast to String, so keys
          // of other types raise ClassCastException there.
          if ((ignorecase) && (((String)keyName).equalsIgnoreCase((String)key)))
          {
             return x;
          }
        }
     }

     return -1;
  }

  //
  // for internal use only, or an override
  //
  protected int getKeyIndex( String key, int offset, int len )
  {
     if (count == 0)
     {
        return -1;
     }

     int x;
     Object keyName;
     for (x = 0; x < size; x++ )
     {
        keyName = keysAndValues[x];
        if (keyName != null)
        {
          // Compares the first len characters of the stored key with len characters of key from
          // offset, so a longer stored key matches on its prefix: stored "abc" against key "xab",
          // offset 1, len 2 compares "ab" with "ab" and matches.
          if (((String)keyName).regionMatches(ignorecase,0,key,offset,len))
          {
             return x;
          }
        }
     }

     return -1;
  }

  //
  // for internal use only, or an override
  //
  protected int getValueIndex( Object value )
  {
     if (count == 0)
     {
        return -1;
     }

     int x;
     Object dataValue;
     int length = keysAndValues.length;
     // Returns a slot in the value half, at least size, not a key index; containsValue only tests
     // it against -1.
     for (x = size; x < length; x++)
     {
        dataValue = keysAndValues[x];
        if (dataValue != null)
        {
          if (dataValue.equals(value))
          {
             return x;
          }
        }
     }

     return -1;
  }

  //
  // required by Map interface
  //
  public Object put( Object key, Object value )
  {
     int index = getKeyIndex( key );
     Object oldVlaue;

     if (index != -1)
     {
       // Existing key: the value is replaced in place and the key slot rewritten with the new key
       // object, while count stays the same.
       oldVlaue = keysAndValues[index + size];
       keysAndValues[index] = key;
       keysAndValues[index + size] = value;
       return oldVlaue;
     }

     // Growth depends only on the append cursor, so freed slots below it give no room.
     if (currentIndex >= size)
     {
        resize();
     }

     keysAndValues[currentIndex] = key;
     keysAndValues[currentIndex + size] = value;
     currentIndex++;
     count++;

     return null;
  }

  //
  // required by Map interface
  //
  public Object remove( Object key )
  {
     int index = getKeyIndex(key);
     if (index == -1)
     {
        return null;
     }

     // Both slots are nulled but currentIndex stays put, so the gap remains until clear.
     count--;
     Object value = keysAndValues[index + size];
     keysAndValues[index] = null;
     keysAndValues[index + size] = null;
     return value;
  }

    public void putAll(Map t)
    {
      if (t instanceof ObjectContainer)
      {
        ObjectContainer oc = (ObjectContainer)t;
        // An empty target takes a raw copy of oc's counters and arrays instead of putting entry by
        // entry.
        if (count == 0)
        {
          this.count = oc.count;
          this.currentIndex = oc.currentIndex;
          // Doubles until the arrays are at least as long as oc's; with this.size 10 and oc.size
          // 40, two resizes reach 40.
          while (oc.keysAndValues.length > this.keysAndValues.length)
          {
            resize();
          }
          // Keys and values are copied separately because after resizing this.size can exceed
          // oc.size, which moves where this container's value half starts.
          System.arraycopy(oc.keysAndValues,0,keysAndValues, 0, oc.size);
          System.arraycopy(oc.keysAndValues,oc.size,keysAndValues, size, oc.size);
        }
        else
        {
          // A non-empty target merges through put, so matching keys get the new value and other
          // keys are appended.
          int length = oc.size;
          Object key;
          for (int x = 0; x < length; x++)
          {
            key = oc.keysAndValues[x];
            if (key != null)
            {
              put(key, oc.keysAndValues[x+length]);
            }
          }
        }
      }
      else
      {
        throw new java.lang.UnsupportedOperationException(Messages.getString("ObjectContainer.0")); //$NON-NLS-1$
      }
    }

    public void clear()
    {
      int length = keysAndValues.length;
      for (int x = 0; x < length; x++ )
        {
           keysAndValues[x] = null;
        }
      count = 0;
      currentIndex = 0;
    }

    public Set keySet()
    {
       if (keySet == null)
       {
          // Created once and kept; it reads this container directly rather than copying it.
          keySet = new KeySet(this);
       }

       return keySet;
    }

    public Collection values()
    {
       throw new java.lang.UnsupportedOperationException(Messages.getString("ObjectContainer.1")); //$NON-NLS-1$
    }

    public Set entrySet()
    {
       if (entrySet == null)
       {
          entrySet = new EntrySet(this);
       }

       return entrySet;
    }

    public Iterator getKeyIterator()
    {
      if (count == 0)
      {
         return emptyIterator;
      }
      else
      {
         return new KeySetIterator(this);
      }
    }

    public boolean equals(Object o)
    {
      if (o == this)
      {
        return true;
      }

      if (!(o instanceof ObjectContainer))
      {
          return false;
      }

      ObjectContainer t  = (ObjectContainer)o;

      // size() is the live count, so containers with different capacities can still be equal.
      if (t.size() != size())
      {
          return false;
      }

      if (size() == 0)
      {
          return true;
      }

      Object key;
      Object value;
      for ( int x=0; (x < size); x++)
      {
        key = keysAndValues[x];
        if (key == null)
        {
          continue;
        }
        value = keysAndValues[x + size];
        // A null value matches only when t holds the key with a null value; otherwise the values
        // must be equal.
        if (value == null ?  !((t.get(key) == null) && (t.containsKey(key)))
                            : !value.equals(t.get(key)))
        {
            return false;
        }
      }

      return true;
    }


    /**
     * Sums the hashes of non-null values only; keys add nothing, in line with Entry.hashCode,
     * which also uses only the value.
     */
    public int hashCode()
    {
      int h = 0;
      for (int x = 0; x < size; x++)
      {
        if (keysAndValues[x] != null && keysAndValues[x + size] != null)
        {
          h += keysAndValues[x + size].hashCode();
        }
      }
      return h;
    }

    public Object clone() {
      ObjectContainer oc = new ObjectContainer(size, ignorecase);
      oc.count = count;
      oc.currentIndex = currentIndex;
      // The clone gets its own array, but the key and value objects themselves are shared with
      // this container.
      System.arraycopy(keysAndValues,0,oc.keysAndValues, 0,oc.keysAndValues.length);
      return oc;
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      boolean first = true;
      buf.append("{"); //$NON-NLS-1$

      int length = size;
      Object key;
      for (int x = 0; x < length; x++)
      {
        key = keysAndValues[x];
        if (key != null)
        {
          if (!first)
          {
            buf.append(", "); //$NON-NLS-1$
          }
          else
          {
            first = false;
          }
          buf.append(key+"="+keysAndValues[x+length]); //$NON-NLS-1$
        }
      }

      buf.append("}"); //$NON-NLS-1$
      return buf.toString();
    }

    public void writeDataStrings(DataOutput out) throws IOException
    {
      String key;
      Object value;
      // The count goes first so a reader knows how many pairs follow; keys are cast to String, so
      // any other key type raises ClassCastException.
      out.writeInt(count);
      for (int x = 0; x < size; x++)
      {
        key = (String)keysAndValues[x];
        if (key != null)
        {
          FastWrite.writeUTF(out,key);
          value = keysAndValues[x+size];
          if (value != null)
          {
              FastWrite.writeUTF(out,value.toString());
          }
          else
          {
              // A null value is written as a zero short in place of its string.
              out.writeShort(0);
          }
        }
      }
    }

  private class EntrySetIterator implements Iterator
  {
    /**
     * One Entry is reused, so each next() overwrites and returns the same object; callers must
     * copy key and value before advancing.
     */
    private Entry entry = new Entry();
    protected ObjectContainer oc;
    protected int index = 0;
    protected int length;

    public EntrySetIterator(ObjectContainer oc)
    {
      this.oc = oc;
      // length is captured from size here and is both the scan bound and the key-to-value offset;
      // reset re-reads it.
      this.length = oc.size;
    }

    public void reset()
    {
       index = 0;
       length = oc.size;
    }

    public boolean hasNext()
    {
      if (oc.count == 0)
      {
        return false;
      }

      if (index >= length)
      {
        return false;
      }
      else
      {
        // Looks ahead without moving index, so repeated calls are harmless; next then skips the
        // same empty slots.
        for(int x = index; x < length; x++)
        {
           if (oc.keysAndValues[x] != null)
           {
              return true;
           }
        }

        return false;
      }
    }

    // skips slots left empty by removed keys
    protected void skipEmpty()
    {
      while (index < length && oc.keysAndValues[index] == null)
      {
        index++;
      }
    }

    public Object next()
    {
      skipEmpty();
      entry.setEntry(oc.keysAndValues[index], oc.keysAndValues[index + length]);
      index++;
      return entry;
   }

    public void remove()
    {
       throw new UnsupportedOperationException(Messages.getString("ObjectContainer.6")); //$NON-NLS-1$
    }
   }

  private class EntrySet implements Set
  {
    protected ObjectContainer oc;

    public EntrySet(ObjectContainer oc)
    {
      this.oc = oc;
    }

    public Iterator iterator()
    {
      if (oc.size() == 0)
      {
        return emptyIterator;
      }
      else
      {
        return new EntrySetIterator(oc);
      }
    }

    public boolean contains(Object o)
    {
       // Treats o as a key, not as a Map.Entry.
       return oc.containsKey(o);
    }

    public boolean remove(Object o)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.7")); //$NON-NLS-1$
    }

    public int size()
    {
      return oc.size();
    }

    public void clear()
    {
      oc.clear();
    }

    public boolean isEmpty()
    {
      return oc.isEmpty();
    }

    public boolean removeAll(Collection c)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.8")); //$NON-NLS-1$
    }

    public boolean retainAll(Collection c)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.9")); //$NON-NLS-1$
    }

    public boolean addAll(Collection c)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.10")); //$NON-NLS-1$
    }

    public boolean containsAll(Collection c)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.11")); //$NON-NLS-1$
    }

    public boolean add(Object o)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.12")); //$NON-NLS-1$
    }

    public Object[] toArray()
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.13")); //$NON-NLS-1$
    }

    public Object[] toArray(Object[] a)
    {
      throw new UnsupportedOperationException(Messages.getString("ObjectContainer.14")); //$NON-NLS-1$
    }
  }

  private class KeySetIterator extends EntrySetIterator
  {
    public KeySetIterator(ObjectContainer oc)
    {
      super(oc);
    }

    public Object next()
    {
      skipEmpty();
      // Keys are cast to String, so this view needs String keys.
      String key = (String)oc.keysAndValues[index];
      index++;
      return key;
   }
  }

  private class KeySet extends EntrySet
  {
    public KeySet(ObjectContainer oc)
    {
      super(oc);
    }

    public Iterator iterator()
    {
      if (oc.size() == 0)
      {
        return emptyIterator;
      }
      else
      {
        return new KeySetIterator(oc);
      }
    }
  }

    /**
     * Doubles capacity and moves the value half to begin at the new size: from size 10, values in
     * slots 10 to 19 move to 20 to 29, so key index plus size still finds each value.
     */
    private void resize()
    {
      int newSize = size * 2;
      Object[] tempKeysAndValues = new Object[newSize*2];
      System.arraycopy(keysAndValues,0,tempKeysAndValues, 0, size);
      System.arraycopy(keysAndValues,size,tempKeysAndValues, newSize, size);
      keysAndValues = tempKeysAndValues;
      size = newSize;
    }

  protected static class Entry implements Map.Entry
  {
      protected Object key;
      protected Object value;

      protected Entry() {
      }

      protected Entry(Object key, Object value) {
          this.key = key;
          this.value = value;
      }

      protected Object clone()
      {
        return new Entry(this.key,this.value);
      }

      /**
       * Lets EntrySetIterator refill its single shared instance for each step.
       */
      protected void setEntry(Object key, Object value)
      {
        this.key = key;
        this.value = value;
      }

      public Object getKey()
      {
          return key;
      }

      public Object getValue()
      {
          return value;
      }

      /**
       * Rejects null and changes only this Entry, not the container it was read from.
       */
      public Object setValue(Object value)
      {
          if (value==null)
          {
              throw new NullPointerException();
          }
          Object oldValue = this.value;
          this.value = value;
          return oldValue;
      }

      public boolean equals(Object o)
      {
          if (!(o instanceof Map.Entry))
          {
              return false;
          }
          Map.Entry e = (Map.Entry)o;
          return (key==null ? e.getKey()==null : key.equals(e.getKey())) &&
                 (value==null ? e.getValue()==null : value.equals(e.getValue()));
      }

      public int hashCode()
      {
          return (value==null ? 0 : value.hashCode());
      }

      public String toString()
      {
          return  key+"="+value; //$NON-NLS-1$
      }
  }

}
