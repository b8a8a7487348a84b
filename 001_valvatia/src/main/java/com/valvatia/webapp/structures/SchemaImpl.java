/*
 * Holds a schema for a web app and the data definitions drawn from it, whether the schema comes
 * from a source string, a URL, or is built from data definitions added in code. The constructors
 * record the origin and, when one is given, load the schema at once through the shared
 * SchemaCache, so bad input fails during construction. getSchema either fetches the cached schema
 * for the origin or first generates XML from the data definitions with SchemaCreator.
 * findDataDefinition and getDataDefinitions first merge in, once, the definitions interpreted from
 * the parsed schema, keeping any entry already present under the same name.
 */
package com.valvatia.webapp.structures;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRequestRunner;
import com.valvatia.xml.schema.SchemaCache;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.Externalizable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Implementation for defining Schema elements.
*
*/
public class SchemaImpl extends WebAppObjectBase implements Schema, Externalizable
{
    // the schema path for this object, taken from a source string or a URL
	private String _schemaPath;
	
    // the origin of the schema: source string, URL or generated XML
    private Object _origin = null;
	/**
	 * Set when the origin is a source or a URL; checkParseSchema clears it the first time
	 * definitions are read and merges the interpreted definitions into the map.
	 */
	private boolean assignedSchemaNeedsParsing = false;
    	
    // schema type: 1 external, 3 assigned source, 4 database
    private int _type = 0;

    // the schemaLocation for imported referenced schemas
	private String _importsLoc = null;

    // main xml schema cache
	private SchemaCache _cache = null;
    
	/**
	* Collection of other imported schemas. The type of list is
	* a list of checked objects by type SchemaWSDLImport
	*/
	private List _otherSchemas = null;
	
	/**
	 * Set only by the source constructors; a schema built from a URL or from definitions keeps
	 * null here.
	 */
	public String getImportsLoc() 
    {
		return _importsLoc;
	}
	
	/**
	 * Only the four-argument constructor fills this; otherwise it stays null and is passed to the
	 * cache as such.
	 */
	public List getOtherSchemas() 
    {
		return _otherSchemas;
	}	
    
	/**
	* Construction.
	*
	* @param name the name of the schema
	* @param source the source of the schema
	* @param importsLoc the location of the collection imports
	*/
	public SchemaImpl(String name, String source, String importsLoc) 
	{
		this.name = name;
        _type = SCHEMA_ORIGIN_SOURCE;
		// Loads the schema right away, so a source that fails to load surfaces as a
		// WrappedException from the constructor.
		buildFromSource(source, importsLoc);
	}
	
	private void buildFromSource(String source, String importsLoc) 
	{
		_origin = source;
		assignedSchemaNeedsParsing = true;
        
		_schemaPath = source;		
		_importsLoc = importsLoc;		
		
		_cache = SchemaCache.getInstance();
		
		try {
			// Called only to get the schema into the cache now; the returned schema is dropped.
			getSchema();
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	* Construction.
	*
	* @param name the name of the schema
	* @param source the source of the schema
	* @param importsLoc the location of the collection imports
	* @param otherSchemas the list of abstracted (extracted) other
	*/
	public SchemaImpl(String name, String source, String importsLoc, List otherSchemas) 
	{
		this.name = name;
        _origin = source;
		assignedSchemaNeedsParsing = true;
        _type = SCHEMA_ORIGIN_SOURCE;
		
		_schemaPath = source;		
		_importsLoc = importsLoc;		
		
		_cache = SchemaCache.getInstance();
		
		_otherSchemas = otherSchemas;
		
		try {
			// Same eager load as buildFromSource, with the extra schemas also handed to the cache.
			getSchema();
		}
		
		catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	* Construction.
	*
	* @param name the name of the schema
	* @param url the url of the schema
	*/
	public SchemaImpl(String name, URL url) 
	{
		this.name = name;
		_cache = SchemaCache.getInstance();
        // A null URL means the schema will be built from data definitions added later, so nothing
        // is loaded and no parsing is flagged.
        if (url == null) {
            _type = SCHEMA_CONSTRUCTED;
        }	
        else {
            _origin = url;
            assignedSchemaNeedsParsing = true;
            _type = SCHEMA_ORIGIN_URL;
    		_schemaPath = url.toString();
            try {
                getSchema();
            }
            catch (Exception e) {
    			throw new WrappedException(e);
    		}
        }
	}
	
    /**
    * Returns the type...external or assigned or database
    */
    public int getType(){
       return _type;    
    }
    
    /**
    * Returns the imported or assigned object
    */
    public Object getOriginObject(){
        return _origin;    
    }
    
	/**
	* Returns the schema.
	*/
	public com.valvatia.xml.schema.Schema getSchema() 
    {
		com.valvatia.xml.schema.Schema result = null;
        // URL origins are looked up by URL; every other type goes through the string form together
        // with the imports location and the extra schemas.
        if (_type == SCHEMA_ORIGIN_URL) {
		    result = _cache.getSchema((URL)_origin);
        }
        else {
            // either assigned or database
            if (_origin == null) {
                // create the xml from the dataDefinition
            
                // get the dds
                Collection defs = getDataDefinitions();
                // create it
                SchemaCreator sc = new SchemaCreator(null, "http://nsPrefix." + getName());
                // The definitions come from a HashMap, so the order of top-level elements in the
                // generated XML follows map iteration, not insertion order.
                Iterator iter = defs.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    DataDefinitionElement element = (DataDefinitionElement) obj;
                    addSchemaElement(sc, element);
                }
                // Keeping the generated XML as the origin means later calls reuse it instead of
                // building it again.
                _origin = sc.getXML();
            }
            
    		result = _cache.getSchema((String)_origin, _importsLoc, _otherSchemas);
        }
        return result;
	}
	
	private void addSchemaElement(SchemaCreator sc, DataDefinitionElement element) 
    {
		// The element name falls back to the definition's own name; a name starting with @ is
		// skipped together with all of its children.
		String dataSourceExtension = element.getDataSourceExtension();
		if (dataSourceExtension == null)
			dataSourceExtension = element.getName();
		if (dataSourceExtension.startsWith("@"))
			return;
		
		// Occurrence bounds: an optional element gets minOccurs 0 and a repeated one gets
		// maxOccurs 99, so an optional repeated leaf becomes 0..99 while a plain one stays 1..1.
		String minOccurs = "1";
		String maxOccurs = "1";
		if (!element.getIsRequired())
			minOccurs = "0";
		if (element.getIsRepeated())
			maxOccurs = "99";
		
		if (element instanceof DataDefinitionContainer) 
		{
			DataDefinitionContainer container = (DataDefinitionContainer)element;
			// The children go inside the new complex type through the three-argument overload.
			SchemaCreatorComponent comp = sc.addComplexType(dataSourceExtension, minOccurs, maxOccurs);
			Collection children = container.getChildren();
			Iterator iter = children.iterator();
			while (iter.hasNext())
			{
				DataDefinitionElement child = (DataDefinitionElement)iter.next();
				addSchemaElement(sc, comp, child);
			}
		}
		else
			sc.addSimpleElement(dataSourceExtension, element.getType(), minOccurs, maxOccurs);
	}
	/**
	 * A nested container becomes its own top-level complex type through the two-argument overload,
	 * with its own occurrence bounds, and is then referenced from the parent as an element with a
	 * null type. Leaves are added to the parent with only a name and a type, without minOccurs or
	 * maxOccurs.
	 */
	private void addSchemaElement(SchemaCreator sc, SchemaCreatorComponent parent, DataDefinitionElement element) 
    {
		String dataSourceExtension = element.getDataSourceExtension();
		if (dataSourceExtension == null)
			dataSourceExtension = element.getName();
		if (dataSourceExtension.startsWith("@"))
			return;
			
		if (element instanceof DataDefinitionContainer) 
		{
			DataDefinitionContainer container = (DataDefinitionContainer)element;
			addSchemaElement(sc, container);
			parent.addSimpleElement(dataSourceExtension, null);
		}
		else
			parent.addSimpleElement(dataSourceExtension, element.getType());			
	}
	
	
	/**
	 * Top-level definitions keyed by name; a later put with the same name replaces the earlier
	 * entry.
	 */
	Map dataDefinitions = new HashMap();

    /**
     * Creates the container through the interpreter with this object's webApp and builderCall,
     * with no parent, label or xpath, and registers it as a top-level definition.
     */
    public DataDefinitionContainer addDataDefinitionContainer(String name)
    {
        SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
        DataDefinitionContainer result = schemaInterpreter.createContainer(webApp, builderCall, null, name, null, null);
        dataDefinitions.put(name, result);
        return result;
    }
    
    /**
     * Same as the container case, but for a leaf with no parent or label.
     */
    public DataDefinitionLeaf addDataDefinitionLeaf(String name)
    {
        SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
        DataDefinitionLeaf result = schemaInterpreter.createLeaf(webApp, builderCall, null, name, null);
        dataDefinitions.put(name, result);
        return result;
    }
    
    public void addDataDefinition(DataDefinitionElement element)
    {
        dataDefinitions.put(element.getName(), element);
    }
	
    
    /**
     * Resolves a slash path one segment at a time. For "top/rowset/row/last", "top" is taken from
     * the map, then rowset, row and last are each found with findDDChild on the previous result. A
     * name with no slash is a plain map lookup.
     */
    public DataDefinitionElement findDataDefinition(String name) {
		
        checkParseSchema();
        // name = top/rowset/row/last
        DataDefinitionElement result = null;
        int pos = name.indexOf('/');
        if (pos == -1) {
            result = (DataDefinitionElement) dataDefinitions.get(name);
        }
        else {
            String subName = name.substring(pos + 1);
            name = name.substring(0, pos);
            result = findDataDefinition(name);
            // The loop stops with null as soon as a segment has no matching child, so a broken
            // path returns null rather than throwing.
            while (result != null && subName != null) {
				pos = subName.indexOf('/');
				if (pos != -1) {
				    name = subName.substring(0, pos);
				    subName = subName.substring(pos + 1);
                }
                else {
                    name = subName;
                    subName = null;
                }
                result = result.findDDChild(name);
            }
        }
        return result;
	}

    private void checkParseSchema() {
        
        // Clearing the flag before parsing means the interpretation runs at most once, even if it
        // throws.
        if (assignedSchemaNeedsParsing) {
            assignedSchemaNeedsParsing = false;
            // add in all the Schema items that can be found by parsing it.
            com.valvatia.xml.schema.Schema sch = getSchema();
    		
            SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
            schemaInterpreter.setWebApp(webApp);
            schemaInterpreter.setBuilderCall(builderCall);
    		
            Map additionalDDs = schemaInterpreter.interpretCompleteSchema(sch, getName());
    		
            Iterator iter = additionalDDs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Entries already in the map, such as definitions added explicitly, win over
                // interpreted ones with the same key.
                if (dataDefinitions.get(entry.getKey()) == null) {
                    dataDefinitions.put(entry.getKey(), entry.getValue());
                }
            }
        }
    
    }

    public Collection getDataDefinitions() {
		checkParseSchema();
        return dataDefinitions.values();
    }

	/**
	 * Command-line driver: loads a model by id and runs test once for each profile name given.
	 * With no arguments, or with -D and nothing after it, it prints usage.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			showInfo();
			return;
		}
		int arg = 1;
		String id = args[0];
		if (id.equalsIgnoreCase("-D")) {
			arg = 2;
			if (args.length < 2) {
				showInfo();
				return;
			}
			// -D forces design-time generation and moves the model id and the first profile name
			// one position to the right.
			BaseGenContext.forceDesignTime(true);
			id = args[1];
		}
		try {
			SourceModelManager mgr = SourceModelManager.getManager();
			mgr.load(id);
			
			//Load Profile Data
			ProfileDataManager profileDataManager = new ProfileDataManager();

			// With no profile names there is one run with the empty profile; otherwise each name
			// gets its own run. For example, "-D m p1 p2" runs model m for p1 and then for p2.
			if (args.length == arg) {
				test(id,profileDataManager,"");
			}
			else {
				for (int i = arg; i < args.length; i++) {
					String profileName = args[i];
					test(id,profileDataManager,profileName);
				}
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
			
		System.out.println("completed without exception");
	}

	/**
	 * Builds a schema named testSchema with top/row as a repeated container holding leaves one,
	 * two and three, and prints its generated source. It then looks up "questions" in the app's
	 * schema named "schema" and prints the result.
	 */
	private static void test(String id, ProfileDataManager profileDataManager, String profileName)
	{
		GenContainer genContainer = WebAppRequestRunner.getGenContainer(id, profileName, profileDataManager);
		WebApp webApp = WebAppGenHandler.getWebAppFromGenContainer(genContainer);
		Schema sch = webApp.addSchema("testSchema", null);
		DataDefinitionContainer ddc = sch.addDataDefinitionContainer("top");
		ddc = ddc.addDDContainerChild("row");
		ddc.setIsRepeated(true);
		ddc.addDDLeafChild("one");
		ddc.addDDLeafChild("two");
		ddc.addDDLeafChild("three");
		com.valvatia.xml.schema.Schema otherSch = sch.getSchema();
		System.out.println(otherSch.getSchemaSource());
	
		// test findDataDefinition
		sch = webApp.getSchema("schema");
		DataDefinitionElement element = sch.findDataDefinition("questions");
		System.out.println(element);
	}

	private static void showInfo() {
		System.out.println("usage: XmlSourceModel [-D] <modelId> [profileset]*\n"
			+ "     -D means DesignTime and must be the first argument.");
		System.out.println("eg(1): XmlSourceModel test\\unittests\\Beancrud\\oc");
		System.out.println("eg(2): XmlSourceModel -D test\\unittests\\Beancrud\\oc profileTestps!profile1");
		System.out.println("eg(3): XmlSourceModel factory\\portletbase\\Beancrud profileportletbase.beancurds!default");
	}	
}
