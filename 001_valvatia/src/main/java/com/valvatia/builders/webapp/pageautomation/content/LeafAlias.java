/*
 * A Leaf that stands in for another Leaf under a different parent. It takes the target's web app,
 * name and type and copies its properties. Data-saving and data-source queries are then forwarded
 * to the target.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;

import java.util.Map;

//////////////////////////////////////////////////
//
// class LeafAlias
//
//////////////////////////////////////////////////

public class LeafAlias extends Leaf
{
	private Leaf alias;

	public Leaf getAlias() {
		return alias;
	}
	public LeafAlias(Leaf alias, BuilderCall builderCall, Container parent) {
		super(	alias.getWebApp(),
				builderCall,
				parent, 
				alias.getName(),
				alias.getType() 
				);
		this.alias=alias;
		alias.copyPropertiesTo(this);
	}
	/**
	 * Read-only always forces display. Otherwise a type already set on this alias is kept, and
	 * only an undetermined one is taken from the aliased leaf.
	 */
	protected int chooseInputOutputType() {
		if (isReadOnly)
			inputOutputType = IOT_DISPLAY;
		else {
			// -1: not yet determined, take it from the aliased leaf
			if (inputOutputType==IOT_UNKNOWN)
				inputOutputType = alias.chooseInputOutputType();
		}
		return inputOutputType;
	}
	//////////////////////////////////////////////////
	//
	// public boolean addDataSaveCode()
	//
	//////////////////////////////////////////////////
	public boolean addDataSaveCode(CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
		return alias.addDataSaveCode(context, dataRootName, requestInputsSuffix);
	}
	public String getAppliedDataSourceString()
	{
		return alias.getAppliedDataSourceString();
	}
	public String getDataSourceString() {
		return alias.getDataSourceString();
	}
	/**
	 * Lookup order: this alias's own local properties, then the aliased leaf's local properties,
	 * then the inherited lookup. The inherited step is skipped when this alias has no parent.
	 */
	public Object getProperty(String key) {
		Object result = null;
		if ( localProperties != null )
			result = localProperties.get(key);
		if (result==null) {
			Map aliasProps = alias.getLocalProperties();
			if (aliasProps != null)
				result = aliasProps.get(key);
		}
		if ((result==null) && (parent != null))
			result = super.getProperty(key);
		return result;
	}
}
