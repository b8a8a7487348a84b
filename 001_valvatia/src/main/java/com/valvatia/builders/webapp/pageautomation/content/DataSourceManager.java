package com.valvatia.builders.webapp.pageautomation.content;

/**
 * Data source handling that differs by the kind of data behind a container; BeanReference installs
 * a BeanDataSourceManager.
 */
public interface DataSourceManager {
	/**
	 * The values getLoopVarType may return.
	 */
	public static final int OBJECT_TYPE_OBJECT = 1;
	public static final int OBJECT_TYPE_XML = 2;

	public boolean addDataSaveCode(
		Container cnt,
		CodeGenerationContext context,
		String dataRootName,
		String requestInputsSuffix);

	public boolean addDataSaveCode(
		Leaf leaf,
		CodeGenerationContext context,
		String dataRootName,
		String requestInputsSuffix);

	public boolean constructSaveDataMethod(
		PageReference pr,
		CodeGenerationContext context,
		String dataRootName);

	/**
	 * decide whether we should strip the extension off a dataSource string,
	 * whether we should just send the string, or send the whole thing with
	 * extension, etc.
	 * 
	 * @param dataSource
	 * @return null if nothig to point at, truncated string otherwise.
	 */
	public String cleanUpDataSourceExtension(String dataSource);

	/**
	 * return the parentDataSourceString extended with the extension.
	 * 
	 * @param parentDataSrcString
	 * @param extension
	 * @return the extended data source string
	 */
	public String extendParentDataSource(
		String parentDataSrcString,
		String extension);

	/**
	 * Resolves the data source string an element actually uses, after extensions are applied.
	 */
	public String getAppliedDataSourceString(Element el);

	public String getAppliedCounterVarString(Container cnt);

	/**
	 * see the types of the things the iterators return for this
	 * DataSourceManager
	 * 
	 * @return either OBJECT_TYPE_OBJECT or OBJECT_TYPE_XML
	 */
	public int getLoopVarType();

	/**
	 * get the string used to mean different steps along the data path.
	 */
	public String getDataSourceSeparator();

	/**
	 * beans have indirect references -- if a getter of type Date(or other
	 * complicated thing) is used as a datasource, we should try to stick the
	 * morphing in the indirect reference implementation.  Sanitizes against this
	 * case -- makes sure we use the Getter as the Reference, not the value
	 * of the getter in points beyond the final reference.
	 *   
	 * @param datasourceString
	 * @return a reference as simple as possible w/ no morphing.
	 */
	public String sanitizeIndirectReference(String datasourceString);

	/**
	 * adding or deleting a row can have the action of changing the 
	 * name morphing of the repeating section -- i.e. new rows will hav 
	 * two underscores put in.  This call alters the name morphing
	 * as seen in the context of an inner PageReference of the container
	 * based on the "Delete Row Button Clicked"global property.
	 * 
	 * @param cnt
	 * @param name
	 * @return the extended name morph suffix
	 */
	public String extendNameMorphSuffix(Container cnt, String name);
}
