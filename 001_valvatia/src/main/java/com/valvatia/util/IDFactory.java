package com.valvatia.util;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Utility class to find a free ID for a base string.
 */
public class IDFactory {

  private TreeSet usedIDSet = new TreeSet();
  private String idBaseString;
  
  /**
   * Provide a string to put in front of the returned ID. 
   * @param base_str base string to put in front of the ID.
   */
  public IDFactory(String base_str) {
    idBaseString = base_str;
  } // IDFactory

  /**
   * Return the first non-used ID of the form &lt;ID Base String&gt;&lt;number&gt;
   * @return The first free ID in format &lt;ID Base String&gt;&lt;number&gt;
   */
  public String getFirstUnused() {
    // Tries 1, 2, 3 and so on, returns the first number not in the set, and marks it used.
    // Example: with {1, 2, 4} used, it returns base + "3" and the set becomes {1, 2, 3, 4}.
    // Numbers below 1 never affect the result.
    String id_str = idBaseString;
    int index = 1;
    while ( true ) {
      ComparableInteger number = new ComparableInteger( index );
      boolean isUsed = false;
      Iterator i = usedIDSet.iterator();
      //go through used set to see if this index is there
      while ( i.hasNext() ) {
        ComparableInteger used = (ComparableInteger)i.next();
        if ( used.compareTo(number) == 0 ) {
          isUsed = true;
          break;
        } //if
      } //while
      if ( isUsed ) {
        index++;
      } else {
        usedIDSet.add( number );
        id_str = idBaseString + number.toString();
        break;
      } //if
    } //while
    return id_str;
  } // getFirstUnused

/**
* Return the last used ID of the form &lt;ID Base String&gt;&lt;number&gt;.
* @return The last used ID in format &lt;ID Base String&gt;&lt;number&gt;.
*/
  public String getLast() {
    // This is the highest number in the set, not the most recently added. TreeSet.last throws
    // NoSuchElementException when nothing has been used.
    ComparableInteger last = (ComparableInteger)usedIDSet.last();
    return idBaseString + last;
  } // getLast

  //keep track of used IDs
  public void use( int number ) {
     // Adding a number already present changes nothing, since the set keeps one entry per value.
     usedIDSet.add( new ComparableInteger(number) );
  } // use

  public static class ComparableInteger implements Comparable {
    int value = 0;

    public ComparableInteger( int value ) {
       this.value = value;
    } //ComparableInteger

    public int getValue() {
       return value;
    } //getValue

    public String toString() {
      return ""+value;
    }
    
    public int compareTo( Object other ) {
      ComparableInteger other_int = (ComparableInteger)other;
      return getValue() - other_int.getValue();
    } //compareTo
    
  } //ComparableInteger
}
