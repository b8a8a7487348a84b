/*
 * Provides the JVM-wide registry of builder definitions: a concrete subclass, chosen by a
 * configuration property and created once on first use, supplies the storage maps and the loading,
 * saving and messaging steps, while this class keeps those maps consistent. Lookups read the ID
 * map first and fall back to loadBuilder, and domain or full listings can first trigger a reload.
 * updateBuilder saves a definition, then re-indexes it under its ID, readable name and domains.
 * Localization bundles are looked up per builder key with a group fallback and cached in the
 * resources map.
 */
package com.valvatia.generation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LocalizedResourceBuilderBase;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.ExemplarManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class BuilderManager {

    /**
     * Suffix of a builder resource
     */
    public static final String RESOURCE_SUFFIX = "bdef";

    /** Suffix of a builder resource file */
    public static final String RESOURCE_SUFFIX_WITH_EXT = RESOURCE_SUFFIX + ".properties";

    /**
     * Separator for building group names.
     */
    public static final String GROUP_SEPARATOR = ".";

    /**
     * Separator char for building group names.
     */
    public static final char GROUP_SEPARATOR_CHAR = '.';

    /**
     * Shared by every manager instance; obtained once when the class loads and used by
     * safeGetResource to build localized bundles.
     */
    private static LocalizedResourceBuilderBase localizedResourceBuilder = (LocalizedResourceBuilderBase) ExemplarManager
            .getClassInstance("com.valvatia.builders.webapp." + "LocalizedResourceBuilderBase");

    /** Log severity levels */
    protected static final int slERROR = 0;
    /**
     * Severity codes passed to userMessage: error is 0, warning and mini-info share 1, info is 2
     * and verbose is 3.
     */
    protected static final int slWARNING = slERROR + 1;
    protected static final int slMINI_INFO = slWARNING;
    protected static final int slINFO = slMINI_INFO + 1;
    protected static final int slVERBOSE = slINFO + 1;

    /**
     * Set on each updateBuilderDefs call from the loadresources property; while true,
     * getLocalizationResource answers null without touching the resource cache.
     */
    private static boolean skipBDefResources = false;

    protected abstract BuilderDef loadBuilder(String id);

    protected abstract void saveBuilder(BuilderDef def) throws IOException;

    protected abstract void updateDomain(String domainName) throws IOException;

    protected abstract void loadBuilders() throws IOException;

    protected abstract void changeReadableName(BuilderDef def, String newName);

    /**
     * These four maps are owned by the subclass but mutated here: builders by ID, domains as name
     * to a map of ID to definition, definitions by readable name, and bundles by suffixed key.
     */
    protected abstract HashMap getAllBuilders();

    protected abstract HashMap getDomains();

    protected abstract HashMap getReadableNameMap();

    protected abstract HashMap getResources();

    protected abstract void userMessage(int severity, String message);

    protected BuilderManager() {
        super();
    }

    /**
     * Answer the builder def that has the given ID
     * 
     * @param builderID
     *            the ID of the builder to return
     * @return a builder definition with the given ID.
     */
    public BuilderDef getBuilderDef(String builderID) {
        // A cache hit returns at once; only a miss reaches the subclass loader.
        BuilderDef builder = (BuilderDef)getAllBuilders().get(builderID);
        if (builder == null)
            builder = loadBuilder(builderID);
        return builder;
    }

    public Iterator getBuilderDefs(String domainName) {
        // An IOException while refreshing the domain is ignored, so the answer reflects whatever
        // the domains map already holds; an unknown domain yields an empty iterator rather than
        // null.
        try {
            updateDomain(domainName);
        } catch (IOException ex) {}
        Map map = (Map)getDomains().get(domainName);
        Iterator iter;
        if (map == null) {
            iter = Collections.EMPTY_LIST.iterator();
        } else {
            iter = map.values().iterator();
        }
        return iter;
    }

    public Iterator getBuilderDefs(boolean checkDirectory) {

        if (checkDirectory)
            updateBuilderDefs();

        return getAllBuilders().values().iterator();
    }

    public Iterator getDomainNames(boolean checkDirectory) {
        if (checkDirectory)
            updateBuilderDefs();

        return getDomains().keySet().iterator();
    }

    private void updateBuilderDefs() {

        // The property is re-read on every reload, so switching it takes effect at the next call
        // with checkDirectory true.
        skipBDefResources = !BSConfig.getPropertyBoolean("valvatia.settings.builders.loadresources");
        userMessage(slMINI_INFO, "---- Updating builder defs - resources " + (skipBDefResources ? "skipped" : "loaded"));

        try {
            // Load failures are swallowed; callers see whatever the maps hold afterwards.
            loadBuilders();
        } catch (IOException ex) {}
    }

    /**
     * Save a builder def and update the cached definitions.
     * 
     * @param builder
     */
    public void updateBuilder(BuilderDef builder) throws IOException {
        // Saving comes first, so if saveBuilder throws, the in-memory caches keep the old
        // definition.
        saveBuilder(builder);
        updateBuilderWithoutSaving(builder);

    }

    protected void updateBuilderWithoutSaving(BuilderDef builder) {
        String builderID = builder.getID();
        // The old entry is removed from every index before the new one is added, so a changed
        // readable name or domain leaves no stale reference; moving a builder from domain A to B
        // drops it from A's map and adds it to B's.
        BuilderDef oldDef = (BuilderDef)getAllBuilders().remove(builderID);
        if (oldDef != null) {
            getReadableNameMap().remove(oldDef.getName());
            Iterator iter = oldDef.getDomainNames();
            while (iter.hasNext()) {
                String domainName = (String)iter.next();
                HashMap map = (HashMap)getDomains().get(domainName);
                map.remove(builderID);
            }
        }
        getAllBuilders().put(builderID, builder);

        String readable = builder.getName();
        getReadableNameMap().put(readable, builder);
        Iterator dNameIter = builder.getDomainNames();
        while (dNameIter.hasNext()) {
            String domainName = (String)dNameIter.next();
            addBuilderToDomain(builderID, domainName, builder);
        }
    }

    /**
     * Add a builder to a domain within the cache.
     * 
     * @param builderID
     *            the builder to appear in the domain
     * @param domainName
     *            the domain to add the builder to
     * @param builder
     *            the builder definition itself
     */

    public void addBuilderToDomain(String builderID, String domainName, BuilderDef builder) {
        HashMap domain = (HashMap)getDomains().get(domainName);
        // Domain maps are created on first use, so adding to a new domain name needs no prior
        // setup.
        if (domain == null) {
            domain = new HashMap();
            getDomains().put(domainName, domain);
        }
        domain.put(builderID, builder);
    }

    /**
     * Volatile so the unsynchronized null check in getManager sees a fully published instance;
     * only initialize assigns it.
     */
    private static volatile BuilderManager manager = null;

    /**
     * Answers the single instance of the BuilderManager for this JVM.
     * 
     * @return the BuilderManager
     */

    public static BuilderManager getManager() {

        if (manager == null)
            return initialize();
        else
            return manager;
    }

    /**
     * Holds the instance while its first getBuilderDefs(true) runs; a reentrant getManager call on
     * the same thread during that load gets this instance instead of creating a second one.
     */
    private static BuilderManager tManager = null;

    private synchronized static BuilderManager initialize() {

        if (manager != null)
            return manager;
        if (tManager != null)
            return tManager;

        String className = BSConfig.getProperty("valvatia.settings.buildermanagerclass",
                "com.valvatia.generation.implementation.XmlBuilderManager");

        try {
            Class theClass = Class.forName(className);
            tManager = (BuilderManager)theClass.newInstance();
        } catch (java.lang.ClassNotFoundException e) {
            // If the class is not on the normal class path, a ServiceClassLoader is tried; any
            // failure on either path prints a message and exits the JVM with status 1.
            try {
                ClassLoader cl = new ServiceClassLoader();
                Class c = cl.loadClass(className);
                tManager = (BuilderManager)c.newInstance();
            } catch (Exception ex) {
                System.out.println(Messages.getString("BuilderManager._!_!_Fatal_Error__!_!__nCould_not_create_BuilderManager__11") + className);
                System.exit(1);
            }
        } catch (Exception ex) {
            System.out.println(Messages.getString("BuilderManager._!_!_Fatal_Error__!_!__nCould_not_create_BuilderManager__12") + className);
            System.exit(1);
        }

        // Definitions are loaded before the instance is assigned to manager, so the unsynchronized
        // path in getManager never returns a manager that has not loaded yet.
        if (tManager != null)
            tManager.getBuilderDefs(true);

        manager = tManager;
        tManager = null;
        return manager;
    }

    protected String getConfiguredDirectoryPath() {
        String dirPath = BSConfig.getProperty("valvatia.location.builderdef.path");
        // Without the property, the path is the home directory plus builders; if canonicalization
        // fails, the raw path is returned after the stack trace prints.
        if (dirPath == null || dirPath.length() == 0)
            dirPath = BSConfig.getHomedir() + File.separator + "builders";
        File f = new File(dirPath);
        try {
            dirPath = f.getCanonicalPath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dirPath;
    }

    /*
     * Answer a Resource Bundle for the localization of builder: key. If there
     * is no resource for the builder, the resource for its group is used.
     * @returns the resource bundle
     */
    public static ResourceBundle getLocalizationResource(String key) {
        ResourceBundle result = null;

        if (skipBDefResources) {
            return null;
        }

        // Lookup order is the full key, then its group. For key a.b.c the last dot is at index 3,
        // so the group key is a.b. with its trailing dot, and safeGetResource tries a.b.cbdef then
        // a.b.bdef; a key with no dot falls back to the bare bdef.
        result = getManager().safeGetResource(key);
        if (null == result) {
            // Try to use the default for the group.
            int idx = key.lastIndexOf('.');
            String groupkey;
            if (-1 == idx) {
                groupkey = "";
            } else {
                groupkey = key.substring(0, idx + 1);
            }
            result = getManager().safeGetResource(groupkey);
        }
        return result;
    }

    private ResourceBundle safeGetResource(String key) {
        ResourceBundle result = null;
        // The suffix is appended before the cache lookup, so cache keys always end in bdef.
        key = key + RESOURCE_SUFFIX;
        result = (ResourceBundle)getResources().get(key);

        // A MissingResourceException leaves nothing cached, so the same key is retried on every
        // later call.
        if (null == result) {
            try {
                String language = getLanguage();
                String country = getCountry();
                result = localizedResourceBuilder.getResourceBundle(key, language, country);
                getResources().put(key, result);
            } catch (MissingResourceException e) {
                ;
            }
        }
        return result;
    }

    /**
     * Language and country are taken from the default locale on first use and kept for the life of
     * the JVM, so later default-locale changes are not seen.
     */
    private static String language = null;
    private static String country = null;

    private static String getLanguage() {
        if (null == language && (null == language || language.length() == 0)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    private static String getCountry() {
        if (null == country && (null == country || country.length() == 0)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

}
