/*
 * Holds the optional where and when attributes read from a selector's definition node, plus a
 * parameter map supplied through setParameters. Subclasses call baseConditionsOK before their own
 * matching so that a rule can be limited to the server or non-server side and to generation or
 * non-generation time.
 */
package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.generation.GenerationManager;
import com.valvatia.util.IXml;
import com.valvatia.util.mapping.ParameterClient;
import com.valvatia.util.mapping.Selector;

import java.util.Map;

/**
 * Superclass of all model selectors
 */
public abstract class BaseSelector implements Selector,ParameterClient
{
	public static final String WHEN_ATTRIBUTE = "when";
	public static final String WHEN_REGEN = "regen-time";
	public static final String WHEN_RUNTIME = "run-time";

	public static final String WHERE_ATTRIBUTE = "where";
	public static final String WHERE_SERVER = "server";
	public static final String WHERE_DESIGNER = "designer";

	protected String when;
	protected String where;
	protected Map parameters;

	public BaseSelector( IXml definitionNode )
	{
		when = definitionNode.getAttribute( WHEN_ATTRIBUTE );
		where = definitionNode.getAttribute( WHERE_ATTRIBUTE );
	}

	protected boolean baseConditionsOK()
	{
		// make sure we're in the right mode (design-time, generation-time, runtime)
		if ( where != null && where.length() > 0 )
		{
			// Any where value other than server, ignoring case, means non-server; for example,
			// where=designer fails while BSConfig reports running on the server.
			boolean wantsServer = where.equalsIgnoreCase(WHERE_SERVER);
			if ( wantsServer != BSConfig.isRunningOnServer() )
			{
				return false;
			}
		}
		if ( when != null && when.length() > 0 )
		{
			// Likewise, any when value except regen-time requires generation to be inactive; an
			// absent or empty attribute skips the check.
			boolean wantsRegen = when.equalsIgnoreCase(WHEN_REGEN);
			if ( wantsRegen != GenerationManager.isGenerationActive() )
			{
				return false;
			}
		}
		return true;
	}

	public void setParameters( Map parameters )
	{
		this.parameters = parameters;
	}
}
