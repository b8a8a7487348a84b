/*
 * Sits between a SAX event source and a downstream ContentHandler, printing a one-line description
 * of each content and lexical event to a PrintStream before passing the same call, with the same
 * arguments, on to that handler. The constructor sets the handler and points the stream at
 * System.out, and both can be swapped later through the setters. Lexical events are forwarded by
 * casting the downstream handler to LexicalHandler, so when a parser delivers them the wrapped
 * handler must implement that interface as well.
 */
package com.valvatia.xml.core;

import org.xml.sax.Attributes;

/** SAXTunnel is a class that you can put into a sax event chain as
  * a way to inspect what sax events are being send through the chain
  */
public class SAXTunnel
implements org.xml.sax.ContentHandler, org.xml.sax.ext.LexicalHandler {
    /**
     * Receives every forwarded event; it must be non-null before the first event arrives, since
     * each method calls it without a check.
     */
    private org.xml.sax.ContentHandler handler;
    /**
     * Destination of the trace lines; replacing it takes effect from the next event on.
     */
    private java.io.PrintStream out;

    public SAXTunnel(org.xml.sax.ContentHandler handler) {
        this.setContentHandler(handler);
        this.setPrintStream(System.out);
    }

    public void setPrintStream( java.io.PrintStream outStream ){
        out = outStream;
    }

    public void setContentHandler(org.xml.sax.ContentHandler handler) {
        this.handler = handler;
    }

    /**
     * The locator is passed through without being printed, so no trace line marks it.
     */
    public void setDocumentLocator(org.xml.sax.Locator locator){
        handler.setDocumentLocator(locator);
    }

    /**
     * Printing happens before forwarding, so the trace line for an event is written even when the
     * downstream handler then throws.
     */
    public void startDocument() throws org.xml.sax.SAXException {
        out.println("startDocument");    
        handler.startDocument();
    }

    public void endDocument()
    throws org.xml.sax.SAXException {
        out.println("endDocument");        
        handler.endDocument();
    }

    public void startElement( java.lang.String namespaceURI,
                              java.lang.String localName,
                              java.lang.String qName,
                              Attributes atts )
   throws org.xml.sax.SAXException {
        // Each attribute follows the element line on its own indented line, as
        // uri:localName="value" (type); for example, an unqualified id attribute of CDATA type
        // prints as  :id="a1" (CDATA) with an empty URI.
        out.println("startElement: "+namespaceURI+", "+localName+", "+qName );
        int attrLength = atts.getLength();
        for( int i=0; i<attrLength; i++ ){
            out.println(" "+atts.getURI(i)+":"+atts.getLocalName(i)+"=\""+atts.getValue(i)+"\" ("+atts.getType(i)+")");
        }
        handler.startElement(namespaceURI, localName, 
                               qName, atts);
    }

    public void endElement( java.lang.String namespaceURI,
              java.lang.String localName,
                java.lang.String qName )
    throws org.xml.sax.SAXException {
        out.println("endElement: "+namespaceURI+", "+localName+", "+qName );
        handler.endElement(namespaceURI, localName, qName);
    }

    public void startPrefixMapping( java.lang.String prefix, java.lang.String uri )
     throws org.xml.sax.SAXException {
        out.println("startPrefixMapping: "+prefix+", "+uri );          
        handler.startPrefixMapping(prefix, uri);
    }
    
    public void endPrefixMapping( java.lang.String prefix )
          throws org.xml.sax.SAXException {
        out.println("endPrefixMapping: "+prefix );  
        handler.endPrefixMapping(prefix);
    }

    public void characters( char[] ch, int start, int length )
      throws org.xml.sax.SAXException {
        // Only the slice from start of the given length is printed, since a SAX parser may hand
        // over a larger shared buffer; the same array and bounds go on downstream unchanged.
        out.println("characters: "+new java.lang.String(ch, start, length));      
        handler.characters(ch, start, length);
    }

    public void ignorableWhitespace( char[] ch, int start, int length )
      throws org.xml.sax.SAXException {
        out.println("ignorableWhitespace: "+new java.lang.String(ch, start, length));
        handler.ignorableWhitespace(ch, start, length);
    }

    public  void processingInstruction( String target, String data )
           throws org.xml.sax.SAXException{
        out.println("processingInstruction: "+target+", "+data);
        handler.processingInstruction(target,data);
    }

    public void skippedEntity(String name)
         throws org.xml.sax.SAXException {
        out.println("skippedEntity: "+name); 
        handler.skippedEntity(name);
    }

// LexicalHandler interface
    public void startDTD(java.lang.String name, java.lang.String publicId,
              java.lang.String systemId)
       throws org.xml.sax.SAXException {
        // The cast fails with ClassCastException when the wrapped handler is not also a
        // LexicalHandler, after this trace line has already been printed.
        out.println("startDTD: "+name+", "+publicId+", "+systemId);
        ((org.xml.sax.ext.LexicalHandler)handler).startDTD(name, publicId, systemId);
    }

    public void endDTD()
        throws org.xml.sax.SAXException {
        out.println("endDTD");
        ((org.xml.sax.ext.LexicalHandler)handler).endDTD();
    }
    
    public void	startEntity(java.lang.String name)
	throws org.xml.sax.SAXException {
        out.println("startEntity: "+name);
        ((org.xml.sax.ext.LexicalHandler)handler).startEntity(name);
    }
    
    public void	endEntity(java.lang.String name)
	throws org.xml.sax.SAXException {
        out.println("endEntity: "+name);
        ((org.xml.sax.ext.LexicalHandler)handler).endEntity(name);
    }

    public void	startCDATA()
	throws org.xml.sax.SAXException {
        out.println("startCDATA");        
        ((org.xml.sax.ext.LexicalHandler)handler).startCDATA();
    }

    public void	endCDATA()
	throws org.xml.sax.SAXException {
        out.println("endCDATA");        
        ((org.xml.sax.ext.LexicalHandler)handler).endCDATA();
    }

    public void	comment(char[] ch, int start, int length)
		throws org.xml.sax.SAXException{
        out.println("comment: "+new java.lang.String(ch, start, length));
        ((org.xml.sax.ext.LexicalHandler)handler).comment(ch, start, length);
    }
    
}
