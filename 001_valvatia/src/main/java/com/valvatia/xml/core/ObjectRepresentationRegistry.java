package com.valvatia.xml.core;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the relationship between known types. It maintains a registry of
 * <NamespaceURI,TypeName> -> <Java Object Class, ObjectBuilder, ObjectWalker>
 */
public class ObjectRepresentationRegistry {
	private static final String REGISTRY_SOURCE_FILE = "ObjectRepresentations.xml"; //$NON-NLS-1$
	/**
	 * Holds entries in file order, followed by entries added at run time. All lookups are linear
	 * scans, and the subtype fallback returns the first match, so this order matters.
	 */
	private static ArrayList registry = null;
	//
	// the special type TypeName anyType with Namespace http://www.w3.org/2001/XMLSchema is known as 'Any'.
	// It is treated like any other type.
	//
	private static final String ANY_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
	private static final String ANY_TYPE_NAME = "anyType"; //$NON-NLS-1$

	private ObjectRepresentationRegistry() {
	}

	static {
		// Runs on first use of the class. An unreadable file, an invalid entry or a duplicate
		// class name makes class initialization fail.
		initializeRegistry();
	}

	/**
	 * Gets a list of all Java Class names associated with the special anyType
	 * type (NamespaceURI http://www.w3.org/2001/XMLSchema, Type
	 * Name 'anyType').
	 * 
	 * @return List list of Java Class names that match the anyType
	 *         NamespaceURI and TypeName.
	 * 
	 * @exception XMLException
	 *                if problem walking the registry.
	 */
	public static List getAnyTypeClassNames() throws XMLException {
		return getObjectClassNames(ANY_NAMESPACE_URI, ANY_TYPE_NAME);
	}

	/**
	 * Gets a list of Java Class names associated with the given NamespaceURI
	 * and TypeName.
	 * 
	 * @param namespaceURI
	 *            an object parameter
	 * @param typeName
	 *            an object parameter
	 * 
	 * @return List list of Java Class names that match the given
	 *         NamespaceURI and TypeName.
	 * 
	 * @exception XMLException
	 *                if problem walking the registry.
	 */
	public static List getObjectClassNames(String namespaceURI, String typeName)
			throws XMLException {
		// Several classes may share one namespace and type name, because entries are keyed on
		// class name only. An unknown pair yields an empty list. Both arguments must be non-null.
		List classList = new ArrayList(2);
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			if (namespaceURI.equals(objRep.getNamespaceURI())
					&& typeName.equals(objRep.getTypeName())) {
				classList.add(objRep.getObjectClassName());
			}
		}
		return classList;
	}

	/**
	 * Gets a list of all Java Class names known to the ObjectRepresentation
	 * module.
	 * 
	 * @return List list of Java Class names
	 * 
	 * @exception XMLException
	 *                if problem walking the registry.
	 */
	public static List getObjectClassNames() throws XMLException {
		List classList = new ArrayList(registry.size());
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			classList.add(objRep.getObjectClassName());
		}
		return classList;
	}

	/**
	 * Gets the {@link ObjectRepresentation} associated with the specified
	 * Java Class.
	 * 
	 * @param objectName
	 *            an Java Class.
	 * 
	 * @return the {@link ObjectRepresentation} with the given Java Class, if
	 *         one exists.
	 * 
	 * @exception XMLException
	 *                if problem walking the registry.
	 */
	public static ObjectRepresentation getObjectRepresentation(String objectName)
			throws XMLException {
		// Matches the fully qualified name exactly, with no subtype lookup. Returns null when the
		// name is absent.
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			if (objectName.equals(objRep.getObjectClassName())) {
				return objRep;
			}
		}
		return null;
	}

	/**
	 * Gets the {@link ObjectRepresentation} associated with the specified
	 * object.
	 * <p>
	 * The algorithm looks for an exact Java Class match. If it does not find
	 * one, it looks for the first class that the given object is an instance of
	 * Class that matches.
	 * <ul>
	 * <li>If the given object is an instance of class ABC, then ABC wins.
	 * <li>If the given object is an instance of ABCD, and ABC, then ABCD wins.
	 * </ul>
	 * 
	 * @param object
	 *            an object.
	 * 
	 * @return the {@link ObjectRepresentation} that matches the given object,
	 *         if an exact match is found, or returns first best match, if one is
	 *         found.
	 * 
	 * @exception XMLException
	 *                if problem walking the registry.
	 */
	private static ObjectRepresentation getObjectRepresentation(Object object)
			throws XMLException {
		// First pass: exact match on the runtime class name.
		String objectName = object.getClass().getName();
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			if (objectName.equals(objRep.getObjectClassName())) {
				return objRep;
			}
		}
		// Second pass: returns the first entry, in registry order, whose class the object is an
		// instance of. When both a class and its supertype are registered, whichever comes first
		// wins, so a subtype entry must precede its supertypes to be chosen.
		iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			if (objRep.getObjectClass().isInstance(object)) {
				return objRep;
			}
		}
		return null;
	}

	/**
	 * Gets the {@link ObjectWalker} associated with the specified object.
	 * <p>
	 * The algorithm looks for an exact Java Class match. If it does not find
	 * one, it looks for the first class that the given object is an instance of
	 * Class that matches.
	 * <ul>
	 * <li>If the given object is an instance of class ABC, then ABC wins.</li>
	 * <li>If the given object is an instance of ABCD, and ABC, then ABCD
	 * wins.</li>
	 * </ul>
	 * 
	 * @param object
	 *            an object.
	 * 
	 * @return an ObjectWalker that can process the given object.
	 * 
	 * @exception XMLException
	 *                if problem found processing the registry and creating an
	 *                ObjectWalker
	 */
	public static ObjectWalker getObjectWalker(Object object)
			throws XMLException {
		ObjectRepresentation objRep = getObjectRepresentation(object);
		if (objRep != null) {
			Class walkerClass = objRep.getObjectWalkerClass();
			try {
				// Creates a new walker on each call, so walkers, which are not thread safe, are
				// never shared between callers. A configured class that does not implement
				// ObjectWalker fails the cast and is rethrown as XMLException.
				return (ObjectWalker) createClassInstance(walkerClass);
			} catch (ClassCastException e) {
				String msg = StringUtil
						.printf(Messages
								.getString("ObjectRepresentationRegistry.3"), walkerClass //$NON-NLS-1$
								.getName());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
				throw new XMLException(msg, e);
			}
		} else {
			// No entry matched the object's class or any of its supertypes.
			String msg = StringUtil
					.printf(Messages
							.getString("ObjectRepresentationRegistry.4"), //$NON-NLS-1$
							object.getClass().getName());
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
	}

	/**
	 * Gets the {@link ObjectBuilder} associated with the specified Java Class.
	 * 
	 * @param objectClassName
	 *            - the Java Class
	 * 
	 * @return an ObjectBuilder instance for the given Java Class
	 * 
	 * @exception XMLException
	 *                if problem found processing the registry and creating an
	 *                ObjectBuilder
	 */
	public static ObjectBuilder getObjectBuilder(String objectClassName)
			throws XMLException {
		// Looks up by exact class name only, unlike getObjectWalker.
		ObjectRepresentation objRep = getObjectRepresentation(objectClassName);
		if (objRep != null) {
			Class objectBuilderClass = objRep.getObjectBuilderClass();
			try {
				return (ObjectBuilder) createClassInstance(objectBuilderClass);
			} catch (ClassCastException e) {
				String msg = StringUtil
						.printf(
								Messages
										.getString("ObjectRepresentationRegistry.5"), objectBuilderClass //$NON-NLS-1$
										.getName());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
				throw new XMLException(msg, e);
			}
		} else {
			String msg = StringUtil.printf(Messages
					.getString("ObjectRepresentationRegistry.6"), objectClassName); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
	}

	/**
	 * Registers a new type's ObjectBuilder and ObjectWalker
	 * <p>
	 * If the type has already been registered, this method will silently
	 * ignore the request.
	 * </p>
	 * 
	 * @param namespaceURI
	 *            Namespace URI
	 * @param typeName
	 *            Type Name
	 * @param objectClassName
	 *            Java Class name
	 * @param objectBuilderName
	 *            ObjectBuilder's name
	 * @param objectWalkerName
	 *            ObjectWalker's name
	 * 
	 * @exception XMLException
	 *                XMLException if ObjectBuilder or ObjectWalker does not
	 *                exist.
	 */
	public static void addObjectRepresentation(String namespaceURI,
			String typeName, String objectClassName, String objectBuilderName,
			String objectWalkerName) throws XMLException {
		//
		// don't add the same Java Class again
		//
		if (isRegistered(objectClassName)) {
			// Matching is on class name alone. A second registration of the same class, even with
			// a different namespace, type or helpers, is dropped without error. At startup, a
			// duplicate is an error instead.
			return;
		}
		// The constructor loads every class, so a missing class throws here before memory or the
		// file is touched.
		ObjectRepresentation objRep = new ObjectRepresentation(namespaceURI,
				typeName, objectClassName, objectBuilderName, objectWalkerName);
		// The in-memory add comes before the file write. If writing fails, the entry stays
		// registered for this process but is not persisted.
		if (objRep != null) {
			//
			// update the registry in memory
			//
			registry.add(objRep);
			//
			// write this entry to the configuration file
			//
			updateConfigurationFile(namespaceURI, typeName, objectClassName,
					objectBuilderName, objectWalkerName);
		}
	}

	/**
	 * Appends the information from the ObjectRepresentation to the
	 * ObjectRepresentations.xml file.
	 */
	private static void updateConfigurationFile(String namespaceURI,
			String typeName, String objectClassName, String objectBuilderName,
			String objectWalkerName) throws XMLException {
		String oldContents = getConfigurationFile();
		// The new entry goes just before the first closing registry tag. The file must contain
		// that tag: indexOf returns -1 otherwise, and the substring call then throws. Example: a
		// tag at index 900 keeps characters 0 to 899, adds the new block, then appends the tag and
		// the rest.
		int registryEndTagPos = oldContents
				.indexOf("</ObjectRepresentationRegistry>"); //$NON-NLS-1$
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		String newContents = new StringBuffer() //
				.append(oldContents.substring(0, registryEndTagPos)) //
				.append("    <ObjectRepresentation>").append(newLine) //$NON-NLS-1$
				.append("        <NamespaceURI>").append(namespaceURI).append( //$NON-NLS-1$
						"</NamespaceURI>").append(newLine) //$NON-NLS-1$
				.append("        <TypeName>").append(typeName).append("</TypeName>").append( //$NON-NLS-1$ //$NON-NLS-2$
						newLine).append("        <ObjectClassName>").append( //$NON-NLS-1$
						objectClassName).append("</ObjectClassName>").append( //$NON-NLS-1$
						newLine).append("        <ObjectBuilderName>").append( //$NON-NLS-1$
						objectBuilderName).append("</ObjectBuilderName>")//$NON-NLS-1$
				.append(newLine).append("        <ObjectWalkerName>").append( //$NON-NLS-1$
						objectWalkerName).append("</ObjectWalkerName>").append( //$NON-NLS-1$
						newLine) //
				.append("    </ObjectRepresentation>").append(newLine) // $NON-NLS-1$
				.append(oldContents.substring(registryEndTagPos)).toString();

		setConfigurationFile(newContents);
	}

	/**
	 * Reads the ObjectRepresentations.xml file and puts it in a string return
	 * the string containing the data
	 */
	private static String getConfigurationFile() throws XMLException {
		// Same path that is read at startup: homedir, then config, then ObjectRepresentations.xml.
		String fileName = new StringBuffer().append(BSConfig.getHomedir())
				.append(File.separator).append("config").append(File.separator) //$NON-NLS-1$
				.append(REGISTRY_SOURCE_FILE).toString();
		StringBuffer inBuffer = new StringBuffer();
		FileReader reader = null;
		try {
			reader = new FileReader(fileName);
			char[] charBuffer = new char[4096];
			int count;
			// Reads in 4096-character chunks until end of stream. An empty file yields an empty
			// string. FileReader decodes with the platform default charset.
			while ((count = reader.read(charBuffer)) != -1) {
				inBuffer.append(charBuffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			throw new XMLException(e);
		} catch (IOException e) {
			throw new XMLException(e);
		} finally {
			// A close failure is ignored so that it cannot replace the read result or an earlier
			// exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
					/* gobble */
				}
			}
		}
		return inBuffer.toString();

	}

	/**
	 * Overwrites the ObjectRepresentations.xml file with the new contents in
	 * the String param content a String containing the new contents for the
	 * file.
	 */
	private static void setConfigurationFile(String contents)
			throws XMLException {
		String fileName = new StringBuffer().append(BSConfig.getHomedir())
				.append(File.separator).append("config").append(File.separator) //$NON-NLS-1$
				.append(REGISTRY_SOURCE_FILE).toString();
		FileWriter writer = null;
		try {
			// Passing false truncates the file, so the whole file is replaced by contents rather
			// than appended to.
			writer = new FileWriter(fileName, false);
			writer.write(contents);
		} catch (IOException e) {
			throw new XMLException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e2) {
					/* gobble */
				}
			}
		}
	}

	/**
	 * Creates a new instance of the specified class.
	 * 
	 * @param inClass
	 *            The class for which an instance is to be created.
	 * @return The newly-instantiated instance of the class.
	 * @exception XMLException
	 *                if the class cannot be instantiated.
	 */
	private static Object createClassInstance(Class inClass)
			throws XMLException {
		// The class needs an accessible no-argument constructor. Access and instantiation failures
		// are logged and rethrown as XMLException. Exceptions thrown by the constructor itself are
		// not caught here.
		try {
			// Create the new instance of the class that was passed in.
			// Return the new instance.
			return inClass.newInstance();
		} catch (IllegalAccessException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (InstantiationException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		}
	}

	private static void initializeRegistry() throws XMLException {
		// Replaces any previous list, so calling this again discards entries added at run time.
		registry = new ArrayList(5);
		TaggedData objRepData = new TaggedData();
		String fileName = new StringBuffer().append(BSConfig.getHomedir())
				.append(File.separator).append("config").append(File.separator) //$NON-NLS-1$
				.append(REGISTRY_SOURCE_FILE).toString();
		FileReader reader = null;
		try {
			reader = new FileReader(fileName);
			objRepData.setFromReader(reader);
		} catch (Exception e) {
			String msg = StringUtil
					.printf(Messages
							.getString("ObjectRepresentationRegistry.24"), fileName, e.getMessage()); //$NON-NLS-1$
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
			throw new XMLException(msg);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
					/* gobble */
				}
			}
		}
		// Visits the first ObjectRepresentation element and its following siblings. The
		// constructor validates each entry and loads its classes, and one bad entry aborts the
		// whole load.
		IXml objRep = objRepData.findElement("ObjectRepresentation"); //$NON-NLS-1$
		while (objRep != null) {
			String typeName = objRep.getText("TypeName"); //$NON-NLS-1$
			String namespaceURI = objRep.getText("NamespaceURI"); //$NON-NLS-1$
			String objectClassName = objRep.getText("ObjectClassName"); //$NON-NLS-1$
			String objectBuilderName = objRep.getText("ObjectBuilderName"); //$NON-NLS-1$
			String objectWalkerName = objRep.getText("ObjectWalkerName"); //$NON-NLS-1$
			// A class name may appear only once in the file. A duplicate aborts initialization.
			if (isRegistered(objectClassName)) {
				String msg = StringUtil
						.printf(
								Messages
										.getString("ObjectRepresentationRegistry.31"), REGISTRY_SOURCE_FILE, objectClassName); //$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
				throw new XMLException(msg);
			}
			ObjectRepresentation newObjRep = new ObjectRepresentation(
					namespaceURI, typeName, objectClassName, objectBuilderName,
					objectWalkerName);
			if (newObjRep != null) {
				//
				// update the registry in memory
				//
				registry.add(newObjRep);
			}
			objRep = objRep.getNextSiblingElement();
		}
	}

	/**
	 * An entry is identified by its object class name only. Namespace and type name play no part.
	 */
	private static boolean isRegistered(String objectClassName)
			throws XMLException {
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			if (objectClassName.equals(objRep.getObjectClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String dump() throws XMLException {
		// Output starts with a blank line, and each entry is followed by one.
		StringBuffer buffer = new StringBuffer("\n\n"); //$NON-NLS-1$
		Iterator iterator = registry.iterator();
		while (iterator.hasNext()) {
			ObjectRepresentation objRep = (ObjectRepresentation) iterator.next();
			buffer.append(objRep.toString());
			buffer.append("\n\n"); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	/**
	 * Command-line diagnostic that prints the registry and sample lookups. Loading the class reads
	 * the configuration file first.
	 */
	public static void main(String[] args) throws XMLException {
		System.out.println(new StringBuffer().append("ObjectRepresentationRegistry: ").append(dump()).toString()); //$NON-NLS-1$
		System.out.println(new StringBuffer().append("\nAny Type Class Names: ").append(getAnyTypeClassNames()) //$NON-NLS-1$
				.toString());
		System.out.println(new StringBuffer().append("\nObjectRepresentation for 'IXml': ").append( //$NON-NLS-1$
				getObjectRepresentation("com.valvatia.util.IXml")).toString()); //$NON-NLS-1$
		System.out.println(new StringBuffer().append("\nObjectRepresentation for 'JDOM': ").append( //$NON-NLS-1$
				getObjectRepresentation("org.jdom.Document")).toString()); //$NON-NLS-1$
		System.out.println(new StringBuffer().append("\nObjectRepresentation for 'DOM': ").append( //$NON-NLS-1$
				getObjectRepresentation("org.w3c.dom.Document")).toString()); //$NON-NLS-1$
		System.out.println("\nAny Type Class Names: "); //$NON-NLS-1$
		List classList = getAnyTypeClassNames();
		Iterator iter = classList.iterator();
		while (iter.hasNext()) {
			String className = (String) iter.next();
			System.out.println(new StringBuffer().append("\n    ").append( //$NON-NLS-1$
					className).toString());
		}
		System.out.println("\nAll Class Names: "); //$NON-NLS-1$
		classList = getObjectClassNames();
		iter = classList.iterator();
		while (iter.hasNext()) {
			String className = (String) iter.next();
			System.out.println(new StringBuffer().append("\n    ").append( //$NON-NLS-1$
					className).toString());
		}
	}
}
