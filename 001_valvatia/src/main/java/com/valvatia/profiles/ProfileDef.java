/*
 * Holds a profile definition as a collection of ProfileDefEntry items looked up by name, and
 * converts it to and from a "ProfileDef" XML element. Lookups, additions, changes and removals are
 * passed straight to the EntryCollection, and the XML conversion is delegated to it as well.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;

public class ProfileDef implements IProfileDefines
{
   private EntryCollection entries = new EntryCollection();
   
   public ProfileDef() 
   {
   }
   
   public ProfileDef(IXml tdProfileDef) throws ProfileException
   {
      setFromIXml( tdProfileDef );
   }
   
	public Object clone()
	{
      ProfileDef profileDef = new ProfileDef();
      // The empty collection made by the no-arg constructor is replaced with the result of
      // entries.clone().
      profileDef.entries = (EntryCollection) entries.clone();
      return profileDef;
   }
   
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		else if (obj instanceof ProfileDef)
		{
         ProfileDef profileDef = (ProfileDef ) obj;
			// Two definitions are equal when their entry collections are equal, so the comparison
			// depends on EntryCollection.equals.
			return entries.equals( profileDef.entries );
		}
		else
			return false;
	}   
   
	public Iterator getEntries()
	{
		return entries.iterator();
	}

	public ProfileDefEntry getEntry(String strName)
	{
		return (ProfileDefEntry ) entries.getItem( strName );
	}
	
	public void addEntry(ProfileDefEntry entry) throws ProfileException
	{
      entries.addItem( entry );
	}
   
	public void modifyEntry(ProfileDefEntry entry) throws ProfileException
	{
      entries.modifyItem( entry );
	}  
   
	public void removeEntry(String strName)
	{
      entries.removeItem( strName );
   }   
   
   /**
    * The entry renames itself first and the collection is then re-keyed from the old name to the
    * new one. Returns false and changes nothing when no entry is named strName.
    */
   boolean renameEntry( String strName, String strNewName ) throws ProfileException
   {
      ProfileDefEntry entry = (ProfileDefEntry) entries.getItem( strName );
      if ( entry != null)
      {
         entry.setName( strNewName );
         entries.renameItem( strName, strNewName );
         return true;
      }
      else
         return false;
   }
   
	public void setFromIXml(IXml tdProfileDef) throws ProfileException
	{
      // A null element leaves the current entries unchanged rather than clearing them.
      if ( tdProfileDef != null )
         entries.setFromIXml( tdProfileDef );
   }
	
	public IXml getAsIXml() throws ProfileException
   {
      IXml tdProfileDef = XmlUtil.create( "ProfileDef" );
      entries.addToIXml( tdProfileDef, true );
      return tdProfileDef;
   }  
}
