/*
 * Wraps one builder-definition XML element as a BuilderDef. The constructor reads the id, the
 * localizable texts, the class names, the domains and the BuilderData element eagerly through
 * setXml, and applies resource-bundle translations to the input, group and page sections. Input,
 * group and page definitions are built on first request and then cached in fields. Missing
 * builder-call inputs and the Properties and ProfileTable groups are taken from the base builder
 * def that BuilderManager supplies. Static factories build error defs that use the comment gen
 * handler and carry an ErrorMessage entry, and printResourceFile writes the translatable texts as
 * key=value lines.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GroupDefinition;
import com.valvatia.generation.PageDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlIterator;
import com.valvatia.util.XmlUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XmlBuilderDef implements BuilderDef {

// BuilderDef parts
    private String readableName;
    private String uniqueId; 
    private String description;
    private String requiredVersion;
    private String helpFile;
    private String ghClassName;
    private String coordinatorClassName;
    private String category;

// other stuff
    private long versionKey;
    /**
     * Source element for every lazy getter. It is null only when the constructor received null,
     * and setXml then presets the caches so those getters do not read it.
     */
    private IXml xml;
    /**
     * Never null once setXml returns, because an empty BuilderData element is created when the XML
     * has none.
     */
    private IXml builderData;
    private HashSet domainNames;
    private List inputDefinitions = null;
    /**
     * Name-to-definition index over inputDefinitions. It is rebuilt lazily whenever it is null,
     * and getInputDefinitons resets it to null after adding inherited inputs.
     */
    private HashMap inputDefinitionsMap = null;
    private Map groupDefintions = null;
    private List pageDefintions = null;
    private ResourceBundle resource = null;
    public static final String INPUT_RESOURCE_EXTENSION = ".Input.";
    public static final String GROUP_RESOURCE_EXTENSION = ".Group.";
    public static final String PAGE_RESOURCE_EXTENSION = ".Page.";
    private static final String COMMENT_GENHANDLER = "com.valvatia.builders.core.CommentGenHandler";


// xml tag names
    public interface Names {
        public static final String READABLENAME = "ReadableName";
        public static final String BUILDERDEF = "BuilderDef";
        public static final String BUILDERDEFID = "id";
        public static final String GH_CLASSNAME = "GenHandlerClassName";
        public static final String COORDINATOR_CLASSNAME = "CoordinatorClassName";
        public static final String BUILDERDATA = "BuilderData";
        public static final String BUILDERDATAENTRY = "BuilderDataEntry";
        public static final String DESCRIPTION = "Description";
        public static final String HELPFILE = "HelpFile";
        public static final String NAME_ATTRIBUTE = "name";
        public static final String DOMAINS = "Domains";
        public static final String DOMAIN = "Domain";
        public static final String INPUTDEFINITIONS = "InputDefinitions";
        public static final String INPUTDEFINITION = "InputDefinition";
        public static final String INPUTDEFSNODE = "xsd:schema";
        public static final String EDITORS = "Editors";
        public static final String EDITOR = "Editor";
        public static final String ED_CLASSNAME = "JavaClass";
        public static final String REQVERSION = "RequiredFactoryVersion";
        public static final String CATEGORY = "Category";
        public static final String GROUPDEFS = "GroupDefinitions";
        public static final String GROUPDEF = "GroupDefinition";
        public static final String PAGEDEFS = "PageDefinitions";
        public static final String PAGEDEF = "PageDefinition";
        /**
         * Path strings such as "GroupDefinitions/GroupDefinition[0]" locate only the first child
         * element, and callers then walk forward with getNextSiblingElement.
         */
        public static final String FIRSTGROUPDEF = GROUPDEFS + "/" + GROUPDEF + "[0]";
        public static final String FIRSTPAGEDEF = PAGEDEFS + "/" + PAGEDEF + "[0]";
        public static final String FIRSTDOMAIN = DOMAINS + "/" + DOMAIN + "[0]";
        public static final String BD_SEARCH = BUILDERDATA + "/" + BUILDERDATAENTRY + "[@" + NAME_ATTRIBUTE + "=";
        public static final String PROPERTIES = "Properties";
        public static final String BC_ENABLED = "BuilderCallEnabled";
        public static final String BC_COMMENT = "BuilderCallComment";
        public static final String BC_CATEGORY = "BuilderCallCategory";
        public static final String BASEBUILDERDEF = "com.valvatia.core.Base";
        public static final String PROFILETABLE = "ProfileTable";
        /**
         * A group with this ID suppresses the inherited ProfileTable group, and the group itself
         * is then dropped from the map.
         */
        public static final String NOPROFILETABLE = "NoProfileTable";
        
}

// Constructor

    public XmlBuilderDef(IXml xml, long versionKey) {
        setXml(xml);
        this.versionKey = versionKey;
    }

////// satisfy the BuilderDef interface
// simple getters
	public String getName() {
		return readableName;
	}

	public String getID() {
		return uniqueId;
	}

	public String getDescription() {
		return description;
	}

	public String getRequiredFactoryVersion() {
		return requiredVersion;
	}

	public String getHelpFile() {
		return helpFile;
	}

	public String getGenHandlerClassName() {
		return ghClassName;
	}

	public String getCoordinatorClassName() {
		return coordinatorClassName;
	}

	public String getCategory() {
		return category;
	}

    /**
     * specialized method that isn't in the interface
     */
    long getVersionKey() {
    	return versionKey;
    }
    
    /**
     * specialized method that isn't in the interface
     */
    void setName(String readable) {
    	readableName = readable;
    }
    
	private void setXml(IXml xml) {
	    this.xml = xml;
	    if (xml != null) {
    		// uniqueId must be set before the bundle lookup and before getTranslatedText, because
    		// both use it to form resource keys.
    		uniqueId = safeTrim(xml.getAttribute(Names.BUILDERDEFID));
    		resource = BuilderManager.getLocalizationResource(uniqueId);
    		// resource is already assigned here, so these three texts prefer bundle values over
    		// the raw XML text.
    		readableName =	getTranslatedText(Names.READABLENAME);
    		description =	getTranslatedText(Names.DESCRIPTION);
    		requiredVersion = getText(Names.REQVERSION);
    		helpFile = getText(Names.HELPFILE);
    		ghClassName =  getText(Names.GH_CLASSNAME);
    		coordinatorClassName = getText(Names.COORDINATOR_CLASSNAME);
    		category = getTranslatedText(Names.CATEGORY);
    		        		
    		domainNames = new HashSet();
    		IXml domain = xml.findElement(Names.FIRSTDOMAIN);
    		while (domain != null) {
    		    // Names are trimmed before they go into the set, so " web " and "web" count as one
    		    // domain, and the iterator's order need not follow the XML order.
    		    domainNames.add(safeTrim(domain.getText()));
                domain = domain.getNextSiblingElement();
    		}            
    		
    		builderData = xml.findElement(Names.BUILDERDATA);
    		
    		// Translation runs once at construction. The cached input, group and page definitions
    		// are built later, so they read these sections after translate has been applied. The
    		// key prefixes have the form id + ".Input.", ".Group." or ".Page.".
    		if (resource != null) {
                XmlBuilderInputDefinition.translate(xml.findElement(Names.INPUTDEFINITIONS), 
                                                    resource, uniqueId + XmlBuilderDef.INPUT_RESOURCE_EXTENSION);
                XmlGroupDefinition.translate(xml.findElement(Names.GROUPDEFS), 
                                                    resource, uniqueId + XmlBuilderDef.GROUP_RESOURCE_EXTENSION);
    		    XmlPageDefinition.translate(xml.findElement(Names.PAGEDEFS), 
                                                    resource, uniqueId + XmlBuilderDef.PAGE_RESOURCE_EXTENSION);
    		}
    		
	    } else {
	        uniqueId = null;
    		readableName = null;
    		description = null;
    		requiredVersion = null;
    		helpFile = null;
    		ghClassName = null;
    		coordinatorClassName = null;
    		category = null;
    		
    		domainNames = new HashSet();
    		
    		builderData = null;
    		// Presetting empty collections lets getGroupDefinitons and getPageDefinitons return
    		// without touching the null xml. inputDefinitions stays null, and getInputDefinitons
    		// checks for a null xml itself.
    		groupDefintions = Collections.EMPTY_MAP;
    		pageDefintions = Collections.EMPTY_LIST;
	    }
	    if (builderData == null) {
	        builderData = XmlUtil.create(Names.BUILDERDATA);
	    }
	}


    /**
     * Get the trimmed text of the entry under the builderData element of the Builder Def with 
     * the requested name.
     */
    public String getBuilderDataString(String name) {
        IXml node = getBuilderDataNode(name);
        if (node == null) return null;
	
        return safeTrim(node.getText());
    }
    
    /**
     * Get the first child of the element under the builderData element of the Builder Def 
     * with the requested name.
     */
    public IXml getBuilderDataXml(String name) {
        IXml node = getBuilderDataNode(name);
        if (node == null) return null;
        
        return node.getFirstChildElement();
    }
    
    private IXml getBuilderDataNode(String name) {
        // Builds the XPath-like search from BD_SEARCH, so a lookup of "Foo" searches
        // "BuilderData/BuilderDataEntry[@name=Foo]".
        String search = StringUtil.strcat(Names.BD_SEARCH, name, "]");
        return builderData.findElement(search);
    }
    
	public Iterator getDomainNames() {
		return domainNames.iterator();
	}
	
	/**
	 * A list of the BuilderInputDefinitions of this Builder Def
	 */
	public List getInputDefinitons() {
		if (inputDefinitions == null) {
			inputDefinitions = new ArrayList();
			// Only children named InputDefinition are wrapped, and other element names under
			// InputDefinitions are skipped. The list keeps document order.
			Iterator iter = new XmlIterator(xml == null? null: xml.findElement(Names.INPUTDEFINITIONS));
			while(iter.hasNext()) {			
				IXml node = (IXml)iter.next();	
				if (node.getName().equals(Names.INPUTDEFINITION)) {
			    	BuilderInputDefinition biDef = new XmlBuilderInputDefinition(node, null);	
				    inputDefinitions.add(biDef);
				}
			}
		// put the builder call inputs of the base builder at the front if they're missing
		    BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
		    if (bDef != null) {
		        // i counts the insertions at the front, so the inherited inputs that are added end
		        // up first in the fixed order BuilderCallEnabled, BuilderCallCategory,
		        // BuilderCallComment, ahead of the inputs from the file.
		        int i = 0;
		        // inputDefinitions is already non-null at this point, so getInputDefinition builds
		        // its map from the file's inputs only and does not recurse back into this loading
		        // branch.
		        Object def = getInputDefinition(Names.BC_ENABLED);
		        if (def == null) {
		            BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_ENABLED);
		            if (biDef != null) {
		                inputDefinitions.add(i++, biDef);
		            }
		        }
		        def = getInputDefinition(Names.BC_CATEGORY);
		        if (def == null) {
		            BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_CATEGORY);
		            if (biDef != null) {
		                inputDefinitions.add(i++, biDef);
		            }
		        }
		        def = getInputDefinition(Names.BC_COMMENT);
		        if (def == null) {
		            BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_COMMENT);
		            if (biDef != null) {
		                inputDefinitions.add(i++, biDef);
		            }
		        }
		        // The map was built before the inherited inputs were inserted. Clearing it makes
		        // the next getInputDefinition rebuild the index so it includes them.
		        inputDefinitionsMap = null;
		    }

		}
		return inputDefinitions;
	}

    public BuilderInputDefinition getInputDefinition(String name) {
        if (inputDefinitionsMap == null)
            prepareInputDefinitionsMap();
        // Returns null for a name that is not defined, whether in the file or inherited from the
        // base def.
        return (BuilderInputDefinition) inputDefinitionsMap.get(name);
    }
    
    /**
     * Synchronized with a second null check so that only one thread builds the map. The map is
     * filled in a local variable and published in one assignment, so readers never see a partly
     * filled map. If two inputs share a name, the later one in the list wins.
     */
    private synchronized void prepareInputDefinitionsMap() {
        if (inputDefinitionsMap == null) {
            HashMap tMap = new HashMap();
            Iterator iter = getInputDefinitons().iterator();
            while (iter.hasNext()) {
                BuilderInputDefinition item = (BuilderInputDefinition) iter.next();
                tMap.put(item.getName(), item);
            }
            inputDefinitionsMap = tMap;
        }
    }

		
	public Map getGroupDefinitons() {
		if (groupDefintions == null) {
		    Map defs = new HashMap();
	        // Every sibling that follows the first GroupDefinition element is taken as a group
	        // definition and keyed by its ID. A later duplicate ID replaces an earlier one.
	        IXml node = xml.findElement(Names.FIRSTGROUPDEF);
	        while (node != null) {
	            GroupDefinition gDef = new XmlGroupDefinition(node);
	            defs.put(gDef.getID(), gDef);
                node = node.getNextSiblingElement();
            }
            Object def = defs.get(Names.PROPERTIES);
            if (def == null) {
                // if the properties group isn't found, add it from the base builder
	            BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
		        if (bDef != null) {
		            GroupDefinition gDef = bDef.getGroupDefinition(Names.PROPERTIES);
	                defs.put(gDef.getID(), gDef);
		        }
		    }
            // Worked cases: with neither ProfileTable nor NoProfileTable defined, the base
            // builder's ProfileTable is added. With only NoProfileTable defined, nothing is added
            // and NoProfileTable is then removed. With both defined, the file's ProfileTable is
            // kept and NoProfileTable is removed.
            def = defs.get(Names.PROFILETABLE);
            Object noProfile = defs.get(Names.NOPROFILETABLE); 
            if (def == null && noProfile == null) {
                // if the profile table group isn't found, add it from the base builder
	            BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
		        if (bDef != null) {
		            GroupDefinition gDef = bDef.getGroupDefinition(Names.PROFILETABLE);
	                defs.put(gDef.getID(), gDef);
		        }
		    }
		    if (noProfile != null) { // magical flag to remove the profiletable group
		        defs.remove(Names.NOPROFILETABLE);
		    }
		    // Cached only after the inherited groups are merged in, so later calls return the same
		    // map without consulting BuilderManager again.
		    groupDefintions = defs;
		}
		return groupDefintions;
	}

	public GroupDefinition getGroupDefinition(String id) {
        GroupDefinition gDef = (GroupDefinition)getGroupDefinitons().get(id);
        if (gDef == null) {
            // An unknown id yields a new definition built from the id alone, so callers get an
            // object instead of null.
            gDef = new XmlGroupDefinition(id);
	    }
	    return gDef;
	}
	
	public List getPageDefinitons() {
		if (pageDefintions == null) {
	        List defs = new ArrayList();
	        // As with groups, each sibling after the first PageDefinition element is wrapped as a
	        // page definition, and document order is kept.
	        IXml node = xml.findElement(Names.FIRSTPAGEDEF);
	        while (node != null) {
	            PageDefinition gDef = new XmlPageDefinition(node);
	            defs.add(gDef);
                node = node.getNextSiblingElement();
            }
		    pageDefintions = defs;
		}
		return pageDefintions;
	}

	public PageDefinition getPageDefinition(String id) {
	    List defs = getPageDefinitons();
        
        // Loop on the pages to find the page we're looking for.
	    for (int x=0; x < defs.size(); x++) {
	        PageDefinition pDef = (PageDefinition)defs.get(x);
	        if (pDef.getID().equals(id))
	            return pDef;
	    }
	    return new XmlPageDefinition(id);		
	}

//    
//  Miscellaneous Utility Methods
//  

    // template that hides the builder call inputs of error builder defs
    private static IXml hideDefaultInputs = XmlUtil.create(Names.INPUTDEFINITIONS);
    static {
        IXml input = hideDefaultInputs.addChildElement(Names.INPUTDEFINITION);
        input.setAttribute(Names.NAME_ATTRIBUTE, Names.BC_ENABLED);
        input.addChildWithText("Visible", "false");
        input = hideDefaultInputs.addChildElement(Names.INPUTDEFINITION);
        input.setAttribute(Names.NAME_ATTRIBUTE, Names.BC_CATEGORY);
        input.addChildWithText("Visible", "false");
        input = hideDefaultInputs.addChildElement(Names.INPUTDEFINITION);
        input.setAttribute(Names.NAME_ATTRIBUTE, Names.BC_COMMENT);
        input.addChildWithText("Visible", "false");
    }

    static BuilderDef getErrorBuilderDef(String err, String readableName,
            String description, String builderDefID) {
        // Builds a minimal builder-definition tree in memory: id, comment gen handler, names,
        // hidden builder-call inputs and one ErrorMessage data entry.
        IXml builderXml = XmlUtil.create(Names.BUILDERDEF);
        builderXml.setAttribute(Names.BUILDERDEFID, builderDefID);
        builderXml.addChildWithText(Names.GH_CLASSNAME, COMMENT_GENHANDLER);
        builderXml.addChildWithText(Names.READABLENAME, readableName);
        builderXml.addChildWithText(Names.DESCRIPTION, description);
        // The shared template goes through cloneElement before it is added, so each error def
        // receives an element derived from the template rather than the static instance itself.
        builderXml.addChildElement(hideDefaultInputs.cloneElement());
        
        IXml builderData = builderXml.addChildElement(Names.BUILDERDATA);
        // builderData is reassigned to the new entry so that the name attribute lands on the
        // BuilderDataEntry and not on the BuilderData element. That entry is what
        // getBuilderDataString("ErrorMessage") later finds.
        builderData = builderData.addChildWithText(Names.BUILDERDATAENTRY, err);
        builderData.setAttribute(Names.NAME_ATTRIBUTE, "ErrorMessage");
        // A version key of 0 marks these synthetic defs, which have no source version.
        return new XmlBuilderDef(builderXml, 0);
    }

    /**
     * The builderXml is meant to be a good one and the err parameter contains
     * updates to the builderData node.
     */
    static BuilderDef getErrorBuilderDef(String err, IXml builderXml, long versionKey) {
        BuilderDef result = null;

        if (builderXml != null) {
            // Mutates the caller's XML in place: the gen handler class text is replaced, and
            // BuilderData is created if it is absent.
            builderXml.setText(Names.GH_CLASSNAME, COMMENT_GENHANDLER);
            IXml builderData = builderXml.findElement(Names.BUILDERDATA);
            if (builderData == null) {
                builderData = builderXml.addChildElement(Names.BUILDERDATA);
            }
            // Appends a new entry instead of replacing one, so an ErrorMessage entry that already
            // exists stays in place before this one.
            builderData = builderData.addChildWithText(Names.BUILDERDATAENTRY, err);
            builderData.setAttribute(Names.NAME_ATTRIBUTE, "ErrorMessage");
    
            result = new XmlBuilderDef(builderXml, versionKey);
        }
        // null when builderXml is null, because no def is created in that case.
        return result;
    }

    /**
     * Get the translated text (if available), otherwise the text of the Builder Def xml.
     */
    private String getTranslatedText(String key) {
        String result = null;
        if (resource != null) {
            // The key is the id, a dot and the tag, so id "a.b" with ReadableName gives
            // "a.b.ReadableName".
            String resKey = StringUtil.strcat(uniqueId, ".", key);
            try {
                result = resource.getString(resKey);
                result = safeTrim(result);
            } catch (MissingResourceException e) {
            }
        }
        if (result == null) {
            result = getText(key);
        }
        return result;
    }
    
    private String getText(String key) {
        // Reads the child text for the tag, trimmed. Callers reach this only with a non-null xml.
        return safeTrim(xml.getText(key));
    }
    
	/**
	 * Trims surrounding whitespace and passes null through unchanged.
	 */
	private static String safeTrim(String str) {
		if (str != null)
			str = str.trim();
		return str;
	}
	
    /**
     * Print the current builder def in localizable key/value format to the requested stream. 
     * The keys will begin with the keyBase parameter. 
     */
    public void printResourceFile(PrintStream out, String keyBase) {
        printOneResourceValue(out, keyBase, Names.READABLENAME,    getName());
        printOneResourceValue(out, keyBase, Names.DESCRIPTION,     getDescription());
        printOneResourceValue(out, keyBase, Names.CATEGORY,        getCategory());
        
        // Uses the raw XML sections, so the values written are the ones in the element after any
        // translation done at construction.
        IXml xInputs = xml.findElement(Names.INPUTDEFINITIONS);
        XmlBuilderInputDefinition.buildResources(xInputs, out, getID() + XmlBuilderDef.INPUT_RESOURCE_EXTENSION);
        
        IXml xGroups = xml.findElement(Names.GROUPDEFS);
        XmlGroupDefinition.buildResources(xGroups, out, getID() + XmlBuilderDef.GROUP_RESOURCE_EXTENSION);
        
        IXml xPages = xml.findElement(Names.PAGEDEFS);
        XmlPageDefinition.buildResources(xPages, out, getID() + XmlBuilderDef.PAGE_RESOURCE_EXTENSION);
    }
    
    protected static void printOneResourceValue(PrintStream out, String keyBase, String type, String value) {
        // Skips null and empty values. Otherwise it writes one line, so keyBase "x." with
        // Description "Hello" prints "x.Description=Hello".
        if (value != null && value.length() != 0) {
            out.print(keyBase);
            out.print(type);
            out.print("=");
            out.println(value);
        }
    }
}
