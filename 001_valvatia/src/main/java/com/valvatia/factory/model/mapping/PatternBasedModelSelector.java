package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class PatternBasedModelSelector extends BaseSelector
{
	public static final String PATTERN_ATTRIBUTE = "pattern";
	protected RE expr;

	public PatternBasedModelSelector( IXml definitionNode )
		throws RESyntaxException
	{
		super( definitionNode );
		String pattern = definitionNode.getAttribute( PATTERN_ATTRIBUTE );
		// try to parse the pattern as a regular expression
		expr = new RE( pattern );
	}

	/**
	 * The constructor either sets expr or throws, so a constructed selector reaches the match
	 * unless something later clears expr.
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		if ( expr == null )
			return false;

		// use the regular expression to match the modelID
		// to see if we should be applied.
		return expr.match( modelID );
	}

	public int getPriority()
	{
		return 10;
	}
}
