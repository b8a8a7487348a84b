/*
 * Extends DataRetriever with fetching a range of rows as a Collection.
 */
package com.valvatia.builders.webapp.methods;

import java.util.Collection;

public interface CollectionDataRetriever extends DataRetriever {
	public Collection getRowSubset(int startIdx, int endIdx);
}
