package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class that holds a collection of <code>Profile</code>'s.
 */
public class ProfileCollection extends BaseItemCollection implements
	IProfileDefines
{
	/**
	 * Map from role name to profile.
	 */
	private transient Map roleToProfileMap = null;

	/**
	 * implementation of Object.clone()
	 * @return a copy of this object
	 */
	public Object clone()
	{
		// The role map gets its own HashMap, but its entries still point to the same Profile
		// objects that the original map holds.
		ProfileCollection collection = (ProfileCollection) super.clone();

		if (roleToProfileMap != null) {
			collection.roleToProfileMap = new HashMap();
			collection.roleToProfileMap.putAll(roleToProfileMap);
		}
		return collection;
	}

 protected IXmlDataAccess createNewObject(IXml tdProfile) 
     throws com.valvatia.profiles.ProfileException
  {
    return new Profile(tdProfile);
  }

  /* (non-Javadoc)
   * @see com.valvatia.profiles.BaseItemCollection#getCollectionName()
   */
  protected String getCollectionName()
  {
    return "Profiles";
  }

  /**
	 * @see com.valvatia.profiles.BaseItemCollection#addItem(String, IXmlDataAccess)
   */
  void addItem(String key, IXmlDataAccess item) throws ProfileException {
    // A null item is ignored.
    if ( item == null )
      return;

    Profile profile = (Profile)item;
    String name = profile.getName();
    String parentName = profile.getParent();

    // "Default" is always a container, and a profile becomes a container when a child is added
    // after it. A parent added after its child is not marked here.
    if ( name.equals("Default") ) {
      profile.setIsContainer(true);
    }
    if (parentName != null && parentName.length() > 0 ) {
      Profile parentProfile = (Profile)getItem(parentName);
      if ( parentProfile != null) {
        parentProfile.setIsContainer(true);
      }
    }
		super.addItem(key, profile);
	}


	/**
   * Returns the parent of the given <code>Profile</code>.
   * If this isn't the default Profile then the parent had better exist
   * and not be null.
	 *
	 * @param profile the <code>Profile</code>
	 * @return the parent <code>Profile</code>, if any
	 * @exception ProfileException
	 */
  protected Profile getParent(Profile profile) {
    // Returns null for a missing profile or an empty parent name. ProfileException must be
    // unchecked, since this method declares no exceptions.
    if ( profile == null )
      return null;

    String strParent = profile.getParent();

    if ( (strParent == null) || (strParent.length() == 0) )
      return null;

    Profile parent = (com.valvatia.profiles.Profile)getItem(strParent);

    if ( parent == null ) {
      // this is a big problem.
      String msg = Message.format(ProfileRes.res(), 
      	"PARENT_PROFILE_DOES_NOT_EXIST",
      	strParent, profile.getName());

      throw new com.valvatia.profiles.ProfileException(msg);
    } else
      return parent;

  }

	/**
	 * Returns a String representation of this collection. This might
	 * be used to see the data that a parser has helped populate this object
	 * with.
	 *
	 * @return string representing the object
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = iterator();

		while (iterator.hasNext())
		{
			Profile profile = (Profile) iterator.next();

			buffer.append(profile.getName());
			buffer.append(" :\n");
			buffer.append(profile.toString()).append("\n\n");
		}

		return buffer.toString();
	}

	/**
	 * returns the <code>Profile</code> that contains the associated role
	 *
	 * @param strRole the name of the role we are looking for
	 * @return the <code>Profile</code>, if any
	 * @exception ProfileException
	 */
	com.valvatia.profiles.Profile getProfileByRole(String strRole)
		throws com.valvatia.profiles.ProfileException
	{
		// Built on the first lookup. When several profiles share a role, the one seen last in
		// iteration wins.
		if (roleToProfileMap == null) buildRoleToProfileMap();

		return (com.valvatia.profiles.Profile) roleToProfileMap.get(strRole);
	}

	/**
	 * Builds a map of roles -> their associated profiles
	 */
	void buildRoleToProfileMap()
		throws com.valvatia.profiles.ProfileException
	{
		Iterator iterator = iterator();

		while (iterator.hasNext())
		{
			com.valvatia.profiles.Profile profile =
				(com.valvatia.profiles.Profile) iterator.next();

			addRolesToMap(profile);
		}
	}

	/**
	 * Calculates all of the inherits values in every profile and calculates
	 * profile's runtime values. If forceRecalc is set to true, all of the
	 * values will be removed and cleared first, then calculated based off of
	 * theirs parents'.
	 *
	 * @param forceRecalc if true, recalculate all of the inherited values
	 * @param profileDef the profile def for the profile set we are working on
	 * @exception ProfileException
	 */
	void calculateProfileValues(boolean forceRecalc, ProfileDef profileDef)
		throws com.valvatia.profiles.ProfileException
	{
		// A forced run strips all inherited values first. Otherwise only profiles not yet
		// calculated are processed.
		if (forceRecalc)
			clearForRecalculate();

		Iterator iterator = iterator();

		while (iterator.hasNext())
		{
			com.valvatia.profiles.Profile profile =
				(com.valvatia.profiles.Profile) iterator.next();

			if ((!profile.isCalculated()) || forceRecalc) {
				calculateProfileValues(profile, profileDef);
			}

			// Roles are added for every profile, including the ones skipped above.
			addRolesToMap(profile);
		}
	}

	/**
	 *  This method takes a profile and collects all inherited values into the
	 *  profile. This method should not be called, but instead the calculate
	 *  method used instead.
	 *
	 * @param profile the <code>Profile</code>
	 * @param profileDef 
	 * @throws ProfileException
	 */
	private void calculateProfileValues(
		com.valvatia.profiles.Profile profile,
		ProfileDef profileDef)
		throws com.valvatia.profiles.ProfileException
	{
		// Inheritance indicates that all inherited values from the parents'
		// must be added to the object. An inherited value is denoted by having
		// an inherited-from name set, and the boolean inherited set to true.
		// These inherited values are collected by walking up the chain of
		// parents'. If the profile being worked on is the default
		// profile, then we just set the runtime flags and return.

		if (profile.isDefault()) {
			// "Default" has no parent, so only its runtime flags are set.
			setIsRuntime(profile, profileDef);
			return;
		}

		// Throws if the named parent is not in this collection.
		com.valvatia.profiles.Profile parent = getParent(profile);

		// Ancestors are walked from nearest to farthest. A non-final value is added only when it
		// is missing, so the nearest ancestor's value wins. A final value overwrites, so the
		// farthest final value wins.
		while (parent != null) {
			profile.incrementDepth();

			Iterator iterator = parent.getValues();

			while (iterator.hasNext()) {
				com.valvatia.profiles.ProfileValue parentValue =
					(com.valvatia.profiles.ProfileValue) iterator.next();
				com.valvatia.profiles.ProfileValue value =
					profile.getValue(parentValue.getName());

				// If the parent has final set on this value, then it must
				// overwrite ours
				if (parentValue.getFinal()) {
					parentValue.setEffectsChild(true);

					ProfileValue copy =
						new ProfileValue(parentValue.getName(), parentValue.getData());
					copy.setInherited(true);
					copy.setInheritedFrom(parent.getName());
					copy.setEditable(FINAL_LOCKED);

					profile.modifyValue(copy);
				}
				// if we don't have this value, then we want it
				else if (value == null) {
					parentValue.setEffectsChild(true);

					ProfileValue copy =
						new ProfileValue(parentValue.getName(), parentValue.getData());
					copy.setInherited(true);

					// Keeps the original owner. If A inherited x from Default, then B's copy of x
					// records Default, not A.
					if (!parentValue.getInherited()) {
						copy.setInheritedFrom(parent.getName());
					} else {
						copy.setInheritedFrom(parentValue.getInheritedFrom());
					}

					copy.setEditable(INHERITED_LOCKED);

					profile.addValue(copy);
				}

				// Read again, because the copy above may have replaced the value or added it.
				value = profile.getValue(parentValue.getName());

				if (value != null) {
					ProfileDefEntry profileDefEntry =
						profileDef.getEntry(parentValue.getName());

					if (profileDefEntry != null) {
						value.setIsRuntime(profileDefEntry.isRuntime());
					}
				}
			}

			// A non-default profile with an empty parent never gets here, so it stays uncalculated
			// and is processed on every run.
			profile.setCalculated(true);

			// this still needs to be aggregated as well
			parent = getParent(parent);
		}
	}

	/**
	 * Clear and remove inheritance values from the each profile
	 */
	private void clearForRecalculate()
	{
		Iterator iterator = iterator();

		// The role map is cleared here and rebuilt by the calculation loop that follows.
		if (roleToProfileMap != null)
			roleToProfileMap.clear();

		while (iterator.hasNext())
		{
			com.valvatia.profiles.Profile profile =
				(com.valvatia.profiles.Profile) iterator.next();

			clearForRecalculate(profile);
		}
	}

	/**
	 * Removes inheritance values from the profile. This method should not
	 * be called, but instead the calculate method used instead. Same goes
	 * for all of the clearForRecalculate methods.
	 *
	 * @param profile
	 */
	private void clearForRecalculate(com.valvatia.profiles.Profile profile)
	{
		Iterator iterator = profile.getValues();
		// The depth is reset so that the next calculation counts ancestors from zero again.
		profile.resetDepth();

		while (iterator.hasNext())
		{
			ProfileValue profileValue = (ProfileValue) iterator.next();

			// Inherited copies are removed. Own values lose the inheritance marks set during
			// calculation.
			if (profileValue.getInherited()) {
				iterator.remove();
			} else {
				profileValue.setEffectsChild(false);
				profileValue.setEditable(EDITABLE);
			}
		}
	}

	/**
	 * Sets the isRuntime flag of each of the profile's values that has a
	 * matching entry in the ProfileDef, taken from that entry.
	 * @param profile the profile that contains the values that should be set.
	 * @param profileDef the ProfileDef that contains the boolean values
	 */
	private void setIsRuntime(
		com.valvatia.profiles.Profile profile,
		ProfileDef profileDef)
	{
		// Values without a matching definition entry are left unchanged.
		Iterator iterator = profileDef.getEntries();

		while (iterator.hasNext())
		{
			ProfileDefEntry profileDefEntry = (ProfileDefEntry) iterator.next();
			boolean isRuntime = profileDefEntry.isRuntime();
			ProfileValue profileValue =
				profile.getValue(profileDefEntry.getName());

			if (profileValue != null) {
				profileValue.setIsRuntime(isRuntime);
			}
		} 
	}

	/**
	 * updates the role to profile map
	 *
	 * @param profile
	 * @exception ProfileException
	 */
	private void addRolesToMap(com.valvatia.profiles.Profile profile)
		throws com.valvatia.profiles.ProfileException
	{
		if (roleToProfileMap == null)
			roleToProfileMap = new HashMap();

		Iterator iterator = profile.getRoles();

		while (iterator.hasNext()) {
			// A role that is already mapped is reassigned to this profile.
			roleToProfileMap.put(iterator.next(), profile);
		}
	}
}
