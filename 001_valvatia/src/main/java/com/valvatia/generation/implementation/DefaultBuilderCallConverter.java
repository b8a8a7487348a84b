/*
 * Rewrites a builder call so that it points at another builder definition, and copies input values
 * between configured names. configure reads the "copy" child elements of its XML into a map from
 * source name to destination name. convert then writes the new BuilderDefID into the call's XML,
 * clears its cache data and copies each non-empty source input to its destination. configure has
 * to run first, or convert copies nothing.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderCallConverter;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultBuilderCallConverter implements BuilderCallConverter
{
	/**
	 * Maps a source input name to a destination input name; a later copy element with the same
	 * source replaces the earlier pair.
	 */
	protected Map inputMappings;

	public DefaultBuilderCallConverter()
	{
		inputMappings = new HashMap();
	}

	/**
	 * @see com.valvatia.generation.BuilderCallConverter#configure(IXml)
	 */
	public void configure(IXml configData)
	{
		// Child elements with any name other than "copy" are skipped without error.
		for (IXml mapping = configData.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement())
		{
			if (mapping.getName().equals("copy"))
			{
				String source = mapping.getAttribute("source");
				String dest = mapping.getAttribute("destination");
				if (source == null || source.length() == 0 || dest == null || dest.length() == 0)
				{
					String msg = StringUtil.printf(Messages.getString("DefaultBuilderCallConverter.0"), mapping); //$NON-NLS-1$
					throw new RuntimeException(msg);
				}
				inputMappings.put(source, dest);
			}
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderCallConverter#convert(BuilderCall, String)
	 */
	public void convert(BuilderCall call, String builderDefID)
	{
		// convert only accepts calls that are BuilderCallInternal; any other BuilderCall throws
		// ClassCastException here.
		BuilderCallInternal icall = (BuilderCallInternal) call;
		icall.getXml().setText("BuilderDefID", builderDefID);
		icall.clearCacheData("");

		BuilderInputs builderInputs = call.getBuilderInputs();

		// HashMap iteration order is unspecified, so when one pair's destination is another pair's
		// source, the copied values depend on that order.
		for (Iterator i = inputMappings.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			String source = (String) entry.getKey();
			String dest = (String) entry.getValue();
			Object newValue = builderInputs.getObject(source, null);
			// A missing, null or empty-string source leaves the destination as it was; for
			// example, source "a" holding "" does not overwrite destination "b".
			if (newValue != null && newValue.toString().length() != 0)
			{
				builderInputs.setObject(dest, newValue);
			}
		}
	}
}
