/*
 * Declares a single accessor that returns a held value as an Object.
 */
package com.valvatia.util;

public interface ValueHolder
{
  public Object getValue();
}
