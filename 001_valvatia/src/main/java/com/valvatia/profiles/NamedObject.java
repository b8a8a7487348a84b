/*
 * Base for named profile objects: holds a name, clones by reflection plus update, compares by
 * name, and reads or writes the NAME attribute of an IXml element, failing when the name is
 * absent.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.io.Serializable;

/**
 * This is the base class for all of the data access
 * parts of the Profiles objects.
 */
 
public abstract class NamedObject implements IXmlDataAccess, IProfileDefines, Serializable
{
	protected String strName;

	public NamedObject ()
	{
		strName = null;
	}
	
	public NamedObject (String name)
	{
		strName = name;
	}
	
	public Object clone ()
	{
		IXmlDataAccess item = null;
		try{
			// Each concrete subclass needs an accessible no-argument constructor; otherwise only
			// the exception's message survives in the RuntimeException.
			item = (IXmlDataAccess)getClass().newInstance();
		}catch(IllegalAccessException ex){
			throw new RuntimeException(ex.getMessage());
		}catch(InstantiationException ex){
			throw new RuntimeException(ex.getMessage());
		}
		
		// Subclasses overriding update must copy their own fields here too.
		item.update(this);
		return item;
	}

	public void update (IXmlDataAccess item)
	{
		strName = item.getName();
	}

	public String getName () { return strName; }
	public void setName (String newVal) { strName = newVal; }

	public boolean equals (Object obj)
	{
		boolean result = false;
		// Only names are compared, so objects of different subclasses both named "A" are equal,
		// and a null name never equals anything.
		if (obj instanceof NamedObject)
		{
			NamedObject object = (NamedObject) obj;
			if (strName != null)
			    result = strName.equals(object.getName());
		}
		return result;
	}

	protected void setName (IXml tdElement)
						throws ProfileException
	{
		strName = tdElement.getAttribute(NAME);
		// When the attribute is missing, strName is already null before the exception.
		if (strName == null)
			throw new ProfileException(ProfileRes.res("MISSING_NAME_IN_VALUE"));
	}

	protected void addName (IXml tdElement)
						throws ProfileException
	{
		// Checked before writing, so a nameless object leaves the element untouched.
		if (strName == null)
		{
			String msg = Message.format(ProfileRes.res(), 
										"MISSING_NAME_IN", 
										getClass().getName());
			throw new ProfileException(msg);
		}

		tdElement.setAttribute(NAME, strName);
	}

}
