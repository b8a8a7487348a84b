package com.valvatia.xml.core;

import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads a DOM Node and Treats is like a SAXParser, invoking the registered
 * SAX-style handlers.
 *
 * @see org.w3c.dom.Node
 * @see org.w3c.dom.Element
 * @see #walk
 */
public class DOMWalker implements ObjectWalker
{
  private ContentHandler contentHandler = null;
  private ErrorHandler errorHandler = null;

  private static final String FEATURE_NAMESPACES =
      "http://xml.org/sax/features/namespaces";
  private boolean featureNS = true;

  private static final String FEATURE_NAMESPACE_PREFIXES =
      "http://xml.org/sax/features/namespace-prefixes";
  private boolean featureNSP = false;

  /**
   * Set the state of a SAX feature.
   * Only the namespaces feature set to true and the namespace-prefixes
   * feature set to false are accepted; nothing is stored.
   * @param featureName the name of the feature that you want to set
   * @param state the state you want this feature set to
   * @exception SAXNotRecognizedException thrown if featureName is not one of
   * the two known features
   * @exception SAXNotSupportedException thrown if the requested state of a
   * known feature is not supported
   */
  public void setFeature(String featureName, boolean state)
      throws SAXNotRecognizedException, SAXNotSupportedException
  {
    // Only namespaces=true and namespace-prefixes=false are accepted, because walkNode always
    // reports namespace names and always turns xmlns attributes into prefix mappings. Nothing
    // needs to be stored.
    if (featureName.equals(FEATURE_NAMESPACES))
    {
      if (!state)
      {
        throw new SAXNotSupportedException(StringUtil.printf(
            Messages.getString("DOMWalker.0"), featureName)); //$NON-NLS-1$
      }
    }
    else if (!featureName.equals(FEATURE_NAMESPACE_PREFIXES))
    {
      throw new SAXNotRecognizedException(StringUtil.printf(
          Messages.getString("DOMWalker.2"), featureName)); //$NON-NLS-1$
    }
    else if (state)
    {
      throw new SAXNotSupportedException(StringUtil.printf(
          Messages.getString("DOMWalker.1"), featureName)); //$NON-NLS-1$
    }
    return;
  }

  /**
   * Set a SAX property. No properties are supported.
   * @param propertyName the name of the property that you want to set
   * @param propertyValue The object you want this property set to
   * @exception SAXNotRecognizedException always thrown
   * @exception SAXNotSupportedException declared by the interface
   */
  public void setProperty(String propertyName, Object propertyValue)
      throws SAXNotRecognizedException, SAXNotSupportedException
  {
    // Every property is refused. Lexical events come instead from a content handler that also
    // implements LexicalHandler.
    throw new SAXNotRecognizedException(StringUtil.printf(
        Messages.getString("DOMWalker.3"), propertyName)); //$NON-NLS-1$
  }

  /**
   * Set the error handler.
   *
   * @param handler the error handler
   */
  public void setErrorHandler(ErrorHandler handler)
  {
    errorHandler = handler;
  }

  /**
   * Set the content handler that receives the SAX events.
   * 
   * @see #walk(Object)
   */
  public void setContentHandler(ContentHandler handler)
  {
    contentHandler = handler;
  }

  /**
   * Treat the DOM structure as a basic SAXParser would.
   * @throws XMLException if the source is not a DOM node or walking fails
   */
  public void walk(Object source) throws XMLException
  {
    Node node = null;
    try
    {
      // A non-Node source becomes an XMLException, as does any SAXException from the handlers. A
      // content handler must be set before walking.
      node = (Node) source;
      walkNode(node);
    }
    catch (ClassCastException e)
    {
      throw new XMLException(StringUtil.printf(
          Messages.getString("DOMWalker.4"), getClass().getName())); //$NON-NLS-1$
    }
    catch (SAXException e)
    {
      throw new XMLException(e);
    }
  }

  /**
   * Process the node according to it's type and recursively called
   * itself with each node that is a child of the current node.
   *
   * <table cellpadding="1" cellspacing="0" border="1" width="100%">
   * <tr class="TableHeadingColor" align="left">
   * <th><code>Node Type</code></th>
   * <th><code>Handled?</code></th></tr>
   * 
   * <TR><TD>ELEMENT_NODE</TD><TD>Yes</TD></TR>
   * <TR><TD>ATTRIBUTE_NODE</TD><TD>No</TD></TR>
   * <TR><TD>TEXT_NODE</TD><TD>Yes</TD></TR>
   * <TR><TD>CDATA_SECTION_NODE</TD><TD>Yes, with a LexicalHandler</TD></TR>
   * <TR><TD>ENTITY_REFERENCE_NODE</TD><TD>No</TD></TR>
   * <TR><TD>ENTITY_NODE</TD><TD>No</TD></TR>
   * <TR><TD>PROCESSING_INSTRUCTION_NODE</TD><TD>No</TD></TR>
   * <TR><TD>COMMENT_NODE</TD><TD>Yes, with a LexicalHandler</TD></TR>
   * <TR><TD>DOCUMENT_NODE</TD><TD>Yes</TD></TR>
   * <TR><TD>DOCUMENT_TYPE_NODE</TD><TD>No</TD></TR>
   * <TR><TD>DOCUMENT_FRAGMENT_NODE</TD><TD>No</TD></TR>
   * <TR><TD>NOTATION_NODE</TD><TD>No</TD></TR>
   * </table>
   */
  private void walkNode(Node node) throws SAXException, XMLException
  {
    Document doc;
    Element el;
    NamedNodeMap attrMap;
    NodeList children;
    int attrNum, childNum;
    int lengthValue;
    String localName;
    String value;
    String prefix;
    Stack prefixStack = null;
    short nodeType;
    AttributesImpl saxAttrs;
    int i;
    // The prefix stack holds the prefixes passed to startPrefixMapping
    // so that endPrefixMapping can be called for each of them later.

    nodeType = node.getNodeType();
    switch (nodeType)
    {
      case Node.ATTRIBUTE_NODE:
        // Attributes are reported only through their element, so a bare attribute node is
        // rejected.
        throw new XMLException(StringUtil.printf(
            Messages.getString("DOMWalker.10"), node.getNodeName())); //$NON-NLS-1$

      case Node.CDATA_SECTION_NODE:
        // Without a LexicalHandler the CDATA boundaries cannot be reported, so the node fails
        // rather than passing as plain text.
        if (contentHandler instanceof LexicalHandler)
        {
          LexicalHandler lh = (LexicalHandler) contentHandler;
          lh.startCDATA();
          char[] chCdata = node.getNodeValue().toCharArray();
          contentHandler.characters(chCdata, 0, chCdata.length);
          lh.endCDATA();
        }
        else
        {
          throw new XMLException(Messages.getString("DOMWalker.7")); //$NON-NLS-1$
        }
        break;

      case Node.COMMENT_NODE:
        if (contentHandler instanceof LexicalHandler)
        {
          LexicalHandler lh = (LexicalHandler) contentHandler;
          char[] ch = node.getNodeValue().toCharArray();
          lh.comment(ch, 0, ch.length);
        }
        else
        {
          throw new XMLException(Messages.getString("DOMWalker.8")); //$NON-NLS-1$
        }
        break;

      case Node.DOCUMENT_FRAGMENT_NODE:
        throw new XMLException(Messages.getString("DOMWalker.11")); //$NON-NLS-1$

      case Node.DOCUMENT_NODE:
        doc = (Document) node;
        // Only the document element is walked, so comments, processing instructions and the
        // doctype at document level are not reported.
        contentHandler.startDocument();
        walkNode(doc.getDocumentElement());
        contentHandler.endDocument();
        break;

      case Node.DOCUMENT_TYPE_NODE:
        throw new XMLException(Messages.getString("DOMWalker.12")); //$NON-NLS-1$

      case Node.ELEMENT_NODE:
        el = (Element) node;
        // A new stack per element, so each element ends only the mappings it declared.
        prefixStack = new Stack();
        saxAttrs = new AttributesImpl();
        attrMap = el.getAttributes();
        attrNum = attrMap.getLength();

        for (i = 0; i < attrNum; i++)
        {
          Attr attr = (Attr) attrMap.item(i);
          // DOM returns a null local name for nodes created by Level 1 methods, so the tree should
          // come from a namespace-aware builder.
          localName = attr.getLocalName();
          String ns = attr.getNamespaceURI();
          String qname = localName;

          // Unqualified attributes get an empty namespace URI and their local name as qname.
          if (ns == null)
          {
            ns = "";
          }
          else
          {
            prefix = attr.getPrefix();
            if (prefix != null)
            {
              qname = prefix + ":" + localName; //$NON-NLS-1$
            }
          }

          // Namespace declarations become prefix mappings, not attributes, matching
          // namespace-prefixes=false. "xmlns" has no prefix and maps the default namespace "";
          // "xmlns:a" maps "a".
          if (ns.equals("http://www.w3.org/2000/xmlns/"))
          {
            if (attr.getPrefix() == null)
            {
              contentHandler.startPrefixMapping(
                  "", 
                  attr.getValue());
              prefixStack.push("");
            }
            else
            {
              contentHandler.startPrefixMapping(
                  localName, 
                  attr.getValue());
              prefixStack.push(localName);
            }
          }
          else
          {
            // DOM gives no declared type here, so every attribute is typed "CDATA".
            saxAttrs.addAttribute(
                ns, 
                localName, 
                qname, 
                "CDATA", 
                attr.getValue());
          }
        }

        String ns = el.getNamespaceURI();
        if (ns == null) ns = "";
        localName = el.getLocalName();

        String qname = localName;
        prefix = el.getPrefix();

        if (prefix != null)
        {
          qname = prefix + ":" + localName; //$NON-NLS-1$
        }

        // Prefix mappings start before startElement and end after endElement, as SAX requires.
        contentHandler.startElement(
            ns, 
            localName,
            qname, 
            saxAttrs);
        children = el.getChildNodes();
        childNum = children.getLength();
        for (i = 0; i < childNum; i++)
        {
          walkNode(children.item(i));
        }
        contentHandler.endElement(
            ns, 
            localName, 
            qname);

        // Popping ends the mappings in reverse order of declaration.
        while (!prefixStack.empty())
          contentHandler.endPrefixMapping((String)prefixStack.pop());
        break;

      case Node.ENTITY_NODE:
        throw new XMLException(Messages.getString("DOMWalker.13")); //$NON-NLS-1$

      case Node.ENTITY_REFERENCE_NODE:
        throw new XMLException(Messages.getString("DOMWalker.9")); //$NON-NLS-1$

      case Node.NOTATION_NODE:
        throw new XMLException(Messages.getString("DOMWalker.14")); //$NON-NLS-1$

      case Node.PROCESSING_INSTRUCTION_NODE:
        throw new XMLException(Messages.getString("DOMWalker.15")); //$NON-NLS-1$

      case Node.TEXT_NODE:
        value = node.getNodeValue();
        lengthValue = value.length();
        char[] ch = new char[lengthValue];
        value.getChars(0, lengthValue, ch, 0);
        // The whole text node goes out in a single characters call.
        contentHandler.characters(ch, 0, lengthValue);
        break;

      default:
        // Unknown node types are reported by their numeric type.
        throw new XMLException(StringUtil.printf(
            Messages.getString("DOMWalker.16"), String.valueOf(nodeType))); //$NON-NLS-1$

    }
  }
}
