/*
 * Describes one profile definition entry: a name inherited from NamedObject, a UI type, prompt and
 * extra data, and a runtime flag. The entry can be read from or written to an "Entry" XML element,
 * and update copies every field from another entry.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class ProfileDefEntry extends NamedObject implements IProfileDefines
{
	private String strUIType = null;
	private String strUIPrompt = null;
	private String strUIExtraData = null;
   private boolean isRuntime = false;
	
	public ProfileDefEntry()
	{
	}
	
   public ProfileDefEntry(IXml tdEntry) throws ProfileException
	{
      setFromIXml( tdEntry );
	}
	
	public ProfileDefEntry(String strName, String strType, String strPrompt, String strExtraData)
	{
		super(strName);
		this.strUIType = strType;
		this.strUIPrompt = strPrompt;
		this.strUIExtraData = strExtraData;
	}
	
	/**
	 * All four strings are compared with compareStrings, so two null values count as equal, and
	 * then the runtime flags are compared.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		else if (obj instanceof ProfileDefEntry)
		{
         ProfileDefEntry profileDefEntry = (ProfileDefEntry ) obj;

         if (!compareStrings(strName,profileDefEntry.strName))
            return false;
         if (!compareStrings(strUIType,profileDefEntry.strUIType))
            return false;
         if (!compareStrings(strUIPrompt,profileDefEntry.strUIPrompt))
            return false;
         if (!compareStrings(strUIExtraData,profileDefEntry.strUIExtraData))
            return false;
        
         return isRuntime == profileDefEntry.isRuntime;
		}
		else
			return false;
	}
   
	/**
	 * Copies the name as well as the UI fields and the runtime flag, so the target ends up as a
	 * field-for-field copy of the given entry.
	 */
	void set(ProfileDefEntry entry)
	{
		this.strName = entry.strName;
		this.strUIType = entry.strUIType;
		this.strUIPrompt = entry.strUIPrompt;
		this.strUIExtraData = entry.strUIExtraData;
      this.isRuntime = entry.isRuntime;
	}	
   
	/**
	 * The cast throws ClassCastException if the item is not a ProfileDefEntry.
	 */
	public void update(IXmlDataAccess item) 
	{
		super.update(item);

		ProfileDefEntry entry = (ProfileDefEntry) item;
		set( entry );
	}   
   
	public String getUIType()
	{
		return strUIType;
	}
	
	public void setUIType(String strType)
	{
		strUIType = strType;
	}
	
	public String getUIPrompt()
	{
		return strUIPrompt;
	}
	
	public void setUIPrompt(String strPrompt)
	{
		strUIPrompt = strPrompt;
	}
	
	public String getUIExtraData()
	{
		return strUIExtraData;
	}
	
	public void setUIExtraData(String strExtraData)
	{
		strUIExtraData = strExtraData;
	}	
   
	public void setFromIXml(IXml tdEntry) throws ProfileException
	{
        setName(tdEntry);
        
        // Only the exact value "true" sets the flag; a missing attribute or something like "TRUE"
        // or "yes" leaves it false.
        String runtime = tdEntry.getAttribute( "isRuntime" );
        isRuntime = "true".equals( runtime ); 
        
        IXml tdUI = tdEntry.findElement( "UI" );
        // When there is no UI child element, the UI type, prompt and extra data keep whatever
        // values they already had.
        if (tdUI != null)
        {
           strUIType = tdUI.getAttribute( "type" );
           strUIPrompt = tdUI.getText( "Prompt" );
           strUIExtraData = tdUI.getText( "ExtraData" );
        }
    }   
	
	public IXml getAsIXml( boolean getAll ) throws ProfileException
   {
      IXml tdEntry = XmlUtil.create( "Entry" );
      addName( tdEntry );
         
      tdEntry.setAttribute( "isRuntime", String.valueOf( isRuntime ) );
        
      // The UI element is always written, even when all three UI fields are null. Null fields are
      // left out, so reading the element back gives null for them again.
      IXml tdUI = tdEntry.addChildElement( "UI" );         
      if (strUIType != null)
         tdUI.setAttribute( "type", strUIType );
      if (strUIPrompt != null)
         tdUI.addChildWithText( "Prompt", strUIPrompt );
      if (strUIExtraData != null)
         tdUI.addChildWithText( "ExtraData", strUIExtraData );  

      return tdEntry;
   }

	public boolean isRuntime()
	{
		return isRuntime;
	}
	
	public void setIsRuntime(boolean isRuntime)
	{
		this.isRuntime = isRuntime;
	}
   
   /**
    * Null-safe equality: for example, (null, null) gives true, (null, "a") gives false and ("a",
    * "a") gives true.
    */
   private boolean compareStrings(String str1, String str2)
   {
      if (str1 == null && str2 == null)
         return true;

      if (str1 == null || str2 == null)
         return false;

      return str1.equals(str2);
   }
}
