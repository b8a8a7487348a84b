package com.valvatia.util.parser;

import java.util.Map;

/**
 * The callback allows the TagParser class to notify the caller
 * of various XML elements.
 */
public interface TagParserCallback {

  /**
   * Called with content that the parser did not process.
   * @param parentObject
   * @param content Content to add
   */
  public void addUnprocessedContent(Object parentObject,String content);

  /**
   * Called to notify the callback object of text found between
   * two xml tags.
   * @param parentObject The parent of this text
   * @param text The text to add
   */
  public void addText(Object parentObject,String text);
  /**
   * This function is just like addText except that it adds text from a CDATA section.
   * @param parentObject The parent of this text
   * @param text The CDATA text to add
   */
  public void addCData(Object parentObject,String text);
  /**
   *
   * Called to notify the callback object that another started tag
   * has been found.
   * @param parentObject The parent of this tag
   * @param curTag The tag just read
   * @return Any object that is used by the callback to represent or
   * keep track of the tag.
   */
  public Object openTag(Object parentObject,String curTag);

  /**
   *
   * Called to notify the callback object that another started tag
   * has been found.
   * @param parentObject The parent of this tag
   * @param fullname The complete tag name as it appears including namespace prefix
   * @param namespaceURI The namespace associated with the element prefix used
   * @param tagNameColonPos The position of the colon in fullname that immediately precedes the localname characters
   * @return Any object that is used by the callback to represent or
   * keep track of the tag.
   */
  public Object openTag(Object parentObject, String fullname,
    String namespaceURI, int tagNameColonPos);

  /**
   *
   * Called to notify the callback object that another attribute has been found
   * @param attr The attribute name
   * @param val The attribute value
   */
  public void addAttribute(Object parentObject,String attr,String val);

  /**
   *
   * Called to notify the callback object that another attribute has been found, when namespace processing is in effect
   * @param fullname The complete attribute name as it appears, including the namespace prefix
   * @param namespaceURI The namespace associated with the attribute prefix used
   * @param attrValue The attribute value
   * @param attrNameColonPos The position of the colon in fullname that immediately precedes the localname characters
   */
  void addAttribute(Object parentObject, String fullname, String namespaceURI, String attrValue, int attrNameColonPos);

  /**
   *
   * Called to notify the callback that new namespaces have been encountered.
   * @param uriMap A Map containing the <prefix,uri> new namespace bindings active in the
   * current scope.
   */
  void bindToNewNamespaces(Object parentObject, Map uriMap);

  /**
   *
   * Called to notify the callback object that a close tag has been found
   * @param parentObject The parent of this tag
   * @param curTag The tag that is closed
   */
  public void closeTag(Object parentObject,String curTag);

  /**
   * Tells if the tag is a marked tag
   * @param tagName The name of the tag
   * @return boolean indicating if the tag is marked
   */
  public boolean isMarkedTag(String tagName);

  /**
   * TagParser.undoLastMarker forwards here directly. The parser itself does not change its tag
   * stack or state when this is called.
   */
  public void undoLastMarker();
}
