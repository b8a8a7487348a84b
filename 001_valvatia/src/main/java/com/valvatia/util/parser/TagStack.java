package com.valvatia.util.parser;

import java.util.Vector;

/**
 * This class implements a stack that we use to keep 
 * track of the tags that we are currently processing.
 * Entries are reused when tags are pushed again.
 */
class TagStack  {
  private Vector stack = new Vector();
  /**
   * This is always at most stack.size(). Entries at or above it are stale but kept for reuse.
   */
  private int length;           // number of entries currently in use
    
  void pushTagInfo(String tagName,Object callbackObject)
  {
    // A TagInfo returned by pop is overwritten by the next push, so callers must read its fields
    // before pushing again.
    if (length == stack.size())
    {
      TagInfo top = new TagInfo(tagName,callbackObject);
      stack.addElement(top);
    }
    else
    {
      TagInfo top = (TagInfo) stack.elementAt(length);
      top.tagName = tagName;
      top.callbackObject = callbackObject;
    }
    length++;
  }

  /**
   * Removes and returns the top entry, or null if the stack is empty
   */
  TagInfo pop(){
    if (length == 0)
      return null;
    length--;
    return (TagInfo)stack.elementAt(length);
  }

  /**
   * Checks to see if the desired tag is on the stack but without a tag that breaks in between.
   * This method is used for checking implicit closing tags
   */
  boolean tagOnStackAbove(String tagNameToFind,Vector tagsThatBreak)
  {
    // The search runs from the top down. Names are compared case-sensitively.
    for (int i=length - 1;i >= 0;i--)
    {
      TagInfo tagInfo = (TagInfo)stack.elementAt(i);
      if (tagInfo.tagName.equals(tagNameToFind))
        return true;   // We found the desired tag so stop looking
      if (tagsThatBreak != null && tagsThatBreak.contains(tagInfo.tagName))
        return false;  //We found a tag that breaks so stop looking
    }
    return false;
  }

  /**
   * Returns the topmost non-null callback object on the stack.
   * Returns null if there is none.
   */
  Object getTopCallbackObject()
  {
    // Entries pushed with a null callback object are skipped.
    for (int i=length - 1;i >= 0;i--)
    {
      TagInfo tagInfo = (TagInfo)stack.elementAt(i);
      if (tagInfo.callbackObject != null)
        return tagInfo.callbackObject;
    }
    return null;
  }

  /**
   * Tells if a tag is on the stack. If it is, it returns true.
   * Otherwise it returns false.
   * @param tagName The name of the tag
   * @return A boolean indicating if the tag was found on the stack
   */
  boolean tagOnStack(String tagName)
  {
    for (int i=length - 1;i >= 0;i--)
    {
      TagInfo tagInfo = (TagInfo)stack.elementAt(i);
      if (tagInfo.tagName.equals(tagName))
        return true;   // We found the desired tag
    }
    return false;
  }
}
