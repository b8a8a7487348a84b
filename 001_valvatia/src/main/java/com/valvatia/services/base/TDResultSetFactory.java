/*
 * Builds java.sql.ResultSet objects over TaggedData by loading TDResultSet2 by name and calling
 * its constructor that takes one TaggedData or two TaggedData arguments. On first use, a
 * synchronized initializer looks up the class and both constructors. It caches them in static
 * fields that all callers share. A lookup failure is logged as a warning and leaves the fields
 * null. A checked reflection failure during construction yields null instead of a ResultSet.
 */
package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

/**
 * WARNING:  This class is jvm specific.  The ResultSet implementation
 * (TDResultSet2) is loaded by reflection.
 */

public class TDResultSetFactory {
	
	/**
	 * One-argument (data set) constructor; null until the lookup succeeds.
	 */
	private static Constructor constrDS = null;
	/**
	 * Two-argument (metadata, data table) constructor; null until the lookup succeeds.
	 */
	private static Constructor constrMD_DT = null;
	private static Class theClass = null;
	/**
	 * TaggedData's Class object, resolved on first use and reused for both parameter lists.
	 */
	static Class taggedDataClass;

	//  prevent instantiation
	private TDResultSetFactory(){
		
	}
	
	public static ResultSet getTDResultSet(TaggedData tdResultSetMetaData, TaggedData tdDataTable) {
		
		Object[] objs = new Object[]{ tdResultSetMetaData, tdDataTable };
		
		// Unsynchronized fast path; the synchronized initializer rechecks before doing any lookup.
		if(constrMD_DT == null){
			getJvmSpecificConstructors();
		}
		
		return getObj(constrMD_DT, objs);
	}

	public static ResultSet getTDResultSet(TaggedData tdDataSet){
				
		Object[] objs = new Object[]{ tdDataSet };
		
		if(constrDS == null){
			getJvmSpecificConstructors();
		}
		
		return getObj(constrDS, objs);
	}

	/**
	 * Instantiation, access and invocation exceptions are swallowed, so callers get null;
	 * unchecked exceptions such as a failed cast still propagate.
	 */
	private static ResultSet getObj(Constructor constructor, Object[] objs){
		
		ResultSet rs = null;
		try {
			rs = (ResultSet) constructor.newInstance(objs);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		
		return rs;
	}
	
	/**
	 * Guarded by constrDS alone: once it is set, later calls return at once, even if the
	 * two-argument lookup failed.
	 */
	private static synchronized void getJvmSpecificConstructors(){
		
		if(constrDS == null){
			
			Class[] dsParams = new Class[] {taggedDataClass == null ? (taggedDataClass = classForName("com.valvatia.services.base.TaggedData")) : taggedDataClass};
			// The first slot's conditional has already filled taggedDataClass, so both slots get
			// the same class.
			Class[] mdDtParams = new Class[] {taggedDataClass == null ? (taggedDataClass = classForName("com.valvatia.services.base.TaggedData")) : taggedDataClass, taggedDataClass == null ? (taggedDataClass = classForName("com.valvatia.services.base.TaggedData")) : taggedDataClass};
			
			try {
				theClass = java.lang.Class.forName("com.valvatia.services.base.TDResultSet2");
				constrDS = theClass.getConstructor(dsParams);
				constrMD_DT = theClass.getConstructor(mdDtParams);
			} catch (NoSuchMethodException e) {
				LogEvent.writeLogEntry(Severity.WARNING, Component.DB, e);
			} catch (ClassNotFoundException e) {
				LogEvent.writeLogEntry(Severity.WARNING, Component.DB, e);
			}
			
		}
	}

	/**
	 * Returns null if loading the class failed.
	 */
	public static Class getTDResultSetClass(){
		
		if(theClass == null){
			getJvmSpecificConstructors();
		}
		
		return theClass;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so callers inside field initializers
	 * need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
