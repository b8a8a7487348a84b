/*
 * Maps an identifier to a selected profile, a profile set name and an entry name.
 */
package com.valvatia.profiles;

public interface ProfileMapper
{
   public String getSelectedProfile( String id );
   public String getProfileSetName( String id );
   public String getEntryName( String id );
}
