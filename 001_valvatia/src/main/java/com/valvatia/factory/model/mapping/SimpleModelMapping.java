/*
 * Maps any model ID to the fixed name from the definition's name attribute, or leaves the ID
 * unchanged when that attribute is absent.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.mapping.Mapping;

public class SimpleModelMapping implements Mapping
{
	public static final String NAME_ATTRIBUTE = "name";
	protected String name;

	public SimpleModelMapping( IXml definitionNode )
	{
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
	}

	public String performMapping( String modelID )
	{
		if ( name == null )
			return modelID;
		return name;
	}
}
