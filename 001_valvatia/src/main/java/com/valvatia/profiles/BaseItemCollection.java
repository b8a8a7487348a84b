/*
 * Keeps a name-keyed set of IXmlDataAccess items and converts it to and from IXml trees. The map
 * is created lazily by createNewMap, a key-sorted TreeMap unless overridden, so every accessor
 * treats a null map as empty. Subclasses supply getCollectionName, the element that wraps the
 * items, and createNewObject, which builds one item from a child element; setFromIXml and
 * addToIXml use both. Items enter through addItem, which rejects a duplicate key, while modifyItem
 * updates an existing item in place.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

abstract public class BaseItemCollection implements IProfileDefines, Serializable {

    private Map items = null;
    /**
     * Returned by iterator() while no map exists; it comes from an empty map, so hasNext is false
     * for every caller.
     */
    private static final transient Iterator emptyIterator = new HashMap().values().iterator();

    /**
     * Builds the copy through the subclass's public no-arg constructor, so a subclass without one
     * fails with a RuntimeException; the new map holds each item's clone rather than the item
     * itself.
     */
    public Object clone() {

        BaseItemCollection obj = null;
        try {     
            obj = (BaseItemCollection) this.getClass().newInstance();
        } catch(java.lang.IllegalAccessException ex) {
            throw new RuntimeException(ex.getMessage());
        } catch(java.lang.InstantiationException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        
        if(this.items == null) return obj;
         
        obj.items = createNewMap();
        
        Set keys = items.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            IXmlDataAccess dobj = (IXmlDataAccess) items.get(key);
            obj.items.put(key, dobj.clone());
        }     
      
        return obj;
        
    }
    
    /**
     * Replaces this collection's contents with the other's entries; putAll copies references, so
     * both collections then share the same item objects.
     */
    void setItems(BaseItemCollection coll) {
        if (items == null) {
            items = createNewMap();
        } else {
            items.clear();
        }
        if (coll.items != null)
            items.putAll(coll.items);
    }

    IXmlDataAccess getItem(String strName) {
        if (items == null)
            return null;
        return (IXmlDataAccess)items.get(strName);
    }

    void addItem(IXmlDataAccess item) throws ProfileException {
        addItem(item.getName(), item);
    }

    /**
     * A null item is ignored; a key already present raises ProfileException (DUPLICATE_ITEM_IN),
     * so this never replaces an entry.
     */
    void addItem(String key, IXmlDataAccess item) throws ProfileException {
        if (item == null) {
            return;
        }
        
        if (containsItem(key)) {

            String msg = Message.format(ProfileRes.res(),
                        "DUPLICATE_ITEM_IN", item.getName());
            throw new ProfileException(msg);
        }
        if (items == null) {
            items = createNewMap();
        }
        items.put(key, item);
    }

    void removeItem(String strName) {
        if (items == null)
            return;
        items.remove(strName);
    }

    /**
     * Fails with INVALID_NAME when nothing is stored yet, when either name is null or empty, or
     * when the old name is absent. The item's name is set before re-keying; put replaces any item
     * already stored under the new name.
     */
    void renameItem(String strOldName, String strNewName) throws ProfileException {

        if (items == null || strOldName == null || strOldName.length() <= 0 ||
            strNewName == null || strNewName.length() <= 0) {

            String msg = Message.format(ProfileRes.res(), "INVALID_NAME", strOldName);
            throw new ProfileException(msg);
        }

        IXmlDataAccess o = (IXmlDataAccess)items.get(strOldName);

        if (o == null) {
            String msg = Message.format(ProfileRes.res(), "INVALID_NAME", strOldName);
            throw new ProfileException(msg);
        }

        o.setName(strNewName);
        items.remove(strOldName);
        items.put(strNewName, o);
    }

    Iterator iterator() {
        if (items == null)
            return emptyIterator;
        return items.values().iterator();
    }

    boolean containsItem(String strName) {
        if (items == null)
            return false;
        return items.containsKey(strName);
    }

    void modifyItem(IXmlDataAccess item) throws ProfileException {
        if (item == null) {
            return;
        }
        // A present name is merged into the stored object by update, keeping that instance;
        // otherwise the item is added as a new entry.
        if (containsItem(item.getName())) {

            IXmlDataAccess o = getItem(item.getName());
            o.update(item);
        } else {
            addItem(item);
        }
    }

    abstract protected String getCollectionName();

    /**
     * Two collections without a map are equal; one without a map never equals one with a map, even
     * an empty one; otherwise Map.equals compares keys and items, across any subclasses.
     */
    public boolean equals(Object obj) {

        if (obj == this)
            return true;
        if (!(obj instanceof BaseItemCollection))
            return false;

        BaseItemCollection coll = (BaseItemCollection)obj;

        if (items == null && coll.items == null) {
            return true;
        }
        if (items == null || coll.items == null) {
            return false;
        }
        return items.equals(coll.items);
    }

    protected Map createNewMap() {
        return new TreeMap();
    }

    abstract protected IXmlDataAccess createNewObject(IXml tdData) throws ProfileException;

    /**
     * The collection element is added even with no items; an item whose getAsIXml returns null is
     * left out, and a value that is not IXmlDataAccess aborts with ProfileException.
     */
    void addToIXml(IXml tdParent, boolean getAll) throws ProfileException {

        IXml tdCollection = tdParent.addChildElement(getCollectionName());

        for (Iterator iter = iterator(); iter.hasNext(); ) {

            Object o = iter.next();
            if (!(o instanceof IXmlDataAccess)) {

                String msg = Message.format(ProfileRes.res(),
                        "INVALID_OBJECT_IN_LIST", getClass().getName());
                throw new ProfileException(msg);
            }
            IXmlDataAccess obj = (IXmlDataAccess)o;
            IXml tdItem = obj.getAsIXml(getAll);
            if (tdItem != null) {
                tdCollection.addChildElement(tdItem);
            }
        }
    }

    /**
     * A missing collection element leaves the items unchanged. Each child becomes one item added
     * by name, so a repeated name throws ProfileException after the earlier children were already
     * added.
     */
    void setFromIXml(IXml tdData) throws ProfileException {

        IXml tdCollection = tdData.findElement(getCollectionName());
        if (tdCollection == null)
            return;

        for (IXml tdItem = tdCollection.getFirstChildElement(); 
                tdItem != null; tdItem = tdItem.getNextSiblingElement()) {

            IXmlDataAccess item = createNewObject(tdItem);
            addItem(item);
        }
    }
}
