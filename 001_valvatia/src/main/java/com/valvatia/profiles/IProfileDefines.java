/*
 * Shared names and codes for profile sets: string names for the parts of a set, its profiles,
 * entries, roles and values, three integer edit-status codes, result strings and keys for cached
 * maps. NamedObject implements this interface, so it and its subclasses use these constants
 * unqualified, and NamedObject reads and writes NAME as an IXml attribute.
 */
package com.valvatia.profiles;

import java.util.Iterator;
import java.util.Vector;

public interface IProfileDefines
{
	public static final String PROFILE_SET			= "ProfileSet";

	public static final String DESCRIPTION		= "Description";
	public static final String VALUE_CLASS		= "ValueClass";
	/**
	 * The constant's name and its text differ, and only the text "ProfileSelectionClass" is what
	 * gets matched.
	 */
	public static final String ROLE_SELECTION_CLASS	= "ProfileSelectionClass";
	public static final String MODELS			= "Models";
	public static final String MODEL			= "Model";
	public static final String LAST_MODIFIED_BY = "LastModifiedBy";

	public static final String PROFILE_DEF		= "ProfileDef";
	public static final String ENTRIES			= "Entries";
	public static final String ENTRY				= "Entry";

	public static final String UI				= "UI";
	public static final String PROMPT			= "Prompt";
	public static final String EXTRA_DATA		= "ExtraData";
	public static final String TYPE				= "type";

	public static final String PROFILES			= "Profiles";
	public static final String PROFILE			= "Profile";
	public static final String DEFAULT			= "Default";

	public static final String ROLES				= "Roles";
	public static final String ROLE				= "Role";

	public static final String VALUES			= "Values";
	public static final String VALUE				= "Value";

	/**
	 * These lowercase texts sit beside capitalised ones like ENTRY, so case matters when matching
	 * them.
	 */
	public static final String IS_FINAL			= "final";
	public static final String IS_INHERITED		= "inherited";
	public static final String INHERITED_FROM  	= "inherited_from";
	public static final String EDIT_STATUS  	= "edit_status";
	public static final String EFFECTS_CHILD	= "effects_child";

	/**
	 * The three edit statuses are distinct small ints, so they can be compared with == or used in
	 * a switch; the two locked statuses also have the string forms below.
	 */
	public static final int EDITABLE			= 1;
	public static final int FINAL_LOCKED		= 2;
	public static final int INHERITED_LOCKED	= 3;

	public static final String FINAL_LOCKED_STR		= "finalLocked";
	public static final String INHERITED_LOCKED_STR = "inheritedLocked";

	public static final String LAST_MODIFIED		= "last_modified";

	public static final String NAME				= "name";
	/**
	 * Only the value text is matched, not the constant's name, so renaming the constant is
	 * harmless while changing the text is not.
	 */
	public static final String USE_FULL_NAMES	= "useQualifiedProfileNames";

	public static final String IS_CONTAINER		= "isContainer";
	public static final String IS_RUNTIME		= "isRuntime";

	public static final String PARENT			= "parent";

	public static final String PROFILE_ATTR  = "profile";
	public static final String PROFILED		 = "profiled";

	/**
	 * These match what Boolean.toString produces, so flags written with them parse back with
	 * Boolean.valueOf.
	 */
	public static final String TRUE			= "true";
	public static final String FALSE			= "false";

	/**
	 * Each PC_ string is distinct, so callers can tell the outcomes apart with equals.
	 */
	public static final String PC_OK			= "EverythingIsOK";
	public static final String PC_INVALID_DATA  	= "InvalidData";
	public static final String PC_ALREADY_CONVERTED = "AlreadyConverted";
	public static final String PC_NO_PROFILE		= "NoProfile";

	// Stuff for convenience.
	public static final Iterator emptyIterator = new Vector().iterator();
	
	// Key for Middleware Object Cache where the selected profileset name is keyed.
	public static final String PROFILE_SET_MAP_PREVIEW_KEY = "valvatia.profiles.preview.map";
    /**
     * Cache entries are found by exact key text, so changing any of these values leaves readers
     * unable to see entries stored under the old text.
     */
    public static final String CUSTOM_VALUE_MAP_KEY = "valvatia.profiles.custome.value.map";
	public static final String CURRENT_CUSTOM_VALUE_PSET = "valvatia.profiles.currentCustomValueProfileSet";
}
