package com.valvatia.builders.webapp.methods;

/**
 * Implementations are created by class name from comparatorTypes.properties and looked up by their
 * sort type key.
 */
public interface CompareTo {
  
    /*
    Readable name of this sort type.
    */
    public String getReadableName();
    
    /*
    Should return an integer indicating sort results:
    negative, zero or positive as s1 sorts before, equal to
    or after s2.
    */
    public int compareTo(String s1, String s2);
}
