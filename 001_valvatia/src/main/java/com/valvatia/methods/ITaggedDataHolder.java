/*
 * Wraps a TaggedData or a TaggedDataRefsHolder in one public ITaggedData field, so either one
 * travels as the same holder type and prints with a label.
 */
package com.valvatia.methods;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TaggedDataRefsHolder;

/**
 * <p>This class is a wrapper for the ITaggedData interface.
 * </p>
 * 
 */
public class ITaggedDataHolder {
  public ITaggedData itd;
  
  public ITaggedDataHolder(TaggedData itd) {
    this.itd = itd;
  }
  
  public ITaggedDataHolder(TaggedDataRefsHolder itd) {
    this.itd = itd;
  }
  
  public String toString() {
    return "ITaggedDataHolder:\n" + itd.toString();
  }
}
