/*
 * Base class of a linked XML tree in which every node holds a parent, a next sibling, first and
 * last child links, text data and a CDATA flag, while subclasses supply cloning, XML or HTML
 * writing and external serialization. Output goes through an XmlWriter: writeXmlData and
 * writeHtmlData pass non-CDATA text to writeTextEncoded, which escapes characters according to
 * whether the text is an attribute value and whether HTML mode is on. HTML mode also turns
 * configured ranges of large characters into numeric references. Those ranges are read once from
 * BSConfig on first use and shared by all nodes. The previous sibling is found by walking the
 * parent's child list forward.
 */
package com.valvatia.util.xml;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.util.dom.BaseNode;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;

/*
 * XmlNode is the abstract base class for all out xml tree nodes.
 * a tree node can be either a tag of text. for each of the 
 * primitive types i.e tag and text, there are speciallized derived classes:
 * XmlElement: tag node
 * XmlText: a plain text or CDATA node
 *
 */

public abstract class XmlNode {
  //the next sibling
  protected  XmlNode   nextSibling;
  //the parent (tag) node
  protected  XmlElement  parent;
  //the sub(text) data for this node
  protected  String    data;
  //determines if the data supposed to be treated as CDATA or not
  protected  boolean   bCData;
  //an equivalent base node (if any)
  private BaseNode baseNode;

  //the type of xml node: Element or Text
  protected int nodeType;
  //the first child of this node
  protected XmlNode  firstChild = null;
  //the last child of this node
  protected XmlNode  lastChild = null;
  /**
   * Values for nodeType; every XmlText constructor sets NODE_TEXT.
   */
  public static final  int NODE_ELEMENT  = 0;
  public static final  int NODE_TEXT  = 1;

  //some flags
  protected static final int TAG_NAME_FLAG = (1 << 0);
  /**
   * These are bits of the flags byte in external serialization; XmlText writes and reads back
   * CDATA_FLAG and DATA_FLAG.
   */
  protected static final int CDATA_FLAG = (1 << 1);
  protected static final int DATA_FLAG = (1 << 2);
  protected static final int ATTRIBUTE_FLAG = (1 << 3);
  protected static final int IGNORE_CASE_FLAG = (1 << 4);

  public XmlNode previousIterator;

  //Html/XML constants
  public static final char[] apos = { '&', 'a', 'p', 'o', 's', ';' };
  public static final char[] amp = { '&', 'a', 'm', 'p', ';' };
  public static final char[] lt = { '&', 'l', 't', ';' };
  public static final char[] gt = { '&', 'g', 't', ';' };
  public static final char[] quot = { '&', 'q', 'u', 'o', 't', ';' };
  public static final char[] nbsp = { '&', 'n', 'b', 's', 'p', ';' };
  public static final char[] bCdata = { '<', '!', '[', 'C', 'D', 'A', 'T', 'A', '[' };
  public static final char[] eCdata = { ']', ']', '>' };
  public static final char[] begElement = { '<' };
  public static final char[] endElement = { '>' };
  public static final char[] begEndElement = { '<', '/' };
  public static final char[] endEndElement = { '>', '\n' };
  public static final char[] endEmptyElement = { ' ', '/', '>', '\n' };
  public static final char[] space = { ' ' };
  public static final char[] quote = { '"' };
  public static final char[] singleQuote = { '\'' };
  public static final char[] equalQuote = { '=', '"' };
  public static final char[] equalSingleQuote = { '=', '\'' };
  public static final char[] ampPound = { '&', '#' };
  public static final char[] semicol = { ';' };  

  public static final int aposLength = apos.length;
  public static final int ampLength = amp.length;
  public static final int ltLength = lt.length;
  public static final int gtLength = gt.length;
  public static final int quotLength = quot.length;
  public static final int nbspLength = nbsp.length;
  public static final int bCdataLength = bCdata.length;
  public static final int eCdataLength = eCdata.length;
  public static final int begElementLength = begElement.length;
  public static final int endElementLength = endElement.length;
  public static final int begEndElementLength = begEndElement.length;
  public static final int endEndElementLength = endEndElement.length;
  public static final int endEmptyElementLength = endEmptyElement.length;
  public static final int spaceLength = space.length;
  public static final int quoteLength = quote.length;
  public static final int equalQuoteLength = equalQuote.length;

  /**
   * Determine if we should be doing HTML encoding of large char values
   */

  private static boolean htmlEncodeLargeChars = true;
  /**
   * By default, chars 130-159 and 161-255 are written as numeric references in HTML mode, so 233
   * becomes "&#233;". 160 falls between the two ranges, so the nbsp case handles it.
   */
  private static int htmlEncodeLowerBound = 130;
  private static int htmlEncodeLowCenter = 159;
  private static int htmlEncodeHichCenter = 161;
  private static int htmlEncodeUpperBound = 255;
  /**
   * This flag is set only after all the bounds are assigned, and because it is volatile, a thread
   * that reads true also sees the configured bounds.
   */
  private static volatile boolean htmlEncodeParamsInitialized = false;

  /**
   * Double-checked initialisation under the class lock loads the five valvatia.settings.htmlEncode
   * properties once, and after that the method only returns the flag. Only the value "false", in
   * any letter case, turns encoding off, and a missing bound property keeps its default.
   */
  private boolean needHtmlLargeCharEncoding() {
    if (! htmlEncodeParamsInitialized) {
      synchronized (XmlNode.class) {
        if (! htmlEncodeParamsInitialized) {
          final String pfx = "valvatia.settings.htmlEncode";
          String val = BSConfig.getProperty(pfx + "LargeChars");
          if ((val != null) && ("false".equalsIgnoreCase(val))) {
              htmlEncodeLargeChars = false;
          }
          Integer ival = BSConfig.getPropertyInt(pfx + "LowerBound");
          if (ival != null) {
              htmlEncodeLowerBound = ival.intValue();
          }
          ival = BSConfig.getPropertyInt(pfx + "LowCenter");
          if (ival != null) {
              htmlEncodeLowCenter = ival.intValue();
          }
          ival = BSConfig.getPropertyInt(pfx + "HighCenter");
          if (ival != null) {
              htmlEncodeHichCenter = ival.intValue();
          }
          ival = BSConfig.getPropertyInt(pfx + "UpperBound");
          if (ival != null) {
              htmlEncodeUpperBound = ival.intValue();
          }
          htmlEncodeParamsInitialized = true;
        }
      }
    }
    return htmlEncodeLargeChars;
  }

  protected XmlNode() {
  }

  protected XmlNode(XmlElement parent) {
    if(parent != null)
      parent.appendChild(this);
  }


  public int getNodeType() {
    return nodeType;
  }

  final public XmlNode getFirstChildNode() {
   return firstChild;
  }

  public String getData() {
    return data;
  }

  protected void setParent(XmlElement parent) {
    this.parent = parent;
  }

  public XmlElement getParentNode() {
    return parent;
  }

  public boolean getIsCdata() {
    return bCData;
  }

  final public XmlNode getNextSiblingNode() {
    return nextSibling;
  }

  public BaseNode getBaseNode(){
    return baseNode;
  }

  public void setBaseNode(BaseNode baseNode){
    this.baseNode = baseNode;
  }

  public abstract XmlNode cloneNode(boolean deep);

  /**
   * Only the sibling link, parent, data and CDATA flag are copied; nodeType, child links and
   * baseNode keep their current values.
   */
  public void copyValues(XmlNode node) {
    nextSibling = node.nextSibling;
    parent = node.parent;
    data = node.data;
    bCData = node.bCData;
  }
  
  abstract void writeXml(XmlWriter out) throws IOException;
  abstract void writeHtml(XmlWriter out) throws IOException;

  abstract void writeExternalData(DataOutput out) throws IOException;

  /**
   * CDATA text goes between the bCdata and eCdata markers after StringUtil.replace is applied with
   * "]]>" as the target and an empty replacement. Other text is escaped in XML text mode.
   */
  void writeXmlData(XmlWriter out) throws IOException{
    if(this.bCData)
      out.write(this.bCdata);
    if(this.bCData){
      String cleanedData = StringUtil.replace(data,"]]>","");
      out.write(cleanedData);
    }
    else
      writeTextEncoded(out, this.data, false, false);
    if(this.bCData)
      out.write(this.eCdata);
  }
  
  /**
   * In HTML mode, CDATA text is written raw without CDATA markers.
   */
  void writeHtmlData(XmlWriter out) throws IOException{
    if(this.bCData)
      out.write(this.data);
    else
      writeTextEncoded(out, this.data, false, true);
  }

  private final int STATE_NORMAL   = 0;
  private final int STATE_JSPEXPR  = 1;

  /**
   * Unchanged characters are not written one at a time: lastEncoded marks the start of a pending
   * run, and each character that needs an entity first flushes buff[lastEncoded, i), then writes
   * the entity and moves lastEncoded to i+1. A character skipped by continue stays in the run and
   * comes out unchanged.
   */
  void writeTextEncoded(XmlWriter out, String text, boolean bAttribute, boolean bHtmlMode) throws IOException {

    int state = STATE_NORMAL;
    boolean lastCharWasPercent = false;
    int length = text.length();
    // The shared buffer can be longer than text and holds stale characters past it, so the loop is
    // bounded by length and not by buff.length.
    char[] buff = out.getCharArray(text);

    int lastEncoded = 0;
    for (int i=0;i<length;i++) {
      char ch = buff[i];
      // A value that starts with "&{" in an HTML attribute leaves its '&' in the pending run
      // unchanged.
      if ((i == 0) && bAttribute && bHtmlMode && (ch == '&') && (length > 1) && (buff[1] == '{')) continue;
      // This check comes before the JSP state test, so large characters inside "<% %>" are still
      // encoded; for example, char 130 becomes "&#130;". Short-circuit order makes
      // needHtmlLargeCharEncoding load the bounds before they are compared.
      if (bHtmlMode && needHtmlLargeCharEncoding() &&
          (((ch >= htmlEncodeLowerBound) && (ch <= htmlEncodeLowCenter)) ||
           ((ch >= htmlEncodeHichCenter) && (ch <= htmlEncodeUpperBound)))) {
        // write the buffer out
        out.write(buff, lastEncoded, i - lastEncoded);
        out.write(ampPound);
        out.write(Integer.toString(ch));
        out.write(semicol);
        lastEncoded = i + 1;
        continue;
      }
      // Inside a JSP expression, characters pass through unchanged until a '>' directly follows a
      // '%'. For example, in "<%= a<b %>", neither '<' is escaped.
      if (state == STATE_JSPEXPR) {
        if (lastCharWasPercent && (ch == '>')) state = STATE_NORMAL;
        else lastCharWasPercent = (ch == '%');
        continue;
      }
      switch (ch) {
        // Outside attributes the quote is flushed and copied as is; in attributes it becomes
        // "&quot;" in both modes.
        case '"':
          out.write(buff, lastEncoded, i - lastEncoded);
          if (! bAttribute)  out.write(buff, i, 1);
          else  out.write(quot);
          lastEncoded = i + 1;
          break;
        case '<':
          // The '<' of "<%" stays in the pending run, so the expression's opening is written
          // unchanged.
          if (bHtmlMode && (i+1<length) && (buff[i+1] == '%')) {
            state = STATE_JSPEXPR;
            continue;
          }
          // HTML attribute values keep '<', '>' and '&' unescaped.
          if (bHtmlMode && bAttribute) continue;
          out.write(buff, lastEncoded, i - lastEncoded);
          out.write(lt);
          lastEncoded = i + 1;
          break;
        case '>':
          if (bHtmlMode && bAttribute) continue;
          out.write(buff, lastEncoded, i - lastEncoded);
          out.write(gt);
          lastEncoded = i + 1;
          break;
        case '\'':
          out.write(buff, lastEncoded, i - lastEncoded);
          // Only XML attributes turn the apostrophe into "&apos;"; HTML output and element text
          // keep it.
          if (bAttribute && !bHtmlMode) {
            out.write(apos);
          } else {
            out.write(buff, i, 1);
          }
          lastEncoded = i + 1;
          break;
        // Char 160 becomes "&nbsp;" in both XML and HTML mode.
        case 160:
          // nbsp
          out.write(buff, lastEncoded, i - lastEncoded);
          out.write(nbsp);
          lastEncoded = i + 1;
          break;
        case '&':
          if (bHtmlMode && bAttribute) continue;
          out.write(buff, lastEncoded, i - lastEncoded);
          out.write(amp);
          lastEncoded = i + 1;
          break;
      }
    }
    // This flushes the last pending run, so text with no special characters is written in this
    // single call.
    out.write(buff, lastEncoded, length - lastEncoded);
  }

  public XmlNode getPreviousSibling() {
    return findPrevious(this);
  }

  /**
   * The walk starts at the parent's first child and keeps the last node seen. For children A, B, C
   * and child C, previous becomes A and then B, and B is returned. The result is null if there is
   * no parent, if child is the first child, or if child is not in the list.
   */
  private XmlNode findPrevious(XmlNode child) {
    XmlElement parent = getParentNode();
    if (parent == null) return null;
    XmlNode firstChild = parent.getFirstChild();
    if ((firstChild == null) || (child == firstChild)) return null;
    XmlNode previous = firstChild;
    for (XmlNode c=firstChild; c != null; c=c.nextSibling) {
      if (c == child) return previous;
      previous=c;
    }
    return null;
  }

  /**
   * Only the presence and content of data and the CDATA flag are compared, so nodes with different
   * types, parents or children can be equal.
   */
  public boolean equals(Object obj) {
    if ((obj == null) || (!(obj instanceof XmlNode))) {
      return false;
    }
    XmlNode other = (XmlNode) obj;
    if (other == this) return true;

    if ((data == null) != (other.data == null)) return false;
    if ((bCData != other.bCData)) return false;

    if ((data != null) && (!data.equals(other.data))) return false;
    return true;
  }

  /**
   * The layout is the CDATA flag, then a presence flag, then the text in ObjectOutput's writeUTF
   * form. The text is written only when data is present, and writeUTF throws
   * UTFDataFormatException for text that encodes to more than 65535 bytes.
   */
  final void writeMachineXmlData(ObjectOutput out) throws IOException {
    out.writeBoolean(bCData);
    out.writeBoolean(this.data != null);
    if (this.data != null) out.writeUTF(this.data);
  }

}
