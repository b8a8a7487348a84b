/*
 * Parses directory names such as cn=a,ou=b into ordered type=value components, using one syntax
 * shared by all instances, and offers helpers over those components. Each component is split at
 * its first equals sign. getType returns the text before the equals sign, or an empty string if
 * there is none. getName returns the text after it, or the whole component if there is none.
 * getAll(false) and getUnTypedName use that split to drop the types, while getParent rebuilds the
 * name without its first component.
 */
package com.valvatia.dir;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;

public class DistinguishedName extends CompoundName
{
	private final static Properties syntax = new DNProperties();

	public DistinguishedName(String str) throws InvalidNameException
	{
		super(str,syntax);
	}

	public void add(DistinguishedName dn) throws InvalidNameException
	{
		Enumeration e=null;
		for (e = dn.getAll(); (e != null && e.hasMoreElements());)
		{
			String typedName=(String)e.nextElement();
			add(typedName);
		}
	}

	public boolean startsWith(String str) throws InvalidNameException
	{
		DistinguishedName dn= new DistinguishedName(str);
		return startsWith(dn);
	}

	/**
	 * With withType false, each component is cut after its first equals sign, so ou=b becomes b. A
	 * component with no equals sign passes through unchanged.
	 */
	public Enumeration getAll(boolean withType)
	{
		Enumeration e=null;
		if (withType)
		{
			e = getAll();
		}
		else
		{
			Vector names = new Vector();
			for (e = getAll(); (e != null && e.hasMoreElements());)
			{
				String typedName= (String)e.nextElement();
				int index= typedName.indexOf("=");
				if (index >= 0)
				{
					String name=typedName.substring(index+1);
					names.addElement(name);
				}
				else
				{
					names.addElement(typedName);
				}
			}
			e=names.elements();
		}
		return e;
	}
	/**
	 * Skips the first component and copies the rest, so cn=a,ou=b,o=c yields ou=b,o=c. A name with
	 * zero or one component yields null.
	 */
	public DistinguishedName getParent() throws InvalidNameException
	{
		Enumeration e=null;
		DistinguishedName dn=null;
		for (e = getAll(); (e != null && e.hasMoreElements());)
		{
			String typedName=(String)e.nextElement();
			while(e.hasMoreElements())
			{
				typedName=(String)e.nextElement();
				if (dn==null)
					dn=new DistinguishedName(typedName);
				else
					dn.add(typedName);
			}
			return dn;
		}
		return dn;
	}

	/**
	 * Joins the untyped components with the given separator, so cn=a,ou=b with "/" gives a/b. An
	 * empty name gives an empty string.
	 */
	public String getUnTypedName(String seperator) throws InvalidNameException
	{
		StringBuffer name=new StringBuffer();
		Enumeration e=null;
		for (e = getAll(false); (e != null && e.hasMoreElements());)
		{
			name.append((String)e.nextElement());
			while(e.hasMoreElements())
			{
				name.append(seperator);
				name.append((String)e.nextElement());
			}
			return name.toString();
		}
		return name.toString();
	}
	public String getType(int index) throws InvalidNameException
	{
		String typedName= get(index);
		if (typedName == null)
		    throw new InvalidNameException(Messages.getString("DistinguishedName.0"));	//$NON-NLS-1$
		return getType(typedName);
	}

	public String getName(int index) throws InvalidNameException
	{
		String typedName= get(index);
		if (typedName == null)
		    throw new InvalidNameException(Messages.getString("DistinguishedName.0"));	//$NON-NLS-1$
		return getName(typedName);
	}

	public String getType(String typedName)
	{
		String type="";
		int index= typedName.indexOf("=");
		if (index >= 0)
		{
			type=typedName.substring(0,index);
		}
		return type;
	}

	public String getName(String typedName)
	{
		int index= typedName.indexOf("=");
		if (index >= 0)
		{
			typedName=typedName.substring(index+1);
		}
		return typedName;
	}

}
