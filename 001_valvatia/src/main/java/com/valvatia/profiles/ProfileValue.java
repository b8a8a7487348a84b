package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;

/**
 * <p>Represents a single name/value pair of a profile.</p>
 */
public class ProfileValue extends NamedObject implements IProfileDefines, Serializable
{
	/**
	 * Only data is serialized here; the other fields are transient. After Java deserialization,
	 * transient fields get JVM defaults rather than these initializers, so editable comes back as
	 * 0, not 1.
	 */
	private String data = null;
	private transient boolean isFinal = false;
	private transient boolean isInherited = false;
	private transient String strInheritedFrom = null;
	private transient int editable = EDITABLE;
	private transient boolean effectsChild = false;
	private transient String uiData = null;
	private transient boolean isRuntime = false;

	/**
	 * Empty Constructor.
	 *
	 */
	public ProfileValue()
	{
	}
	
	/**
	 * Constructor
	 * @param strName ProfileValue Name
	 * @param data Data
	 */
	public ProfileValue( String strName, String data )
	{
		super(strName);
		this.data = data;
	}

	/**
	 * Constructor
	 * @see com.valvatia.util.IXml
	 * @throws ProfileException
	 */
	public ProfileValue( IXml tdValue )
		throws ProfileException
	{
		setFromIXml( tdValue );
	}
	
	/**
	 * Updates this object from the fields of the source object. Only copies over the 
	 * elements that are necessary for the update.
	 * @param item the source object
	 */
	public void update(IXmlDataAccess item){
		// item must be a ProfileValue, or the cast throws ClassCastException. All fields are
		// copied except isRuntime.
		super.update(item);
		ProfileValue sourceValue = (ProfileValue)item;
		this.data = sourceValue.data;
		this.isFinal = sourceValue.isFinal;
		this.isInherited = sourceValue.isInherited;
		this.strInheritedFrom = sourceValue.strInheritedFrom;
		this.editable = sourceValue.editable;
		this.effectsChild = sourceValue.effectsChild;
		this.uiData = sourceValue.uiData;
	}
	
	/**
	 * Get the value
	 */
	public String getData() { return data; }
	
	/**
	 * Set the value
	 */
	public void setData( String value ) { data = value; }

	/**
	 * Get the UI Data value
	 * @return UI data
	 */
	public String getUIData() { return uiData; }
		
	/**
	 * Set the UI Data value
	 * @param value  UI Data to set
	 */
	public void setUIData( String value ) { uiData = value; }

	/**
	 * Get if the value is final
	 */
	public boolean getFinal() { return isFinal; }
	
	/**
	 * Set if the value is final
	 */
	public void setFinal( boolean isFinal ) { this.isFinal = isFinal; }
	
	/**
	 * Get if the value was inherited to this profile.
	 * @return true if the value is inherited, false
	 * 		   otherwise (overridden in the child)
	 */
	public boolean getInherited() { return isInherited; }
	
	/**
	 * Set if the value was inherited to this profile.
	 * @param isInherited true if the value is inherited, false
	 */
	public void setInherited( boolean isInherited ) { this.isInherited = isInherited; }
	
	/**
	 * Get the name of the profile that this value was inherited from (if inherited
	 * at all).
	 * @return The inherited from profile name, null if not set
	 */
	public String getInheritedFrom() { return strInheritedFrom; }
	
	/**
	 * Set the name of the profile that this value was inherited from (if inherited
	 * at all).
	 * @param strInheritedFrom The inherited from profile name
	 */
	public void setInheritedFrom(String strInheritedFrom) { this.strInheritedFrom = strInheritedFrom; }
	
	/**
	 * Get the edit-ability of the value.
	 * Possible values are: 1 (editable), 2 (final locked) and 3 (inherited locked)
	 * @return editable value
	 */
	public int getEditable() {  return editable; }

	/**
	 * Set the edit-ability of the value.
	 * Possible values are: 1 (editable), 2 (final locked) and 3 (inherited locked)
	 * @param editable Value to set
	 */
	public void setEditable(int editable) { this.editable = editable; }
	
	/**
	 * Get flag to indicate if the data value 
	 * effects the child profiles for propagated clearing.	
	 * @return returns the value of the effects child flag
	 */
	public boolean getEffectsChild() { return effectsChild; }
	
	/**
	 * Set flag is the data value effects the child profile for 
	 * propagated clearing.
	 * @param effectsChild
	 */
	public void setEffectsChild(boolean effectsChild) { this.effectsChild = effectsChild; }

	/**
	 * Set the values of this object from an IXml element
	 * @see com.valvatia.util.IXml
	 * @throws ProfileException
	 */
	public void setFromIXml( IXml tdValue )
		throws ProfileException
	{
		// Each boolean attribute is true only for a case-insensitive "true"; absent or anything
		// else gives false.
		setName( tdValue );

		data = tdValue.getText();
		
		String strFinal = tdValue.getAttribute("final");
		if ( (strFinal != null) && (strFinal.equalsIgnoreCase("true")) )
			isFinal = true;
		else
			isFinal = false;
		
		String strInherited = tdValue.getAttribute("inherited");
		if ( (strInherited != null) && (strInherited.equalsIgnoreCase("true")) )
			isInherited = true;
		else
			isInherited = false;

		// Stays null when the attribute is absent.
		strInheritedFrom = tdValue.getAttribute("inherited_from");

		// edit_status maps "finalLocked" to 2 and "inheritedLocked" to 3. A missing or unknown
		// value gives 1.
		String strEditable = tdValue.getAttribute("edit_status");
		if ( (strEditable != null) && (strEditable.equalsIgnoreCase( "finalLocked" ) ))
			editable = FINAL_LOCKED;
		else if ( (strEditable != null) && (strEditable.equalsIgnoreCase( "inheritedLocked" ) ))
			editable = INHERITED_LOCKED;
		else
			editable = EDITABLE;			// We'll assume it's editable...

		String strEffectsChild = tdValue.getAttribute("effects_child");
		if ( (strEffectsChild != null) && (strEffectsChild.equalsIgnoreCase("true")) )
			effectsChild = true;
		else
			effectsChild = false;
	}

	/**
	 * Return an IXml object that represents this object.
	 * @param getAll Flag to indicate if we can return anything that
	 * 		  may have been inherited.
	 * @return The created IXml object, null if the value was inherited
	 * 		   and we are not returning inherited values.
	 * @see com.valvatia.util.IXml
	 * @throws ProfileException
	 */
	public IXml getAsIXml(boolean getAll)
		throws ProfileException
	{
		// Inherited values are written only when getAll is set.
		if (isInherited && !getAll)
			return null;
		
		IXml tdValue = XmlUtil.create("Value");
		addName(tdValue);

        // final is written regardless of getAll. The remaining attributes are written only when
        // getAll is set. editable 1 writes no edit_status, which setFromIXml reads back as 1.
        // uiData and isRuntime are never written.
        if (isFinal)
			tdValue.setAttribute("final", "true");
			
		if (getAll) {
			if ( (strInheritedFrom != null) && (strInheritedFrom.length() > 0) )
				tdValue.setAttribute("inherited_from", strInheritedFrom);

			if (isInherited)
				tdValue.setAttribute("inherited", "true");
				
			if (effectsChild)
				tdValue.setAttribute("effects_child", "true");
			
			if (editable == INHERITED_LOCKED)
				tdValue.setAttribute( "edit_status", "inheritedLocked");
			else if (editable == FINAL_LOCKED)
				tdValue.setAttribute( "edit_status", "finalLocked");

			tdValue.setText(data);
		}
		
	    // The text is set on both paths, so data is always written.
	    tdValue.setText(data);
			
		return tdValue;
	}
	
    /**
     * @return if this is a runtime value (as opposed to coming from a profile
     *         or profile set)
     */
    public boolean isRuntime() {
        return isRuntime;
    }
    
    /**
     * @param isRuntime if this value is a runtime value
     */
    public void setIsRuntime(boolean isRuntime) {
        this.isRuntime = isRuntime;
    }
    
    /**
     * Only data, isFinal and isInherited are compared. Name, editable, inherited_from,
     * effectsChild, uiData and isRuntime do not affect equality. Two null data fields count as
     * equal.
     */
    public boolean equals(Object obj) {
    	if (obj == this) {
    		return true;
    	}
    	if (obj instanceof ProfileValue) {
    		ProfileValue comparison = (ProfileValue) obj;
    		if (comparison == null && this.data == null) {
    			return true;
    		}
    		
     		if (comparison == null && this.data != null) {
    			return false;
    		}
         	if (comparison.isFinal != this.isFinal ||
         			comparison.isInherited != this.isInherited) {
         		return false;
         	}
         	if (comparison.data == null && this.data == null) {
         		return true;
         	}
         	else if (this.data == null) {
         		return false;
         	}
         	return this.data.equals(comparison.data);
    	}
       	return false;
    }
}
