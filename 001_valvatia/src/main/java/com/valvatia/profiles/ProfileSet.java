package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Represents the complete set of profile data, including Profile definitions, and
 * profiles themselves. It also includes the profile selection class used 
 * for the profile set.
 *
 * Instances of ProfileSet can be created, read from and written to XML data.
 */
public class ProfileSet extends ProfileSetDescription implements IProfileDefines
{
	// The profile selection class that corresponds to this profile set.
	private transient String strProfileSelectionClass = null;

	// The java class of the values in this profile set.
	private transient String strValueClass = null;

	private transient ProfileDef profileDef = new ProfileDef();
	private transient ProfileCollection profiles = new ProfileCollection();	// a collection of Profile objects
	private transient List models = null;// list of model names that can consume (a subset of) this profile data

	/**
	 * The constructor
	 */
	public ProfileSet()
	{
		super();
	}

	public ProfileSet(String name, String description)
	{
		super(name, description, 0, "");
	}

	public ProfileDef getProfileDef()
	{
		return profileDef;
	}

	public void setProfileDef(ProfileDef profileDef)
	{
		this.profileDef = profileDef;
	}

	/**
	 * Return the profile selection class for the profile set.
	 * @return a String containing the class name.
	 */
	public String getProfileSelectionClass() {
	    return strProfileSelectionClass;
	}

	/**
	 * Set the profile selection class for the profile Set.
	 * @param name The name of the profile selection class.
	 */
	public void setProfileSelectionClass(String name) {
	    strProfileSelectionClass = name;
	}

	/**
	 * Return the name of the java class of the values used in the ProfileSet.
	 * @return a String containing the class name.
	 */
	public String getValueClass() {
	    return strValueClass;
	}

	/**
	 * Set the name of the java class of the values used in the ProfileSet.
	 * @param className The name of the java class.
	 */
	public void setValueClass(String className)
	{
		strValueClass = className;
	}

	/**
	 * Return a deep copy of this object
	 */
	public Object clone()
	{
		ProfileSet obj = new ProfileSet();
		obj.update(this);
		return obj;
	}

	public ProfileSet cloneStructure()
	{
		ProfileSet obj = new ProfileSet();
		// Copies everything except profiles, so the copy starts with an empty profile collection.
		obj.update(this, false);
		return obj;
	}

	/*
	 * Perform a deep copy from the parameter passed
	 */
	public void update(IXmlDataAccess data)
	{
		update(data, true);
	}

	/*
	 * Perform a deep copy from the parameter passed
	 */
	void update(IXmlDataAccess data, boolean includeProfiles)
	{
		super.update(data);
		// The argument must be a ProfileSet, or the cast throws ClassCastException.
		ProfileSet from = (ProfileSet)data;
		strProfileSelectionClass = from.strProfileSelectionClass;
		strValueClass		= from.strValueClass;
		if (includeProfiles)
		{
			profiles = (ProfileCollection)from.profiles.clone();
		}
		profileDef = (ProfileDef) from.profileDef.clone();
		if (from.models != null)
		{
			// The model list is copied, so later adds and removes do not affect the source.
			models = new Vector(from.models);
		}
		else
		{
			models = null;
		}
	}

	public Iterator getModels()
	{
		if (models == null)
		{
			return emptyIterator;
		}
		else
		{
			return models.iterator();
		}
	}

	public void setModels(List models)
	{
		// The given list is kept as is, not copied.
		this.models = models;
	}

	public void addModel(String strModel)
	{
		// Duplicates are ignored. The list is created on first add.
		if (!containsModel(strModel))
		{
			if (models == null)
			{
				models = new Vector();
			}
			models.add(strModel);
		}
	}

	public void removeModel(String strModel)
	{
		if (models == null)
		{
			return; // there is nothing to remove
		}
		models.remove(strModel);
	}

	public boolean containsModel(String strModel)
	{
		if (models == null)
		{
			return false;
		}
		else
		{
			return models.contains(strModel);
		}
	}
	/**
	 * Return an Iterator that returns all profiles in this group.
	 * @return An Iterator that returns all Profile objects in the ProfileSet.
	 */
	public Iterator getProfiles() {
	    return profiles.iterator();
	}

	/**
	 * Return a Profile object based on the name.
	 * @param strName - the name of Profile to be returned.
	 * @return The Profile object associated with strName.
	 */
	public Profile getProfile(String strName)
	{
		return (Profile)profiles.getItem(strName);
	}

	/**
	 * Return the default Profile object in this collection.
	 * <br>
	 * This is a convenience function because a call
	 * getProfile("Default") will return the same value.
	 * @return The Default Profile object in the ProfileSet.
	 */
	public Profile getDefaultProfile()
	{
		return getProfile("Default");
	}

	/**
	 * Add a Profile to the group.
	 * @param profile The Profile object to add.
	 */
	public void addProfile(Profile profile)
	throws ProfileException
	{
		String strName = profile.getName();
		String strParent = profile.getParent();
		// With qualified names on, a short name is prefixed with its parent. For example, parent
		// "Sales" and name "East" become "Sales.East". "Default", names that already contain a
		// dot, and children of "Default" keep their name. The passed profile is renamed in place.
		if ((useQualifiedProfileNames()
		&& !strName.equals("Default"))
		&& strName.indexOf('.')==-1
		&& !strParent.equals("Default"))
		{
			strName = strParent+"."+strName;
			profile.setName(strName);
		}
		profiles.addItem(profile);
	}

	/**
	 * Modify a Profile in this collection. If the profile doesn't
	 * exist in the profile collection, just add it.
	 * @param profile The Profile object to add/modify.
	 */
	public void modifyProfile(Profile profile)
	throws ProfileException
	{
		if (!profiles.containsItem(profile.getName()))
		{
			addProfile(profile);
		}
		else
		{
			profiles.modifyItem(profile);
		}
	}

	public void renameProfile(String oldName, String newName)
	throws ProfileException
	{
		// Renames involving "Default" on either side are ignored without error.
		if (oldName.equals("Default")
		||  newName.equals("Default"))
		{
			return;
		}

		// The new name must be a short name; the parent prefix is added below, and only when
		// qualified names are on.
		if (newName.indexOf('.')!=-1)
		{
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.0"), newName));
		}

		Profile pOld = getProfile(oldName);
		if (pOld == null)
		{
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.1"), oldName));
		}

		String strParent = pOld.getParent();

		// we only prefix the new name if it's all at the same level
		if (!strParent.equals("Default")
		&& useQualifiedProfileNames())
		{
			newName = StringUtil.strcat(strParent, ".", newName);
		}

		// The collision check runs after qualification, so it compares full names.
		Profile pOldNew = getProfile(newName);
		if (pOldNew != null)
		{
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.2"), newName));
		}

		renameProfileFixup(oldName, newName);
	}

	public void renameParent(String strProfileName, String strNewParent)
	throws ProfileException
	{
		if (strProfileName.equals("Default"))
		{
			return;
		}

		Profile pOld = getProfile(strProfileName);
		Profile pNew = getProfile(strNewParent);
		// A missing profile or parent, or moving a profile under itself, is silently ignored.
		if (pOld == null || pNew == null || pNew == pOld)
		{
			return;
		}
		String strShortName = pOld.getShortName();
		if (useQualifiedProfileNames()
		&& !strNewParent.equals("Default"))
		{
			strShortName = StringUtil.strcat(strNewParent, ".", strShortName);
		}

		// The parent is set before the fixup, so the moved profile's parent and its new qualified
		// name agree.
		pOld.setParent(strNewParent);

		renameProfileFixup(strProfileName, strShortName);
	}

	public void renameDefEntry(String strOldName, String strNewName)
	throws ProfileException
	{
		if (strNewName == null || strNewName.length()==0)
		{
			return;
		}
		editDefEntry(strOldName, strNewName, true);
	}

	public void removeDefEntry(String strOldName)
	throws ProfileException
	{
		editDefEntry(strOldName, null, false);
	}

	private void editDefEntry(String strOldName, String strNewName, boolean fRename)
	throws ProfileException
	{
		if (strOldName == null || strOldName.length()==0)
		{
			return;
		}
	
		ProfileDef pd = getProfileDef();
		if (fRename)
		{
			pd.renameEntry(strOldName, strNewName);
		}
		else
		{
			pd.removeEntry(strOldName);
		}

		// Every profile's values are renamed or removed along with the definition entry, so the
		// values stay keyed by the definition's names.
		Iterator iProfiles = profiles.iterator();
		while(iProfiles.hasNext())
		{
			Profile profile = (Profile)iProfiles.next();
			if (fRename)
			{
				profile.renameValue(strOldName, strNewName);
			}
			else
			{
				profile.removeValue(strOldName);
			}
		}
	}

	public boolean isChild(String strParentName, String strChildName)
	throws ProfileException
	{
		// Walks up the parent chain, so any ancestor counts, not only the direct parent. A missing
		// child, a null parent, or reaching "Default" gives false. The parent links must not form
		// a cycle, or this loop never ends.
		Profile prof = getProfile(strChildName);
		String strParent;
		
		while (prof != null)
		{
			strParent = prof.getParent();
			if (strParent == null || strParent.equals("Default"))
			{
				return false;
			}
			else if (strParent.equals(strParentName))
			{
				return true;
			}
			else
			{
			    prof = getProfile(strParent);
			}
		}
		return false;
	}

	/**
	 * Tell if a profile is in this collection.
	 * @return true if Profile profile is in the collection.
	 */
	public boolean containsProfile(Profile profile)
	{
		return profiles.containsItem(profile.getName());
	}

	/**
	 * Remove a Profile and all of its descendants from the group.
	 * @see Profile#getName()
	 * @param strName The name of the Profile to remove.
	 */
	public void removeProfile(String strName)
	throws ProfileException
	{
		// Default is the fallback of getProfileByRole and must always exist.
		if (strName.equals("Default"))
		{
			throw new ProfileException(ProfileRes.res("YOU_CANNOT_DELETE_THE_DEFAULT")); // You cannot delete the Default profile.
		}
		// toDelete grows while it is walked by index, so children, grandchildren and deeper
		// descendants are all removed. For example, removing "A" queues "A.B", whose turn then
		// queues "A.B.C".
		Vector toDelete = new Vector();
		toDelete.add(strName);
		
		// Get lists of children as well.
		for (int i = 0; i < toDelete.size(); i++)
		{
			strName = (String)toDelete.get(i);
			profiles.removeItem(strName);

			Iterator it = profiles.iterator();
			while (it.hasNext())
			{
				Profile prof = (Profile)it.next();
				String strParent = prof.getParent();
				if (strParent != null)
				{
					if (strParent.equals(strName))
					{
						toDelete.add(prof.getName());
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Perform a calculation of all profile data cached values.
	 */
	public void calculateProfileValues()
	throws ProfileException
	{
		calculateProfileValues(false);
	}

	/**
	 * Perform a calculation of all profile data cached values.
	 */
	public void calculateProfileValues(boolean recalculate)
	throws ProfileException
	{
		profiles.calculateProfileValues(recalculate, profileDef);
	}

	/**
	 * Associate a collection of roles with a profile. In other words, get
	 * the profile for these roles. The deepest matching profile wins; if
	 * no role matches, the default profile is returned.
	 */
	public Profile getProfileByRole(Iterator roles)
	throws ProfileException
	{
		Profile pReturn = null;
		while(roles != null && roles.hasNext())
		{
			String strRole = (String)roles.next();

			Profile pRole = profiles.getProfileByRole(strRole);

			if (pRole == null)
			{
				continue;
			}

			if (pReturn == null)
			{
				pReturn = pRole;
			}
			else
			{
				// hierarchical decision on profiles... lower hierarchy takes precedence
				if ( pRole.getDepth() > pReturn.getDepth())
				{
					pReturn = pRole;
				}
			}
		}

		// A null or empty role iterator, or roles matching no profile, also end here.
		if (pReturn != null)
		{
			// the profile was found
			return pReturn;
		}
		else
		{
			// In all other cases return the default profile.
			return getDefaultProfile();
		}
	}

	/**
	 * Set the hasChanged flag in every profile in the current profile set that is
	 * missing from or differs from the original.
	 */
	public void updateProfilesChanged(ProfileSet original)
	{
		Iterator it = profiles.iterator();
		while (it.hasNext())
		{
			Profile v = (Profile)it.next();
			Profile o = null;
			if (original != null)
			{
				o = original.getProfile(v.getName());
			}
			// A profile is flagged when the original is null, when the original lacks it, or when
			// it differs. Flags are only set here, never cleared.
			if (o == null || !v.equals(o))
			{
				v.setHasChanged(true);
			}
		}
	}

	/**
	 * Merge profiles from the profileChangedSet that are new here or have
	 * 'hasChanged' true into this profile set.
	 */
	public void mergeChangedProfiles(ProfileSet profileChangedSet)
	throws ProfileException
	{
		long newTime = System.currentTimeMillis();
		Iterator it = profileChangedSet.getProfiles();
		while (it.hasNext())
		{
			Profile p = (Profile)it.next();
			Profile pExisting = getProfile(p.getName());
			// Profiles new to this set, or flagged as changed, replace or join the ones here, and
			// all share one timestamp. The set's own time is updated even when nothing was merged.
			if (pExisting == null || p.hasChanged())
			{
				p.setLastModified(newTime);
				modifyProfile(p);
			}
		}
		setLastTimeModified(newTime);
	}
	
	/**
	 * Merge the Def information from the profileChangedSet 
	 * into this profile set.
	 */
	public void mergeProfileDefData(ProfileSet profileChangedSet)
	throws ProfileException
	{
		strProfileSelectionClass = profileChangedSet.strProfileSelectionClass;
		strValueClass = profileChangedSet.strValueClass;
		profileDef = (ProfileDef)profileChangedSet.profileDef.clone();
		setDescription(profileChangedSet.getDescription());
		// This shares the same models list as profileChangedSet, unlike update, which copies it.
		models = profileChangedSet.models;
		setLastTimeModified(profileChangedSet.getLastTimeModified());
	}

	/**
	 * Set the state of the profile set from the given TdProfileSet
	 * element.
	 */
	public void setFromIXml(IXml tdProfileSet)
	throws ProfileException
	{
		setDescription(tdProfileSet);
		strProfileSelectionClass = tdProfileSet.getText("ProfileSelectionClass");
		strValueClass = tdProfileSet.getText("ValueClass");

		// Models are reset so entries from an earlier state do not remain. Blank entries are
		// skipped, and addModel drops duplicates.
		models = null;
		IXml tdModels = tdProfileSet.findElement("Models");
		if (tdModels != null)
		{
			for (IXml child = tdModels.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
			{
				String strModel = child.getText();
				if (strModel != null && strModel.length()>0)
				{
					addModel(strModel);
				}
			}
		}

		IXml tdProfileDef = tdProfileSet.findElement("ProfileDef");
		profileDef.setFromIXml(tdProfileDef);

		IXml tdProfiles = tdProfileSet.findElement("Profiles");
		profiles.setFromIXml(tdProfiles);
	}

	/**
	 * Create and return this profile set as an TdProfileSet XML document.
	 */
	public IXml getAsIXml()
	throws ProfileException
	{
		return getAsIXml(true);
	}

	/**
	 * Create and return this profile set as an TdProfileSet XML document.
	 * @param getAll - this parameter can be passed as the value false in the
	 * interest of optimization. If false then only profile values that were set
	 * for this profile object are gotten. When true then all profile values are
	 * gotten. This is useful to gather all profile values that are explicitly part
	 * of this profile.
	 */
	public IXml getAsIXml(boolean getAll)
	throws ProfileException
	{
		IXml tdProfileSet = XmlUtil.create("ProfileSet");
		addDescription(tdProfileSet);

		if (strProfileSelectionClass != null)
			{
				tdProfileSet.addChildWithText("ProfileSelectionClass", strProfileSelectionClass);
			}
		if (strValueClass != null)
		{
			tdProfileSet.addChildWithText("ValueClass", strValueClass);
		}
		// The Models element is written even when there are no models.
		IXml tdModels = tdProfileSet.addChildElement("Models");
		for (Iterator iModels = getModels(); iModels.hasNext(); /* */)
		{
			String strModel = (String)iModels.next();
			tdModels.addChildWithText("Model", strModel);		
		}

		IXml tdProfileDef = profileDef.getAsIXml();
		tdProfileSet.addChildElement(tdProfileDef);		

		profiles.addToIXml(tdProfileSet, getAll);
		return tdProfileSet;
	}

	/**
	 * Compares this object with specified object, and returns true if
	 * both profile sets hold equal profiles.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (o instanceof ProfileSet)
		{
			// Only the profiles are compared. Name, description, definition, models and classes do
			// not affect equality.
			return profiles.equals(((ProfileSet)o).profiles);
		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("\n\n\nProfileSet : "+super.toString());

		buf.append("\nprofiles : "+profiles.toString());
		return buf.toString();
	}

	/**
	 * Set the lastModified instance variable to the current time for those that are 0
	 */
	public void setProfilesLastModified()
	throws ProfileException
	{
		long lastModified = System.currentTimeMillis();
		Iterator it = getProfiles();
		while (it.hasNext())
		{
			Profile p = (Profile)it.next();
			// A last-modified time of 0 marks a profile never stamped. All unstamped profiles get
			// the same time.
			if (p.getLastModified() == 0)
			{
				p.setLastModified(lastModified);
			}
		}
	}

	/**
	 * Share code for renameProfile and renameParent
	 */
	private void renameProfileFixup(String oldName, String newName)
	throws ProfileException
	{
		// Renames the profile itself first, then repoints its descendants. With qualified names,
		// every profile whose parent is the old name or lies below it gets the new name plus the
		// rest of its parent name. For example, renaming "Sales.East" to "Sales.West" moves parent
		// "Sales.East.NY" to "Sales.West.NY". That profile's own name is then rebuilt as the new
		// parent, a dot, and its short name.
		profiles.renameItem(oldName, newName);
		Iterator it = profiles.iterator();
		// Child renames are collected here and applied after the loop, so the collection is not
		// renamed while it is being iterated.
		Map changedMap = new HashMap();

		// loop through all profiles fixing up the renamed parent
		while (it.hasNext())
		{
			Profile p = (Profile)it.next();
			String pName = p.getParent();
			if (pName != null)
			{
				if (useQualifiedProfileNames())
				{
					// output change list so we can fix the profiles later
					if (pName.equals(oldName) || pName.startsWith(oldName + "."))
					{
						String suffix = pName.substring(oldName.length());
						String newParentName = newName + suffix;
						p.setParent(newParentName);
						String childOldName = p.getShortName();
						String childNewName = StringUtil.strcat(newParentName, ".", childOldName);
						changedMap.put(p.getName(), childNewName);
					}
				}
				else
				{
					if (pName.equals(oldName))
					{
						p.setParent(newName);
					}
				}
			}
		}

		// fix the profile names for renamed parents
		Iterator keys = changedMap.keySet().iterator();
		while (keys.hasNext())
		{
			String strOldName = (String) keys.next();
			String strNewName = (String) changedMap.get(strOldName);
			profiles.renameItem(strOldName, strNewName);
		}
	}

}
