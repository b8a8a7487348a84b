package com.valvatia.util.parser;

// class that keeps track of a tag that is currently on the stack
class TagInfo{
  /**
   * These fields are not final because TagStack reuses entries and overwrites them on later
   * pushes.
   */
  String tagName;
  Object callbackObject;

  // constructor
  TagInfo(String tagName,Object callbackObject) {
    this.tagName = tagName;
    this.callbackObject = callbackObject;
  }
}
