/*
 * Persists profile sets as XML files in one directory, one file per set, named by its id with a
 * ".pset" extension or a legacy ".xml" one. Reads go through a static cache shared by every
 * instance. The cache is keyed by set name and is refreshed whenever the file's modification time
 * differs from the time recorded on the cached copy. Public readers hand out clones rather than
 * the cached objects. Writes merge the caller's edits into the latest stored copy, refuse the
 * write when the file changed after the caller's copy was loaded unless forced, and evict the
 * cache entry afterwards. When enabled, raw file reads and writes are guarded by a sibling ".lock"
 * file that is created atomically and deleted afterwards.
 */
package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Profile set storage handler that stores profile sets in a file system directory. The directory is configured by the
 * property <code>valvatia.profiles.storage.file.dir</code> in the form of a complete directory path. If this
 * property is not specified, the path {bshome}/profiles is used by default.
 */
public class FileStorageHandler implements IProfileSetStorage, IProfileDefines,
	FilenameFilter {

	/**
	 * Charset used for every write and for the first read attempt; defaults to UTF-8 when the
	 * property is unset.
	 */
	public static final String ENCODING =
		BSConfig.getProperty(
			"valvatia.model_encoding.default",
			"UTF-8");

	/**
	 * Second charset, tried only when reading with ENCODING hits an IOException; null means
	 * InputStreamReader's platform default charset.
	 */
	public static final String BACKUP_ENCODING =
		BSConfig.getProperty("valvatia.model_encoding.backup", null);

	private static final String LOCKING_PROPERTY_NAME = "valvatia.profiles.storage.file.enableLocking";

	private static final String LOCKING_TRIES_PROPERTY_NAME = "valvatia.profiles.storage.file.maxLockTries";

	// system property name where storage path is defined
	private static final String STORAGE_PROPERTY_NAME =
		"valvatia.profiles.storage.file.dir";

	// default storage directory name below the home directory
	private static final String STORAGE_DEFAULT_DIR = "profiles";

	// file extension for profile sets
	private static final String FILE_EXTENSION = ".pset";
	private static final int FILE_EXT_LEN = FILE_EXTENSION.length();

	// old file extension for profile sets
	private static final String OLD_FILE_EXTENSION = ".xml";
	private static final int OLD_FILE_EXT_LEN = OLD_FILE_EXTENSION.length();

	/**
	 * Number of lock attempts used when the maxLockTries property is absent.
	 */
	private final int MAX_TRIES_DEFAULT = 3;

	/**
	 * Read once in the constructor; when false, no lock files are created and releaseLock receives
	 * null.
	 */
	private boolean lockingEnabled = false;

	/**
	 * Total number of createNewFile attempts per lock, counting the first; see acquireLock.
	 */
	private int maxTries;

	/**
	 * Per instance, filled on the first getStorageDirectory call, so the property lookup and
	 * mkdirs run once per handler.
	 */
	private File cachedStorageDirectory = null;

	/**
	 * Stamped as LastModifiedBy on every write; stays null until setUserName is called.
	 */
	private String strUserName; // who's logged in so xml document can track who changed it.

	/**
	 * Shared by all handler instances in the JVM and keyed by profile set name. Stale entries are
	 * never expired; they are detected by comparing modification times.
	 */
	private static Map profileSetCache= new Hashtable();

	public FileStorageHandler() throws ProfileException {
		super();
		this.lockingEnabled = BSConfig.getPropertyBoolean(LOCKING_PROPERTY_NAME);
		this.maxTries = BSConfig.getPropertyInt(LOCKING_TRIES_PROPERTY_NAME, MAX_TRIES_DEFAULT);
	}

	/**
	 * Builds the lock path beside the data file by appending ".lock", so "sales.pset" gives
	 * "sales.pset.lock"; returns null for a null file.
	 */
	protected File getLockFile(File profileSetFile) {

		File lockFile = null;

		if (profileSetFile != null) {

			String lockFileName = profileSetFile.getName() + ".lock";

			lockFile = new File(profileSetFile.getParentFile(), lockFileName);
		}

		return lockFile;
	}

	/**
	 * Uses the atomic File.createNewFile as a test-and-set: whoever creates the lock file owns it
	 * until releaseLock deletes it. With maxTries 3 it tries three times, sleeping one second
	 * after each of the first two failures, so it waits about two seconds before giving up. The
	 * do-while makes at least one attempt even when maxTries is zero or negative.
	 */
	protected File acquireLock(File profileSetFile)
		throws ProfileException {

		File lockFile = null;

		if (profileSetFile != null) {

			lockFile = this.getLockFile(profileSetFile);

			int tries = 0;
			boolean lockCreated = false;

			try {

				// try acquiring lock up to maxTries times; wait a second
				// in between tries
				do {

					lockCreated = lockFile.createNewFile();

					if (!lockCreated) {
						tries++;

						if (tries < maxTries) {
							Thread.sleep(1000);
						}
					}

				} while (!lockCreated && tries < maxTries);

			} catch (Exception e) {
				// unlikely to occur
				String message = Message.format(ProfileRes.res(), "ERROR_LOCKING", profileSetFile.getName(), e.getMessage());

				// An IOException from createNewFile and an InterruptedException from the sleep
				// both end up here, reported as a locking error rather than as a lock held by
				// another.
				throw new ProfileException(message);
			}

			// Reached after every attempt found an existing lock file; the message names the lock
			// path so an operator can find a leftover one.
			if (!lockCreated) {
				String message = Message.format(ProfileRes.res(), "LOCKED_BY_OTHER", profileSetFile.getName(), lockFile.getPath());

				throw new ProfileException(message);
			}

		}

		return lockFile;
	}

	/**
	 * A null lock (locking disabled) and an already missing lock file both count as released, so
	 * callers log only when an existing lock could not be deleted.
	 */
	protected boolean releaseLock(File lockFile) {

		boolean lockReleased = true;

		if (lockFile != null) {

			lockReleased = lockFile.exists() ? lockFile.delete() : true;

		}

		return lockReleased;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#readProfileSetDescriptions()
	 */
	public List readProfileSetDescriptions() throws ProfileException {
		// The time 0 is ignored because getAll is true, so every non-empty profile set file is
		// described.
		return this.readProfileSetDescriptions(0, true);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#readProfileSetDescriptions(long)
	 */
	public List readProfileSetDescriptions(long time)
		throws ProfileException {
		// Only files whose modification time is strictly later than the given time are described.
		return this.readProfileSetDescriptions(time, false);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#readProfileSetDescription(java.lang.String)
	 */
	public ProfileSetDescription readProfileSetDescription(String strId)
		throws ProfileException {
		File file = getFileFromID(strId);
		return this.readProfileSetDescription(file);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#readProfileSet(java.lang.String)
	 */
	public ProfileSet readProfileSet(String strId) throws ProfileException {

		// getProfileSet returns the shared cached instance, so it is cloned before being handed
		// out.
		ProfileSet profileSet= getProfileSet(strId);

		if (profileSet==null) {
			return null;
		}

		return (ProfileSet) profileSet.clone();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#readProfileSet(java.lang.String, java.util.Iterator)
	 */
	public ProfileSet readProfileSet(String name, Iterator profileNames)
		throws ProfileException {

		// The requested names are widened with "Default" and every dotted ancestor before copying,
		// so the result keeps each requested profile's parent chain.
		List names= buildProfileNames(profileNames);
		ProfileSet profileSet= getProfileSet(name);

		if (profileSet==null) {
			return null;
		}

		ProfileSet newProfileSet= profileSet.cloneStructure();

		Iterator profiles= names.iterator();
		String profileName;
		Profile profile;

		while (profiles.hasNext()) {
			profileName= (String) profiles.next();
			profile= profileSet.getProfile(profileName);
			if (profile==null) {
				// Every widened name must exist, including "Default" and each ancestor; a single
				// missing one fails the whole read.
				throw new ProfileException(StringUtil.printf(ProfileRes.getString("FileStorageHandler.0"), profileName, name));
			}
			newProfileSet.addProfile((Profile) profile.clone());
		}

		return newProfileSet;
	}

	/**
	 * This loads and returns all profiles with the passed in parentProfile. If onlyContainers is true, only containers
	 * are loaded. Otherwise, all profiles are loaded.
	 *
	 * @param name
	 * @param parentProfile
	 * @param onlyContainers
	 * @return
	 * @throws ProfileException
	 */
	public Iterator getChildProfiles(String name, String parentProfile, boolean onlyContainers) throws ProfileException {

		List results= new ArrayList();
		// Works on a clone, so the returned profiles are detached from the cache.
		ProfileSet profileSet= readProfileSet(name);
		Profile profile;
		Iterator profiles;

		if (profileSet!=null) {

			profiles= profileSet.getProfiles();

			while (profiles.hasNext()) {

				profile= (Profile) profiles.next();

				if (onlyContainers) {

					if (profile.isContainer()) {

						// The comparison calls equals on parentProfile, so it must not be null
						// whenever the set has profiles.
						if (parentProfile.equals(profile.getParent())) {
							results.add(profile);
						}
					}
				}
				else {

					if (parentProfile.equals(profile.getParent())) {
						results.add(profile);
					}
				}
			}
		}

		return results.iterator();
	}

	public void renameProfile(String profileSetName, String profileName, String newName) throws ProfileException {

		ProfileSet profileSet= readProfileSet(profileSetName);
		ProfileSet originalProfileSet;

		try {

			// A missing set makes the rename do nothing, without an error.
			if (profileSet != null) {

				// The unmodified copy is passed as the original, so writeProfileSet compares the
				// renamed set against it before merging into storage.
				originalProfileSet= (ProfileSet) profileSet.clone();

				profileSet.renameProfile(profileName, newName);

				this.writeProfileSet(profileSet, originalProfileSet, true);
			}

		} catch (Exception ex) {

			// Any failure, including a ProfileSetChangedException from a concurrent edit, is
			// rethrown wrapped in a ProfileException.
			throw new ProfileException(ex);

		}
	}

	public long getLastModified(String profileSetName, String profileName) throws ProfileException {

		// Stays 0 when either the set or the profile does not exist.
		long time= 0L;

		ProfileSet profileSet= readProfileSet(profileSetName);

		if (profileSet != null) {

			Profile profile= profileSet.getProfile(profileName);

			if (profile!=null) {

				time= profile.getLastModified();
			}
		}

		return time;
	}

	/**
	 * This returns the Profile with the passed in name which appears in the profile set with the passed in name.
	 *
	 * @param profileSetName
	 * @param profileName
	 * @return
	 * @throws ProfileException
	 */
	public Profile readProfile(String profileSetName, String profileName)
		throws ProfileException {

		Profile profile= null;

		// Reads the cached instance directly and clones only the one profile, avoiding a clone of
		// the whole set.
		ProfileSet profileSet= getProfileSet(profileSetName);

		if (profileSet != null) {

			profile= profileSet.getProfile(profileName);

			if (profile!=null) {
				profile= (Profile) profile.clone();
			}

		}

		return profile;
	}

	/**
	 * This method looks up the profile that matches the passed in segments. If no match is found, an iterator with no
	 * elements will be returned.
	 *
	 * @param profileSetName
	 * @param segments
	 * @return
	 */
	public Iterator getProfilesBySegment(String profileSetName, Iterator segments)
		throws ProfileException {

		// Without a matching set or profile the inherited emptyIterator is returned; otherwise the
		// result holds a single clone of the profile chosen by getProfileByRole.
		Iterator matches = emptyIterator;
		Profile profile = null;

		ProfileSet profileSet= getProfileSet(profileSetName);

		if (profileSet != null) {

			profile = profileSet.getProfileByRole(segments);

			if (profile != null) {

				List list = new ArrayList();
				list.add(profile.clone());
				matches = list.iterator();
			}
		}

		return matches;
	}

	/**
	 * This returns a list (of Strings) of the segments in use for this profile set. These segments will be ordered by
	 * the order they appear in the tree.
	 *
	 * @param profileSetName
	 * @return
	 * @throws ProfileException
	 */
	public List getSegmentsInUse(String profileSetName) throws ProfileException {

		List list= new ArrayList();

		ProfileSet profileSet= readProfileSet(profileSetName);

		String segment;
		Profile profile;
		Iterator profileIterator;
		Iterator segmentIterator;

		if (profileSet != null) {

			profileIterator = profileSet.getProfiles();

			while (profileIterator.hasNext()) {

				profile= (Profile) profileIterator.next();

				segmentIterator= profile.getRoles();

				while (segmentIterator.hasNext()) {

					segment= (String) segmentIterator.next();

					// Roles are deduplicated with contains, keeping the order of first appearance
					// across getProfiles and each profile's getRoles.
					if (!list.contains(segment)) {
						list.add(segment);
					}
				}
			}
		}

		 return list;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#doesProfileSetExist(java.lang.String)
	 */
	public boolean doesProfileSetExist(String strID) {
		// Goes through getFileFromID, so this is true when either the ".pset" or the legacy ".xml"
		// file exists, and it throws for ids that resolve outside the storage directory.
		File file = getFileFromID(strID);
		return file.exists();
	}

	/**
	 * Same merge-then-write path as the three-argument writeProfileSet, except that the stored
	 * set's profile definition entries are left untouched.
	 */
	public void writeProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
		throws ProfileException, ProfileSetChangedException {

		ProfileSet profileSetFromStorage;

		profileSet.updateProfilesChanged(originalProfileSet);

		if (this.doesProfileSetExist(profileSet.getName())) {

			profileSetFromStorage = readProfileSet(profileSet.getName());

			profileSetFromStorage.mergeChangedProfiles(profileSet);

			// must remove any profiles that got deleted
			this.removeDeletedProfiles(profileSetFromStorage, profileSet, originalProfileSet);

			profileSet = profileSetFromStorage;
		}
		else {

			// new profile set: (re)set the last modified time of its profiles
			profileSet.setProfilesLastModified();
		}

		this.writeProfileSetInternal(profileSet, originalProfileSet, forceChangeOvewrite);
	}

	/**
	 * Merges rather than overwrites. When the set exists, the latest stored copy is loaded, the
	 * caller's changed profiles are merged into it, profiles present in the original but absent
	 * from the edited set are removed, and definition entries are updated. That merged copy is
	 * what gets written, so profiles others added to storage since the caller's original was
	 * loaded survive.
	 */
	public void writeProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
		throws ProfileException, ProfileSetChangedException {

		ProfileSet profileSetFromStorage;

		profileSet.updateProfilesChanged(originalProfileSet);

		if (this.doesProfileSetExist(profileSet.getName())) {


			profileSetFromStorage = readProfileSet(profileSet.getName());

			profileSetFromStorage.mergeChangedProfiles(profileSet);

			// must remove any profiles that got deleted
			this.removeDeletedProfiles(profileSetFromStorage, profileSet, originalProfileSet);

			// must update profile definitions
			this.updateProfileDefData(profileSetFromStorage, profileSet, originalProfileSet);

			// From here on it is the stored copy carrying the caller's edits that gets
			// conflict-checked and written.
			profileSet = profileSetFromStorage;
		}
		else {

			// new profile set: (re)set the last modified time of its profiles
			profileSet.setProfilesLastModified();
		}

		this.writeProfileSetInternal(profileSet, originalProfileSet, forceChangeOvewrite);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#writeProfileSet(com.valvatia.profiles.ProfileSet, boolean)
	 */
	public void writeProfileSet(ProfileSet profileSet, boolean forceChangeOvewrite)
		throws ProfileException, ProfileSetChangedException {

		// With no original there is nothing to merge against, so every profile is stamped and the
		// whole set replaces the stored one, still subject to the conflict check.
		profileSet.setProfilesLastModified();

		this.writeProfileSetInternal(profileSet, null, forceChangeOvewrite);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#deleteProfileSet(java.lang.String)
	 */
	public boolean deleteProfileSet(String strId) throws ProfileException {

		File file = getFileFromID(strId);
		// The cache entry is dropped before deleting, so a later read cannot return the deleted
		// set; the result is that of File.delete, which is false when no file exists.
		profileSetCache.remove(strId);
		return file.delete();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#getLastModified(java.lang.String)
	 */
	public long getLastModified(String strId) throws ProfileException {

		File file = getFileFromID(strId);
		// Returns 0 for a set with no file, as File.lastModified does.
		return file.lastModified();
	}

	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File file, String strName) {

		// Accepts both the current and the legacy extension; the directory argument is ignored, so
		// a subdirectory with such a name passes here and is dropped later by isFile.
		return ((strName.endsWith(FILE_EXTENSION)) || (strName.endsWith(OLD_FILE_EXTENSION)));
	}

	/**
	 * Returns the directory where all XML profile files are stored
	 */
	protected File getStorageDirectory() throws ProfileException {

		// The cached directory wins: once it is resolved, this instance no longer sees later
		// changes to the properties.
		File cachedStorageDirectory= getCachedStorageDirectory();
		if (cachedStorageDirectory != null) {
			return cachedStorageDirectory;
		}

		// user may have specified a directory in the JVM parms
		String strDirName = getPackagingDirOverride();

		// Precedence is the packaging system property, then the configured storage property, then
		// the home directory with "profiles" appended; an empty string counts as unset at each
		// step.
		if (strDirName == null || strDirName.length() == 0) {
			strDirName= BSConfig.getProperty(STORAGE_PROPERTY_NAME);
		}

		if ((strDirName == null) || (strDirName.length() == 0)) {
			// create the default directoy
			strDirName =
				BSConfig.getHomedir()
					+ File.separator
					+ STORAGE_DEFAULT_DIR;
		}
		File file = new File(strDirName);

		// create the directory if it doesn't exist
		if (!file.exists() && !file.mkdirs()) {
			// Fails only when the directory is missing and mkdirs cannot create it, including any
			// missing parents.
			String msg = Message.format(ProfileRes.res(), "ERROR_CREATING", strDirName);
			throw new ProfileException(msg);
		}

		setCachedStorageDirectory(file);

		return file;
	}

	/**
	 * Returns any dir override given by the packaging system property.
	 */
	protected String getPackagingDirOverride() {
		return System.getProperty("valvatia.packaging.profiles.dir");
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.IProfileSetStorage#setUserName(java.lang.String)
	 */
	public void setUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	private void writeProfileSetInternal(ProfileSet profileSet, ProfileSet originalProfileSet,
											boolean forceChangeOvewrite)
		throws ProfileException, ProfileSetChangedException {

		// The conflict check below fires only when the set records a load time, the file is newer
		// than that time and the write is not forced. For example, with a recorded time of 1000, a
		// file time of 2000 and no force, the write is refused, while a recorded time of 0 skips
		// the check. For a new set the file does not exist, so lastModified returns 0 and the
		// check cannot fire.
		File file = getFileFromID(profileSet.getName());

		// check if the file was changed
		if (profileSet.getLastTimeModified() != 0
			&& file.lastModified() > profileSet.getLastTimeModified()
			&& !forceChangeOvewrite) {

			// get the latest version of the file
			boolean structureChanged= false;
			// Reloads the latest stored version to report who last changed it and what differs.
			ProfileSet profilesChanged= readProfileSet(profileSet.getName());
			List list= null;

			if (originalProfileSet!=null) {

				// The structure counts as changed only when both definitions exist and differ; a
				// missing definition on either side never reports a change.
				ProfileDef profileDef= profilesChanged.getProfileDef();
				ProfileDef originalProfileDef= originalProfileSet.getProfileDef();

				if ((profileDef!=null)&&(originalProfileDef!=null)) {
					structureChanged= !(profileDef.equals(originalProfileDef));
				}

				list= new Vector();

				Iterator iterator= profilesChanged.getProfiles();
				Profile profile;
				Profile originalProfile;

				while (iterator.hasNext()) {

					profile = (Profile) iterator.next();

					originalProfile= originalProfileSet.getProfile(profile.getName());

					// Collects profiles the caller left unchanged in the original that now differ
					// in storage. Profiles that exist only in storage, or that the caller changed,
					// are not listed.
					if ((originalProfile!=null)&&(!originalProfile.hasChanged())) {

						if (!originalProfile.equals(profile)) {
							list.add(originalProfile.getName());
						}
					}
				}
			}

			String msg =
				Message.format(ProfileRes.res(), "PROFILESET_HAS_CHANGED",
							   profileSet.getName(), profilesChanged.getLastModifiedBy());
			// The exception carries both times and the other editor's name; list stays null and
			// structureChanged false when no original was supplied.
			throw new ProfileSetChangedException(msg,
												 profileSet.getLastTimeModified(),
												 file.lastModified(),
												 profilesChanged.getLastModifiedBy(),
												 list,
												 structureChanged);
		}

		// update the last modified by field
		profileSet.setLastModifiedBy(strUserName);

		// The LastModifiedBy value set just above is part of the XML written here.
		this.writeProfileSet(file, profileSet.getAsIXml(false));

		// Evicting the entry rather than updating it forces the next read to parse the written
		// file and record its new modification time.
		profileSetCache.remove(profileSet.getName());
	}

	private IXml readProfileSet(File file) throws ProfileException {
		IXml tdProfileSet = null;
		File lockFile= null;

		try {
			// The lock is held for the whole read, including the existence check, and is released
			// in finally even when a ProfileException is thrown.
			lockFile= (lockingEnabled) ? acquireLock(file) : null;

			if (!file.exists()) {

				String msg =
					Message.format(
						ProfileRes.res(),
						"PROFILESET_DOES_NOT",
						file.getAbsolutePath());

				throw new ProfileException(msg);
			}

			IXml tdObj;
			// A null result means the primary encoding raised an IOException, so the file is read
			// once more with the backup encoding.
			tdObj = readProfileSetFile(file, ENCODING);
			if (tdObj == null) {

				// if above returned null, perhaps specifying a different 'backup' encoding might
				// be in order?
				tdObj = readProfileSetFile(file, BACKUP_ENCODING);
			}

			// The parse must yield a ProfileSet element; a file that parses without one is
			// reported as invalid rather than returned as null.
			tdProfileSet = tdObj.findElement("ProfileSet");

			if (tdProfileSet == null) {
				String msg =
					Message.format(
						ProfileRes.res(),
						"INVALID_PROFILESET",
						file.getAbsolutePath());

				throw new ProfileException(msg);
			}
		}
		finally {
			// A failure to delete the lock is only logged, so the read result or the original
			// exception still propagates.
			if (!releaseLock(lockFile)) {
				String message = Message.format(ProfileRes.res(), "RELEASE_LOCK_FAILED", file.getName(), lockFile.getPath());

				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			}
		}

		return tdProfileSet;
	}

	/**
	 * Decodes the whole file into a string first, then parses it from memory. With the primary
	 * encoding, an IOException in the try block, including UnsupportedEncodingException for an
	 * unknown charset name, yields null so the caller can retry. With a null encoding or the
	 * backup encoding, the same failure is thrown as a ProfileException.
	 */
	private IXml readProfileSetFile(File file, String encoding) throws ProfileException {
		IXml tdObj = null;
		Reader inputReader = null;
		FileInputStream fis = null;

		// The byte length serves only as a starting capacity; multi-byte characters make the
		// decoded text shorter.
		StringWriter strPset = new StringWriter((int) file.length());
		char[] buf = new char[4096];
		int nchars = 0;

		try {
			fis = new FileInputStream(file);
			if (encoding == null){
				inputReader = new InputStreamReader(fis);
			}
			else {
				inputReader = new InputStreamReader(fis, encoding);
			}

			while ((nchars = inputReader.read(buf)) > 0) {
				strPset.write(buf, 0, nchars);
			}
			StringReader reader = new StringReader(strPset.toString());
			tdObj = XmlUtil.parseXml(reader);
		}
		catch (IOException exe) {
			String msg = Message.format(ProfileRes.res(), "FileStorageHandler.ERROR_READING_PROFILESET", file.getAbsolutePath(), encoding);

			// If ENCODING equals BACKUP_ENCODING, the first failure is already final and no retry
			// happens.
			if ((encoding == null) || (encoding.equals(BACKUP_ENCODING))) {
				throw new ProfileException(msg);
			}

			// returns null so the caller can retry with the backup encoding
			return tdObj;
		}
		finally {

			try {
				if (fis != null) {
					// Closing the underlying stream also releases the file handle held through the
					// reader built on it.
					fis.close();
				}
			}
			catch (IOException exe) {
				String msg = Message.format(ProfileRes.res(), "ERROR_CLOSING", file.getAbsolutePath(), exe.getMessage());
				throw new ProfileException(msg);
			}
		}

		return tdObj;
	}

	/**
	 * Always writes with ENCODING, so a file once read through the backup encoding is rewritten in
	 * the primary one. Lock handling mirrors the read path: the lock is held for the write,
	 * released in the outer finally, and a failed release is only logged.
	 */
	private void writeProfileSet(File file, IXml tdProfileSet)
		throws ProfileException {
		File lockFile = null;
		try {
			lockFile= (lockingEnabled) ? acquireLock(file) : null;
			BufferedWriter writer = null;
			FileOutputStream fos = null;
			try {
				// FileOutputStream truncates the existing file, so the file is replaced in place
				// rather than through a temporary file.
				fos = new FileOutputStream(file.getAbsolutePath());
				writer = new BufferedWriter(new OutputStreamWriter(fos, ENCODING));
				tdProfileSet.writeXml(writer);
			}

			catch (IOException exe) {
				String msg =
					Message.format(
						ProfileRes.res(),
						"ERROR_WRITING",
						file.getAbsolutePath(),
						exe.getMessage());
				throw new ProfileException(msg);
			}

			finally {
				try {
					if (writer != null)
						writer.close();
					if (fos != null)
						fos.close();
				}
				catch (IOException exe) {
					String msg =
						Message.format(
							ProfileRes.res(),
							"ERROR_CLOSING",
							file.getAbsolutePath(),
							exe.getMessage());
					throw new ProfileException(msg);
				}
			}
		}
		finally {
			if (!releaseLock(lockFile)) {
				String message = Message.format(ProfileRes.res(), "RELEASE_LOCK_FAILED", file.getName(), lockFile.getPath());

				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			}
		}
	}

	/**
	 * Resolution order is "<id>.pset" if it exists, else "<id>.xml" if it exists, else the ".pset"
	 * path, so new sets are always created with the current extension. Each candidate is checked
	 * to lie inside the storage directory before its existence is tested.
	 */
	private File getFileFromID(String strId) {
		StringBuffer fileNameBuffer = new StringBuffer(strId.length() + FILE_EXT_LEN);

		fileNameBuffer.append(strId);
		fileNameBuffer.append(FILE_EXTENSION);

		File file = new File(getStorageDirectory(), new String(fileNameBuffer));

		checkInStorageDirectory(file, strId);

		if (file.exists()) {
			return file;
		}

		StringBuffer oldFileNameBuffer = new StringBuffer(strId.length() + OLD_FILE_EXT_LEN);

		oldFileNameBuffer.append(strId);
		oldFileNameBuffer.append(OLD_FILE_EXTENSION);

		File oldFile = new File(getStorageDirectory(), new String(oldFileNameBuffer));

		checkInStorageDirectory(oldFile, strId);

		if (oldFile.exists()) {
			return oldFile;
		}

		return file;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. For example, with storage
	 * "/data/profiles", the id "../x" gives "/data/x.pset", which lacks the prefix
	 * "/data/profiles/" and is rejected. The appended separator keeps a sibling such as
	 * "/data/profiles2" from matching the prefix.
	 */
	private void checkInStorageDirectory(File file, String strId) {
		String msg = Message.format(ProfileRes.res(), "INVALID_PROFILESET", strId);
		try {
			String base = getStorageDirectory().getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(base)) {
				throw new ProfileException(msg);
			}
		}
		catch (IOException exe) {
			// A path that cannot be canonicalized is rejected with the same message.
			throw new ProfileException(msg);
		}
	}

	private List readProfileSetDescriptions(long time, boolean getAll)
		throws ProfileException {
		// The handler itself is the FilenameFilter, so only names ending in ".pset" or ".xml" are
		// listed.
		File[] files = getStorageDirectory().listFiles(this);

		// listFiles returns null when the path is not a readable directory.
		if (files == null) {
			String msg = Message.format(ProfileRes.res(), "ERROR_ACCESSING", getStorageDirectory().getPath());
			throw new ProfileException(msg);
		}

		List list = new Vector(files.length);
		for (int x = 0; x < files.length; x++) {
			File file = files[x];
			// Directories and zero-length files are skipped; any other file that fails to parse
			// aborts the whole listing with a ProfileException.
			if (file.isFile()
				&& file.length() > 0
				&& (getAll || file.lastModified() > time)) {

				ProfileSetDescription profileSetDescription = readProfileSetDescription(file);

				list.add(profileSetDescription);
			}
		}

		return list;
	}

	/**
	 * Parses the whole file, under the lock when enabled, just to read the name attribute and the
	 * Description and LastModifiedBy texts. The description falls back to the name when it is
	 * empty, and a missing or empty name is an error. The time reported comes from the file, not
	 * from the XML.
	 */
	private ProfileSetDescription readProfileSetDescription(File file)
		throws ProfileException {

		ProfileSetDescription profileSetDescription= null;

		IXml tdProfileSet = readProfileSet(file);

		String strName = tdProfileSet.getAttribute("name");

		if (strName != null && strName.length() > 0) {

			String strDescription = tdProfileSet.getText("Description");
			if (strDescription == null || strDescription.length() == 0) {
				strDescription = strName;
			}

			String strLastMofifiedBy = tdProfileSet.getText("LastModifiedBy");

			profileSetDescription =
				new ProfileSetDescription(strName, strDescription, file.lastModified(), strLastMofifiedBy);
		}
		else {
			String msg = Message.format(ProfileRes.res(), "INVALID_PROFILESET", file.getAbsolutePath());
			throw new ProfileException(msg);
		}

		return profileSetDescription;
	}

	/**
	 * Always starts with "Default", then adds each requested name and its dotted ancestors,
	 * skipping duplicates. For example, "a.b.c" followed by "a.d" gives Default, a.b.c, a.b, a,
	 * a.d.
	 */
	private List buildProfileNames(Iterator profileNames) {

		List results= new ArrayList();
		results.add("Default");

		String profileName;
		while (profileNames.hasNext()) {

			profileName= (String) profileNames.next();

			if (!results.contains(profileName)) {
				results.add(profileName);
			}

			addParentProfileNames(results, profileName);
		}

		return results;
	}

	/**
	 * Recurses on the text before the last dot until none remains, so the recursion depth equals
	 * the number of dots.
	 */
	private void addParentProfileNames(List results, String profileName) {

		int index= profileName.lastIndexOf('.');

		if (index!=-1) {
			String parent= profileName.substring(0, index);

			if (!results.contains(parent)) {
				results.add(parent);
			}

			addParentProfileNames(results, parent);
		}
	}

	/**
	 * This method updates profile definition entries in the stored profile set.
	 * The original Profile Set is passed in since it will help us determine
	 * if anything needs to be done or not. Changed entries are merged in.
	 * If an entry has been removed, it must be removed from the stored profile set.
	 *
	 * @param profileSetFromStorage
	 * @param profileSet
	 * @param originalProfileSet
	 */
	private void updateProfileDefData(ProfileSet profileSetFromStorage, ProfileSet profileSet, ProfileSet originalProfileSet) {

		// Without an original there is no way to tell removed entries from new ones, so nothing is
		// merged.
		if( originalProfileSet == null ) {
			return;
		}

		profileSetFromStorage.mergeProfileDefData(profileSet);

		ProfileDef profileDef = profileSet.getProfileDef();

		ProfileDef originalProfileDef = originalProfileSet.getProfileDef();

		// Entries found in the original definition but missing from the edited one are deleted
		// from the stored set; entries others added to storage in the meantime are left alone.
		if( profileDef != null && originalProfileDef != null && !profileDef.equals(originalProfileDef) ) {

			Iterator iterator = originalProfileDef.getEntries();

			ProfileDefEntry entry;

			while( iterator.hasNext() ) {

				entry = (ProfileDefEntry) iterator.next();

				if( profileDef.getEntry(entry.getName()) == null ) {
					profileSetFromStorage.removeDefEntry(entry.getName());
				}
			}
		}
	}

	/**
	 * This method would remove any profiles that existed in originalProfileSet which
	 * does not exist in profileSet. This would indicate a profile has been removed, and
	 * will need to be removed from the profile set fetched from storage.
	 *
	 * @param profileSetFromStorage
	 * @param profileSet
	 * @param originalProfileSet
	 */
	private void removeDeletedProfiles(ProfileSet profileSetFromStorage, ProfileSet profileSet, ProfileSet originalProfileSet) {

		// Without an original, no profile counts as deleted.
		if( originalProfileSet == null ) {
			return;
		}

		Iterator iterator = originalProfileSet.getProfiles();

		Profile profile;

		while( iterator.hasNext() ) {

			profile = (Profile) iterator.next();

			// A profile present in the original but missing from the edited set was deleted by the
			// caller. Profiles others added to storage are not in the original, so they are kept.
			if( profileSet.getProfile(profile.getName()) == null ) {
				profileSetFromStorage.removeProfile(profile.getName());
			}
		}
	}

	/**
	 * Checks existence first, so a missing set gives null rather than a "does not exist" exception
	 * from the read.
	 */
	private ProfileSet getProfileSet(String profileSetName) throws ProfileException {

		if (!doesProfileSetExist(profileSetName)) {
			return null;
		}

		File file= getFileFromID(profileSetName);

		ProfileSet profileSet= (ProfileSet) profileSetCache.get(profileSetName);

		// Unsynchronized fast path; a time mismatch in either direction, not only a newer file,
		// triggers a reload.
		if (profileSet==null || (profileSet.getLastTimeModified()!=file.lastModified())) {
			profileSet= addProfileSetToCache(file, profileSetName);
		}

		return profileSet;
	}

	/**
	 * Synchronized on this handler, and it re-checks the cache so that callers racing on one
	 * instance parse a stale file only once.
	 */
	private synchronized ProfileSet addProfileSetToCache(File file, String profileSetName) throws ProfileException {

		ProfileSet profileSet= (ProfileSet) profileSetCache.get(profileSetName);

		if (profileSet==null || (profileSet.getLastTimeModified()!=file.lastModified())) {

			IXml tdProfileSet= readProfileSet(file);

			profileSet= new ProfileSet();
			profileSet.setFromIXml(tdProfileSet);
			// Records the file's own time, which is exactly the value the fast path in
			// getProfileSet compares against.
			profileSet.setLastTimeModified(file.lastModified());

			profileSetCache.put(profileSetName, profileSet);
		}

		return profileSet;
	}

	/**
	 * Together with setCachedStorageDirectory, this is the only access to the per-instance
	 * directory cache used by getStorageDirectory.
	 */
	protected File getCachedStorageDirectory() {
		return cachedStorageDirectory;
	}

	protected void setCachedStorageDirectory(File cachedStorageDirectory) {
		this.cachedStorageDirectory = cachedStorageDirectory;
	}

}
