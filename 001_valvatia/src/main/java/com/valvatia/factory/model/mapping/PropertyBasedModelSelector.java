package com.valvatia.factory.model.mapping;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

public class PropertyBasedModelSelector extends BaseSelector
{
	public static final String NAME_ATTRIBUTE = "name";
	protected String name;

	public static final String VALUE_ATTRIBUTE = "value";
	protected String value;

	public PropertyBasedModelSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
		value = definitionNode.getAttribute( VALUE_ATTRIBUTE );
	}

	/**
	 * A selector without a name never matches. Only the first property with that name is examined:
	 * an empty value matches on presence alone, otherwise that property's value is compared
	 * exactly, even if a later duplicate would match.
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		if ( name == null || name.length() == 0 )
			return false;

		// loop through the properties of the given model
		Collection quads = SourceModelManager.getExternalModelProperties().findByModelID( modelID );
		for (Iterator i=quads.iterator(); i.hasNext(); )
		{
			Quadruple quad = (Quadruple)i.next();

			// if we've found the right property...
			if ( quad.getPropertyName().equals( name ) )
			{
				// if no value to match, we've got a match.
				if ( value == null || value.length() == 0 )
				{
					return true;
				}
				// match the value
				return value.equals( quad.getPropertyValue() );
			}
		}

		// no property found
		return false;
	}

	public int getPriority()
	{
		return 10;
	}
}
