/*
 * Leaf text or CDATA node. It is created standalone or appended to a parent, and it writes itself
 * as escaped text, CDATA or raw HTML text. writeExternalData writes a type byte, a flags byte and
 * the optional text. readNodeData reads back the flags and text, so the caller must have consumed
 * the type byte first.
 */
package com.valvatia.util.xml;

import com.valvatia.util.FastWrite;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class XmlText extends XmlNode{

  /**
   * Holds the last string serialized and the bytes FastWrite.writeUTF returned for it. The check
   * is by reference, so setting equal text in a different String object encodes it again.
   */
  private String dataCache = null;
  private byte[] dataCacheBytes = null;

  XmlText(){
    nodeType = NODE_TEXT;
  }


  public XmlText(String data){
    nodeType = NODE_TEXT;
    this.data = data;
    this.bCData=false;
  }

  public XmlText(String data,boolean bCData){
    nodeType = NODE_TEXT;
    this.data = data;
    this.bCData=bCData;
  }


  public XmlText( XmlElement parent , String data){
    this(parent, data, false);
  }

  public XmlText( XmlElement parent , String data, boolean bCData){
    nodeType = NODE_TEXT;
    this.data = data;
    this.bCData = bCData;
    if(parent!= null)
      parent.appendChild(this);
  }


  /**
   * This constructor links parent and nextSibling directly without appendChild and leaves bCData
   * false.
   */
  public XmlText( XmlElement parent , XmlNode nextSibling , String data){
    nodeType = NODE_TEXT;
    this.nextSibling = nextSibling;
    this.parent = parent;
    this.data = data;
  }

  public void setText(String data ){
    this.data = data;
  }

  public String getText(){
    return data;
  }

  /**
   * The deep argument is ignored; the copy has the same text and CDATA flag but no parent,
   * siblings or baseNode.
   */
  public XmlNode cloneNode(boolean deep){
    return new XmlText(null,data,bCData);
  }

  void writeXml(XmlWriter out) throws IOException{
    this.writeXmlData(out);
  }

  void writeHtml(XmlWriter out) throws IOException{
    if(bCData)
      out.write(this.data);
    else
      this.writeTextEncoded(out, this.data, false, true);
  }

  public final String getData() {
    return data;
  }

  public void writeExternalData(DataOutput out) throws IOException{
    // DataOutput.write(int) emits only the low byte, so the type and the flags each take one byte.
    out.write(NODE_TEXT);
    int flags = 0;
    if (this.bCData) flags |= CDATA_FLAG;
    if (this.data != null) flags |= DATA_FLAG;
    out.write(flags);

    if (this.data != null) {
        if (this.data == dataCache) {
            out.write(dataCacheBytes, 0, dataCacheBytes.length);
        } else {
            dataCacheBytes = FastWrite.writeUTF(out, this.data);
            dataCache = this.data;
        }
    }
  }

  /**
   * The flags byte must be the next byte in the stream, and the text is read only when DATA_FLAG
   * is set; otherwise data becomes null.
   */
  public final void readNodeData(DataInput in) throws IOException{
    int flags = in.readByte();
    this.bCData = (flags & CDATA_FLAG) != 0;
    this.data   = (flags & DATA_FLAG) != 0 ? in.readUTF() : null;
  }
}
