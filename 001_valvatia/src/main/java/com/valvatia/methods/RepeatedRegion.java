/*
 * Steps through a source object's items, as returned by CollectionUtil under an optional filter,
 * with skip, start and max controls. The iterator is built lazily on first use, so setSourceList,
 * setFilter and setSkip must come before the first hasNext or getCurrentItem call; callers then
 * alternate getCurrentItem and next.
 */
package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collections;
import java.util.Iterator;

/**
 * <p>Helper class for iterating collection or other objects.
 * This class makes use of the utility methods provided by <code>com.valvatia.methods.CollectionUtil.java</code>.
 * </p>
 */
public class RepeatedRegion {
  protected Iterator iterator = null;
  
  /**
   * index counts next calls; start only offsets the reported index and the max limit, it skips
   * nothing.
   */
  protected int index = 0;
  protected int skip = 0;
  protected int start = 0;
  protected int max = Integer.MAX_VALUE;
  
  // cache item between getCurrentItem() and next() calls
  protected IXml currentItem = null;
  
  protected Object sourceList;
  protected String filter = null;
  
  public void setSourceList(Object sourceList) {
    this.sourceList = sourceList;
  }
  
  public Object getSourceList() {
    return sourceList;
  }
  
  public void setFilter(String filter) {
    this.filter = filter;
  }
  
  public String getFilter() {
    return filter;
  }
  
  /**
   * An unparsable number leaves the previous value in place.
   */
  public void setStartCount(String startCount) {
    try {
      int i = Integer.parseInt(startCount);
      start = i;
    }
    catch (Exception e) {
      // don't care
    };
  }

  public void setMaxCount(String maxCount) {
    try {
      int i = Integer.parseInt(maxCount);
      max = i;
    }
    catch (Exception e) {
      // don't care
    };
  }

  public void setSkip(String skipCount) {
    try {
      int i = Integer.parseInt(skipCount);
      skip = i;
    }
    catch (Exception e) {
      // don't care
    };
  }
  
  protected Iterator getIterator() {
    if (iterator != null)
      return iterator;
    
    try {
      iterator = CollectionUtil.getIterator(sourceList, filter);
      // skip records as needed
      for (int i=0; i<skip; i++) {
        if (iterator.hasNext()) {
          iterator.next();
        }
      }
    }
    catch (Exception e) {
      // Any failure while building the iterator yields an empty one, so the region shows no items.
      iterator = Collections.EMPTY_SET.iterator();
    }
    
    return iterator;
  }
  
  public boolean hasNext() {
    // max limits start plus items taken, e.g. start 5 and max 8 stop after three items.
    return  getIterator().hasNext() && getCurrentIndex() < max;
  }
  
  public IXml getCurrentItem() {
    if (currentItem == null && getIterator().hasNext()) {
      Object item = getIterator().next();
      if (item instanceof IXml) {
        currentItem = (IXml)item;
      }
      else {
        // Non-XML items are wrapped in an Item element holding their toString text.
        currentItem = XmlUtil.create("Item");
        currentItem.setText(item.toString());
      }
    }
    
    return currentItem;
  }
  
  public int getCurrentIndex() {
    return start + index;
  }

  public void next() {
    // Fetching first ensures next consumes an item even if getCurrentItem was never called.
    getCurrentItem();
    currentItem = null;
    index++;
  }
}
