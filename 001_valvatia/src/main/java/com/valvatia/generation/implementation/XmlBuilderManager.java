/*
 * Loads builder definitions from one or more directories separated by ';' and turns each file's
 * path into a dotted builder ID, so root/a/b.bdef becomes "a.b". Archives found during the
 * directory walk are queued in pendingArchives and read only after every directory is done.
 * Archive entries are skipped when their ID is already loaded, so directory files win over
 * archives. Each source is parsed into an XmlBuilderDef and checked against its expected ID and
 * the required factory version. A def that passes is registered through
 * updateBuilderWithoutSaving; a failing one is replaced by an error def, and the four maps are
 * created lazily by their getters.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogObject;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.filecollection.FileEntryIterator;
import com.valvatia.util.xml.DetectCharacterEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.regexp.RE;

/**
 * Builder manager that loads builder definitions (.bdef / .wdef) from the configured directories and archives.
 */
public class XmlBuilderManager extends BuilderManager
{

    /**
     * Messages are printed only when their severity is below this value. It stays 0 unless
     * setDirPath runs, which reads it from configuration with a default of 1.
     */
    protected int dumpInfoLevel = 0;

    /**
     * Holds one directory or several separated by ';'. Only the multi-directory branch of
     * translatebuilderIDToFilename searches all of them.
     */
    private String dirPath = null;

    private final static String BDEF_EXTENSION = ".bdef";
    private final static String WDEF_EXTENSION = ".wdef";

    /**
     * The four maps below are created on first use by their getters rather than here.
     */
    private HashMap domains;
    private HashMap allBuilders;
    protected HashMap resources;
    private HashMap readableNameMap;

    /**
     * Null means no filtering. A null element marks a pattern that failed to compile, and
     * includeBuilder skips it.
     */
    private RE[] includeIDs = null;
    private RE[] excludeIDs = null;

    /**
     * A null path falls back to the configured location. A given path skips setDirPath, so
     * dumpInfoLevel stays 0 and no include or exclude patterns are loaded.
     */
    public XmlBuilderManager(String path)
    {
        if (path != null)
            dirPath = path;
        else
            setDirPath();
    }

    /**
     * dirPath is always null when this body runs, so the configured location and patterns are
     * always read here.
     */
    public XmlBuilderManager()
    {
        if (dirPath == null)
            setDirPath();
    }

    /**
     * Maps an ID such as "x.y" to x/y.bdef, or x/y.wdef as the fallback. With dirPath "d1;d2" it
     * tries d1/x/y.bdef, d1/x/y.wdef, d2/x/y.bdef and d2/x/y.wdef, returning the first that
     * exists. If none exists, it returns the .bdef path under the last directory. With a single
     * directory the .bdef path is returned even when absent, unless the .wdef file exists.
     */
    protected String translatebuilderIDToFilename(String builderID)
    {
        // We need to see if we find a ".bdef" or a ".wdef" extension.
        String builderPath = StringUtil.strcat(builderID.replace('.', File.separatorChar), BDEF_EXTENSION);
        String wizardPath = StringUtil.strcat(builderID.replace('.', File.separatorChar), WDEF_EXTENSION);
        File builderFile = null;
        if (dirPath.indexOf(';') >= 0) {
            StringTokenizer st = new StringTokenizer(dirPath, ";", false);
            while (st.hasMoreTokens()) {
                String baseDirectoryName = st.nextToken();
                File baseDirectory = new File(baseDirectoryName);
                builderFile = new File(baseDirectory, builderPath);
                if (builderFile.exists())
                    return builderFile.getPath();
                File wizardFile = new File(baseDirectory, wizardPath);
                if (wizardFile.exists()) {
                    builderFile = wizardFile;
                    return builderFile.getPath();
                }
            }
        }
        else {
            File baseDirectory = new File(dirPath);
            builderFile = new File(baseDirectory, builderPath);
            if (!builderFile.exists()) {
                File wizardFile = new File(baseDirectory, wizardPath);
                if (wizardFile.exists()) {
                    builderFile = wizardFile;
                    return builderFile.getPath();
                }

            }
        }
        // This path may not exist; addBuilder then finds source.exists() false and returns an
        // error def.
        return builderFile.getPath();



    }

    /**
     * Include and exclude patterns are not applied on this path; a missing file yields an error
     * def instead of null.
     */
    protected BuilderDef loadBuilder(String builderID)
    {
        String filename = translatebuilderIDToFilename(builderID);
        File builderFile = new File(filename);
        return addBuilder(new FileBuilderDefSource(builderFile), builderID);
    }

    /**
     * Does nothing and throws nothing, so callers see every save as successful.
     */
    protected void saveBuilder(BuilderDef bDef) throws IOException
    {
        // we don't save these yet.
    }

    protected void updateDomain(String newDomain) throws IOException
    {
        // we don't mess with these yet.
    }

    /**
     * Uses strict less-than. With level 1 only severity 0 prints; with level 3 severities 0, 1 and
     * 2 all print.
     */
    protected boolean shouldDisplayMessage(int severity)
    {
        if (severity < this.dumpInfoLevel)
            return true;
        else
            return false;
    }

    /**
     * Severity 0 is always written to the log as a model error, whether or not it is printed.
     */
    protected void userMessage(int severity, String message)
    {
        if (shouldDisplayMessage(severity))
            System.out.println(message);
        if (severity == 0) LogEvent.writeLogEntry(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_MODEL, message);
    }

    /**
     * Only XmlBuilderDef instances are renamed; other BuilderDef types are left unchanged without
     * notice.
     */
    protected void changeReadableName(BuilderDef bDef, String readableName)
    {
        if (bDef instanceof XmlBuilderDef)
            ((XmlBuilderDef) bDef).setName(readableName);
    }

    /**
     * Rebuilds the builder set from scratch on every call. A token that is not a directory,
     * including a bare archive file, is reported at severity 0 and not scanned. An exception in
     * one directory is reported, and the remaining directories are still loaded.
     */
    protected void loadBuilders() throws IOException
    {
        if (dirPath == null)
            setDirPath();

        // Clears the queue, the builders and the domains so a reload keeps no entries from the
        // previous scan.
        pendingArchives.clear();
        getAllBuilders().clear();
        getDomains().clear();

        StringTokenizer st = new StringTokenizer(dirPath, ";", false);
        String baseDirectoryName;
        while (st.hasMoreTokens()) {
            baseDirectoryName = st.nextToken();
            try {
                File fDir = new File(baseDirectoryName);
                if (shouldDisplayMessage(1)) {
                    String temp;
                    temp = StringUtil.printf(Messages.getString("XmlBuilderManager.0"), fDir.getName()); //$NON-NLS-1$
                    userMessage(1, "------------------------------------------------\n" + temp); //$NON-NLS-1$
                }
                if (fDir.isDirectory()) {
                    addBuilders(fDir, "");
                }
                else {
                    String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.2"), baseDirectoryName); //$NON-NLS-1$
                    userMessage(0, msg);
                }
            }
            catch (Exception e) {
                String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.3"), baseDirectoryName); //$NON-NLS-1$
                userMessage(0, msg);
            }
        }
        // archives are processed after all directories, so builders already loaded from files take precedence
        ArrayList archives = (ArrayList) pendingArchives.clone();

        // Iterates over the cloned snapshot, so clearing pendingArchives afterwards cannot disturb
        // this loop.
        Iterator i = archives.iterator();
        while (i.hasNext()) {
            File archive = (File) i.next();
            addArchivedBuilders(archive);
        }
        pendingArchives.clear();
    }

    /**
     * This getter and the three below create their map on first call, so they never return null.
     */
    protected HashMap getAllBuilders()
    {
        HashMap builders;
        if (this.allBuilders != null) {
            builders = this.allBuilders;
        }
        else {
            this.allBuilders = builders = new HashMap();
        }
        return builders;
    }

    protected HashMap getDomains()
    {
        HashMap domains;
        if (this.domains != null) {
            domains = this.domains;
        }
        else {
            this.domains = domains = new HashMap();
        }
        return domains;
    }

    protected HashMap getReadableNameMap()
    {
        HashMap result;
        if (this.readableNameMap != null) {
            result = this.readableNameMap;
        }
        else {
            this.readableNameMap = result = new HashMap();
        }
        return result;
    }

    protected HashMap getResources()
    {
        HashMap result;
        if (this.resources != null) {
            result = this.resources;
        }
        else {
            this.resources = result = new HashMap();
        }
        return result;
    }

    /**
     * Acts only while dirPath is null, so configuration is read at most once per instance unless
     * dirPath is reset.
     */
    private synchronized void setDirPath()
    {
        if (dirPath == null) {
            dirPath = getConfiguredDirectoryPath();

            // The default of 1 means only severity-0 messages are printed.
            dumpInfoLevel = BSConfig.getPropertyInt("valvatia.location.builderdef.dumpInfoLevel", 1);
            String include = BSConfig.getProperty("valvatia.location.builderdef.includePatterns", null);
            String exclude = BSConfig.getProperty("valvatia.location.builderdef.excludePatterns", null);
            if (include != null)
                includeIDs = parsePatternPath(include);
            if (exclude != null)
                excludeIDs = parsePatternPath(exclude);
        }
    }

    /**
     * Filled by addBuilders during the directory walk and drained by loadBuilders once every
     * directory has been scanned.
     */
    private ArrayList pendingArchives = new ArrayList();

    /**
     * relPath is the dotted prefix built so far, so dir/a/b/c.bdef becomes ID "a.b.c". A queued
     * archive's entries later get IDs from their paths inside the archive only, without this
     * prefix.
     */
    private void addBuilders(File dir, String relPath)
    {
        if (shouldDisplayMessage(1)) {
            String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.4"), relPath); //$NON-NLS-1$
            userMessage(1, "---- " + msg); //$NON-NLS-1$
        }

        // Checked first because archives reach this method through the recursive call below.
        if (isArchive(dir)) {
            pendingArchives.add(dir);
            return;
        }

        String myName;
        File[] children = dir.listFiles();
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            if (relPath.length() == 0)
                myName = child.getName();
            else
                myName = StringUtil.strcat(relPath, ".", child.getName());
            // Subdirectories and archives both recurse; an archive is queued on entry to the call.
            if (child.isDirectory() || isArchive(child)) {
                addBuilders(child, myName);
            }
            // We need to see if we find a ".bdef" or a ".wdef" extension.
            else if (myName.endsWith(BDEF_EXTENSION)) {
                // Strips the extension, so "x.y.bdef" becomes "x.y", which is then filtered by
                // includeBuilder.
                myName = myName.substring(0, myName.length() - BDEF_EXTENSION.length());
                if (includeBuilder(myName))
                    addBuilder(new FileBuilderDefSource(child), myName);
            }
            else if (myName.endsWith(WDEF_EXTENSION)) {
                myName = myName.substring(0, myName.length() - WDEF_EXTENSION.length());
                if (includeBuilder(myName))
                    addBuilder(new FileBuilderDefSource(child), myName);
            }

        }
    }

    /**
     * Include and exclude patterns are not applied to archive entries. Any exception abandons the
     * remaining entries of this archive and is reported. The iterator is always released in
     * finally.
     */
    private void addArchivedBuilders(File archive)
    {
        FileEntryIterator entries = null;
        try {
            // Include and exclude patterns are not consulted for archive entries. Any exception
            // abandons the remaining entries of this archive and is reported.
            entries = FileEntryIterator.getInstance(archive.getCanonicalPath());

            while (entries.hasNext()) {
                FileEntryIterator.Entry entry = (FileEntryIterator.Entry) entries.next();
                String thisOne = entry.getName();
                // Both separator styles become dots, so "a/b/c.wdef" and "a\b\c.wdef" both give
                // "a.b.c".
                thisOne = thisOne.replace('/', '.').replace('\\', '.');
                // We need to see if we find a ".bdef" or a ".wdef" extension.
                if (thisOne.endsWith(BDEF_EXTENSION))
                    thisOne = thisOne.substring(0, thisOne.length() - BDEF_EXTENSION.length());
                else if (thisOne.endsWith(WDEF_EXTENSION))
                    thisOne = thisOne.substring(0, thisOne.length() - WDEF_EXTENSION.length());
                else {
                    // not a builder
                    try {
                        // Streams of entries that are not builders are closed here because nothing
                        // else reads them.
                        entry.getStream().close();
                    }
                    catch (IOException ex) {
                    }
                    continue;
                }

                // An ID already loaded, from a directory or an earlier archive, keeps its first
                // definition, and this entry's stream is closed unread.
                if (getAllBuilders().get(thisOne) == null) {
                    // A stream source reports lastModified as 0.
                    BuilderDefSource source = new StreamBuilderDefSource(entry.getStream());
                    addBuilder(source, thisOne);
                }
                else {
                    entry.getStream().close();
                }
            }
        }
        catch (Exception e) {
            String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.3"), archive.getPath()); //$NON-NLS-1$
            userMessage(0, msg);
        }
        finally {
            if (entries != null)
                entries.release();
        }
    }

    /**
     * The extension test ignores case, so "LIB.JAR" counts as an archive; directories never do,
     * whatever their name.
     */
    private boolean isArchive(File file)
    {
        if (file.isDirectory())
            return false;
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".zip") && !name.endsWith(".pkg") && !name.endsWith(".jar"))
            return false;
        return true;
    }

    /**
     * Returns a def on every path. Only a parsed def whose declared ID equals builderID and whose
     * required version passes BSConfig.testVersion is registered. A missing source, a parse error,
     * an ID mismatch or a version failure each yield an error def built from the message. For
     * example, a file at a/b.bdef must declare ID "a.b".
     */
    private BuilderDef addBuilder(BuilderDefSource source, String builderID)
    {
        BuilderDef result = null;
        if ((source != null) && source.exists()) {
            Reader reader = null;
            try {
                reader = source.getReader();
                IXml builderXml = XmlUtil.parseXml(reader);
                if (shouldDisplayMessage(1)) {
                    String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.8"), builderID); //$NON-NLS-1$
                    userMessage(1, "********* " + msg); //$NON-NLS-1$
                }
                if (shouldDisplayMessage(2)) {
                    userMessage(2, builderXml.toString());
                }
                result = new XmlBuilderDef(builderXml, source.lastModified());
                if (result != null) {
                    // Rejects a definition whose declared ID differs from the one derived from its
                    // location.
                    if (builderID.equals(result.getID())) {
                        String version = result.getRequiredFactoryVersion();
                        String err = BSConfig.testVersion(version);
                        if (err == null) {
                            updateBuilderWithoutSaving(result);		// add to maps
                            String cat = result.getCategory();
                            // A missing category is only a warning, but it is logged at severity
                            // 0, so it also reaches the log.
                            if (this.dumpInfoLevel > 0) {
                                if ((cat == null) || (cat.length() == 0)) {
                                    String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.10"), builderID); //$NON-NLS-1$
                                    userMessage(0, msg);
                                }
                            }
                        }
                        else {
                            String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.11"), builderID, err); //$NON-NLS-1$
                            userMessage(0, msg);
                            // The error def keeps the parsed XML and timestamp along with the
                            // version error.
                            result = XmlBuilderDef.getErrorBuilderDef(err, builderXml, source.lastModified());
                        }
                    }
                    else {
                        String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.12"), builderID, result.getID()); //$NON-NLS-1$
                        userMessage(0, msg);
                        result = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.13"), msg, builderID); //$NON-NLS-1$
                    }
                }
            }
            catch (Exception ex) {
                String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.14"), builderID, source, ex); //$NON-NLS-1$
                ex.printStackTrace();
                userMessage(0, msg);
                result = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.15"), msg, builderID); //$NON-NLS-1$
            }
            finally {
                // Closing the InputStreamReader also closes the underlying stream, which includes
                // the archive entry stream.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.6"), builderID); //$NON-NLS-1$
            userMessage(0, msg);
            result = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.7"), msg, builderID); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Lets addBuilder read a definition the same way whether it comes from a file or from an
     * archive entry stream.
     */
    private static interface BuilderDefSource
    {
        boolean exists();

        Reader getReader() throws IOException;

        long lastModified();
    }

    private static class FileBuilderDefSource implements BuilderDefSource
    {
        private File file;

        FileBuilderDefSource(File file)
        {
            this.file = file;
        }

        public boolean exists()
        {
            return (file != null) && file.exists();
        }

        public Reader getReader() throws IOException
        {
            // The encoding is detected from the file content, falling back to UTF-8; archive entry
            // streams are always read as UTF-8.
            String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
            InputStream stream = new FileInputStream(file);
            return new InputStreamReader(stream, encoding);
        }

        public long lastModified()
        {
            return file.lastModified();
        }

        @Override
        public String toString()
        {
            // Used where the source is formatted into the load-failure message.
            return (file == null) ? null : file.toString();
        }
    }

    private static class StreamBuilderDefSource implements BuilderDefSource
    {
        private InputStream stream;

        StreamBuilderDefSource(InputStream stream)
        {
            this.stream = stream;
        }

        /**
         * The stream is not probed, so true only means a stream was supplied.
         */
        public boolean exists()
        {
            return (stream != null);
        }

        public Reader getReader() throws IOException
        {
            return new InputStreamReader(stream, "UTF-8");
        }

        public long lastModified()
        {
            return 0;
        }
    }

    /**
     * A non-null include list requires at least one matching pattern, and any exclude match then
     * rejects the ID. With include "^com" and exclude "Test$", "com.a.B" passes and "com.a.Test"
     * is rejected. If every include pattern failed to compile, no ID is included.
     */
    private boolean includeBuilder(String id)
    {
        if (this.includeIDs != null) {
            boolean found = false;
            for (int i = 0; i < includeIDs.length; i++) {
                if (includeIDs[i] != null)
                    if (includeIDs[i].match(id)) {
                        found = true;
                        break;
                    }
            }
            if (!found)
                return false;
        }

        if (this.excludeIDs != null) {
            for (int i = 0; i < excludeIDs.length; i++) {
                if (excludeIDs[i] != null)
                    if (excludeIDs[i].match(id))
                        return false;
            }
        }
        return true;
    }

    /**
     * Splits on ';' and compiles each part. A part that fails to compile becomes a null element
     * rather than aborting the whole list.
     */
    private RE[] parsePatternPath(String patterns)
    {
        if ((patterns == null) || (patterns.length() == 0))
            return null;
        String[] patSrcArray = StringUtil.tokenize(patterns, ";", false);
        RE[] patArray = new RE[patSrcArray.length];
        for (int i = 0; i < patArray.length; i++) {
            try {
                patArray[i] = new RE(patSrcArray[i]);
            }
            catch (Exception ex) {
                patArray[i] = null;
            }
        }
        return patArray;
    }
}
