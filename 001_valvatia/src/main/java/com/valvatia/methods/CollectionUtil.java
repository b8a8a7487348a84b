/*
 * Turns loosely typed inputs into an Iterator so callers can loop over them in one way.
 * getIterator normalizes step by step: null becomes an empty array, a ResultSet is converted to
 * XML, leaf XML and XML-looking strings are reduced to text or parsed, and plain strings are split
 * on commas. XML, maps and other objects are turned into child elements that an optional name
 * filter can narrow. Comma escaping with char code 30 lets buildCommaSeparatedListString produce a
 * string whose elements getIterator splits back out. The nested iterator classes adapt
 * enumerations, bean properties and pairs of iterators.
 */
package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.ResultSetXMLConverter;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CollectionUtil {
	/**
	 * Substituted for each comma by escapeCommas and turned back by unescapeCommas; both read the
	 * current value, so changing it between building and parsing a list breaks the round trip.
	 */
	public static char ESCAPED_COMMMA = 30;


	/**
	 * No filter, so XML, map and bean input yield every child.
	 */
	public static Iterator getIterator(Object sourceList) {
		return getIterator(sourceList, null);
	}
	
	public static Iterator getIterator(Object sourceList, Object filter) {
		Iterator i = null;
		
		// Null input yields an iterator with no elements.
		if (sourceList == null)
			sourceList = new String[0];
		
        // Runs first so the converted XML passes through the XML handling below.
        if( (sourceList instanceof ResultSet) ){
            ResultSetXMLConverter converter = new ResultSetXMLConverter((ResultSet)sourceList);
            sourceList = converter.convert();
        }

		// An element with no children is reduced to its text, which the string branches below then
		// parse as XML or split on commas.
		if( (sourceList instanceof IXml) ){
		    IXml sourceXml = (IXml)sourceList;
		    if( sourceXml.getChildren().size() == 0 )
		        sourceList = sourceXml.getText();
		}

		if ((sourceList instanceof String)) {
		    String xmlStr = (String)sourceList;
		    // Strings longer than two characters that start with '<' are tried as XML; a parse
		    // failure is swallowed and the string is split on commas instead, and a parsed element
		    // without children is reduced to its text.
		    if( xmlStr.length() > 2 && xmlStr.charAt(0) == '<' ){
		        IXml xml = null;
		        try {
		            xml = XmlUtil.parseXml(xmlStr);
		            List children = xml.getChildren();
		            if( children == null || children.size() == 0 )
		                sourceList = xml.getText();
		            else
		                sourceList = xml;
		        } catch (Exception e) { /*noop*/ }
		    }
		}


		if ((sourceList instanceof String)) {
		    String srcString = (String)sourceList;
		    // StringTokenizer drops empty tokens, so a leading space keeps a leading empty entry:
		    // ",a,b" yields "", "a", "b" after trimming, whereas "a,,b" still yields only "a" and
		    // "b".
		    if (srcString.length() > 0 && srcString.charAt(0) == ',')
		        srcString = StringUtil.strcat( " ", srcString );
			final StringTokenizer parser = new StringTokenizer(srcString, ",");
			
			i = new Iterator() {
				public boolean hasNext() {
					return parser.hasMoreTokens();
				}
	
				public Object next() {
				    // Each token is trimmed and has its escaped commas restored.
				    return unescapeCommas((parser.nextToken()).trim());
				}
	
				public void remove() {
					throw new UnsupportedOperationException();
				}};

			// Comma lists become an iterator here, so the filter is never applied to string input.
			sourceList = i;
		}

        // do filtering of iterators
		if( sourceList instanceof IXml )
		    sourceList = getFilteredIterator( (IXml)sourceList, filter );

		// Cast to Object[], so only arrays of objects are turned into lists here; the filter is
		// ignored for arrays, collections, iterators and enumerations.
		if (sourceList.getClass().isArray()) {
			sourceList = Arrays.asList((Object[])sourceList);
		}
		
		if (sourceList instanceof Collection) {
			i = ((Collection)sourceList).iterator();
		} else if (sourceList instanceof Iterator) {
			i = (Iterator)sourceList;
		} else if( sourceList instanceof Map ){
		    // Map input becomes XML elements, one per key that passes the filter, with the value's
		    // string form as text.
		    i = getFilteredIterator( (Map)sourceList, filter );
		} else if( sourceList instanceof Enumeration ){
		    i = new EnumerationIterator( (Enumeration)sourceList );
		} else if( sourceList instanceof Integer ||
		           sourceList instanceof Long ||
		           sourceList instanceof Float ||
		           sourceList instanceof Double ||
		           sourceList instanceof Boolean ){
	        // Only these five wrapper types become a one-element list; others such as Short or
	        // Character reach the bean branch below.
	        List list = new ArrayList();
	        list.add( sourceList );
	        sourceList = list;
	        i = list.iterator();
		
		} else {
		    // Anything other types of Objects get introspected by default. It is the
		    // responsibility of the caller to ensure they do not pass any inappropriate
		    // input as input to a for loop that includes this case.
		    try {
                // Every readable property except class becomes a child element named after the
                // property, with the filter applied; introspection failures are rethrown unchecked
                // with the class name in the message.
                i = CollectionUtil.getFilteredIterator( CollectionUtil.getBeanProperties( sourceList ), filter );
            } catch (Exception e) {
        		String extStrPattern = Messages.getString("CollectionUtil.0"); //$NON-NLS-1$
        		String extStrMessage = StringUtil.printf(extStrPattern, sourceList.getClass().getName());
                throw new RuntimeException( extStrMessage, e );
            }
		}
		
		return i;
	}
	
    // ---------------------------------------------------------------
    // getFilteredIterator
    // do filtering for map input
    // ---------------------------------------------------------------
    public static Iterator getFilteredIterator( Map list, Object filter ){
        // The filter is itself passed through getIterator, so it can be a comma-separated string,
        // a list or an array of names, compared by their string form.
        Set nameSet = null;

        if( filter != null ){
            Iterator names = CollectionUtil.getIterator( filter );
            nameSet = new HashSet();
            while( names.hasNext() ){
                nameSet.add( names.next().toString() );
            }
        }
        
        // Copy the matching entries into child elements of a List element
        IXml filteredList = XmlUtil.create( "List" );
        Iterator i = list.keySet().iterator();
        while( i.hasNext() ){
            // Keys are cast to String, so a map with other key types fails here.
            String name = (String)i.next();
            if( nameSet != null && !nameSet.contains( name ) )
                continue;
            // A null value becomes empty text.
            String value = list.get( name ) == null ? "" : list.get( name ).toString();
            IXml child = filteredList.addChildElement( name );
            child.setText( value );
        }
        // Callers receive IXml child elements of a new List element, not map entries.
        return filteredList.getChildren().iterator();
    }

    // ---------------------------------------------------------------
    // getFilteredIterator
    // do filtering for IXml input
    // ---------------------------------------------------------------
    public static Iterator getFilteredIterator( IXml list, Object filter ){
        // Without a filter every child of the element is returned.
        if( filter == null )
            return list.getChildren().iterator();

        Iterator names = CollectionUtil.getIterator( filter );
        Set nameSet = new HashSet();
        while( names.hasNext() ){
            nameSet.add( names.next().toString() );
        }
        
        // Element names are matched without their namespace prefix
        List filteredList = new ArrayList();
        for( IXml child = list.getFirstChildElement(); child != null; child = child.getNextSiblingElement() ){
            // A namespace prefix is dropped before matching, so a filter name "Price" selects both
            // "Price" and "ns:Price".
            String name = child.getName();
            int pos = name.indexOf(":");
            if (pos > -1) {
                name = name.substring(pos + 1);
            }
            if( nameSet.contains( name ) ){
                filteredList.add( child );
            }
        }
        return filteredList.iterator();
    }

	/**
	 * Maps each property name to its getter's result, nulls included; class is left out, and
	 * properties whose getter fails, such as write-only ones with no read method, are skipped
	 * after their stack trace is printed.
	 */
	public static Map getBeanProperties( Object bean ) throws Exception {
	    Map map = new HashMap();
	    
	    BeanInfo info = Introspector.getBeanInfo( bean.getClass() );

	    PropertyDescriptor[] properties = info.getPropertyDescriptors();
	    for( int i = 0; i < properties.length; i++ ){
	        PropertyDescriptor prop = properties[i];
	        String name = prop.getName();
	        if ("class".equals(name)) {
	            continue; // don't include
	        }
	        try {
		        Method getter = prop.getReadMethod();
		        map.put( name, getter.invoke( bean ) );
	        } catch (Exception e) {
	            // just ignore the getters that we can't run - setters-only will end up in this category
	            e.printStackTrace();
	        }
	    }
	    return map;
	}

    /**
     * Walks a bean's properties in descriptor order and returns each getter's value; unlike
     * getBeanProperties it includes the class property and returns null where a getter fails.
     */
    static class BeanPropertyIterator implements Iterator {
        private Object bean;
        private int ix = 0;
        private PropertyDescriptor[] propertyDescriptors;
        
        public BeanPropertyIterator( Object bean ) throws Exception {
            this.bean = bean;
    	    BeanInfo info = Introspector.getBeanInfo( bean.getClass() );
    	    propertyDescriptors = info.getPropertyDescriptors();
        }
        
		public boolean hasNext() {
			if( propertyDescriptors != null && ix < propertyDescriptors.length )
				return true;
			return false;
		}
		public Object next() {
		    PropertyDescriptor prop = propertyDescriptors[ ix++ ];
	        try {
		        Method getter = prop.getReadMethod();
		        return getter.invoke( bean );
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
    }

    /**
     * Adapts an Enumeration to Iterator; removal is not supported.
     */
    static class EnumerationIterator implements Iterator {
        private Enumeration e;

        public EnumerationIterator( Enumeration e ){
            this.e = e;
        }

        public boolean hasNext() {
            return e.hasMoreElements();
        }

        public Object next() {
            return e.nextElement();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
	
	/**
	 * Yields all of i1, then all of i2; either may be null, and next returns null instead of
	 * throwing once both are exhausted.
	 */
	static class DualIterator implements Iterator {
		Iterator i1;
		Iterator i2;
		
		public DualIterator(Iterator i1, Iterator i2) {
			this.i1 = i1;
			this.i2 = i2;
		}
		
		public boolean hasNext() {
		    if (i1 != null && i1.hasNext())
				return true;
			if (i2 != null && i2.hasNext())
				return true;
			return false;
		}
	
		public Object next() {
			if (i1 != null && i1.hasNext()) {
				return i1.next();
			}
			if (i2 != null && i2.hasNext()) {
				return i2.next();
			}
			
			return null;
		}
	
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	
	/**
	 * Each source is normalized and filtered on its own by getIterator before the two are chained.
	 */
	public static Iterator getMergedIterator(Object source1,
			String filter1,
			Object source2,
			String filter2) {
		return new DualIterator(getIterator(source1, filter1), getIterator(source2, filter2));
		
	}

	// Returns the first element whose hash code equals the given id
	public static Object getObject(Integer id, Iterator iter) {
		Object o = null;
		// Matching is by hash code, so of two objects with equal hash codes the first wins; id
		// must not be null, the iterator is consumed up to the match or to its end, and null is
		// returned when nothing matches.
		int val = id.intValue();
		while (iter.hasNext()) {
			Object o2 = iter.next();
			if (o2.hashCode() == val) {
				o = o2;
				break;
			}
		}
		return o;
	}

	// replace all instances of commas with an unlikely escape sequence,
	// so we can tokenize on normal commas, without worrying about anything
	// in the parameter.
	public static String escapeCommas(String s) {
	    if( s != null )
	        s = s.replace( ',', ESCAPED_COMMMA );
	    return s;
	}
	public static String unescapeCommas(String s) {
	    if( s != null )
	        s = s.replace( ESCAPED_COMMMA, ',' );
	    return s;
	}
	
	/**
	 * Each element's string form is escaped and joined with commas, so ["a,b", "c"] parses back
	 * through getIterator as "a,b" and "c"; getIterator also trims every entry, so surrounding
	 * spaces are lost.
	 */
	public static String buildCommaSeparatedListString(Iterator i) {
	    String sep = "";
	    StringBuffer buf = new StringBuffer(256);
	    while( i.hasNext() ){
	        String el = i.next().toString();
	        buf.append( sep );
	        buf.append( escapeCommas(el) );
	        sep = ",";
	    }
	    return buf.toString();
	}
	
}
