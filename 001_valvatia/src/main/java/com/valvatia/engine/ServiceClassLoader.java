package com.valvatia.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/******************************************************************
 * A ServiceClassLoader is a java.lang.ClassLoader which can load classes
 * from the configured dynamic class load path.
 * First time through it will look on disk for classes.  Then, it will
 * remember them (dragging them in memory but speeding performance)
 * The classes cache is static, so it is shared by all instances.
 */
public class ServiceClassLoader extends ClassLoader {
	/**
	 * Default PREFERRED LOAD PREFIXES
	 */
	private static final String DEFAULT_PREFERRED_LOAD_PREFIXES = "lotus.,com.ibm.sslight.,org.omg.CORBA.";

	/**
	 * Loaded classes and their timestamps
	 */
	private static HashMap classes = new HashMap();

	/**
	 * Object to sync over
	 */
	private static Object classesLock = new Object();

	/**
	 * Primary class loader to check for classes
	 */
	private static ClassLoader primaryClassLoader;

	/**
	 * Whether cached classes are checked against the timestamps on the load path
	 */
	private static boolean useClassDir = getCheckTimestamp();

	/** Package prefixes that are preferably loaded from the dynamic path */
	private static String[] preferredLoadPrefixes = null;

	/**
	 * Host class loader
	 */
	private ClassLoader hostLoader = getClass().getClassLoader();

	/******************************************************************
	 * Load a class following the delegation model.  Will load the code from:
	 * 1. Memory if available (if not first time called)
	 * 2. Disk if not found in memory
	 * 3. The host loader otherwise (before giving up)
	 */
	protected Class loadClass(String name, boolean resolve)
	throws ClassNotFoundException {
		// This read is not locked. That is allowed because findClass swaps in a new map instead of
		// changing the live one.
		ClassInfo info = (ClassInfo)classes.get(name);
		Class clazz = null;
		// handle certain preferred loader classes
		if (info != null) {
			// With timestamp checks on, a newer file on the load path makes findClass read and
			// cache the class again.
			if (useClassDir) {
				// If the class has left the load path, this throws ClassNotFoundException out of
				// loadClass before any other loader is tried.
				ClassEntity entity = new ClassEntity(name, true);
				boolean current = isCurrent(entity, info);
				entity.closeJar();
				clazz = current ? info.theClass : findClass(name);
			}
			else
				clazz = info.theClass;
			if (resolve && (clazz!=null))
				resolveClass(clazz);
		} else {
			// On a cache miss only preferred prefixes are read from the load path; other classes
			// go to the primary and host loaders. Read failures here are ignored so that
			// delegation continues.
			if (isPreferredLoadClass(name)) {
				try {
					clazz = findClass(name);
				}
				catch (Exception e) {
				}
			}
		}

		if ((clazz == null) && (primaryClassLoader != null) ) {
			try {
				clazz = primaryClassLoader.loadClass(name);
			}
			catch (ClassNotFoundException cfn) {
			}
		}

		// look to the host loader next.
		if (clazz == null)
			if (hostLoader != null)
			{
				try {
					// NoClassDefFoundError is swallowed too, so a linkage failure in the host
					// loader falls through to the parent.
					clazz = hostLoader.loadClass(name);
				}
				catch (ClassNotFoundException cfn) {
				}
				catch (NoClassDefFoundError nex){}
			}
		// Last resort is standard parent delegation, which throws ClassNotFoundException when
		// nothing finds the class.
		if (clazz == null)
			clazz = super.loadClass(name, resolve);
		return clazz;
	}

	/**
	 * This is the live shared cache, and setClasses replaces it for all instances.
	 */
	public static HashMap getClasses() {
		return classes;
	}
	public static void setClasses(HashMap c) {
		classes = c;
	}

	/******************************************************************
	 * Determine if this is a "preferred" class that should be loaded from
	 * the dynamic path and NOT from the host loader. For example, the service
	 * loader must always load the com.ibm.ssl classes so only one set of
	 * classes exists in the VM
	 */
	private boolean isPreferredLoadClass(String name)
	{
		// Prefixes are read once and reused until resetPreferredLoadPrefixes clears them.
		String[] prefixes = preferredLoadPrefixes;
		while (prefixes == null) {
			 // NOTE: this was done statically so does not reload each time
			 setPreferredLoadPrefixes();
			 prefixes = preferredLoadPrefixes;
		}
		for (int i = 0; i < prefixes.length; i++) {
			if (name.startsWith(prefixes[i]))
				return true;
		}
		return false;
	}

	/******************************************************************
	 * Find the class in memory if available and current.  Otherwise the
	 * class is read from the load path and cached.
	 */
	protected Class findClass(String name)
	throws ClassNotFoundException {
		// Without timestamp checks a cached class is returned as is, and the disk is searched only
		// on a miss.
		ClassEntity entity = useClassDir ? new ClassEntity(name, true) : null;
		Class clazz = null;
		ClassInfo info = (ClassInfo)classes.get(name);
		if (info != null) {
			if (entity==null || isCurrent(entity, info)) {
				if (entity != null)
					entity.closeJar();
				return info.theClass;
			}
		}
		// now synchronize the reading
		synchronized (classesLock) {
			// just in case someone else sync'd on the load and just completed.
			info = (ClassInfo)classes.get(name);
			// Checks again under the lock so that two threads missing at once define the class
			// only once.
			if (info != null && (entity == null || isCurrent(entity, info))) {
				clazz = info.theClass;
				if (entity != null)
					entity.closeJar();
			} else {
				ClassEntity classEntry = entity != null ? entity : new ClassEntity(name, true);
				// A loader defines a name only once, so a newer version of a class that this
				// loader already holds is defined by a fresh loader.
				clazz = (findLoadedClass(name) == null ? this : new ServiceClassLoader()).readClassFromFile(classEntry);
				// Copy, add, then swap, so unlocked readers never see a map that is being
				// modified.
				HashMap newMap = (HashMap) classes.clone();
				// The stamp is the file or jar-entry time, so isCurrent later compares like with
				// like.
				newMap.put(name, new ClassInfo(clazz, classEntry.modTime));
				classes = newMap;
			}
		}
		return clazz;
	}

	/*********************************************************************
	 * Determine if the entity represented by the file is up to date.
	 * @param entity the entity in question
	 * @param info the class info
	 * @return boolean true if current
	 ********************************************************************/
	private boolean isCurrent(ClassEntity entity, ClassInfo info) {
		// Equal times count as current; only a strictly newer file causes a reload.
		return entity.modTime <= info.dateStamp;
	}

	/*********************************************************************
	 * Read the class from the entity file (it could be a .jar)
	 * If we have errors, we still would raise the CNF since this is just
	 * a lookup so we can fall back to the host loader, just in case
	 * @param entity the entity file in question
	 * @return Class the class object
	 * @exception ClassNotFoundException could not find class
	 ********************************************************************/
	private Class readClassFromFile(ClassEntity entity)
	throws ClassNotFoundException {
		Class clazz = null;
		try {
			byte [] data = bytesForClass(entity);
			clazz = doClassDefinition(entity.name, data, 0, data.length);
		}
		catch (java.io.IOException ie) {
			// IO errors become ClassNotFoundException so callers can fall back to other loaders.
			throw new ClassNotFoundException(entity.name);
		}
		return clazz;
	}

	/*********************************************************************
	 * @param name the class name to extract bytes for
	 * @param data the binary data
	 * @param off initial offset (ignored, data is read from the start)
	 * @param length number of bytes
	 * @return Class the java class representing the data
	 ********************************************************************/
	protected Class doClassDefinition(String name, byte [] data, int off, int length) {
		return defineClass(name, data, 0, length);
	}

	/*********************************************************************
	 * Read the bytes of a class entity
	 * @param entity the File object representing the class
	 * @return byte[] the binary value for the class or nothing
	 ********************************************************************/
	byte [] bytesForClass(ClassEntity entity) throws java.io.IOException,
		java.lang.ClassNotFoundException {
		// An empty class file is treated as not found.
		byte [] buff = entity.getBytes();

		if( buff.length==0 )
			throw new ClassNotFoundException(entity.name);
		return buff;
	}

	/*********************************************************************
	 * reset entire repository.  This will cause the classes to be reloaded.
	 ********************************************************************/
	public static void resetClasses() {
		synchronized (classesLock) {
			classes = new HashMap();
		}
	}

	/*********************************************************************
	 * reset an individual class in the repository.  This will cause the
	 * class to be reloaded.
	 * @param className the particular class to reset from rep
	 ********************************************************************/
	public static void removeClass(String className) {
		synchronized (classesLock) {
			HashMap newMap = (HashMap) classes.clone();
			newMap.remove( className );
			classes = newMap;
		}
	}

	/********************************************************************
	* Find the specified resource.
	*
	* @param name
	*           The name of the resource.
	*
	* @return A URL for the resource or null if the
	*         resource could not be found.
	*/
	protected URL findResource(String name)
	{
		// For resources, getBytes returns a file: or jar: URL string instead of content. Any
		// lookup failure yields null.
		URL url = null;
		try
		{
			ClassEntity entity = new ClassEntity(name,false);
			url = new URL(new String(entity.getBytes()));
		}
		catch(ClassNotFoundException cx)
		{
			// do nothing
		}
		catch(IOException ix)
		{
			// no resource found
		}


		return url;
	}

	/*********************************************************************
	 * Set the classloader to delegate to.
	 * @param primary the class loader to delegate to
	 ********************************************************************/
	public static void setPrimaryClassLoader(ClassLoader primary) {
		primaryClassLoader = primary;
	}

	/*********************************************************************
	 * Determine the load path that will be searched for classes
	 * @return the list of the path
	 ********************************************************************/
	private static List getLoadPath() {
		List directories = new ArrayList();
		String classPath = System.getProperty("java.class.path");
		if (classPath != null)
			classPath = classPath.replace('\\', '/');
		// The dynamic path falls back to server.service.directory and then to '.'. Entries are
		// comma-separated, and duplicates are dropped with first-seen order kept.
		String directory = BSConfig.getProperty("valvatia.dynamic.class.load.path", BSConfig.getProperty("server.service.directory", "."));
		StringTokenizer st = new StringTokenizer(directory, ",");
		while (st.hasMoreTokens()) {
			String dir = st.nextToken().trim();
			if (!directories.contains(dir)) {
				directories.add(dir); // dir could be a file or dir
			}
			// Separators are normalized only for the class-path comparison; the stored entry keeps
			// its original form.
			dir = dir.replace('\\', '/');

			// log warning that class path set to the same location
			if (classPath != null
				&& (classPath.endsWith(dir)
						|| classPath.indexOf(dir + File.pathSeparator) != -1)) {
				// Warns when a load-path entry also sits on the JVM class path, either at its end
				// or followed by the path separator.
				String extStrPattern = Messages.getString("ServiceClassLoader.0");
				String extStrMessage = StringUtil.printf(extStrPattern,dir);
				LogEvent.writeLogEntry(Severity.WARNING,Component.MODEL,extStrMessage);
			}
		}

		return directories;
	}

	/*********************************************************************
	 * Determine whether to perform timestamp checks
	 * @return true to do time date check
	 ********************************************************************/
	private static boolean getCheckTimestamp() {
		boolean useClassDir = false;
		// When the newer property is set at all, it decides; otherwise the older
		// server.service.directory flag does.
		String checkTimestamp = BSConfig.getProperty("valvatia.dynamic.class.load.checkTimestamp", null);
		if (checkTimestamp != null)
			useClassDir = BSConfig.getPropertyBoolean("valvatia.dynamic.class.load.checkTimestamp");
		else
			useClassDir = BSConfig.getPropertyBoolean("server.service.directory.checkTimestamp");
		return useClassDir;
	}

	/**
	 * Locates a class or resource on the load path. Each directory is checked for a loose file
	 * first, then for each .jar or .zip it holds, and the first hit wins.
	 */
	private class ClassEntity implements FileFilter
	{
		private JarFile jarFile;
		private JarEntry jarEntry;
		private File sysFile;
		private boolean isClass;
		private String name; // original name
		private long modTime;

		public ClassEntity(String className, boolean isClass)
			throws ClassNotFoundException {
			boolean found;
			this.isClass = isClass;
			name = className;
			String jarEntryName = isClass ? className.replace('.', '/') + ".class" : className;

			// The load path is recomputed for every entity created.
			List directories = ServiceClassLoader.getLoadPath(); // maybe multiple directories

			for (int i=0; i < directories.size(); i++) {
				String directory = (String)directories.get(i);
				found = findClass(directory, jarEntryName);
				if (found) { // found class
					break;
				}
			}

			if (jarFile == null && sysFile == null) // not found
				throw new ClassNotFoundException(name);
		}

		private boolean findClass(String directory, String jarEntryName)
			throws ClassNotFoundException { // could be for all .jar files within root or zip
			boolean found = false;
			// For example, directory 'lib' and 'a/B.class' give 'lib/a/B.class' on Unix.
			String fileSysName = directory + File.separator + jarEntryName.replace('/',File.separatorChar);
			try {
				sysFile = new File(fileSysName);
				if (sysFile.exists()) {
					modTime = sysFile.lastModified();
					found = true;
				} else {
					// Clearing the field keeps a miss in one directory from passing the not-found
					// check in the constructor.
					sysFile = null;
					File dir = new File(directory);
					File [] jars = dir.listFiles(this);
					if (jars != null) {
						for (int j=0; j < jars.length; j++)	{
							// The matching jar stays open for getBytes; jars without the entry are
							// closed.
							jarFile = new JarFile(jars[j]);
							jarEntry = jarFile.getJarEntry(jarEntryName);
							if (jarEntry != null) {
								modTime = jarEntry.getTime();
								found = true;
								break;
							}
							// not found in this jar
							jarFile.close();
							jarFile = null;
						}
					}
				}
			}
			catch (IOException ex) {
				// An IO error in any jar ends the whole search, including the directories not yet
				// checked.
				throw new ClassNotFoundException(name);
			}
			return found;
		}

		public boolean accept(File file) {
			String name = file != null ? file.getName() : null;
			return (name != null && (name.endsWith(".jar") || name.endsWith(".zip")));
		}

		public byte[] getBytes()
			throws IOException {

			byte [] buff = null;
			try {
			if (isClass) {
				BufferedInputStream stream = new BufferedInputStream(
					sysFile != null ? new FileInputStream(sysFile)
					: jarFile.getInputStream(jarEntry));
				try {
				int nBytes = stream.available();
				buff = new byte[nBytes];
				for (int rBytes=nBytes; rBytes > 0;) {
					rBytes -= stream.read(buff, nBytes-rBytes, rBytes);
				}
				} finally {
				stream.close();
				}
			} else { // resource
				// Resources are returned as a URL string, for example
				// 'jar:file:/lib/x.jar!/a/b.txt'.
				String urlSpec = sysFile != null ? "file:" + sysFile.getPath()
					: "jar:file:" + jarFile.getName() + "!/" + jarEntry.getName();
				buff = urlSpec.getBytes();
			}
			} finally {
			// The jar is closed here, so each entity serves a single getBytes call.
			if (jarFile != null)
				jarFile.close();
			}
			return buff;
		}

		private void closeJar() {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void resetPreferredLoadPrefixes()
	{
		preferredLoadPrefixes = null;
	}

	/**
	 * dateStamp is the file or jar-entry time recorded when the class was read.
	 */
	private static class ClassInfo {
		Class theClass;
		long dateStamp;
		ClassInfo(Class theClass, long dateStamp) {
			this.theClass = theClass;
			this.dateStamp = dateStamp;
		}
	}

	/**
	 * Synchronized, with a second null check, so that concurrent first callers tokenize the list
	 * only once.
	 */
	private static synchronized void setPreferredLoadPrefixes()
	{
		if (preferredLoadPrefixes == null)
		{
            String list=BSConfig.getProperty( "valvatia.classloader.prefer_dynamic_packages", DEFAULT_PREFERRED_LOAD_PREFIXES );
            preferredLoadPrefixes = StringUtil.tokenize(list, ",", false);
        }
	}
}
