package com.valvatia.generation;

/**
 * Interface that exposes profileable entities.
 */
public interface ProfileableEntity {
    /**
     * These values are the same as ProfiledElement's PT_ constants. Change both together.
     */
    static final public int PT_NONE = 0;
    static final public int PT_VALUE = 1;
    static final public int PT_ELEMENTS = 2;
    
    /**
     * The profile entry name, if any, for this entity.
     */
    public String getProfileEntry();
    public void setProfileEntry(String value);
    /**
     * Returns the type of profileable entry (PT_NONE, PT_VALUE or PT_ELEMENTS).
     */
    public int getProfileType();
    /** 
     * Indicates whether the entity is profiled or not.
     */
    public boolean isProfiled();
    public String getName();
    public String getPrompt();
    public String getHelpText();
    public boolean isRequired();
    public Object getObject();
    public void setObject(Object obj);
    public String getEditorClassName();
}
