/*
 * Builds sample XML instances from a web app's named schema, and builds a minimal XSD from a
 * sample XML tree. For generation, the path has the form "schemaName/element/path", optionally
 * followed by a parenthesised suffix. The root element is created first, with two identical
 * children when its name starts with "ArrayOf". Then every schema element, type and attribute path
 * under the root is added, with namespaces assigned and typed sample text filled in. The static
 * compatFallback flag switches between namespace-aware creation and creating plain names that get
 * xmlns attributes and prefixes afterwards. Prefixes generated for foreign namespace URIs live in
 * a static map shared by all calls, so a URI keeps its prefix across calls.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This utility class is responsible for creating sample data based on a specified schema.
 */
public class SchemaSampleData
{
	/*
	 * create sample data based on an elementXPath for a webapp. 
	 */

	static boolean compatFallback = BSConfig.getPropertyBoolean(
	        "valvatia.schema.generation.CompatibilityFallback");

	// Map of URI to namespace prefix for xml data generation.
	static HashMap uriMap = new HashMap();
	/**
	 * Counter behind generated prefixes; it is read and incremented only inside getPrefix while
	 * holding the uriMap lock.
	 */
	static int generatedPrefixIndex = 0;
	
	public static IXml create( WebApp webApp, String schemaPath ) {
		// No namespace URI or prefix, so every element is created unqualified.
		return createInternal( webApp, schemaPath, null, null, true );
	}
	
	private static IXml createInternal( WebApp webApp, String schemaPath, String nsURI, String nsPrefix, boolean createSampleText ) {
		if( webApp == null ) return null;
		if( schemaPath == null ) return null;
		
		// Drops a trailing parenthesised part, e.g. "orders/Order/Item (x)" becomes
		// "orders/Order/Item".
		int idx = schemaPath.indexOf( "(" );
		if( idx != -1 ) {
			schemaPath = schemaPath.substring( 0, idx ).trim();
		}
		idx = schemaPath.indexOf( "/" );
		// A missing or leading slash leaves no schema name, so no sample is built.
		if( idx <= 0 ) return null;
		String name = schemaPath.substring( 0, idx );
		// E.g. "orders/Order/Item" gives schema name "orders" and path "Order/Item"; the steps
		// below reduce elementName to "Item".
		String elementPath = schemaPath.substring( idx + 1 );
		String elementName = schemaPath.substring( idx + 1 );
		if( webApp.getSchema( name ) == null ) return null;
		idx = elementName.lastIndexOf( "/" );
		if( idx > 0 ) {
			elementName = elementName.substring( idx + 1 );
		}
		IXml data = null;
		// With the fallback flag or no URI, the root is unqualified. Otherwise it is qualified,
		// and when no prefix is given the URI becomes its default namespace.
		if ( compatFallback || ( nsURI == null ) || ( nsURI.length( ) == 0 ) ) {
			data = XmlUtil.create( elementName );
		} else {
			data = XmlUtil.create( elementName, nsPrefix, nsURI );
			if ( ( nsPrefix == null ) || ( nsPrefix.length( ) == 0 ) )
				( ( TaggedData ) data ).declareNamespace( "", nsURI );
		}
		
		IXml child1 = null;
		IXml child2 = null;
		// E.g. "ArrayOfItem" yields a root ArrayOfItem holding two Item children, and each child
		// later receives the same descendants, so the sample shows a repeated entry.
		if ( elementName.startsWith( "ArrayOf" ) )
		{
			elementName = elementName.substring( 7 );
			if ( compatFallback || ( nsURI == null ) || ( nsURI.length( ) == 0 ) ) {
				child1 = XmlUtil.create( elementName );
				child2 = XmlUtil.create( elementName );
			} else {
				child1 = XmlUtil.create( elementName, nsPrefix, nsURI );
				child2 = XmlUtil.create( elementName, nsPrefix, nsURI );
			}
			data.addChildElement( child1 );
			data.addChildElement( child2 );
		}
		
		// The trailing slash makes the prefix scan match only descendants, so "Order/Item/" does
		// not match "Order/ItemCount".
		String elementPlusSlash = elementPath + "/";
		
		try
		{
			Schema schema = webApp.getSchema( name ).getSchema( );
			List list = schema.getElements( );
			boolean getSubElements = true;
			boolean getLeafElements = true;
			// Type paths are appended to the element paths so both feed the same prefix scan in
			// addChildren.
			list.addAll( schema.getTypes( getSubElements, getLeafElements, null ) );
			List attribs = schema.getAttributes();
			if (child1!=null) {			
				addChildren( list, attribs, elementPlusSlash, child1, schema, nsPrefix, nsURI, createSampleText );
				addChildren( list, attribs, elementPlusSlash, child2, schema, nsPrefix, nsURI, createSampleText );
			} else {
				addChildren( list, attribs, elementPlusSlash, data, schema, nsPrefix, nsURI,createSampleText  );
			}
		} catch ( Exception e )
		{
			// Every exception from schema access or tree building leaves this method wrapped in
			// WrappedException.
			throw new WrappedException( e );
		}
		return data;
	}
	
	/**
	 * Repeats createInternal's path parsing to return just the Schema; it returns null for a null
	 * web app or path, a missing slash or an unknown schema name.
	 */
	private static Schema getSchema( WebApp webApp, String schemaPath ) {
		Schema res = null;
		if( webApp == null ) return res;
		if( schemaPath == null ) return res;
		
		int idx = schemaPath.indexOf( "(" );
		if( idx != -1 ) {
			schemaPath = schemaPath.substring( 0, idx ).trim();
		}
		idx = schemaPath.indexOf( "/" );
		if( idx <= 0 ) return res;
		String name = schemaPath.substring( 0, idx );
		if( webApp.getSchema( name ) == null ) return res;

		res = webApp.getSchema( name ).getSchema( );

		return res;
	}
	

	public static IXml create( WebApp webApp, String schemaPath, String ns, String nsprefix ) {
		return create( webApp, schemaPath, ns, nsprefix, true );
	}
	
	public static IXml create( WebApp webApp, String schemaPath, String ns, String nsprefix, boolean createSampleText ) {
		IXml data = createInternal( webApp, schemaPath, ns, nsprefix, createSampleText);
		// A null result from createInternal means the path or schema could not be resolved, and it
		// is passed straight back.
		if (data == null) return data;
		if ( ns == null )
			return data;

		// Under the fallback flag, namespaces were not applied during creation, so the namespace
		// is declared here on the root; with a prefix, every element name and attribute is also
		// prefixed afterwards.
		if ( compatFallback ) {
			if( (nsprefix == null) || nsprefix.equals("") ) {
				data.setAttribute( "xmlns", ns );
			}
			else {
				data.setAttribute( "xmlns:"+nsprefix, ns );
				addNsPrefixes( webApp, schemaPath, data, nsprefix );
			}
		}

		return data;
	}
	
	/**
	 * Walks every node of data, renaming non-namespace attributes to "nsp:attr" and elements to
	 * "nsp:name" unless the schema marks the element's form as unqualified.
	 */
	private static void addNsPrefixes( WebApp webApp, String schemaPath, IXml data, String nsp ) {
		XmlTreeWalker walker = new XmlTreeWalker(data);
		IXml node = walker.getCurrent();
		//Create Map of element name to map of its schema attributes
		Map elementNameToAttrsMap = getSchemaElementNameToAttrsMap(webApp, schemaPath);
		while( node != null )  {
			//first prefix the element's attrs with nsp
			Map m = node.getAttributes();
			//reconstruct attrs w/ prefix, leaving namespace declarations alone
			if( m != null ) {
				Set s = m.keySet();
				// Keys are copied first because the loop removes and re-adds attributes, which
				// would alter the map being iterated.
				Vector attribs = new Vector();
				Iterator iter = s.iterator();
				while( iter.hasNext() ) {
					attribs.add( iter.next() );
				}
				for( int i = 0; i < attribs.size(); i++ ) {
					String attrib = (String)attribs.get(i);
					if( attrib.startsWith("xmlns:") || attrib.equals("xmlns") ) continue;
					String aval = node.getAttribute( attrib );
					node.removeAttribute( attrib );
					// E.g. nsp "tns" and attribute "id" give "tns:id".
					String newattr = nsp + ":" + attrib;
					node.setAttribute( newattr, aval );
				}
			}
			//now, set element name
				String elementName = node.getLocalName();
				// The lookup uses only the local name, so every element with that name, wherever
				// it sits, gets the same treatment.
				if (isElementUnqualified( elementNameToAttrsMap, elementName )) {
					node.setName( elementName );
				} else {
					node.setName( nsp + ":" + elementName );
				}
			node = walker.getNext();
		}
	}

	//Create  Map: {String element name} -> {Map attributes}
	private static Map getSchemaElementNameToAttrsMap (WebApp webApp, String schemaPath) {
		// Keys are the name attribute of every schema node that has one, whether element, type or
		// attribute declaration, and values are that node's full attribute map; a later node with
		// the same name replaces an earlier one. On an IOException the map is returned as far as
		// it got.
		Map res = new HashMap();
		Schema schema = getSchema( webApp, schemaPath );
		IXml schemaAsXml = null;
		try {
			schemaAsXml = XmlUtil.parseXml(schema.getSchemaSource());
			if (schemaAsXml!=null) {
				XmlTreeWalker schecmaWalker = new XmlTreeWalker(schemaAsXml);
				IXml schemaNode = schecmaWalker.getCurrent();
				while(schemaNode!=null) {
					Map attrs = schemaNode.getAttributes();
					if (attrs!= null) {
						String attr = (String) attrs.get("name");
						if (!StringUtil.isEmpty(attr))
							res.put(attr, schemaNode.getAttributes());
					}
					schemaNode = schecmaWalker.getNext();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	

	private static boolean isElementUnqualified(Map elementNameToAttrsMap, String elementName) {
		boolean res = false;
		Map attrs = (Map) elementNameToAttrsMap.get(elementName);
		if (attrs!=null) {
			String formAttr = (String) attrs.get("form");
			// Only form="unqualified", compared case-insensitively, counts; an unknown element or
			// a missing form attribute means qualified.
			res = !StringUtil.isEmpty(formAttr) && formAttr.equalsIgnoreCase("unqualified");
		}
		return res;
	}

	/**
	 * For each schema path starting with parent, the other addChildren receives the remaining
	 * relative steps. Afterwards, every attribute path is set as an empty attribute on the element
	 * found at its path.
	 */
	private static void addChildren(
		List list,
		List attribs,
		String parent,
		IXml data,
		Schema schema, String nsPrefix, String nsURI, boolean createSampleText)
	{

		for ( int i = 0; i < list.size( ); i++ )
		{
			String el = ( String ) list.get( i );
			if ( el.startsWith( parent ) )
			{
				String xpath = el.substring( parent.length( ) );
				addChildren( data, xpath, parent, schema, nsPrefix, nsURI, createSampleText);
			}
		}
		Iterator iter = attribs.iterator();
		while (iter.hasNext()){
			String path = ( String ) iter.next();
			int idx = path.indexOf("@");			
			// Requires at least one character before the "@", so a path like "@id" with no element
			// part is ignored.
			if (idx>=1){
				// idx-1 also drops the slash before "@", e.g. "Order/Item/@id" gives element path
				// "Order/Item" and attribute "id".
				String elPath = path.substring(0, idx-1);
				IXml n = data.findElement(elPath);
				// Attributes whose element cannot be found in this sample tree are skipped.
				if (n != null) {
					n.setAttribute(path.substring(idx+1), "");
				}	
			}
		}		
	}

	/**
	 * Walks xpath one step at a time, building each step's full path from parent. A step that is
	 * not yet present is created under the node for the path so far, or under node itself when
	 * that cannot be found. This way ancestors shared by several schema paths are created once.
	 */
	private static void addChildren(
		IXml node,
		String xpath,
		String parent,
		Schema schema, String nsPrefix, String nsURI, boolean createSampleText)
	{

		StringTokenizer st = new StringTokenizer( xpath, "/" );
		String currentPath = parent;
		while ( st.hasMoreTokens( ) )
		{
			String el = st.nextToken( );
			// E.g. parent "Order/" with tokens "Item" and "id" gives "Order/Item" and then
			// "Order/Item/id".
			String childPath = currentPath + ( ( currentPath.endsWith( "/" ) ) ? el : ( "/" + el ) );
			ElementPathData epd = schema.getElementPathData( childPath );
			IXml child = node.findElement( childPath );
			if ( child == null )
			{
				IXml tmpNode = node.findElement( currentPath );
				
				if( tmpNode == null ){
					tmpNode = node;
				}
				String uri = (epd!=null)?epd.getNamespace():null;
				if ( compatFallback || ( uri == null ) || ( uri.length( ) == 0 ) ) {
					child = tmpNode.addChildElement( el );
					// Outside fallback mode, an unqualified child under a parent with a default
					// namespace gets xmlns="", so it does not inherit that namespace.
					if (!compatFallback) {
						String defaultNS = ((TaggedData) tmpNode).bindNamespace("");
						if ((defaultNS!=null) && defaultNS.length()>0) {
							child.setAttribute("xmlns", "");
						}
					}
				} else {
					// if a namespace prefix is given, use it for its own URI and a generated one for other URIs
					String prefix = nsPrefix;
					// An empty or null caller prefix is kept, which puts namespaced children into
					// a default namespace declared below.
					if ( ( nsPrefix != null ) && ( nsPrefix.length( ) > 0 ) )
						prefix = getPrefix( nsPrefix, nsURI, uri );
					child = tmpNode.addChildElement( el, prefix, uri );
					if ( ( prefix == null ) || ( prefix.length( ) == 0 ) )
					{
						String defaultNS = ( ( TaggedData ) tmpNode ).bindNamespace( "" );
						// The default namespace is declared on the child only when it differs from
						// what the parent already binds, which avoids redundant declarations.
						if ( !uri.equals( defaultNS ) )
							( ( TaggedData ) child ).declareNamespace( "", uri );
					}
				}
			}
			// The path advances even when the child already existed, so the next step nests under
			// it.
			currentPath = childPath;
			String type;
			// Text is set only when the schema gives a value type with a known sample, and it is
			// set on existing children as well as new ones.
			if (createSampleText && (epd != null) && ( ( type = epd.getValueType( ) ) != null ))
			{
				String sampleData = getSampleData( type );
				if ( ( sampleData != null ) && ( sampleData.length( ) > 0 ) )
				{
					child.setText( sampleData );
				}
			}
		}
	}
	
	/**
	 * The caller's own URI keeps the caller's prefix. Any other URI gets "WPFGSP" plus a counter,
	 * cached in uriMap, so the first foreign URI gets "WPFGSP0" and the next distinct one
	 * "WPFGSP1" for as long as the class stays loaded.
	 */
	private static String getPrefix(String nsPrefix, String nsURI, String uri) {
		if (uri.equals(nsURI)) return nsPrefix;

		String prefix = null;
		synchronized(uriMap) {
			prefix = (String)uriMap.get(uri);
			if (prefix == null) {
				prefix = "WPFGSP"+generatedPrefixIndex;
				generatedPrefixIndex++;
				uriMap.put(uri, prefix);
			}
		}
		return prefix;
	}		

	public static IXml createSchemaFromSampleData(IXml sampleData) {
		return createSchemaFromSampleData(sampleData, null, null);	
	}

	public static IXml createSchemaFromSampleData(IXml sampleData, String tnsPfx, String tnsURI) {
		return createSchemaFromSampleData(sampleData, tnsPfx, tnsURI, false);	
	}
	
	public static IXml createSchemaFromSampleData(IXml sampleData, String tnsPfx, String tnsURI, boolean includeAttributes) {
		IXml schema = XmlUtil.create( "xsd:schema" );
	   	schema.setAttribute( "xmlns:xsd", "http://www.w3.org/2001/XMLSchema" );

		// A target namespace is declared only when both prefix and URI are given. tnsPfx becomes
		// "pfx:" for use in ref attributes, or "" otherwise.
		if ((tnsPfx == null) || (tnsURI==null)) {
				tnsPfx = "";
		} else {
			schema.setAttribute( "xmlns:" + tnsPfx, tnsURI );
			schema.setAttribute( "targetNamespace", tnsURI );
			tnsPfx = tnsPfx + ":";
		}
	
		addSchemaElement(schema, sampleData, tnsPfx, includeAttributes);
		return schema;
	}
	
	/**
	 * Adds one top-level xsd:element per distinct local name, recursing into children. Each
	 * complex element lists its children as ref entries in a sequence.
	 */
	private static void addSchemaElement(IXml schema, IXml sampleNode, String tnsPfx, boolean includeAttributes) {
		if ((sampleNode == null) || (schema == null))
			return;

		String elementName = sampleNode.getLocalName();

		// The first sample node with a given name defines it; later nodes with that name are
		// skipped even if their structure differs.
		if (schema.findElement("xsd:element[@name="+elementName+"]") != null)
			return;
		
		List subElements = sampleNode.getChildren();
		IXml elem = schema.addChildElement( "xsd:element" );
		elem.setAttribute( "name" , elementName );
		if(subElements == null) {
		    subElements = Collections.EMPTY_LIST;
		}
		
		// A leaf becomes xsd:string, or a simpleContent extension of xsd:string carrying its
		// attributes when includeAttributes is set.
		if(subElements.size() == 0 ) {
		    if ( includeAttributes && hasAttributes( sampleNode ) ) {
		        IXml ct = elem.addChildElement( "xsd:complexType" );
                IXml sc = ct.addChildElement( "xsd:simpleContent" );
                IXml ext = sc.addChildElement( "xsd:extension" );
                ext.setAttribute("base","xsd:string");
                addAttributes( sampleNode, ext );
		    } else  {
                elem.setAttribute( "type" , "xsd:string" );
		    }
		} else {
			IXml ct = elem.addChildElement( "xsd:complexType" );
			IXml seq = ct.addChildElement( "xsd:sequence" );
			// add element definitions
			Iterator i = subElements.iterator();
			while ( i.hasNext() ) {
				IXml child = ( IXml ) i.next();
				String name = tnsPfx+child.getLocalName();
				//Need to check if it had been added already
				//In some envelope cases it can be added
				//more then once only with "maxOccurs= unbounded"
				elem = seq.findElement("xsd:element[@ref=" + name + "]");
				if (elem != null) {
					elem.setAttribute("maxOccurs", "unbounded");
				} else {
					elem = seq.addChildElement( "xsd:element" );
					elem.setAttribute( "ref" , name );
					elem.setAttribute( "minOccurs" , "1" );
					elem.setAttribute( "maxOccurs" , "1" );
					// Recursion happens only for the first occurrence of a child name within this
					// parent.
					addSchemaElement(schema, child, tnsPfx, includeAttributes);
				}
			}
			
			if (includeAttributes) {
				// Attribute declarations follow the sequence inside the same complexType.
				addAttributes( sampleNode, ct );
			}
		}
	}
	
	/**
	 * True only for a non-null element whose attribute map exists and is non-empty.
	 */
	private static boolean hasAttributes(IXml el) {
	    if (el == null)
	        return false;
	    
	    Map attributes = el.getAttributes();
	    if (attributes == null) 
	        return false;
	    
	    if (attributes.size() == 0)
	        return false;
	    
	    return true;
	}
	
    private static void addAttributes(IXml sampleNode, IXml typeDef)
    {
        if (!hasAttributes(sampleNode)) return;
        
        Map attributes = sampleNode.getAttributes();
        Set attributeNamesSet = attributes.keySet();
        Iterator attrNames = attributeNamesSet.iterator();
        while (attrNames.hasNext()) {
            String attrName = (String)attrNames.next();
            IXml attrDef = typeDef.addChildElement("xsd:attribute");
            attrDef.setAttribute("name", attrName);
            // Every attribute is declared as xsd:string, whatever its sample value.
            attrDef.setAttribute("type", "xsd:string");
        }
    }

	/**
	 * Maps schema value-type names to fixed sample strings. For "complex", null or any unlisted
	 * type it returns null, so the element gets no text.
	 */
	private static String getSampleData( String type )
	{
		if ( ( type == null ) || type.equals( "complex" ) )
			return null;
		if ( type.equals( "string" ) )
			return "string";
		if ( type.equals( "integer" ) )
			return "123";
		if ( type.equals( "float" ) )
			return "0.0";
		if ( type.equals( "double" ) )
			return "1.1";
		if ( type.equals( "decimal" ) )
			return "3.14159";
		if ( type.equals( "boolean" ) )
			return "true";
		if ( type.equals( "datetime" ) || type.equals( "datetimetz" ) ) {
			return "2000-07-04T12:34:00.000";
		}
		return null;
	}
}
