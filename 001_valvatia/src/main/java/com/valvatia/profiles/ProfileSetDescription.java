package com.valvatia.profiles;

import com.valvatia.util.IXml;

/**
 * The description and related information for a profile set.
 */
public class ProfileSetDescription extends NamedObject
{
	// If true, use the full "hierarchical" name, e.g. parent.childprofilename
	// If false, then just use the profile name, e.g. childprofilename
	private boolean useQualifiedProfileNames = true;
	
	// The description
	private String strDescription = null;

	// The date and time, as a long value, of the last time the profile set
	// was modified. Used to check for updates.
	private long lastTimeModified = 0;

	// The user who last modified the profile set
	private String strLastModifiedBy;

	/**
	 * The constructor
	 */
	ProfileSetDescription()
	{
	}

	/**
	 * The constructor
	 */
	public ProfileSetDescription(String strName, String strDescription, long lastModified, String strModifiedBy)
	{
		super(strName);
		this.strDescription = strDescription;
		// ProfileSet(name, description) passes 0 here, which no modification time taken from
		// System.currentTimeMillis() will equal.
		this.lastTimeModified = lastModified;
		this.strLastModifiedBy = strModifiedBy;
	}

	/**
	 * Return the description of the profile set.
	 * @return a String containing the description.
	 */
	public String getDescription() {
	    return strDescription;
	}
    
	/**
	 * Return the last modification time of the profile set as a long value of
	 * the time/date stamp. This value can be compared to a java Date.getTime() value.
	 */
	public long getLastTimeModified() { return lastTimeModified; }
	public void setLastTimeModified(long lastTime) { lastTimeModified = lastTime; }
	
	public String getLastModifiedBy() {return strLastModifiedBy; }
	public void setLastModifiedBy(String name) { strLastModifiedBy = name; }

	/**
	 * Perform a shallow copy from the parameter passed
	 */
	public void update(IXmlDataAccess dataFrom)
	{
		super.update(dataFrom);
		// The argument must be a ProfileSetDescription, or the cast throws ClassCastException.
		ProfileSetDescription from = (ProfileSetDescription)dataFrom;
		strDescription = from.strDescription;
		lastTimeModified = from.lastTimeModified;
		strLastModifiedBy = from.strLastModifiedBy;
		// Copied along with the description, since ProfileSet builds and renames profile names
		// from this setting.
		useQualifiedProfileNames = from.useQualifiedProfileNames;
	}

	public void setDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	protected void setDescription(IXml tdProfileSet)
	throws ProfileException
	{
		this.setName(tdProfileSet);
		strDescription = tdProfileSet.getText("Description");
		strLastModifiedBy = tdProfileSet.getText("LastModifiedBy");
		String useFullNamesAttr = tdProfileSet.getAttribute("useQualifiedProfileNames");
		// Only the exact text "true" turns qualified names on. A missing attribute or any other
		// value turns them off, even though the field starts as true.
		if ("true".equals(useFullNamesAttr))
		{
			useQualifiedProfileNames = true;
		}
		else
		{
			useQualifiedProfileNames = false;
		}
	}

	protected void addDescription(IXml tdProfileSet)
	throws ProfileException
	{
		this.addName(tdProfileSet);
		// Written as "true" or "false", so setDescription(IXml) reads back the same setting.
		tdProfileSet.setAttribute("useQualifiedProfileNames", useQualifiedProfileNames+"");
		tdProfileSet.addChildWithText("Description", strDescription);
		// LastModifiedBy is omitted when null, while Description is always written.
		if (strLastModifiedBy!= null)
		{
			tdProfileSet.addChildWithText("LastModifiedBy", strLastModifiedBy);
		}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append(strName+" : "+strDescription+" ");
		buf.append(getLastModifiedBy()+" ");
		buf.append(getLastTimeModified());
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Create and return this as an TdProfileSet Description XML document. Not implemented in ProfileSetDescription.
	 */
	public IXml getAsIXml(boolean optional)
	throws ProfileException
	{
		// Callers get null unless a subclass overrides this, as ProfileSet does.
		return null;
	}

	/**
	 * Set the state of the ProfileSetDescription from the given TdProfileSet
	 * element. Not implemented in ProfileSetDescription.
	 */
	public void setFromIXml(IXml tdContainerProfileSet)
	throws ProfileException
	{
	}

	public boolean useQualifiedProfileNames() {
		return useQualifiedProfileNames;
	}

	public void setUseQualifiedProfileNames(boolean useFullNames)
	{
		this.useQualifiedProfileNames = useFullNames;
	}

}
