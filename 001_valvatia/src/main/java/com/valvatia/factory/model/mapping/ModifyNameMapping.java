package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.mapping.Mapping;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Mapping that modifies a part of the service name using a regular expression
 */
public class ModifyNameMapping implements Mapping
{
	public static final String PATTERN_ATTRIBUTE = "pattern";
	protected String pattern;

	public static final String REPLACEMENT_ATTRIBUTE = "replacement";
	protected String replacement;

	protected RE expr;

	/**
	 * The pattern is compiled once here, and a bad pattern makes construction fail with
	 * RESyntaxException.
	 */
	public ModifyNameMapping( IXml definitionNode )
		throws RESyntaxException
	{
		pattern = definitionNode.getAttribute( PATTERN_ATTRIBUTE );
		replacement = definitionNode.getAttribute( REPLACEMENT_ATTRIBUTE );

		// try to parse the pattern as a regular expression
		expr = new RE( pattern );
	}

	/**
	 * Only the first match in the id is replaced; later occurrences stay as they are.
	 */
	public String performMapping( String modelID )
	{
		return expr.subst( modelID, replacement, RE.REPLACE_FIRSTONLY );
	}
}
