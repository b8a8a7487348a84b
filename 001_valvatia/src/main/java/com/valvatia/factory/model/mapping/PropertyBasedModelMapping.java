/*
 * Maps a model ID to the value of a named property looked up in the external model property store,
 * and returns the ID unchanged when that model has no such property.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.mapping.Mapping;

import java.util.Collection;
import java.util.Iterator;

public class PropertyBasedModelMapping implements Mapping
{
	protected String propertyName;

	public PropertyBasedModelMapping( String propertyName )
	{
		this.propertyName = propertyName;
	}

	public String performMapping( String modelID )
	{
		return getModelFromProperty( modelID, propertyName );
	}

	protected String getModelFromProperty( String modelID, String propertyName )
	{
		String replacementModel = null;

		Collection quads =
			SourceModelManager.getExternalModelProperties().findByModelID(
				modelID );
		Iterator i = quads.iterator();
		// The loop does not stop at the first hit, so if several properties share the name, the
		// last one returned wins.
		while ( i.hasNext() )
		{
			Quadruple quad = (Quadruple) i.next();
			if ( quad.getPropertyName().equals( propertyName ) )
			{
				replacementModel = quad.getPropertyValue();
			}
		}

		if ( replacementModel == null )
			return modelID;

		return replacementModel;
	}
}
