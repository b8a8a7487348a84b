package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;

import java.util.Map;

/**
 * just like an element alias, but a little bigger
 */
public class ContainerAlias extends Container {

    /**
     * The container that data source, save code and repeating parent calls are forwarded to.
     */
    private Container alias;

    public ContainerAlias(Container alias, BuilderCall builderCall, Container parent) {

        // Web app, name, type and schema path are taken from the aliased container at
        // construction.
        super(alias.getWebApp(), builderCall, parent, alias.getName(), alias.getType(), alias.getSchemaPath());

        this.alias = alias;
        
        // copy all the properties to ourself.
       alias.copyPropertiesTo(this);

    }


	public String getRepeatingParentDataSourceString() {
		return alias.getRepeatingParentDataSourceString();
	}


	/**
	 * set the datasource override to the alias
	 * @param s
	 */
	public void setDataSourceOverride(String s)
	{
		// Changes the aliased container itself, so every alias of it sees the new override.
		alias.setDataSourceOverride(s);    
	}
	/**
	 * get the datasource override from the alias
	 */
	public String getDataSourceOverride()
	{
		return alias.getDataSourceOverride();
	}


	/**
	 * @see com.valvatia.builders.webapp.pageautomation.content.Container#addDataSaveCode(CodeGenerationContext, String, String)
	 */
	public boolean addDataSaveCode(
		CodeGenerationContext context,
		String dataRootName,
		String requestInputsSuffix) {

		return alias.addDataSaveCode(context, dataRootName, requestInputsSuffix);
	}


	/**
	 * @see com.valvatia.builders.webapp.pageautomation.content.Container#getAppliedDataSourceString()
	 */
	public String getAppliedDataSourceString() {
		return alias.getAppliedDataSourceString();
	}

	public String getDataSourceString() {
		return alias.getDataSourceString();
	}
	
	public Object getProperty(String key) {
		// Lookup order: this alias's local properties, then the aliased container's local
		// properties, then the inherited lookup, but only when there is a parent. A stored null
		// counts as absent.
		Object result = null;

		if (localProperties != null) {
			result = localProperties.get(key);
		}
		if (result == null) {
			Map aliasProps = alias.getLocalProperties();
			if (aliasProps != null) {
				result = aliasProps.get(key);
			}
		}
		if (result == null && parent != null) {
			result = super.getProperty(key);
		}

		return result;
	}


}
