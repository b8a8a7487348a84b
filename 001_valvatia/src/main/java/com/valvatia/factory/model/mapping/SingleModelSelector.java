/*
 * Selects only the model whose ID equals the definition's name attribute exactly, case included,
 * after the shared where/when checks; its priority value is 1.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

public class SingleModelSelector extends BaseSelector
{
	public static final String NAME_ATTRIBUTE = "name";
	protected String name;

	public SingleModelSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
	}

	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		if ( name == null )
			return false;
		return modelID.equals( name );
	}
	public int getPriority()
	{
		return 1;
	}
}
