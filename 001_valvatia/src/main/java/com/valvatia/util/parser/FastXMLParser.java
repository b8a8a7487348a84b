package com.valvatia.util.parser;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.PTimer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

/**
 * This is an callback implementation for the base TagParser.
 * Pass an XML formatted reader to the parseXML routine and pass an empty
 * TaggedData object, and the simple xml parser will create elements and
 * attributes to this structure.
 *
 */

public class FastXMLParser implements TagParserCallback {

    TaggedData taggedDataParent = null;

    public void parseXML(Reader r, TaggedData parent ) throws ParserException {

        if( PTimer.enabled ) PTimer.log("start parseXML");

        taggedDataParent = parent;
        // false selects XML form. taggedDataParent is set first because openTag falls back to it
        // for top-level tags.
        TagParser parser = new TagParser( this, r, false );
        parser.parse();

        if( PTimer.enabled ) PTimer.log("done parseXML");
    }

    // -----------------------------------------------------------------------
    // Callback methods from TagParser
    // -----------------------------------------------------------------------

    // do nothing for unprocessed stuff
    public void addUnprocessedContent( Object parentObject, String content ) {

    }

    // add text to the current xml tag
    public void addText( Object tagObject, String text ) {
        if( tagObject != null ) {
            TaggedData td = (TaggedData)tagObject;
            td.addText(text);
        }
    }

    // add cdata text to the current xml tag
    public void addCData( Object tagObject, String text ) {
        // CDATA is kept as a CDATA section here, while the HTML parser discards it.
        if( tagObject != null ) {
            TaggedData td = (TaggedData)tagObject;
            td.addCDATASection(text);
        }
    }

    // add a tag to the parent tag object
    public Object openTag( Object parentTag, String tagName ) {
        if( parentTag == null ) {
            parentTag = taggedDataParent;
        }

        TaggedData tdParent = (TaggedData)parentTag;
        // Unlike the HTML parser, elements are appended with addElement and no marking actions
        // run.
        TaggedData newNode = tdParent.addElement( tagName );

        return (Object)newNode;
    }

    // TagParser uses this form for every XML tag, as the empty prefix is always bound
    public Object openTag( Object parentTag, String tagName, String namespaceURI, int tagNameColonPos ) {

       return openTag( parentTag, tagName );
    }

    // add such attributes to the current xml tag
    public void addAttribute( Object tagObject, String name, String value ) {
        // Attributes for a null tag object are dropped.
        if( tagObject == null ) return;

        TaggedData td = (TaggedData)tagObject;
        td.setAttribute( name, value );
    }

    // prefixed attributes come in this form
    public void addAttribute( Object tagObject, String name, String namespaceURI, String value, int attrNameColonPos ) {
        addAttribute( tagObject, name, value );
    }

    public void bindToNewNamespaces( Object elementTag, Map newNamespaces ) {

    }

    // clean up
    public void closeTag( Object tagObject, String tagName ) {
    }

    /**
     * Always false, so no tag is ever marked and undoLastMarker has nothing to undo.
     */
    public boolean isMarkedTag(String name) {

        // do nothing--only hit for HTML parsing
        return false;
    }

    public void undoLastMarker() {
        // do nothing
    }

    //********************************************************
    public static void main(String[] args) {
        FileReader fileReader = null;
        String     filename = "employees.xml";

        if (args.length > 0) {
            filename = args[0];
        }

		// The file is read twice to compare this parser's time with TaggedData.setFromInputStream
		// on the same input.
		String fullname = "/dev/data/html/" + filename;

        try {
            fileReader = new FileReader( fullname );
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
			// Test my parser
  		    //
            TaggedData td = new TaggedData("MyData", true);
            long       start = System.currentTimeMillis();

			FastXMLParser parser = new FastXMLParser();
			parser.parseXML(fileReader, td);

            long elapsed = System.currentTimeMillis() - start;

            System.out.println("Parse time: " + elapsed);

			// Test old parser
		    //
            td = new TaggedData();

            InputStream is = new FileInputStream(fullname);

            try {
                start = System.currentTimeMillis();
			    td.setFromInputStream(is);
                elapsed = System.currentTimeMillis() - start;
                System.out.println("old parser: " + elapsed);
            } finally {
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //********************************************************
}
