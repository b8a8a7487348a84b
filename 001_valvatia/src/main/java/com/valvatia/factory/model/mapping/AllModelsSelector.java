/*
 * Selects every model ID whenever the shared where/when environment checks pass, and reports
 * Integer.MAX_VALUE as its priority value.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

public class AllModelsSelector extends BaseSelector
{
	public AllModelsSelector( IXml definitionNode )
	{
		super( definitionNode );
	}

	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		return true;
	}
	public int getPriority()
	{
		return Integer.MAX_VALUE;
	}
}
