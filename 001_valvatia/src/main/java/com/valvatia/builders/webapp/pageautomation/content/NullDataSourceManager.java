/*
 * A DataSourceManager that does nothing: each method returns false, null, zero or its string
 * argument unchanged. Callers must accept null where another manager would produce a data source,
 * separator or counter variable.
 */
package com.valvatia.builders.webapp.pageautomation.content;

public class NullDataSourceManager implements DataSourceManager {

	public boolean addDataSaveCode(Container container,
			CodeGenerationContext context, String dataRootName,
			String requestInputsSuffix) {
		return false;
	}

	public boolean addDataSaveCode(Leaf leaf, CodeGenerationContext context,
			String dataRootName, String requestInputsSuffix) {
		return false;
	}

	/**
	 * This and the other pass-through methods leave names and references exactly as given.
	 */
	public String cleanUpDataSourceExtension(String dataSourceExtension) {
		return dataSourceExtension;
	}

	public boolean constructSaveDataMethod(PageReference pageReference,
			CodeGenerationContext context, String postSaveAction) {
		return false;
	}

	public String getAppliedCounterVarString(Container container) {
		return null;
	}

	public String getAppliedDataSourceString(Element element) {
		return null;
	}

	public String getDataSourceSeparator() {
		return null;
	}
	public String extendParentDataSource(String parentDataSource, String dataSourceExtension) {
		return null;
	}

	public int getLoopVarType() {
		return 0;
	}

	public String sanitizeIndirectReference(String indirectRef) {
		return indirectRef;
	}

	public String extendNameMorphSuffix(Container container, String nameMorphSuffix) {
		return nameMorphSuffix;
	}

}
