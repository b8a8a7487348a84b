/*
 * Presents an ITaggedData element as a read-only IDataAccess. Each typed getter looks up the child
 * element whose name matches the key exactly and converts its value, while every setter throws
 * UnsupportedOperationException with a localized message. When the lookup gives null, the numeric
 * and boolean getters return 0 or false, so a missing input looks the same as a stored zero or
 * false. getString, getXml and getObject return the tagged data's own lookup result directly, and
 * getIterator lists the names of the child element nodes.
 */
package com.valvatia.util;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Adapter around tagged data for an ObjectFactory inputs.
 */
public class TDDataAccess implements IDataAccess {

	/**
	 * Must be non-null, because every getter, toString and getIterator dereference it.
	 */
	private ITaggedData tdInputs;
	
	public TDDataAccess(ITaggedData tdInputs) {
		
		this.tdInputs=tdInputs;
	}
	
	/**
	 * @see com.valvatia.util.IDataAccess#getInt(String)
	 */
	public int getInt(String strName) {
		int iRet=0;
			// When no element matches, iRet keeps its initial 0; for example, getInt("count") with
			// no count child returns 0 rather than throwing.
			TaggedData tdObj=tdInputs.getExactElement(strName);
			if (tdObj!=null)
				iRet=tdObj.getElementInteger();
		return iRet;
	}

	public void setInt(String strName, int iVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.0")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getLong(String)
	 */
	public long getLong(String strName) {
		long lRet=0;
		TaggedData tdObj=tdInputs.getExactElement(strName);
		if (tdObj!=null)
			lRet=tdObj.getElementLong();
		return lRet;
	}

	public void setLong(String strName, long lVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.1")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getDouble(String)
	 */
	public double getDouble(String strName) {
		double dRet=0;
		TaggedData tdObj=tdInputs.getExactElement(strName);
		if (tdObj!=null)
			dRet=tdObj.getElementDouble();
		return dRet;
	}

	public void setDouble(String strName, double dVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.2")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getFloat(String)
	 */
	public float getFloat(String strName) {
		float fRet=0;
		TaggedData tdObj=tdInputs.getExactElement(strName);
		if (tdObj!=null)
			fRet=tdObj.getElementFloat();
		return fRet;
	}

	public void setFloat(String strName, float fVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.3")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getBoolean(String)
	 */
	public boolean getBoolean(String strName) {
		boolean bRet=false;
		TaggedData tdObj=tdInputs.getExactElement(strName);
		if (tdObj!=null)
			bRet=tdObj.getElementBoolean();
		return bRet;
	}

	public void setBoolean(String strName, boolean bVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.4")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getString(String)
	 */
	public String getString(String strName) {
		return tdInputs.getExactElementText(strName);
	}

	public void setString(String strName, String strVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.5")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getXml(String)
	 */
	public IXml getXml(String strName) {
		// The matched element is returned as the IXml value, or null when the lookup finds
		// nothing.
		return tdInputs.getExactElement(strName);
	}

	public void setXml(String strName, IXml xmlVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.6")); //$NON-NLS-1$
	}

	/**
	 * @see com.valvatia.util.IDataAccess#getObject(String)
	 */
	public Object getObject(String strName) {
		return tdInputs.getValue(strName);
	}

	/**
	 * @see com.valvatia.util.IDataAccess#setObject(String, Object)
	 */
	public void setObject(String strName, Object xmlVal) {
		throw new java.lang.UnsupportedOperationException(Messages.getString("TDDataAccess.7")); //$NON-NLS-1$
	}

	public String toString(){
		// Uses the wrapped tagged data's own text form.
		return tdInputs.toString();
	}
	
	/**
	 * @see com.valvatia.util.IDataAccess#getIterator()
	 */
	public Iterator getIterator() {
		List list=new Vector();
		// Only the child names are copied into a new Vector, so the iterator shows the children as
		// they were at call time, and removing through it leaves the tagged data unchanged.
		TaggedData[] tdData=tdInputs.getChildrenElementNodes();
		for (int x=0;x<tdData.length;x++){
			list.add(tdData[x].getName());
		}
		return list.iterator();
	}


}
