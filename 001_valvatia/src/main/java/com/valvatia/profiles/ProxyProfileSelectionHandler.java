package com.valvatia.profiles;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.webapp.ModelInstanceCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Description: Selects the appropriate profile for a given user. Uses a proxy
 * class to do the selecting. The class names are configured by name (not class).
 * </p>
 */
public class ProxyProfileSelectionHandler extends SelectionHandlerBase implements SegmentList 
{
	/**
	 * init must run before selectProfile or getSegments, since both read from the properties map
	 * without a null check.
	 */
	public final String SELECTION_CLASS_PROPERTY = "SelectionClass";
	public final String SEGMENT_CLASS_PROPERTY = "SegmentListClass";
	
	private Map properties = null;
    
	/* 
	 * @see com.valvatia.profiles.ProfileSelection#init(Map)
	 */
	public void init(Map properties)
	{
		this.properties = properties;
	}

	/**
	 * Selects the appropriate profile for a given user. Tries to get
	 * the selection based on the Selection class and configuration, otherwise
	 * it defaults to using the default profile name.
	 * 
	 * @param	h_req
	 *			Servlet request object
	 * @param	profileSet
	 * 			The ProfileSet to select from
	 * @param	modelName
	 *			The name of the model being used
	 * @param	explicitProfileName
	 *			A name of a profile to use (if the application specifies it - can be
	 * 			null or empty)
	 * @return The Profile that the user has been assigned to.
	 */
	public String selectProfile( HttpServletRequest h_req, ProfileSet profileSet, String modelName, String explicitProfileName, ModelInstanceCreator modelInstanceCreator )
	{
		// A validated explicit profile wins before any configured class is consulted. No segments
		// are passed for that check.
		if (validateExplicitProfile(h_req, explicitProfileName, profileSet, null))
			return explicitProfileName;
		
		String strSelectionClassName = (String)properties.get( SELECTION_CLASS_PROPERTY );
		if( strSelectionClassName == null )
			return "Default";

		// A fresh loader and a fresh instance are made on every call, and init runs on that
		// instance each time.
		ClassLoader loader = new ServiceClassLoader();
		Class currentClass = null;
		Object current = null;
		try
		{
			currentClass = loader.loadClass( strSelectionClassName );
		}
		catch( ClassNotFoundException e )
		{
			// do nothing (using default )
			return "Default";
		}

		// Any Throwable during instantiation, not only a missing constructor, falls back to
		// "Default". The class needs an accessible no-argument constructor.
		try
		{
			current = currentClass.newInstance();
		}
		catch( Throwable ncdf )
		{
			// do nothing
			return  "Default";
		}

		// A loaded class that is not a ProfileSelection also yields "Default". The delegate
		// receives the same properties map.
		if( current instanceof ProfileSelection )
		{
			((ProfileSelection)current).init( properties );
			return ((ProfileSelection) current).selectProfile(h_req, profileSet, modelName, explicitProfileName, modelInstanceCreator);
		}
		return  "Default";
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.SegmentList#getSegments(com.valvatia.profiles.ProfileSet)
	 */
	public Iterator getSegments(ProfileSet profileSet) {
		// Every fallback path returns an empty iterator rather than null.
		List segments = new ArrayList();
		String strSegmentClassName = (String)properties.get(SEGMENT_CLASS_PROPERTY);
		if (strSegmentClassName == null) {
			return segments.iterator();
		}
		ClassLoader loader = new ServiceClassLoader();
		Class currentClass = null;
		Object current = null;
		try {
			currentClass = loader.loadClass( strSegmentClassName );
		}
		catch( ClassNotFoundException e ) {
			// do nothing (using default )
			return segments.iterator();
		}

		try {
			current = currentClass.newInstance();
		}
		catch( Throwable ncdf ) {
			// do nothing
			return segments.iterator();
		}
		if (current instanceof SegmentList) {
			((SegmentList)current).init(properties);
			return ((SegmentList)current).getSegments(profileSet);
		}
		return segments.iterator();
	}
}
