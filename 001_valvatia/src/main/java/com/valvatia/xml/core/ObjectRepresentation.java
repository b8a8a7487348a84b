/*
 * Holds one registry entry that binds a namespace URI and type name to three loaded classes: the
 * Java object class, a builder class and a walker class. The constructor checks all names and
 * loads each class through a new ServiceClassLoader. It logs and throws XMLException on blank
 * input or on a class that cannot be found. The builder may be left out only when the object class
 * name is exactly org.w3c.dom.Document, in which case objectBuilderClass stays null. The getters
 * return names taken from the loaded classes, not the strings passed in.
 */
package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

/**
 * Class that manages the relationship between a type's Java Class,
 * and the ObjectBuilder and ObjectWalker that can process a type.
 */
public class ObjectRepresentation {
	private String namespaceURI = null;
	private String typeName = null;
	private Class objectBuilderClass = null; // can be null if objectClass is org.w3c.dom.Document
	private Class objectWalkerClass = null;
	private Class objectClass = null;

	/**
	 * Construct an ObjectRepresentation instance.
	 * 
	 * @exception XMLException
	 *                if one or more values are invalid is thrown.
	 */
	public ObjectRepresentation(String namespaceURI, String typeName,
			String objectClassName, String objectBuilderName,
			String objectWalkerName) throws XMLException {
		// The builder name is left out of this check because it is optional for DOM documents;
		// every other name must be non-null and non-empty.
		if ((namespaceURI == null) || (namespaceURI.length() == 0)
				|| (typeName == null) || (typeName.length() == 0)
				|| (objectClassName == null) || (objectClassName.length() == 0)
				|| (objectWalkerName == null) || (objectWalkerName.length() == 0)) {
			String msg = StringUtil.printf(Messages
					.getString("ObjectRepresentation.0"), new String[] { //$NON-NLS-1$
					namespaceURI, typeName, objectClassName, objectBuilderName,
							objectWalkerName });
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
		// For example, object class "org.jdom.Document" with builder "" fails here, while
		// "org.w3c.dom.Document" with a null builder passes.
		if (((objectBuilderName == null) || (objectBuilderName.length() == 0))
				&& !objectClassName.equals("org.w3c.dom.Document")) { //$NON-NLS-1$
			String msg = StringUtil.printf(Messages
					.getString("ObjectRepresentation.1"), new String[] { //$NON-NLS-1$
					namespaceURI, typeName, objectClassName, objectBuilderName,
							objectWalkerName });
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
		// For a DOM Document the builder name is never loaded, even when one is given, so
		// objectBuilderClass stays null and callers must allow for that.
		if (!objectClassName.equals("org.w3c.dom.Document")) { //$NON-NLS-1$
			//
			// Valid - can be null. This will be the case if we are working with
			// a DOM Document
			//
			objectBuilderClass = createClass(objectBuilderName);
		}
		// Fields are set only after validation, and a load failure below throws out of the
		// constructor, so no caller gets a half-filled instance.
		this.namespaceURI = namespaceURI;
		this.typeName = typeName;
		objectWalkerClass = createClass(objectWalkerName);
		objectClass = createClass(objectClassName);
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getObjectClassName() {
		return objectClass.getName();
	}

	public String getObjectBuilderName() {
		// Returns null for the DOM Document case instead of calling getName on a null class.
		return (objectBuilderClass == null) ? null : objectBuilderClass.getName();
	}

	public String getObjectWalkerName() {
		return objectWalkerClass.getName();
	}

	public Class getObjectClass() {
		return objectClass;
	}

	public Class getObjectBuilderClass() {
		return objectBuilderClass;
	}

	public Class getObjectWalkerClass() {
		return objectWalkerClass;
	}

	public String toString() {
		// The string "null" stands in for a missing builder so that the report can still be built
		// for DOM entries.
		String name = (objectBuilderClass == null) ? "null" : objectBuilderClass.getName(); //$NON-NLS-1$
		return new StringBuffer().append("Namespace URI: [").append(namespaceURI).append("], ").append("Type Name: [") //$NON-NLS-1$ //$NON-NLS-2$
				.append(typeName).append("], ") //$NON-NLS-1$
				.append("Class Name: [").append(objectClass.getName()).append( //$NON-NLS-1$
						"], ").append("Builder Name: [").append(name).append( //$NON-NLS-1$ //$NON-NLS-2$
						"], ").append("Walker Name: [").append( //$NON-NLS-1$
						objectWalkerClass.getName()).append("]").toString(); //$NON-NLS-1$
	}

	/**
	 * Each call makes a fresh ServiceClassLoader; a ClassNotFoundException is logged and wrapped
	 * so that the constructor reports only XMLException.
	 */
	private static Class createClass(String className) throws XMLException {
		try {
			ClassLoader loader = new ServiceClassLoader();
			return loader.loadClass(className);
		} catch (ClassNotFoundException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		}
	}
}
