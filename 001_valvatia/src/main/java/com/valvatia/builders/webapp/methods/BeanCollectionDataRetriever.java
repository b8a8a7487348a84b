package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Description:  Retrieval of a Collection of beans from a variable or a method.
 */
public class BeanCollectionDataRetriever implements CollectionDataRetriever, WebAppAccessConsumer {

    /**
     * Both message templates are looked up once, when the class loads.
     */
    private static final String EXCEPTION_INVOKING_METHOD_MSG = Messages.getString( "BeanCollectionDataRetriever.method_exception" );

    private static final String UNEXPECTED_OBJECT_TYPE_MSG = Messages.getString( "BeanCollectionDataRetriever.unexpected_type" );


    private static final boolean DEBUG = false;

    /**
     * The variable that holds the bean collection.
     */
    private Variable collectionVar;

    /**
     * The <code>Method</code> to call to get a collection or <code>Iterator</code>.
     */
    private Method	ljoMethod = null;

    /**
     * The <code>Method</code> to call to get a collection or <code>Iterator</code>.
     */
    private com.valvatia.webapp.Method	webappMethod = null;

    /**
     * Used to call webapp methods.
     */
    private WebAppAccess waa = null;

    /**
     * The Collection.
     */
    private Collection collection = null;

    /**
     * Holds the rows copied from an Iterator source. The same Vector is reused and returned on
     * every such call, not a new one each time.
     */
    private Vector cachedRows = null;

    // reads the collection from the given variable
    public BeanCollectionDataRetriever( Variable v )
    {
        collectionVar = v;
    }

    /**
     * Create a new BeanCollectionDataRetriever that calls the specified <code>Method</code> in order to get
     * a collection object.
     *
     */
    public BeanCollectionDataRetriever( Variable ljo, Method m )
    {
        // Here the variable's value is the object that ljoMethod is invoked on.
        collectionVar = ljo; // not really a collection
        ljoMethod = m;
    }

    /**
     * Create a new BeanCollectionDataRetriever that calls the specified <code>Method</code> in order to get
     * a collection object.
     *
     */
    public BeanCollectionDataRetriever( com.valvatia.webapp.Method m )
    {
        webappMethod = m;
    }

    public Variable getCollectionVar()
    {
        return collectionVar;
    }

    /**
     * Sets the WebAppAccess to this object. This is needed to call methods if necessary.
     */
    public void setWebAppAccess( WebAppAccess wa )
    {
        waa = wa;
    }

    /**
     * Copies the elements of an Iterator into cachedRows, because an Iterator can be walked only
     * once and the rows must be counted and traversed again.
     */
    private Collection buildCollection( Iterator iter )
    {
        if ( cachedRows == null )
            cachedRows = new Vector();
        if ( ! iter.hasNext() )
        {
            cachedRows.clear();
            return cachedRows;
        }
        cachedRows.clear();

        while ( iter.hasNext() )
        {
            cachedRows.add( iter.next() );
        }
        return cachedRows;
    }

	/**
	 * Return the Collection that contains the actual data objects.
	 *
	 * @return	 the Collection that contains the actual data objects.
	 */
	private Collection getCollection()
	{
		// Sources are tried in a fixed order: ljoMethod, webappMethod, the value of collectionVar,
		// then the collection field. The two-argument constructor sets both ljoMethod and
		// collectionVar, so ljoMethod must be tested first.
		if ( ljoMethod != null )
        {
			try
            {
				// The null argument array calls a no-argument method on the value of
				// collectionVar.
				Object o = ljoMethod.invoke( collectionVar.getValue(), null );
                // The result may be a Collection, an Iterator (copied into cachedRows) or null.
                // Any other type is rejected.
                if ( o == null )
                    return null;
                if ( o instanceof Collection )
                    return (Collection)o;
                if ( !( o instanceof Iterator ) )
                {
                    throw new com.valvatia.util.WrappedException( StringUtil.printf( UNEXPECTED_OBJECT_TYPE_MSG, o.getClass().getName() ) );
                }
                return buildCollection( (Iterator)o );
			}
			catch( Exception e )
            {
				// This catch also receives the type error thrown above, so callers see this
				// message naming collectionVar instead.
				throw new com.valvatia.util.WrappedException( StringUtil.printf( EXCEPTION_INVOKING_METHOD_MSG, collectionVar ) );
			}

		}
        if ( webappMethod != null )
        {
            // The result is cast directly, so the webapp method must return a Collection or null.
            // An Iterator is not converted on this path.
            return (Collection)waa.callMethod( webappMethod.getName() );
        }
        if ( collectionVar != null )
        {
            Object o = collectionVar.getValue();
            if ( o == null )
                return null;
            if ( o instanceof Collection )
                return (Collection)o;
            if ( !( o instanceof Iterator ) )
            {
                throw new com.valvatia.util.WrappedException( StringUtil.printf( UNEXPECTED_OBJECT_TYPE_MSG, o.getClass().getName() ) );
            }
            return buildCollection( (Iterator)o );
        }
        else
            return collection;
	}

    /**
     * Returns the first element whose hashCode equals the argument, or null if none does. Elements
     * with equal hash codes are not told apart.
     */
    public Object getObj( int hashcode )
    {
        Collection c = getCollection();
        if ( c == null )
            return null;
        Iterator iter = c.iterator();
        while( iter.hasNext() )
        {
            Object o = iter.next();
            if ( o.hashCode() == hashcode )
                return o;
        }
        return null;
    }

	/**
	 * Return a collection of objects starting at the specified data index. In a data object that does not have references this
	 * may just be a subset of the entire collection or a copy.
	 *
	 * @param	startRow	the index at which the list of rows should start.
	 *
	 * @return	the collection of rows
	 */
	public Collection getCollection( int startRow )
	{
		// Asks for every row from startRow to the end. For example, 10 rows with startRow 3
		// requests 7 rows.
		return getRowSubset( startRow, getRowCount() - startRow );
	}

	/**
	 * Return the up-to-date collection of rows. This assumes that all changes to the rows from
	 * the client have been pushed to this object and any deletions have been done.
	 *
	 * @return	the collection of rows
	 */
	public Collection getUpdatedCollection()
    {
        return getCollection();
    }

    public IXml getData( int startRow )
    {
        // This retriever always throws here. Rows are read through the Collection methods instead.
        throw new NoSuchMethodError();
    }


	/**
	 * Return the number of rows that is recommended to be delivered to the client.
	 * This will be a value less than or equal to the total number of rows in the data object
	 * and yet large enough to provide a decent buffer to the client with the current startRow.
	 *
	 * This should be called and used along with a getData() call whenever the intended data
	 * recipient is a client display.
	 *
	 * @return	the recommended number of rows
	 */
	public int getFetchSize()
	{
        // The recommendation is the whole collection, so every row is delivered at once.
        return getRowCount();
	}

	/**
	 * Return a subset of the row collection.
	 *
	 * @param	start	the index of the first object to be returned.
	 * @param	n		the number of rows requested
	 *
	 * @return	the collection of rows
	 */
	public Collection getRowSubset( int start, int n )
	{
		// Each call reads the source again, so a method source is invoked again and an Iterator
		// result is copied again.
		Collection c = getCollection();
		Collection d = new Vector();

		// Bad or missing input returns an empty Vector rather than throwing. A count past the end
		// is cut short by the hasNext check below: size 5, start 3 and n 10 return 2 rows.
		if ( start < 0 || n < 0 || c == null || start >= c.size() )
            return d;

        Iterator iter = c.iterator();
        // Cannot run past the end, because start < size was checked above.
        for ( int i = 0; i < start; ++i )
            iter.next();
		for ( int i = 0; i < n && iter.hasNext(); ++i )
            d.add( iter.next() );

		return d;
	}

	/**
	 * Return the total number of rows in the data object.
	 *
	 * @return	the number of rows
	 */
	public int getRowCount()
	{
		Collection c = getCollection();
		return ( c == null ) ? 0 : c.size();
	}

    /**
     * Return an instance of BeanCollectionDataRetriever which retrieve
     * data from the specified reference.
     *
     * @param webAppAccess the <code>WebAppAccess</code> for retrieving values and
     *            calling methods
     * @param reference reference which indicates a Bean collection
     */
    public static BeanCollectionDataRetriever getRetriever( WebAppAccess webAppAccess, String reference )
    {
        String varname = null;

        // The name is everything after the 12-character prefix up to the closing brace. For
        // example, ${Variables/Orders} gives Orders.
        if ( reference.startsWith( "${Variables/" ) )
            varname = reference.substring( 12, reference.length() - 1 );

        if (varname != null)
            return new BeanCollectionDataRetriever(webAppAccess.getVariables().getVariable(varname));
        else if ( reference.startsWith("${MethodCall/") )
        {
            // grab method_name from ${MethodCall/method_name/argument??}
            int pos = reference.indexOf("/");
            // pos is the slash after MethodCall. pos2 is the next slash, counted from pos + 1.
            // Both ${MethodCall/getRows} and ${MethodCall/getRows/x} give getRows.
            int pos2 = reference.substring(pos + 1).indexOf( "/" );
            String refname;
            if ( pos2 < 0 )
                refname = reference.substring( pos + 1, reference.length() - 1 );
            else
                refname = reference.substring( pos + 1, pos + 1 + pos2 );

            // see if referent is a webapp method.
            com.valvatia.webapp.Method m = webAppAccess.getWebApp().getMethod( refname );
            // A webapp method with that name wins over the obj.method form.
            if ( m != null )
                return new BeanCollectionDataRetriever( m );

            else if ( refname.indexOf(".") > 0 )
            {
                // see if referent is method on an ljo (class.method)
                try
                {
                    // Splits at the first dot. The variable's class is loaded and searched for a
                    // public no-argument method. Any failure, including a missing variable, is
                    // wrapped.
                    pos = refname.indexOf( "." );
                    String ljoname = refname.substring( 0, pos );
                    Variable ljo = webAppAccess.getVariables().getVariable( ljoname );
                    String ljoclass = ljo.getObjectClassName();
                    Class c = Class.forName( ljoclass );
                    String methodname = refname.substring( pos + 1 );
                    Method m2 =
                        c.getMethod( methodname, null );

                    return new BeanCollectionDataRetriever( ljo, m2 );
                }
                catch( Exception e )
                {
                    throw new com.valvatia.util.WrappedException( e );
                }
            }
        }

        // throw the exception if all of these tests fail.
        throw new IllegalArgumentException(
            StringUtil.printf( Messages.getString("BeanCollectionDataRetriever.bad_reference"), reference ) );
    }

}
