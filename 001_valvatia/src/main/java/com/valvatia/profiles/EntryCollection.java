/*
 * Collects profile definition entries under the "Entries" XML element, turning each child element
 * into a ProfileDefEntry kept in a key-sorted TreeMap.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;

import java.util.Map;
import java.util.TreeMap;

public class EntryCollection extends BaseItemCollection {

    protected IXmlDataAccess createNewObject(IXml tdEntry) throws ProfileException {
        return new ProfileDefEntry(tdEntry);
    }
    
    protected String getCollectionName() {
        return "Entries";
    }

    protected Map createNewMap() {
        return new TreeMap();
    }
}
