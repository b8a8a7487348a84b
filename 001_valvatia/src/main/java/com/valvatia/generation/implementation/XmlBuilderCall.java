package com.valvatia.generation.implementation;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlIterator;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A XML-base implementation of BuilderCall.
 */
public class XmlBuilderCall extends AbstractBuilderCall implements BuilderCallInternal
{
	
    protected static class WriteThroughXmlBuilderCall extends XmlBuilderCall
    {
        public WriteThroughXmlBuilderCall(XmlBuilderCall parent, IXml inputs)
        {
            // The parent constructor points inputs at the parent's Inputs element and clears
            // builderDef. The next two lines then swap in the profile-resolved copy, so both
            // objects share the same builderCall XML but not the same inputs.
            super(parent.builderCall);
            super.inputs = inputs;
            super.builderInputs = new WriteThroughBuilderInputs(inputs, parent.getBuilderDef(), (BuilderInputsInternal) parent.getBuilderInputs());
        }
        
        private static class WriteThroughBuilderInputs extends XmlBuilderInputs
        {
            private BuilderInputsInternal parent;
            
            public WriteThroughBuilderInputs(IXml base, BuilderDef builderDef, BuilderInputsInternal parent)
            {
                super(base, builderDef);
                this.parent = parent;
            }

			/**
			 * Each setter writes to the resolved copy first and then to the parent's inputs. This
			 * is how edits made during generation reach the inputs that get saved.
			 */
			public void setBoolean(String name, boolean value)
            {
                super.setBoolean(name, value);
                parent.setBoolean(name, value);
            }

            public void setObject(String name, Object value)
            {
                super.setObject(name, value);
                parent.setObject(name, value);
            }

            public void setProfileEntry(String name, String entry)
            {
                super.setProfileEntry(name, entry);
                parent.setProfileEntry(name, entry);
            }

            public void setProfileEntry(String entry)
            {
                super.setProfileEntry(entry);
                parent.setProfileEntry(entry);
            }

            public void setString(String name, String value)
            {
                super.setString(name, value);
                parent.setString(name, value);
            }

            public void setXml(String name, IXml value)
            {
                super.setXml(name, value);
                parent.setXml(name, value);
            }
        }
    }
	
	public static class Names {
		public static final String BUILDERCALL = "BuilderCall";
		public static final String BUILDERCALL_ID = "id";
		public static final String BUILDERDEF_ID = "BuilderDefID";
		public static final String INPUTS = "Inputs";
		public static final String INPUT = "Input";
		public static final String NAME_ATTR = "name";
	
		//---- Cache --------------------------------------------------------------
		//Old-style cache element; it is migrated to the CacheMap format when the cache map is built.
		public static final String CACHE_OBSOLETE = "Cache";                   
		public static final String CACHE_MAP = "CacheMap";
		public static final String CACHE_ENTRY = "CacheEntry";
		public static final String CACHE_KEY = "CacheKey";
		public static final String CACHE_VALUE = "CacheValue";
	
		//---- Messages -----------------------------------------------------------------
		public static final String MESSAGES = "Messages";
		public static final String MESSAGE = "Message";
		public static final String ERROR = "Error";
		public static final String PATH_ERROR = MESSAGES + "/" + ERROR;
		public static final String WARNING = "Warning";
		public static final String PATH_WARNING = MESSAGES + "/" + WARNING;
	
		//Dependencies
		public static final String DEPENDENCIES = "Dependencies";
		public static final String PATH_DEPENDENCIES = MESSAGES + "/" + DEPENDENCIES;
		public static final String DEPENDSON = "DependsOn";
		public static final String DEPENDENCY_SEARCH_ROOT = MESSAGES+"/"+DEPENDENCIES+"/[DependsOn=";
		
		public static final String CATEGORY = "Category";
		public static final String COMMENT = "Comment";

		//---- Profiling -------------------------------------------------
		public static final String PROFILE = "profile";
		public static final String PROFILED = "profiled";
		public static final String XML_PROFILE = "xmlProfile";
		public static final String XML_ENABLEMENT_PROFILE = "xmlEnablementProfile";
    	//For extensiblity, this property is on the element individually.  It ids the profile entry
    	//used to change the element.
    	public static final String PROFILE_CONTRIBUTOR = "profile_contributor";

	}

	public static final String TRUE = "true";
	public static final String FALSE = "false";
	//For compatibility reasons the enable property can be Enabled/Disabled or true/false
	public static final String ENABLED = "Enabled";
	public static final String DISABLED = "Disabled";	
    public static final String ENABLE = ENABLED;
    public static final String DISABLE = "disable";
	
	//Class Data ---------------------------------------------------------------
	private IXml builderCall = null;
	
	private BuilderDef builderDef = null;
	
	
	/**
	 * The Xml for the Inputs, actually built as part of the builderCall XML
	 */
	protected IXml inputs;
	

	/**
	 * Lazily initailized
	 * @see #getBuilderInputs()
	 *  @see #builderInputs
	 */
	protected XmlBuilderInputs builderInputs = null;
	
	/**
	 * Implementation only.
	 */
	private Map cacheMap = null; // maps keys to IXml-wrapped cached data
	
	
	/**
	 * Property to make all builder calls look up their builder def
	 * every time getBuilderDef is called.  
	 */
	private static boolean bCheckEveryBuilderDef = false;
	
	
	/**
	 * Sets the checkEveryBuilderDef property to true.
	 */
	static void checkEveryBuilderDef()
	{
		bCheckEveryBuilderDef = true;
	}
	
	
	/**
	 * This is shared by all instances and created on first use in getProfileSetStorageManager.
	 */
	private static ProfileSetStorageManager profileStorage = null;
	
	//Constructor(s) ----------------------------------------------------------------------

	/**
	 * @param builderCall The root of the Xml for the builder call.
	 */
	public XmlBuilderCall(IXml builderCall) {
		setBuilderCall(builderCall);
	}

	/**
	 * @param builderDef Required for default value initialization
	 * @param builderCallID Use BuilderManager.getUniqueBuilderCallID to generate a unique id.
	 * @See getBuilderCallID
	 */
	public XmlBuilderCall(BuilderDef builderDef, String builderCallID) {
		IXml bc = XmlUtil.create(Names.BUILDERCALL);
		bc.setAttribute(Names.BUILDERCALL_ID, builderCallID);
		bc.addChildWithText(Names.BUILDERDEF_ID, builderDef.getID());
		setBuilderCall(bc);
		// This must follow setBuilderCall, which resets builderDef to null. getBuilderInputs below
		// also needs it for default values.
		this.builderDef = builderDef;
		//Initialize the inputs with any default values
		BuilderInputs builderInputs = getBuilderInputs();
		List list = builderDef.getInputDefinitons();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			// Only XmlBuilderInputDefinition entries with a non-null initial value are applied.
			// Other definition types contribute no defaults.
			if (item instanceof XmlBuilderInputDefinition) {
				XmlBuilderInputDefinition biDef = (XmlBuilderInputDefinition)item;
				Object initVal = biDef.getInitialValue();
				if (initVal != null) {
					String name = biDef.getName();
					builderInputs.setObject(name, initVal);
				}
			}
			
		}		
	}
	
	/**
	 * @param builderDefID
	 * @param builderInputs
	 */
	public XmlBuilderCall(String builderDefID, BuilderInputs builderInputs) {
		IXml bc = XmlUtil.create(Names.BUILDERCALL);
		bc.addChildWithText(Names.BUILDERDEF_ID, builderDefID);
		IXml xInputs = null;
		if (builderInputs instanceof XmlBuilderInputs) {
			XmlBuilderInputs bi = (XmlBuilderInputs) builderInputs;
			xInputs = bi.toXml().cloneElement();
		}
		else {
			XmlBuilderInputs bi = new XmlBuilderInputs(null);
			Iterator iter = builderInputs.getIterator();
			while (iter.hasNext()) {
				String inputName = (String) iter.next();
				Object obj = builderInputs.getObject(inputName, null);
				bi.setObject(inputName, obj);
				// Non-XML inputs must also implement BuilderInputsInternal, or this cast fails.
				// Empty profile entries are not copied.
				String profileEntry = ((BuilderInputsInternal)builderInputs).getProfileEntry(inputName);
				if (profileEntry != null && profileEntry.length() != 0) {
					bi.setProfileEntry(inputName,profileEntry);
				}
			}
			xInputs = bi.toXml();
		}
		
		// The inputs are attached before setBuilderCall so that it finds this Inputs element
		// instead of creating an empty one. This constructor sets no id attribute.
		bc.addChildElement(xInputs);
		setBuilderCall(bc);
	}	
	
	//============================================================================
	//---- BuilderCall Interface Methods ---------------------------------------
	//============================================================================	
	
    /* (non-Javadoc)
     * @see com.valvatia.generation.BuilderCall#getBuilderInputs()
     */
    public BuilderInputs getBuilderInputs()
    {
    	if (builderInputs == null) {
    		builderInputs = new XmlBuilderInputs(inputs, getBuilderDef());
    	}
        return builderInputs;
    }
    
    public String getBuilderDefID()
    {
        return builderCall.getText(Names.BUILDERDEF_ID);
    }

    public BuilderDef getBuilderDef()
    {
		// With bCheckEveryBuilderDef set, the def is looked up on every call. Otherwise it is
		// looked up once and kept until setBuilderCall clears it.
		if ((bCheckEveryBuilderDef || builderDef == null) && builderCall != null) {
			String builderID = builderCall.getText(Names.BUILDERDEF_ID);
			builderDef = BuilderManager.getManager().getBuilderDef(builderID);
		}
        return builderDef;
    }
    
    public String getBuilderCallID() {
    	return builderCall.getAttribute(Names.BUILDERCALL_ID);
    }
    //In XML implemntation, it's just an attribute
    public void setBuilderCallID(String newID){
    	builderCall.setAttribute(Names.BUILDERCALL_ID, newID);
    }
    
    public void addMessage(int severity, String message) {
		
    	//Errors (severity 1) are also written to the log
		if ( severity == SEVERITY_ERROR ) {		
		    if( message != null )
		    	LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, message);
	    }
    	// Only severities 1 and 2 have a path. Other severities are dropped.
    	String path = getMessagePath(severity);
    	if (builderCall == null || message == null || message.length() == 0 || path == null) {
    		return;
    	}
    	IXml node = builderCall.findElement(path);
    	if (node == null) {
    		node = builderCall.createPath(path);
    	}

        // A message is not added when an existing child's text equals it.
        List messages = node.getChildren();
        for (int i = 0; i < messages.size(); i++) {
            if (message.equals(((IXml)messages.get(i)).getText())) {
                return;
            }
        }

    	node.addChildWithText(Names.MESSAGE,message);	    
    }
    
    public void clearMessage(int severity) {
    	String path = getMessagePath(severity);
    	if (builderCall == null || path == null) {
    		return;
    	}
    	IXml node = builderCall.findElement(path);
    	if (node != null) {
    		// This removes the whole Error or Warning element. addMessage recreates it with
    		// createPath.
    		node.getParentElement().removeChildElement(node);
    	}
    }
    
    public List getMessages(int severity) {
    	String path = getMessagePath(severity);
    	if (builderCall == null || path == null) {
    		// null, not an empty list, means no messages.
    		return null;
    	}
    	IXml node = builderCall.findElement(path);
        if (node == null) return null;
    	List xmllist = node.getChildren();
        if (xmllist == null) return null;
        List list = new ArrayList(xmllist.size());
        for (int i = 0; i < xmllist.size(); i++) {           
            list.add( ((IXml)xmllist.get(i)).getText() );
        }
        return list;
    }
    
    public String getMessage(int severity) {
        List messages = getMessages(severity);
        if (null == messages || messages.isEmpty()) {
            return null; // no need to return empty string
        }
        Iterator it = messages.iterator();
        // Message list always has at least one message
        StringBuffer msg = new StringBuffer();
        msg.append(it.next().toString());
        while (it.hasNext()) {
            // Messages are joined with newlines, for example ["a", "b"] gives "a\nb".
            msg.append("\n").append(it.next().toString());
        }
        return msg.toString();
    }
    
    // severity 1 = error, 2 = warning
    private String getMessagePath(int severity) {
    	String path = null;
		switch (severity) {
			case SEVERITY_WARNING : path = Names.PATH_WARNING;break;
			case SEVERITY_ERROR : path = Names.PATH_ERROR;break;
		}
		return path;
    }

    /**
     * Gets the category field of the builder call
     */
    public String getCategory()
    {
        return this.getBuilderInputs().getString("BuilderCallCategory",null);
    }
    
    /**
     * Gets the comment field of the builder call
     */
    public String getComment()
    {
        return this.getBuilderInputs().getString("BuilderCallComment",null);
    }

    public void addDependency( String builderCallID ) {
    	if (builderCall == null) {
    		return;
    	}
    	// This keeps each DependsOn id at most once.
    	if (testDependency(builderCallID)) {
    		return;
    	}
    	
	    IXml depends = builderCall.findElement(Names.PATH_DEPENDENCIES);
	    if (depends == null) {
	    	depends = builderCall.createPath(Names.PATH_DEPENDENCIES);
	    }
	    depends.addChildWithText(Names.DEPENDSON, builderCallID);
    }
    
    public Iterator getDependencies() {
    	IXml depends = null;
    	if (builderCall != null) {
		    depends = builderCall.findElement(Names.PATH_DEPENDENCIES);
    	}
	    return new XmlIterator(depends);
    }
    
    
    public boolean testDependency( String builderCallID )
    {
        if (builderCall == null) return false;
    	
    	// For id "bc3" the locator is "Messages/Dependencies/[DependsOn=bc3]".
    	String locator = StringUtil.strcat(Names.DEPENDENCY_SEARCH_ROOT,builderCallID,"]");
    	IXml dep = builderCall.findElement(locator);
    	return (dep != null); 
    }
    
    
	public void clearMessages() {
		if (builderCall == null) {
			return;
		}
		//This will never be null, unless someone has maniupulated the XML
		builderCall.removeChildElement(Names.MESSAGES);
		builderCall.addChildElement(Names.MESSAGES);
	}

	public void setCacheData(String key, IXml cacheData) {
		if (builderCall == null || key == null) return;
		setCacheDataSynch(key, cacheData);
	}

	/**
	 * Implementation details: the data is stored as follows:
	 * <CacheMap>
	 *   <CacheEntry>
	 *     <CacheKey><![CDATA["keyname"]]></CacheKey>
	 *     <CacheValue>...data...</CacheValue>
	 *   </CacheEntry>
	 * </CacheMap>
	 */
	private synchronized void setCacheDataSynch(String key, IXml cacheData) {
		
		// 1. Sync to XML (not to the cache map)

		// First make sure the cache map is in sync
		cacheMap = getCacheMap(); // this may update the XML instance with contents of the old-style cache
		
		IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
		if(mapXml == null) {
			mapXml = XmlUtil.create(Names.CACHE_MAP);
			builderCall.addChildElement(mapXml);
		}
		else {
			// If doing synch with cacheData==null and the cacheMap was loaded from the old format (Cache),
			// the above statement will not have created the CacheMap element.  So we need to test if
			// there was an item in the cacheMap before processing to remove other entries possibly in xml.
			if (cacheMap.remove(key) != null) {
			 // must have had an entry for this key
				 IXml entry = mapXml.getFirstChildElement(); 
				while (entry != null) {
					String name = entry.getText(Names.CACHE_KEY);
					if (key.equals(name)) {
						mapXml.removeChildElement(entry);
						break;
					}
					entry = entry.getNextSiblingElement();
				}
			}
		}
		
		// A null cacheData only deletes. The same IXml object is put in the XML and in the map.
		if(cacheData != null) {		
			// create new entry
			IXml entry = mapXml.addChildElement(Names.CACHE_ENTRY);
			IXml keyNode = entry.addChildElement(Names.CACHE_KEY);
			keyNode.addCDATASection(key);
			IXml valueNode = entry.addChildElement(Names.CACHE_VALUE);
			valueNode.addChildElement(cacheData);
		
			// 2. Sync to cacheMap
			cacheMap.put(key, cacheData);
		}
	}
	
	/**
	 * Implementation detail.
	 * Version of cache map which is updated from the XML, if necessary
	 * (i.e. no call to getCacheData/setCacheData since last save).
	 * If any updates are made, the XML should be updated immediately.
	 * IMPORTANT: anyone using this method must be synchronized!
	 */
	protected Map getCacheMap() {
		
		if (builderCall == null) {
			return Collections.EMPTY_MAP;
		}

		// Just return the cache and set up data from the XML, if we haven't already
		if(cacheMap == null) {
			// Build the map: load the data out of the xml document
			buildCacheMapSynch();
		}
		return cacheMap;
	}

	private synchronized void buildCacheMapSynch() {

		// check to be sure that some other thread hasn't already built the map.  
		//   If so then we don't need to do anything
		if ( cacheMap != null) return;
		
		Map map = new HashMap();
		
		IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
		if(mapXml == null) {
			// something missing, just check for old style so we don't have to build it over again (n-squared)
			IXml oldCache = builderCall.findElement(Names.CACHE_OBSOLETE);
			if(oldCache != null) {
				// we'll just save it in the new format, bypassing the old format:
				IXml value = oldCache.getFirstChildElement(); // there should only be one cache entry
				// remove the old cache, doing this before call to setCacheData prevents recursion
				builderCall.removeChildElement(Names.CACHE_OBSOLETE);
				if(value != null) {
					// cacheMap is set before the nested setCacheDataSynch call, so its getCacheMap
					// call returns this map instead of rebuilding it. The old Cache element is
					// already removed at this point. Java monitors are reentrant, so calling the
					// synchronized method again on the same thread does not block.
					cacheMap = map;
					setCacheDataSynch("Default.CacheData", value);
				}
			}
		}
		else {
			IXml entry = mapXml.getFirstChildElement();
			while (entry != null) {
				String name = entry.getText(Names.CACHE_KEY);
				IXml value = entry.findElement(Names.CACHE_VALUE).getFirstChildElement();
				// Entries with a null or empty key stay in the XML but are left out of the map.
				if (name != null && name.length() != 0) {
					map.put(name, value);
				}
	
				entry = entry.getNextSiblingElement();
			}
		}
	
		cacheMap = map;
	}

	public synchronized IXml getCacheData(String key) {
		if (builderCall == null) return null;
		return (IXml)getCacheMap().get(key);
		
	}

	public void clearCacheData(String keyStartsWith) {
		// could be one name "entry" or could be a prefix
		if (builderCall == null) return;
		clearCacheDataSynch(keyStartsWith);
	}

	/**
	 * clears all cache entries starting with keyStartsWith (key if no prefix)
	 * if keyStartsWith is null or empty, clears all cache data
	 */
	private synchronized void clearCacheDataSynch(String keyStartsWith) {
		
		// A null or empty prefix clears the whole cache.
		if(keyStartsWith == null || keyStartsWith.length() == 0) {
			builderCall.removeChildElement(Names.CACHE_MAP);
			cacheMap = new HashMap();
		}
		else {
			cacheMap = getCacheMap(); // will aim to clear the cacheMap (in case there was an old-style cache set up)
		
			// just look for keyStartsWith as a "prefix"
			IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
			if(mapXml != null) {
				IXml entry = mapXml.getFirstChildElement();
				while (entry != null) {
					// The next sibling is read before the current entry may be removed. Matching
					// is by prefix, for example "Page." clears "Page.a" and "Page.b".
					IXml next = entry.getNextSiblingElement(); // because we can remove items before moving on to the next one.
					String key = entry.getText(Names.CACHE_KEY);
					if(key.startsWith(keyStartsWith)) {
						mapXml.removeChildElement(entry);
						cacheMap.remove(key);
					}
					entry = next;
				}
			}
		}
	}
	
	//============================================================================
	//---- Xml Specific Methods (not part of the Interface) --------------------
	//============================================================================
	
	/**
	 * Careful about calling this, any currently available BuilderInputs will be
	 * invalidated.
	 * @param builderCall
	 */
	public void setBuilderCall(IXml builderCall) {
		// This guarantees that Messages and Inputs exist and forces the next getBuilderDef to look
		// the def up from BuilderDefID. The cached builderInputs object is not rebuilt here.
		this.builderCall = builderCall;
		
		if (builderCall != null) {
			if (builderCall.findElement(Names.MESSAGES) == null) {
				builderCall.addChildElement(Names.MESSAGES);
			}			
			inputs = builderCall.findElement(Names.INPUTS);
			if (inputs == null) {
				inputs = builderCall.addChildElement(Names.INPUTS);
			}
		}
		this.builderDef = null;
	}

	public IXml getXml() {
		return builderCall;
	}

	/**
	 * Checks whether this builder call was profiled the last time it
	 * was saved.
	 */
	public boolean isProfiled()
	{
		boolean result = false;
		// This reflects the attribute written by the last prepareForSave or updateBuilderInputs,
		// not the current inputs.
		String profileEntry = inputs.getAttribute(Names.PROFILED);
		if (profileEntry != null && profileEntry.length() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Checks whether the builder call is enabled.
	 */
	public boolean isEnabled()
	{
		String enableValue = this.getBuilderInputs().getString("BuilderCallEnabled",null);
		return isEnabled(enableValue);
	}
	
	/**
	 * Checks whether the builder call is enabled.
	 * null is interpreted as enabled
	 */
	private boolean isEnabled(String enableValue)
	{
		// "true" and "false" are matched case-sensitively, "Disabled" and "disable"
		// case-insensitively. Null, empty and unknown values are enabled.
		boolean result = true;
		// For compatibility, builder calls that do not define this entry
		// are considered to be enabled.
		if (enableValue == null) {
			// No information, assume that it is enabled
		}
		// only the known "false" values disable the builder call
		else if (enableValue.equals(ENABLED)) {
			// Exact matches, enabled.
		}
		else if (enableValue.length() == 0) {
			// Empty but not null - shouldn't happen
		}
		else if (enableValue.equals(TRUE)) {
			// boolean true value was set
		}
		else if (enableValue.equals(FALSE)) {
			// boolean false value was set
			result = false;
		}
		else if (enableValue.equalsIgnoreCase(DISABLED)) {
			// string "disabled" value was set
			result = false;
		}
		else if (enableValue.equalsIgnoreCase(DISABLE)) {
			// current property definition indicates "disable"
			result = false;
		}
		else {
			// Anything not currently defined is just enabled (for now)
		}
		return result;
	}

	//--------------------------- Profiling Update Methods
	
	/**
	 * See containgn interface
	 */
	public BuilderCallInternal constructGenerationVersion(ProfileData profileData)
	{
		XmlBuilderCall result = null;
		String enableValue;
		// When the enable input is itself profiled, the profile value decides enablement. A
		// disabled call returns null.
		String profileEntry = getProfileEntry();
		if (profileEntry != null && profileEntry.length() > 0) {
			enableValue = profileData.getString(profileEntry);
		}
		else {
			this.getBuilderInputs();
			enableValue = this.builderInputs.getString("BuilderCallEnabled",null);
		}
		
		if (isEnabled(enableValue)) {		
			result = cloneAndProcess(profileData, false);
		}
		return result;
	}
	
	/**
	 * See containing interface.
	 */
	public BuilderCallInternal updateBuilderInputs(ProfileData profileData)
	{
		XmlBuilderCall result = this;
		// This rewrites this call's own inputs with profile values, including replacing the
		// content of xmlProfile elements. Enablement-profiled elements are only flagged here,
		// never removed.
		boolean hasProfiled = processBuilderInputs(inputs, profileData, false);
		if (hasProfiled) {
			inputs.setAttribute("profiled", TRUE);
		}
		else {
			inputs.removeAttribute("profiled");
		}
		this.getBuilderInputs();
		// The default "Enabled" and a null value both count as enabled.
		String enabled = this.builderInputs.getString("BuilderCallEnabled", "Enabled");
		if (!isEnabled(enabled)) {
			// The result is null when disabled, and this call itself when nothing is profiled.
			result = null;
		}
		else if (hasProfiled) {
			result = cloneAndProcess(profileData, true);
		}		
		return result;
	}
	
	/**
	 * Creates a clone of this object, replacing all Inputs
	 * that reference profiles.
	 * @param profileData
	 * @param useWriteThroughClone Indicates whether the clone should write
	 * input changes through to this builder call's inputs.
	 * @return
	 */
	private XmlBuilderCall cloneAndProcess(ProfileData profileData, boolean useWriteThroughClone)
	{
		XmlBuilderCall result;
		String isProfiled = inputs.getAttribute(Names.PROFILED);
		// The stored attribute must be exactly "true", while isProfiled accepts any non-empty
		// value. Profile values are applied to a copy, so elements removed by enablement profiles
		// stay in the stored inputs.
		if (isProfiled != null && isProfiled.equals(TRUE)) {
			IXml inputsForClone = inputs.cloneElement();
			processBuilderInputs(inputsForClone, profileData, true);
			if (useWriteThroughClone) {
				result = new WriteThroughXmlBuilderCall(this, inputsForClone);
			}
			else {
				// This shares the same builderCall XML, so messages added to the clone land here
				// too. Its builderInputs are built lazily from the copy and do not write back.
				result = new XmlBuilderCall(builderCall);
				result.inputs = inputsForClone;
			}
		} 
		else {
			// Nothing profiled
			result = new XmlBuilderCall(builderCall);
		}
		// This is assigned after construction because setBuilderCall inside the constructor clears
		// builderDef.
		result.builderDef = this.getBuilderDef();
		return result;
	}

	
	/**
	 * This method checks the attached inputs to see if any of them have profiles,
	 * and marks the inputs as profiled accordingly, so that a builderCall can
	 * tell about its profiles without a builder def.
	 */
	public void prepareForSave()
	{
		boolean hasProfiled = false;
		// This checks profile, xmlProfile and xmlEnablementProfile, but not profile_contributor,
		// which processBuilderInputs does count.
		XmlTreeWalker tw = new XmlTreeWalker(inputs);
		IXml node = tw.getCurrent();
		while (node != null) {
			String profileEntry = getProfileEntryForNode(node);
			if (profileEntry != null && profileEntry.length() != 0) {
				hasProfiled = true;
				break;
			} 
			node = tw.getNext();
		}
		if (hasProfiled) {
			inputs.setAttribute(Names.PROFILED,TRUE);
		}
		else {
			inputs.removeAttribute(Names.PROFILED);
		}	
	}
	
	
	/**
	 * Gets the profileEntry for an XML node within the inputs from
	 * the profile attached to it.
	 * @param node
	 * @return
	 */
	public static String getProfileEntryForNode(IXml node)
	{
		// The precedence is profile, then xmlProfile, then xmlEnablementProfile, and an empty
		// attribute counts as absent.
		String profileEntry = node.getAttribute(Names.PROFILE);
		if (profileEntry == null || profileEntry.length() == 0) {
			profileEntry = node.getAttribute(Names.XML_PROFILE);
		}
		if (profileEntry == null || profileEntry.length() == 0) {
			profileEntry = node.getAttribute(Names.XML_ENABLEMENT_PROFILE);
		}
		return profileEntry;
	}

	/**
	 * Implementation note: Uses the BuilderInputs internally, so that 
	 * there's only one mechanism for doing so.
	 * @return
	 */
	public String getProfileEntry()
	{
		this.getBuilderInputs();
		return this.builderInputs.getProfileEntry("BuilderCallEnabled");
	}
	
	/**
	 * Implementation note: Uses the BuilderInputs internally, so that 
	 * there's only one mechanism for doing so.
	 */
	public void setProfileEntry(String profileEntry)
	{
		this.getBuilderInputs();
		this.builderInputs.setProfileEntry("BuilderCallEnabled", profileEntry);
	}
	
	
	/**
     * The private implementation of process()
     * @param xInputs
     * @param profileData
     * @param processXmlEnableProfiles Indicates whether entries that are
	 * attached to a profile for enablement purposes should be 
	 * evaluated (and removed when disabled).
     * @return
     */
    private boolean processBuilderInputs(IXml xInputs, ProfileData profileData, boolean processXmlEnableProfiles)
    {
        boolean result = false;
        XmlTreeWalker tw = new XmlTreeWalker(xInputs);
        
        IXml node = tw.getCurrent();
        while (node != null) {               
            String profileEntry = node.getAttribute(Names.PROFILE);
            if (profileEntry != null && profileEntry.length() > 0) {
                result = true;
                String profileValue = getTestProfileString(profileData, profileEntry);
                // Only the "PageLocation" input whose value starts with "<" is parsed as XML. If
                // parsing fails, the value is stored as text.
                if(null != profileValue && profileValue.startsWith("<") && "PageLocation".equals(node.getAttribute(Names.NAME_ATTR)) ) {
                	node.removeChildren();
                	try {
                		node.addChildElement(XmlUtil.parseXml(profileValue));
                	} catch (Exception ex) {
                		// It was not Xml after all
                		node.setText(profileValue);
                	}
            	} else {
                    node.setText(profileValue);
                }
            }
            else {
            	// A profile_contributor attribute marks the inputs as profiled, but nothing is
            	// replaced.
            	if (!StringUtil.isEmpty(node.getAttribute(Names.PROFILE_CONTRIBUTOR))) {
            		result = true;
            	}
            	profileEntry = node.getAttribute(Names.XML_ENABLEMENT_PROFILE);
            	if(profileEntry != null && profileEntry.length() != 0) {
            		result = true;
            		if (processXmlEnableProfiles) {
            			String profileValue = getTestProfileString(profileData, profileEntry);
            			if(null != profileValue) {
		            		// TODO other than TRUE/FALSE values for xml profiling enablement?
		            		if(FALSE.equals(profileValue)) {
		            			tw.remove();
		            		} else if(!TRUE.equals(profileValue)) {
		            			String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.0"), profileEntry); //$NON-NLS-1$
		            			addMessage(SEVERITY_ERROR, msg);
		            		}
            			}
            		}
        		}
            	else {
		            profileEntry = node.getAttribute(Names.XML_PROFILE);
		            if (profileEntry != null && profileEntry.length() != 0) {
		            	result = true;
		            	
		            	// remove content (just replace it from the profile)
		            	node.removeChildren();
		            	// The walker advances before the new children are added, so profile XML
		            	// just inserted is not walked. The continue skips the advance at the loop
		            	// end.
		            	IXml next = tw.getNext(); // move to next node *before* adding children (no point examining stuff we just replaced)
		            	
		                IXml child = profileData.getXml(profileEntry);
	                	if(child != null) {
	                		node.addChildElement(child);
	                	}
	                	else {
	                		// A missing value is reported only when the entry is not defined in
	                		// its profile set. A defined entry with no value stays silent.
	                		if(!profileEntryExists(profileEntry)) { // only give error if there really isn't an entry
	                			String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.1"), profileEntry); //$NON-NLS-1$
	                			addMessage(SEVERITY_ERROR, msg);
	    	                }
	                	}
				
		                node = next;
		                continue;
		            }
            	}
            }
            node = tw.getNext();
        }        
        return result;
    }
    
    /**
     * Simply tries to load a profile value, and adds a message (error) if it is not found.
     */
    private String getTestProfileString( ProfileData profileData, String profileEntry ) {
        String profileValue = profileData.getString(profileEntry);
        // An empty value is reported like a missing one, but it is still returned.
        if (profileValue == null || profileValue.length() == 0) {
            if(!profileEntryExists(profileEntry)) { // only give error if there really isn't an entry
                String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.2"), profileEntry); //$NON-NLS-1$
                addMessage(SEVERITY_ERROR, msg);
            }
        }
        return profileValue;
    }
    
	// ===========================================================================
	// ---- Object Methods -----------------------------------------------------
	// ===========================================================================

    public Object clone() {
        // This is a deep copy of the XML. The def and cache map are looked up or rebuilt lazily on
        // the copy.
        return new XmlBuilderCall(getXml().cloneElement());
    }
    
	public String toString() {
		return getXml().toString();
	}
	
	/**
	 * Tests whether the compilation results/code might contain any references to the supplied search string.
	 * 
	 * @param searchString
	 * @return
	 *     It's almost guaranteed that the true answer is "true", this will return "false" only for 
	 *     buildercalls where there is no risk of class/interface/any other references based on text content.
	 */
	public boolean contains(String searchString) {
		if (searchString == null || searchString.length() == 0) {
			// A null or empty search string is answered true as the cautious default.
			return true;
		}
        XmlTreeWalker tw = new XmlTreeWalker(inputs);
		// Check input section for possible compiled class references
		IXml element = tw.getNext();
		while (element != null) {
			String text = element.getText();
			if (text != null && text.indexOf(searchString) != -1) {
				return true;
			}
			element = tw.getNext();
		}
		return false;		
	}
	
	//--------------- Helper Methods Based on the Data -------------
	/**
	 * Tries to find out if a specified profile value exists.
	 * @param profileEntry
	 * @return
	 */
	private boolean profileEntryExists(String profileEntry)
	{
		boolean exists = false;
		if (profileEntry != null) {
			// The entry form is "Set:Entry", for example "Colors:Background" looks up set
			// "Colors", entry "Background". An entry with no colon never exists.
			int colonPos = profileEntry.indexOf(":");
			if (colonPos != -1) {
				String profileSetName = profileEntry.substring(0, colonPos);
				ProfileSet profileSet = getProfileSetStorageManager().getProfileSet(profileSetName, "Default");
				if (profileSet != null) {
					if (null != profileSet.getProfileDef().getEntry(profileEntry.substring(colonPos + 1))) {
						exists = true;
					}								
				}
			}
		}
		return exists;		
	}

	public ProfileSetStorageManager getProfileSetStorageManager() {
		
		if(profileStorage == null) {
			profileStorage = new ProfileSetStorageManager();
		}
		
		return profileStorage;
	}

}
