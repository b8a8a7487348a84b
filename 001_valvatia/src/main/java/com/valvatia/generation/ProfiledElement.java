/*
 * Declares an element's name, prompt, help text, required flag, fixed width and a settable profile
 * entry.
 */
package com.valvatia.generation;

public interface ProfiledElement
{
 	/**
 	 * These values match the PT_ constants in ProfileableEntity, but each interface declares its
 	 * own copy.
 	 */
 	public static final int PT_NONE = 0;
  	public static final int PT_VALUE = 1;
  	public static final int PT_ELEMENTS = 2;
  	
	public String getName();
	public String getProfileEntry();
	public void setProfileEntry(String entry);
	public String getPrompt();
	public String getHelpText();
	public int getProfileType(); // 0 = not profiled, 1 = attribute, 2 = sub-elements
	public int getFixedWidth();
	public boolean isRequired();
}
