/*
 * Selects a model when the parameter map given through setParameters holds the configured value
 * under the configured name, after the shared where/when checks; the model ID itself is not
 * consulted.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;

public class ParameterValueSelector extends BaseSelector
{
	public static final String NAME_ATTRIBUTE = "name";
	protected String name;

	public static final String VALUE_ATTRIBUTE = "value";
	protected String value;

	public ParameterValueSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
		value = definitionNode.getAttribute( VALUE_ATTRIBUTE );
	}

	public boolean appliesTo( String objectID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		try
		{
			// Without a parameter map this selector never matches, and a name missing from the map
			// gives null, which the value never equals.
			if ( parameters == null )
				return false;
			Object parameterValue = parameters.get( name );
			return value.equals( parameterValue );
		}
		catch ( Exception e )
		{
			throw new WrappedException( e );
		}
	}
	public int getPriority()
	{
		return 10;
	}
}
