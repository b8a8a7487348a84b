/*
 * Wraps one IXml Model element as a SourceModel, reading and writing its builder calls,
 * dependencies, external properties and Properties section. setXml makes sure every section
 * exists, so later methods use the section fields without null checks. Builder calls, domains,
 * roles and profile set names are parsed lazily into cached lists. getXml writes the cached
 * builder calls, domains and roles back into the tree, so edits to those lists reach the XML only
 * through it. Profile set names come from the profile entries bound in profiled builder call
 * inputs, looked up through profile set storage. main is a command-line harness that loads a model
 * and runs generation for it.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.ProfileRemapper;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.profiles.IProfileDefines;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRequestRunner;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlSourceModel implements SourceModel {
    /**
     * Builder call IDs made of this prefix plus a decimal integer feed highestUniqueID, which
     * getUniqueBuilderCallID increments.
     */
    private final static String ID_PREFIX = Names.IDPREFIX;
    /**
     * Root Model element; the section fields below point at its children and are non-null once
     * setXml has run.
     */
    private IXml xModel = null;
    private IXml xDependencies = null;
    private IXml xExternalProperties = null;
    private IXml properties = null;
    /**
     * Lazy cache of builder calls; once built, getXml rebuilds the BuilderCallList element from
     * this list, so it and not the XML holds pending edits.
     */
    private List builderCalls = null;
    /**
     * Largest numeric suffix seen among prefixed builder call IDs; only meaningful after
     * getBuilderCallList has scanned the calls.
     */
    private int highestUniqueID = 0;
    /**
     * Lazy caches of the Domains and Roles text lists; getXml writes non-null ones back into
     * Properties.
     */
    private List domains = null;
    private List roles = null;
    /**
     * A null profileSetNames marks all three profile caches as stale; buildProfileSetNames fills
     * them together.
     */
    private List profileSetNames = null;
    private List runtimeProfileSetNames = null;
    private MapOfLists profileSetEntries = null;

    /**
     * Defaults returned by getBoolean when the property is missing, empty, or neither "true" nor
     * "false".
     */
    private static final boolean defaultEnableGenerationCaching = true;
    private static final boolean defaultIsContained = false;
    private static final boolean defaultEnableFailover = false;

    private long lastModified = 0L;

    public long getLastModified()
    {
        return lastModified;
    }

    void setLasModified(long modified)
    {
        this.lastModified = modified;
    }

    /**
     * Always true, whatever the model's content.
     */
    public boolean getRuntimeRegenerateFlag()
    {
        return true;
    }

    public XmlSourceModel(IXml xModel) {
        setXml(xModel);
    }

    /**
     * The id attribute is set after setXml, so even a null xSrc yields a fresh Model element
     * carrying the override id.
     */
    public XmlSourceModel(IXml xSrc, String modelIDOverride) {
        setXml(xSrc);
        this.xModel.setAttribute(Names.ID, modelIDOverride);
    }

    public XmlSourceModel(SourceModel src, String modelIDOverride) {
        // The root is whatever cloneElement returns for src's XML; the id is then overridden on
        // that root.
        IXml xSrc = src.getXml().cloneElement();
        setXml(xSrc);
        this.xModel.setAttribute(Names.ID, modelIDOverride);
    }


    /**
     * A null argument is replaced by a new empty Model element. Each missing section is then
     * added, and version properties get defaults, so a bare element becomes a complete model.
     */
    private void setXml(IXml xModel) {
        if (xModel == null) {
            xModel = XmlUtil.create(Names.MODEL);
        }
        this.xModel = xModel;

        if (xModel.findElement(Names.BUILDERCALLLIST) == null) {
            xModel.addChildElement(Names.BUILDERCALLLIST);
        }

        xDependencies = xModel.findElement(Names.DEPENDENCIES);
        if (xDependencies == null) {
            xDependencies = xModel.addChildElement(Names.DEPENDENCIES);
        }

        xExternalProperties = xModel.findElement(Names.EXTERNALPROPERTIES);
        if (xExternalProperties == null) {
            xExternalProperties = xModel.addChildElement(Names.EXTERNALPROPERTIES);
        }

        properties = xModel.findElement(Names.PROPERTIES);
        if (properties == null) {
            properties = xModel.addChildElement(Names.PROPERTIES);
        }

        // Defaults are written only when the value is absent, so existing versions are kept.
        if (getRequiredFactoryVersion() == null) {
            setRequiredFactoryVersion("5.0.0");
        }

        if (getVersion() == null) {
            setVersion("0.0.0");
        }
    }


    public List getProfileSetNames() {
        // Built on first use and kept until clearProfileSetNames.
        if (profileSetNames == null) buildProfileSetNames();
        return profileSetNames;
    }

    public MapOfLists getProfileSetEntries() {
        // Tests profileSetNames, not profileSetEntries, because buildProfileSetNames assigns both
        // in one pass.
        if (profileSetNames == null) buildProfileSetNames();
        return profileSetEntries;
    }

    public List getRuntimeProfileSetNames() {
        if (profileSetNames == null) buildProfileSetNames();
        return runtimeProfileSetNames;
    }    

    /**
     * Resetting only the names is enough: all three profile getters test this field, so the next
     * call rebuilds names, entries and runtime names.
     */
    public void clearProfileSetNames() {
        profileSetNames = null;
    }
    
    public Iterator getBuilderCalls() {
        return getBuilderCallList().iterator();
    }

    public List getBuilderCallList() {
        // Each child element of BuilderCallList becomes an XmlBuilderCall. An ID with the prefix
        // must be followed by a decimal integer or parseInt throws; for example "bc12" yields 12
        // and raises highestUniqueID if larger.
        if (builderCalls == null) {
            builderCalls = new ArrayList();
            IXml xbc = xModel.findElement(Names.BUILDERCALLLIST);
            for (xbc = xbc.getFirstChildElement(); xbc != null; xbc = xbc.getNextSiblingElement()) {
                BuilderCall bc = new XmlBuilderCall(xbc);
                if (bc != null) {
                    builderCalls.add(bc);
                    String id = bc.getBuilderCallID();
                    if (id.startsWith(ID_PREFIX)) {
                        id = id.substring(ID_PREFIX.length());
                        int val = Integer.parseInt(id);
                        if (val > highestUniqueID) {
                            highestUniqueID = val;
                        }
                    }
                }
            }
        }
        return builderCalls;
    }


    /**
     * The new call gets a fresh ID but is not added to the list; callers must add it to
     * getBuilderCallList for getXml to persist it.
     */
    public BuilderCall createBuilderCall(BuilderDef builderDef) {
        String id = getUniqueBuilderCallID();
        return new XmlBuilderCall(builderDef, id);
    }

    public String getUniqueBuilderCallID() {
        // getBuilderCallList scans the existing calls first, so the counter reflects IDs already
        // in the model. If the highest existing ID is "bc7", the next result is "bc8".
        getBuilderCallList();
        highestUniqueID++;
        return StringUtil.strcat(ID_PREFIX, Integer.toString(highestUniqueID));
    }

    public String getReadableName() {
        // Takes the text after the last slash, e.g. "apps/orders/main" gives "main"; with no
        // slash, lastIndexOf returns -1 and the whole id is kept.
        String id = getModelID();
        int pos = id.lastIndexOf('/');
        return id.substring(pos + 1);
    }

    public String getName() {
        return getReadableName();
    }

    public String getModelID() {
        return xModel.getAttribute(Names.ID);
    }

    public String getDescription() {
        // Description, Version and RequiredFactoryVersion are stored as child text of the
        // Properties element.
        return properties.getText(Names.DESCRIPTION);
    }

    public void setDescription(String description) {
        properties.setText(Names.DESCRIPTION, description);
    }

    public String getVersion() {
        return properties.getText(Names.VERSION);
    }

    public void setVersion(String version) {
        properties.setText(Names.VERSION, version);
    }

    public String getRequiredFactoryVersion() {
        return properties.getText(Names.REQVERSION);
    }

    public void setRequiredFactoryVersion(String version) {
        properties.setText(Names.REQVERSION, version);
    }

    public boolean getEnableGenerationCaching() {
        return getBoolean(Names.GENCACHE, defaultEnableGenerationCaching);
    }

    public void setEnableGenerationCaching(boolean enable) {
        setBoolean(Names.GENCACHE, enable);
    }

    public boolean isContained() {
        return getBoolean(Names.CONTAINED, defaultIsContained);
    }

    public void setIsContained(boolean contained) {
        setBoolean(Names.CONTAINED, contained);
    }

    public boolean getEnableFailover() {
        return getBoolean(Names.ENABLEFAILOVER, defaultEnableFailover);
    }

    public void setEnableFailover(boolean enable) {
        setBoolean(Names.ENABLEFAILOVER, enable);
    }

    /**
     * Serializes pending state before returning the root, so callers such as clone see cached
     * edits.
     */
    public IXml getXml() {
        // Model for BuilderCallList
        if (builderCalls != null) {
            IXml xBCalls = xModel.findElement(Names.BUILDERCALLLIST);
            // The old children are removed first; each call is then re-added from its own XML, and
            // calls whose getXml returns null are dropped. Every list entry must be a
            // BuilderCallInternal or the cast fails.
            xBCalls.removeChildren();
            for (Iterator iter = builderCalls.iterator(); iter.hasNext();) {
                BuilderCallInternal bc = (BuilderCallInternal) iter.next();
                IXml xBC = bc.getXml();
                if (xBC != null) {
                    xBCalls.addChildElement(xBC);
                }
            }
        }

        //Domains
        if (domains != null) {
            // The Domains element is created on demand, then its children are replaced by the
            // non-empty strings in the list.
            IXml xDomains = properties.findElement(Names.DOMAINS);
            if (xDomains == null) {
                xDomains = properties.addChildElement(Names.DOMAINS);
            }
            stringListToXML(this.domains, xDomains, Names.DOMAIN);
        }

        //Roles
        if (roles != null) {
            // Same replace-on-write step as domains, for Roles.
            IXml xRoles = properties.findElement(Names.ROLES);
            if (xRoles == null) {
                xRoles = properties.addChildElement(Names.ROLES);
            }
            stringListToXML(this.roles, xRoles, Names.ROLE);
        }
        return xModel;
    }


    public void addDependency(String type, String id) {
        // Passing both arguments null clears every dependency; otherwise a new Dependency element
        // is appended without checking for an existing equal one.
        if (type == null && id == null) {
            xDependencies.removeChildren();
        }
        else {
            IXml dep = xDependencies.addChildWithText(Names.DEPENDENCY, id);
            dep.setAttribute(Names.DEP_TYPE, type);
        }
    }

    public Set getDependencies() {
        // Rebuilt from the XML on every call, so it reflects dependencies added since the last
        // call.
        Set set = new HashSet();
        IXml depNode = null;
        for (depNode = xDependencies.getFirstChildElement(); depNode != null ; depNode = depNode.getNextSiblingElement()){
            String type = depNode.getAttribute(Names.DEP_TYPE);
            String id = depNode.getText();
            set.add(new SimpleDependency(type,id));
        }
        return set;
    }

   /**
     * Adds an external Model Property
     *
     */
    public void addExternalModelProperty(String propertyName, String propertyValue) {
        // A null name clears all external properties, whatever the value.
        if (propertyName == null) {
            xExternalProperties.removeChildren();
        } else {
            // A null value is stored as empty text, which retrieveExternalModelProperties reports
            // back as null.
            if (propertyValue == null) propertyValue = "";
            // Builds a path such as "ExternalProperties/ExternalProperty[@id=color]" for name
            // "color"; an existing match is updated in place, otherwise a new element is appended.
            String search = StringUtil.strcat(Names.EXTPROP_SEACHBASE, propertyName, "]");
            IXml prop = xModel.findElement(search);
            if (prop != null) {
               prop.setText(propertyValue);
            }
            else {
                prop = xExternalProperties.addChildWithText(Names.EXTERNALPROPERTY, propertyValue);
                prop.setAttribute(Names.ID, propertyName);
            }
        }
    }

    /**
     * Passes each named external property to the generator
     */
    public void retrieveExternalModelProperties(ModelProcessor.QuadrupleGenerator addpairs)
    {
        String pName;
        String pVal;

        for(IXml node = xExternalProperties.getFirstChildElement();
            node != null;
            node = node.getNextSiblingElement()) 
        {
            // Entries with no id, or an empty one, are skipped.
            pName = node.getAttribute(Names.ID);
            if(pName == null || pName.length() == 0)
            {
                continue;
            }
            pVal = node.getText();
            // Empty text is passed on as null, so "no value" reads the same whether stored as null
            // or as "".
            if(pVal != null && pVal.length() == 0)
            {
                pVal = null;
            }
            addpairs.add(pName, pVal);
        }
    }//retrieveExternalModelProperties


    public Object clone() {
        // getXml runs first so the clone includes pending builder call, domain and role edits. The
        // new model starts with empty caches and a lastModified of 0.
        IXml cloneXml = getXml().cloneElement();
        return new XmlSourceModel(cloneXml);
    }

    /* (non-Javadoc)
     * @see com.valvatia.factory.model.SourceModel#getDomains()
     */
    public List getDomains() {
        // The returned list is the live cache; changes to it appear in the XML at the next getXml.
        if (domains == null) {
            domains = createStringList(properties.findElement(Names.DOMAINS));
        }
        return domains;
    }

    /* (non-Javadoc)
     * @see com.valvatia.factory.model.SourceModel#getRoles()
     */
    public List getRoles() {
        if (roles == null) {
            roles = createStringList(properties.findElement(Names.ROLES));
        }
        return roles;
    }

    /* (non-Javadoc)
     * @see com.valvatia.factory.model.SourceModel#getProfileRemapper()
     */
    public ProfileRemapper getProfileRemapper()
    {
        // A new remapper is built on every call.
        return new XmlProfileRemapper(this);
    }

    /**
     * Null or empty text entries are skipped; a null parent gives an empty list.
     */
    private List createStringList(IXml parent) {
        List result = new ArrayList();
        if (parent != null) {
            for (IXml node = parent.getFirstChildElement();
                 node != null;
                 node = node.getNextSiblingElement())
            {
                String text = node.getText();
                if (text != null && text.length() != 0) result.add(text);
            }
        }
        return result;

    }

    private void stringListToXML(List list, IXml parent, String tagName) {
        // The parent's children are fully replaced; null or empty items are not written.
        parent.removeChildren();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            String item = (String) iter.next();
            if (item != null && item.length() != 0) parent.addChildWithText(tagName, item);
        }
    }

    /**
     * Matching is case-insensitive, so "TRUE" gives true, while a value such as "yes" gives the
     * default.
     */
    private boolean getBoolean(String tagName, boolean defaultValue) {
        String text = properties.getText(tagName);
        if (text != null && text.length() != 0) {
            if (text.equalsIgnoreCase("true")) {
                return true;
            } else if (text.equalsIgnoreCase("false")) {
                return false;
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private void setBoolean(String tagName, boolean value) {
        String val = value ? "true" : "false";
        properties.setText(tagName, val);
    }


    /**
     * Synchronized, with a second null check so two racing callers do not both build.
     * runtimeProfileSetNames is replaced at the start, while the other two fields are assigned
     * only after the walk.
     */
    private synchronized void buildProfileSetNames() {
        if (profileSetNames != null) return;

        /*
         * NOTE that the profileSetEntries is a MapOfLists whose keys are the profile set names and
         * whose values are lists of profile entry names corresponding to the keys. The difference between
         * profileSetEntries and profileSetNames is that profileSetNames is simply a unique list of the
         * profile set names registered with the model, whereas profileSetEntries *refines* profileSetNames
         * by listing the entry names that are actually used by the model's builders for each registered
         * profile set.
         */
        List localProfileSetNames = new ArrayList();
        MapOfLists localProfileSetEntries = new MapOfLists();
        runtimeProfileSetNames = new ArrayList();
        Iterator builderCalls = getBuilderCalls();
        // Per-build cache of loaded profile sets, so each set is fetched from storage at most once
        // while it is found.
        Map profileSets = new HashMap();
        while (builderCalls.hasNext()) {
            XmlBuilderCall bc = (XmlBuilderCall) builderCalls.next();
            if (bc.isProfiled()) {
                IXml inputsXml = bc.getXml().findElement("Inputs");
                if (inputsXml != null) {
                    XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
                    // Walks every node under the call's Inputs element, not only its direct
                    // children.
                    for (IXml node = tw.getCurrent(); node != null; node = tw.getNext()) {
                        // For each input param... first check to see if it has been bound to a profile entry...
                        String profileEntry = XmlBuilderCall.getProfileEntryForNode(node);
                        if (profileEntry != null && profileEntry.length() > 0){
                            // An entry is "set:entry", e.g. "orders:pageSize" gives set "orders"
                            // and entry "pageSize"; entries with no colon are ignored.
                            int index = profileEntry.indexOf(':');
                            if (index != -1) {
                                String profileSetName = profileEntry.substring(0, index);
                                String entryName = profileEntry.substring(index + 1);
                                if (!localProfileSetNames.contains(profileSetName)) {
                                    localProfileSetNames.add(profileSetName);
                                }
                                // A set ends up in runtimeProfileSetNames only if every bound
                                // entry seen for it is runtime. A non-runtime entry records the
                                // entry and removes the set from the runtime list; a later runtime
                                // entry cannot re-add it because the set is already in the entries
                                // map.
                                if (!isRuntimeEntry(profileSetName, entryName, profileSets)) {
                                    if (!localProfileSetEntries.contains(profileSetName, entryName)) {
                                        localProfileSetEntries.put(profileSetName, entryName);
                                    }
                                    runtimeProfileSetNames.remove(profileSetName);
                                }
                                else {
                                    if (!localProfileSetEntries.contains(profileSetName)
                                            && !runtimeProfileSetNames.contains(profileSetName)) {
                                        runtimeProfileSetNames.add(profileSetName);                                        
                                    }
                                }
                            }
                        }
                        // Now check to see if it points to a builder that contributes profile sets...
                        String profileContributor = node.getAttribute("profile_contributor");
                        // A contributor names another model; loading it and reading its
                        // getProfileSetNames merges that model's set names, but not its entries,
                        // into this model's names.
                        if (!StringUtil.isEmpty(profileContributor)) {
                            try {
                                SourceModel sourceModel = SourceModelManager.getManager().load(profileContributor);
                                List contributedProfileSets = sourceModel.getProfileSetNames();
                                for (Iterator contributedIter = contributedProfileSets.iterator(); contributedIter.hasNext();) {
                                    String psetName = (String) contributedIter.next();
                                    if (!localProfileSetNames.contains(psetName)) {
                                        localProfileSetNames.add(psetName);
                                    }
                                }

                            }
                            catch (Exception badContributor) {
                                // main declares no checked exceptions here, so WrappedException
                                // must be unchecked; any failure aborts the build and leaves
                                // profileSetNames null, so the next call retries.
                                throw new WrappedException(badContributor);
                            }
                        }
                    }
                }
            }
        }
        // Assigned only after the walk completes, which is what lets the getters treat a non-null
        // name list as fully built.
        this.profileSetEntries = localProfileSetEntries;
        this.profileSetNames = localProfileSetNames;

    }

    /**
     * Returns false when the set cannot be found or its definition has no such entry. Only found
     * sets are cached, so a missing set is looked up again for each of its entries.
     */
    private static boolean isRuntimeEntry(String profileSetName, String entryName, Map cache) {
        boolean isRuntime = false;
        try {
            ProfileSet profileSet = (ProfileSet)cache.get(profileSetName);
            if (profileSet == null) {
                ProfileSetStorageManager profileSetStorageManager = new ProfileSetStorageManager();
                profileSet = profileSetStorageManager.getProfileSet(profileSetName, IProfileDefines.emptyIterator);
                if (profileSet != null) cache.put(profileSetName, profileSet);
            }
            if (profileSet != null) {
                ProfileDef profileDef = profileSet.getProfileDef();
                ProfileDefEntry entry = profileDef.getEntry(entryName);
                if (entry != null) {
                    isRuntime = entry.isRuntime();
                }
            }

            return isRuntime;
        }
        catch (ProfileException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Element and attribute names that define the model's XML layout; setXml and the accessors all
     * address the tree through them.
     */
    public interface Names {
        String ID = "id";
        String IDPREFIX = "bc";
        String MODEL = "Model";
        String BUILDERCALLLIST = "BuilderCallList";
        String PROPERTIES = "Properties";
        String DESCRIPTION = "Description";
        String DOMAINS = "Domains";
        String DOMAIN = "Domain";
        String GENCACHE = "EnableGenerationCaching";
        String ENABLEFAILOVER = "EnableFailover";
        String REQVERSION = "RequiredFactoryVersion";
        String ROLES = "Roles";
        String ROLE = "Role";
        String VERSION = "Version";
        String CONTAINED = "Contained";
        String DEPENDENCIES = "Dependencies";
        String DEPENDENCY = "Dependency";
        String EXTERNALPROPERTIES = "ExternalProperties";
        String EXTERNALPROPERTY = "ExternalProperty";
        String DEP_TYPE = "type";
        /**
         * Prefix of a path expression that addExternalModelProperty completes with the property
         * name and a closing bracket.
         */
        String EXTPROP_SEACHBASE = "ExternalProperties/ExternalProperty[@id=";
    }


    /*
     * The minimal main is really just to make sure a
     * model (with profiles) can retrieve without exception
     */
    public static void main(String[] args)
    {
        if(args.length < 1)
        {
            showInfo();
            return;
        }
        // arg is the index of the first profile argument. For "-D -opage1 models/x ps!p1", -D sets
        // arg to 2 and id to "-opage1"; the -o branch then takes "page1", sets id to "models/x"
        // and arg to 3.
        int arg = 1;
        String id = args[0];
        // -D is recognized only as the first argument; it forces design-time generation before the
        // model id is read.
        if(id.equalsIgnoreCase("-D"))
        {
            arg = 2;
            if(args.length < 2)
            {
                showInfo();
                return;
            }
            BaseGenContext.forceDesignTime(true);
            id = args[1];
        }
        String pageToOutput = null;
        if(id != null && id.startsWith("-o"))
        {
            pageToOutput = id.substring(2);
            // A -o option with no model id after it prints usage and stops.
            if(args.length <= arg)
            {
                showInfo();
                return;
            }
            id = args[arg++];
        }

        try
        {
            SourceModelManager mgr = SourceModelManager.getManager();
            mgr.load(id);
            // With no profile arguments, generation runs once with an empty profile name, and only
            // this path can print a page.
            if(args.length == arg) //no profiles, do default profiles
            {
                GenContainer genContainer =
                  WebAppRequestRunner.getGenContainer(id, "", new ProfileDataManager());

                if(pageToOutput != null)
                {
                    WebApp webApp = WebAppGenHandler.getWebAppFromGenContainer(genContainer);
                    Page page = webApp.getPage(pageToOutput);
                    // An unknown page name prints nothing and is not treated as an error.
                    if(page != null)
                    {
                        IXml contents = page.getContents();
                        StringWriter writer = new StringWriter();
                        contents.writeHtml(writer);
                        System.out.println(writer.toString());
                    }
                }
            }
            else
            {
                // Each remaining argument runs a separate generation; the containers are not kept,
                // since only exceptions matter here.
                for(int i = arg; i < args.length; i++)
                {
                    String profileName = args[i];
                    WebAppRequestRunner.getGenContainer(id, profileName,new ProfileDataManager());
                }
            }
        }
        catch(Exception e)
        {
            // Returning here skips the success message, so that line appears only when every load
            // and generation step passes.
            e.printStackTrace();
            return;
        }
        System.out.println("completed without exception");
    }//main


    /**
     * Prints command-line usage with sample invocations.
     */
    private static void showInfo()
    {
        System.out.println("usage: XmlSourceModel [-D] [-oPageToOutput] <modelId> [profileset]*\n"+
                           "     -D means DesignTime and must be the first argument.");
        System.out.println("eg(1): XmlSourceModel test\\unittests\\Beancrud\\oc");
        System.out.println("eg(2): XmlSourceModel -D -opage1 test\\unittests\\Beancrud\\oc profileTestps!profile1");
        System.out.println("eg(3): XmlSourceModel factory\\portletbase\\Beancrud profileportletbase.beancurds!default");
    }
}
