/*
 * Adds a readable and writable string value to ProfiledElement.
 */
package com.valvatia.generation;

public interface ProfiledStringElement extends ProfiledElement
{
  public String getString();

  public void setString(String str);
 }
