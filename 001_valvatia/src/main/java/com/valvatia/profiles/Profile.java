package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds a set of profile values
 */
public class Profile extends NamedObject implements IProfileDefines,
  ProfileDescription, Serializable {
  // The profile values. See class <code>ValueCollection</code>for it's
  // description.
  private ValueCollection values = new ValueCollection();

  /**
   * Defaults to true, but setFromIXml sets it to true only when the "isContainer" attribute is
   * exactly "true", so a profile read from XML without that attribute is not a container.
   */
  private boolean isContainer = true;

  /**
   * Profile's name without qualifiers. This member is transient and
   * can ONLY be calculated based on the name member.
   */
  private transient String shortName = null;

  /**
   * Name of parent Profile. parentName = "" (empty) in the base (default) profile
   */
  private transient String parentName = "";

  /**
   * Roles of the profile.
   */
  private transient Vector roles = null;

  /**
   * Has this profile been calculated.
   */
  private transient boolean isCalculated = false;

  /**
   * Depth in inheritance tree, from the bottom up
   * The default profile is 0
   */
  private transient int depth = 0;

  /**
   * Date Profile was last modified.
   */
  private transient long lastModified;

  /**
   * Has this profile changed since the last save to storage.
   */
  private transient boolean hasChanged = false;

  /**
   * Constructor used by clone. Should only be used internally
   */
  private Profile() {
    // Do nothing
  }

  /**
   * Constructor.
   *
   * @param name the Profile's name
   */
  public Profile(String name) {
    // Every profile made this way gets "Default" as its parent, except the profile named
    // "Default", whose parent stays empty.
    this(name, "Default");
  }

  /**
   * Constructor.
   *
   * @param name the Profile's name
   * @param parentName the name of the Profile that is my parent.
   */
  public Profile(String name, String parentName) {
    // A null name throws NullPointerException at the "Default" check below, after the superclass
    // has stored it.
    super(name);

    // The default profile never gets a parent.

    if ( !name.equals("Default") )
      this.parentName = parentName;
  }

  /**
   * Constructor.
   *
   * @param tdProfile the XML representation of the Profile object
   * @exception ProfileException
   */
  public Profile(IXml tdProfile) throws ProfileException {
    // Every field not read from the XML keeps its initializer value, such as depth 0 and
    // isCalculated false.
    setFromIXml(tdProfile);
  }

  /**
   * Implementation of Object.clone()
   *
   * @return copy of this object
   */
  public Object clone() {
    // The private constructor leaves all fields at their initial values, and update overwrites
    // every one of them, including the transient ones.
    Profile profile = new Profile();
    
    profile.update(this);
    return profile;
  }

  /**
   * Set method for the name field.
   *
   * @param name the Profile name
   */
  public void setName(String name) {
    super.setName(name);
    // Clears the cached short name so that the next getShortName call derives it from the new
    // name.
    shortName = null;
  }

  /**
   * Gets the Profile's unqualified name. Calculates, caches, and returns the Profile name
   * without any qualifiers. A non-qualified name has no '.'s.
   *
   * @return short version of this Profile's name.
   */
  public String getShortName() {
    if ( shortName != null )
      return shortName;

    String name = super.getName();
    int index;

    // The short name is the text after the last '.', so "a.b.Gold" gives "Gold", "Gold" gives
    // itself, and "a.b." gives "".
    index = name.lastIndexOf('.');
    if ( index != -1 )
      name = name.substring(index + 1);

    shortName = name;
    return name;
  }

  /**
   * Updates this object from the given one.
   *
   * @param item another object to use as a source
   */
  public void update(IXmlDataAccess item) {
    super.update(item);

    // Throws ClassCastException when the item is not a Profile, which happens only after
    // super.update has already run.
    Profile profile = (Profile)item;

    // The value collection and the roles Vector are cloned, so adding or removing values or roles
    // on this copy does not change the source.
    values = (ValueCollection)profile.values.clone();

    parentName = profile.parentName;

    if ( profile.roles == null )
      roles = null;
    else 
      roles = (Vector)profile.roles.clone();

    isCalculated = profile.isCalculated;
    depth = profile.depth;
    lastModified = profile.lastModified;
    hasChanged = profile.hasChanged;

    // The cached short name is copied instead of being cleared, so it holds only while the copied
    // name matches the source's name.
    shortName = profile.shortName;
    isContainer = profile.isContainer;
  }

  /**
   * Get method for the parent name.
   *
   * @return the Profile's parent name
   */
  public String getParent() {
    return parentName;
  }

  /**
   * Set the parent name. Ignored for the default Profile.
   *
   * @param parentName the parent Profile's name
   */
  public void setParent(String parentName) {
    // Ignored for "Default", which keeps the base profile without a parent. Throws
    // NullPointerException if the name is null.
    if ( !getName().equals("Default") ) {
      this.parentName = parentName;
    }
  }

  /**
   * Get method for the last modified field.
   *
   * @return the given object's last modified date
   */
  public long getLastModified() {
    return lastModified;
  }

  /**
   * Set method for the last modified field.
   *
   * @param lastModified the last modified date
   */
  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  /**
   * Get method that tells us if this is the default Profile or not.
   *
   * @return true if this is the default Profile, false otherwise
   */
  public boolean isDefault() {
    // Null-safe, unlike setParent and the constructor.
    if ( (getName() != null) && getName().equals("Default") )
      return true;

    return false;
  }

  /**
   * Get an iterator over all of the <code>ProfileValue</code>s in this
   * <code>Profile</code>.  Even though the <code>Profile</code> has 
   * aggregated all the <code>ProfileValue</code>'s from it's parents,
   * you may remove values from the iterator to indicate that the value has
   * been deleted.
   * @return An iterator over all of the <code>ProfileValue</code>s in this
   * <code>Profile</code>
   */
  public Iterator getValues() {
    // Removing an element through this iterator deletes the value from this profile, and
    // clearForRecalculate relies on this.
    return values.iterator();
  }

  /**
   * Get a specific value.
   *
   * @param name the name of the <code>ProfileValue</code>
   * @return the <code>ProfileValue</code> named
   */
  public ProfileValue getValue(String name) {
    return (ProfileValue)values.getItem(name);
  }

  /**
   * Add the given <code>ProfileValue</code>, should be valid
   * in the information model.
   *
   * @param profileValue the value to add
   * @exception ProfileException
   */
  public void addValue(ProfileValue profileValue) throws ProfileException {
    values.addItem(profileValue);
  }

  /**
   * Modify a value, performs an add, but can be legally called to modify
   * an existing value.
   *
   * @param profileValue the value to modify
   * @exception ProfileException
   */
  public void modifyValue(ProfileValue profileValue) throws ProfileException {
    values.modifyItem(profileValue);
  }

  /**
   * Tells if a value exists
   *
   * @param name the name of the <code>ProfileValue</code>
   * @return true if the <code>ProfileValue</code> named exists
   */
  public boolean containsValue(String name) {
    return values.containsItem(name);
  }

  /**
   * Removes a <code>ProfileValue</code>.  If the value does not exist,
   * then nothing will happen.
   *
   * @param name the name of the <code>ProfileValue</code>
   */
  public void removeValue(String name) {
    values.removeItem(name);
  }

  /**
   *
   * @return true if this profile has calculated (flattened) its value collection
   */
  public boolean isCalculated() {
    return isCalculated;
  }

  /**
   * set to true to indicate that this profile has been calculated.
   *
   * @param isCalculated 
   */
  public void setCalculated(boolean isCalculated) {
    this.isCalculated = isCalculated;
  }

  /**
   * @return true if roles exist for the <code>Profile</code>
   */
  public boolean rolesExist() {
    if ( roles == null )
      return false;

    return !roles.isEmpty();
  }

  /**
   * Get the roles of the Profile.
   * @return an iterator over a list of <code>String</code> role names 
   * associated with the profile.
   */
  public Iterator getRoles() {
    // Returns the shared empty iterator when no roles were ever set, so callers never need to
    // check for null.
    if ( roles == null )
      return IProfileDefines.emptyIterator;

    return roles.iterator();
  }

  /**
   * Set the roles of the profile to the given <code>Vector</code> of 
   * <code>String</code>s.
   *
   * @param roles give <code>Vector</code> of Strings indicating role names.
   */
  public void setRoles(Vector roles) {
    // The given Vector is stored as it is, not copied, so later addRole and removeRole calls also
    // change the caller's Vector. A null clears all roles.
    this.roles = roles;
  }

  /**
   * Add a new role with the given name.
   *
   * @param role the name of the role to add.
   */
  public void addRole(String role) {
    // Duplicate role names are ignored, and the Vector is created only when the first role is
    // added.
    if ( !containsRole(role) ) {
      if ( roles == null )
        roles = new Vector();

      roles.add(role);
    }
  }

  /**
   * Remove all roles from this profile.
   */
  public void removeAllRoles() {
    if ( roles == null )
      return;

    roles.clear();
  }

  /**
   * Remove a role with the given name.
   *
   * @param role the name of the role to remove.
   */
  public void removeRole(String role) {
    if ( roles == null )
      return;

    roles.remove(role);
  }

  /**
   * Returns true if a role with the given name exists.
   *
   * @param role the name of the role to look for.
   * @return true if role name is found
   */
  public boolean containsRole(String role) {
    if ( roles == null )
      return false;

    return roles.contains(role);

  }

  /**
   * Default toString method, provides a toString of the profile
   * 
   * @return string representing the object
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("Parent Profile : ").append(parentName).append("\n");
    if ( roles != null )
      buffer.append("Roles : \n").append(roles.toString()).append("\n");

    for ( Iterator iterator = values.iterator(); iterator.hasNext();) {
      ProfileValue value = (ProfileValue)iterator.next();

      buffer.append(value.getName());
      buffer.append(" : ");
      buffer.append(value.getData().toString()).append("\n");
    }

    return buffer.toString();
  }

  /**
   * Initializes this profile from an XML object.
   *
   * @param tdProfile the XML object to use for initialization
   * @throws ProfileException
   */
  public void setFromIXml(IXml tdProfile) throws ProfileException {
    // Resets the roles first, because addRole appends and would otherwise merge the roles from a
    // previous load with the new ones.
    roles = null;

    setName(tdProfile);

    parentName = tdProfile.getAttribute("parent");
    if ( parentName == null )
      parentName = "";

    String strLastModified = tdProfile.getAttribute("last_modified");	
    // A missing or empty attribute leaves lastModified unchanged. Non-numeric text throws
    // NumberFormatException.
    if (strLastModified != null &&
        strLastModified.length() > 0)
    {
      Long num = new Long(strLastModified);
      lastModified = num.longValue();
    }

    String isContainerAttr = tdProfile.getAttribute("isContainer");
    isContainer = "true".equals(isContainerAttr);

    values.setFromIXml(tdProfile);

    IXml tdRoles = tdProfile.findElement("Roles");
    if ( tdRoles != null ) {
      for ( IXml tdRole = tdRoles.getFirstChildElement(); tdRole != null;
        tdRole = tdRole.getNextSiblingElement() ) {
        String strRoleName = tdRole.getText();

        // Empty role elements are skipped, and addRole drops any repeated names.
        if ( strRoleName != null && strRoleName.length()>0) 
          addRole(strRoleName);
      }
    }
  }

  /**
   * Creates an XML object from this object.
   *
   * @return the XML representation of this object
   * @param getAll set to true to dump out parent values as well
   * @throws ProfileException
   */
  public IXml getAsIXml(boolean getAll) throws ProfileException {
    IXml tdProfile = XmlUtil.create("Profile");

    addName(tdProfile);

    // lastModified and isContainer are always written, while the parent is written only when it is
    // non-empty, as it is for "Default".
    tdProfile.setAttribute("last_modified", String.valueOf(lastModified));
    tdProfile.setAttribute("isContainer", String.valueOf(isContainer));
    if ( parentName != null && parentName.length() > 0 )
      tdProfile.setAttribute("parent", parentName);

    values.addToIXml(tdProfile, getAll);
    // The Roles element is added even when there are no roles.
    IXml tdRoles = tdProfile.addChildElement("Roles");
    Iterator iterator = getRoles();

    while ( iterator.hasNext() ) {
      Object obj = iterator.next();
      String strRole = (String)obj;

      tdRoles.addChildWithText("Role", strRole);
    }
    return tdProfile;
  }

  /**
   * Compares two Profiles to see if they are the same.
   *
   * @return true if both objects contain the same data
   * @param obj another object to compare this one to
   */
  public boolean equals(Object obj) {
    if ( obj == this )
      return true;

    if ( obj instanceof Profile ) {
      Profile profile = (Profile)obj;

      // The name, lastModified, depth and the calculated and changed flags are not compared. A
      // null parentName throws NullPointerException here.
      return parentName.equals(profile.parentName) &&
        compareRoles(roles, profile.roles)
        && values.equals(profile.values)
        && isContainer == profile.isContainer;
    } else
      return false;
  }

  /**
   * 
   * Compares 2 profile roles.
   *
   * @param role1 the first role
   * @param role2 the second role
   * @return true if the roles are the same
   */
  private final boolean compareRoles(List role1, List role2) {
    if ( (role1 == null) && (role2 == null) )
      return true;

    if ( (role1 != null) && (role2 != null) ) {
      // Roles are compared without regard to order, as a size check followed by containment
      // checks.
      if ( role1.size() != role2.size() )
        return false;

      for ( Iterator iterator = role1.iterator(); iterator.hasNext();) {
        String roleName = (String)iterator.next();

        if ( !role2.contains(roleName) )
          return false;
      }

      return true;
    } else
      return false;
  }

  /**
   * Tells if this Profile has changed since it was last saved.
   *
   * @return true if any non-transient data has changed
   */
  public boolean hasChanged() {
    return hasChanged;
  }

  /**
   * This value determines if the Profile has changed or not.
   *
   * @param hasChanged true if the Profile has changed, false otherwise
   */
  void setHasChanged(boolean hasChanged) {
    this.hasChanged = hasChanged;
  }

  /**
   * Rename an existing value.  The assumptions is this value exists.  
   * If it doesn't, then this method returns false. 
   *
   * @param name the current name of the value
   * @param newName the new name of the value
   * @throws ProfileException
   * @return whatever was the result of the rename, true if successful
   */
  boolean renameValue(String name, String newName) throws ProfileException {
    // Get the <code>ProfileValue</code>
    ProfileValue value = (ProfileValue)values.getItem(name);

    if ( value != null ) {
      // The value is renamed before its key in the collection, so the collection sees the new name
      // when it re-keys the item.
      value.setName(newName);
      values.renameItem(name, newName);
      return true;
    }
    return false;
  }

  /**
   * Gets the depth of this Profile, wrt its inheritance hierachy.
   * The default profile has a depth of 0, and a root profile has a depth of 1, once the
   * ProfileSet has been flattened.
   */
  public final int getDepth() {
    return depth;
  }

  /**
   *  Increments the depth member, once for each ancestor while the
   *  profile's values are calculated.
   */
  final void incrementDepth() {
    // Counts one per ancestor during calculation. For Default <- A <- B, A gets depth 1 and B gets
    // depth 2. Only resetDepth brings it back to 0.
    depth++;
  }

  /**
   *  Sets the depth member to 0.
   */
  final void resetDepth() {
    depth = 0;
  }

  public boolean isContainer() {
    return isContainer;
  }

  public void setIsContainer(boolean isContainer) {
    this.isContainer = isContainer;
  }
}
