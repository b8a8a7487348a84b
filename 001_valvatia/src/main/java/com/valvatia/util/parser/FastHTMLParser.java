package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.PTimer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * This is an callback implementation for the base TagParser.
 * Pass a HTML formatted reader to the parseHTML routine and pass an empty
 * TaggedData object, and the simple HTML parser will create elements and
 * attributes to this structure.
 *
 * <p>Pass an optional second parameter to include non-markup HTML content, but add it marked up as an html
 *    element named "HTMLContent" with CDATA-Section data.
 */

public class FastHTMLParser implements TagParserCallback {

    // Define a list of default tags to watch during parsing.
    private static String[] defaultTagsOfInterest = { "HTML", "BODY", "FORM", "SELECT", "OPTION", "BASE", "HEAD" };
    /**
     * Takes the default array reference at construction, so a later setDefaultTagsOfInterest does
     * not affect this instance.
     */
    private String[] tagsOfInterest = defaultTagsOfInterest;

    TaggedData taggedDataParent = null;
    MarkedTagTree mTagTree = null;
    Map mapMarkTagInfo = null;
    String strActionStatement = null;
    boolean bMarkThisTag = false;  // whether or not to handle actions for the current tag.
    boolean bMarkNextTag = false;  // whether or not to handle actions for the NEXT start tag.
    boolean bMarkTagInfo = false;  // whether or not to mark tags AND their attributes
    Map mapSpanTags = null;
    int iTagIncrement = 0;

    /**
     * Separates commands in an action statement. Both map builders put it before every command, so
     * a statement starts with "\n", which the tokenizer skips.
     */
    static final String COMMAND_SEPARATOR = "\n";

    /**
     * Parse the input reader's html data.
     *
     * @param r the html-form input reader
     * @param parent the parent tag for everything
     * @throws ParserException
     */
    public void parseHTML(Reader r, TaggedData parent ) throws ParserException {
        parseHTML( r, parent, false );
    }

    /**
     * Parse the input reader's html data.
     *
     * @param r the html-form input reader
     * @param parent the parent tag for everything
     * @throws ParserException
     * @param bParseAll if true, parse all text/markup, not just certain tags
     */
    public void parseHTML(Reader r, TaggedData parent, boolean bParseAll ) throws ParserException {
        parseHTML( r, parent, bParseAll, null );
    }

    /**
     * Parse the input reader's html data.
     *
     * @param r the html-form input reader
     * @param parent the parent tag for everything
     * @throws ParserException
     * @param bParseAll if true, parse all text/markup, not just certain tags
     */
    public void parseHTML(Reader r, TaggedData parent, boolean bParseAll, Map mapHTMLTagInfo ) throws ParserException {

        if( PTimer.enabled ) PTimer.log("start parseHTML");

        taggedDataParent = parent;

        // true selects HTML form; FastXMLParser passes false.
        TagParser  parser = new TagParser( this, r, true ); // html-form = true

        // With bParseAll, tagsOfInterest is never passed to the parser.
        if( bParseAll ) {
           parser.setParseText(true);
        }
        else {
            parser.setTagsOfInterest( tagsOfInterest );
        }

        // Marking runs only when a map is given. mapSpanTags is fresh for each parse, so START and
        // END names never pair across documents. bMarkThisTag, bMarkNextTag and strActionStatement
        // are not reset here.
        if (mapHTMLTagInfo != null) {
            mapMarkTagInfo = mapHTMLTagInfo;
            mTagTree = new MarkedTagTree();
            bMarkTagInfo = true;
            mapSpanTags = new HashMap();
        }     
        else {
            mapMarkTagInfo = null;
            mTagTree = null;
            bMarkTagInfo = false;
            mapSpanTags = null;
        }

        parser.parse();

        // Unlinks the marker tree's nodes; the mTagTree object stays until the next parse replaces
        // it.
        if (mTagTree != null) mTagTree.delete();

        if( PTimer.enabled ) PTimer.log("done parseHTML");
    }


    /*
     * Callback methods from TagParser
     *
     */

    /**
     * add unprocessed HTML text as an "HTMLContent" tagged element with CDATA (helps SB).
     */
     public void addUnprocessedContent(Object parentObject, String content) {
        TaggedData tdParent = (TaggedData)parentObject;

        // null parents could be the root (if "parseAll" false) or the document (ment to be ignored)
        if( tdParent == null ) {
            // A null parent with an unnamed root drops the content; with a named root the content
            // goes under the root.
            if( taggedDataParent.getElementName() == null ) return; // here to ignore root
            tdParent = taggedDataParent;
        }

        TaggedData element;
        element = tdParent.addElement("HTMLContent");
        element.addCDATASection(content);
     }

    /**
     * add text to the current HTML tag.
     */
    public void addText( Object tagObject, String text ) {
        if( tagObject != null ) {
            TaggedData td = (TaggedData)tagObject;
            td.addText(text);
        }
    }

    /**
     * cdata text is ignored for HTML
     */
    public void addCData( Object tagObject, String text ) {
    }

    /**
     * add a tag to the parent tag object
     */
    public Object openTag( Object parentTag, String tagName ) {
        if( parentTag == null ) {
            parentTag = taggedDataParent;
        }

        TaggedData tdParent = (TaggedData)parentTag;
        // Actions run after the node exists so NAME, START and END can act on it. bMarkThisTag
        // holds the result of the latest isMarkedTag.
        TaggedData newNode = (TaggedData)tdParent.openTag( tdParent, tagName );

        if( bMarkThisTag ) {
            handleActions(tdParent, newNode);
        }

        return (Object)newNode;
    }

    /**
     * We ignore this call-back: next call is openTag(Object, String).
     */
    public Object openTag( Object parentTag, String tagName, String namespaceURI, int tagNameColonPos ) {

       return null;
    }

    private void handleActions(TaggedData tdParent, TaggedData tdNewNode) {

        if( strActionStatement == null ) return;

        StringTokenizer strTokActions = new StringTokenizer(strActionStatement, FastHTMLParser.COMMAND_SEPARATOR);

        while( strTokActions.hasMoreTokens() ) {
            String strActionCall = strTokActions.nextToken();

            // Each command looks like ACTION(name[,position]), and parentheses, commas, spaces and
            // tabs all split tokens, so "START(menu, after)" yields START, menu, after. A command
            // made only of those characters makes nextToken throw NoSuchElementException.
            StringTokenizer strTok = new StringTokenizer(strActionCall, "(), \t");
            String strAction = strTok.nextToken();

            String strMarkName;
            strMarkName =  (strTok.hasMoreTokens()? strTok.nextToken(): null);
            // iTagIncrement is never reset, so UnNamedTag0, UnNamedTag1 and so on stay unique
            // across parses with this instance.
            if (strMarkName == null)  // have a unique name for the inserted tag
                strMarkName = "UnNamedTag" + (iTagIncrement++);

            if( "NAME".equals(strAction) ) {
                    tdNewNode.setAttribute("name", strMarkName);
            } else if ("START".equals(strAction)) {
                if (strTok.hasMoreTokens() && strTok.nextToken().equals("after")) {
                    // "after" stores the node under name+"*" and marks the next start tag too, so
                    // END can later use the node's first child instead of the node itself.
                    mapSpanTags.put(strMarkName+"*", tdNewNode);

                    // we don't want to get the closing tag for this span, we want the inner subtag.  Setting this
                    // global gets the next start tag.
                    bMarkNextTag = true;
                } else
                    mapSpanTags.put(strMarkName, tdNewNode);
            } else if( "END".equals(strAction) ) {
                handleEndAction(tdNewNode, strMarkName, strTok);
            }
        }
    }

    /**
     * END looks up the node stored by START, or the first child of a START..after node. It
     * optionally steps the end back with "before", then lifts both ends until they share a parent
     * and wraps start through end in a named SPAN. If the end climbs past the top, it restarts
     * from the new node and the start climbs one level instead. When the start runs out, nothing
     * is inserted.
     */
    private void handleEndAction(TaggedData tdNewNode, String strMarkName, StringTokenizer strTok) {

        // <markAction>END(myspan[, before|after])</markAction>  // default == after
        // we now have the optional 'before|after', or nothing.
        // This gets tricky for multiple levels of tags, so we look at the xml nodal tree, not the tag
        // hierarchy.  Walk both nodes up to the same level, then insert the span tag at that level.

        TaggedData tdSpanEnd = tdNewNode;
        // Entries in mapSpanTags are never removed during a parse, so a repeated END with the same
        // name finds the same start again.
        TaggedData tdSpanStart = (TaggedData)mapSpanTags.get(strMarkName);

        if (tdSpanStart == null) {
          // a start but no end for a marked tag--look for a matching, open before/after (if any)
          tdSpanStart = (TaggedData)mapSpanTags.get(strMarkName + "*");
          if (tdSpanStart != null)
             tdSpanStart = (TaggedData)tdSpanStart.getFirstChildNode();  // get inner tag part
        }

        if (tdSpanStart == null) return;

        // deal with optional before|after
        if (strTok.hasMoreTokens() && strTok.nextToken().equals("before")) {
            // "before" ends the span at the node preceding the END tag, or at its parent when it
            // has no earlier sibling.
            TaggedData tdTemp = (TaggedData)tdSpanEnd.getPreviousSibling();
            tdSpanEnd = ((tdTemp == null)? tdSpanEnd.getParent(): tdTemp);
        }

        // TODO: simplify this more
        TaggedData tdParent;

        // I draw a dotted line on the matching tree level for each, then copy all nodes between and
        // including those dots and place the copied data into the tree where the span tag is inserted.
        while (tdSpanStart.getParent() != tdSpanEnd.getParent()) {
            // here, both sides are not within the same tree branch.  Move end until it is, or until
            // there is no end left to move up.
            tdSpanEnd = tdSpanEnd.getParent();
            if (tdSpanEnd == null) {
                // no end to the tag left when searching backward--search the start tag backward then;
                // this way the span covers the entire section.
                tdSpanEnd = tdNewNode;  // start at the beginning
                tdSpanStart = tdSpanStart.getParent();
                if (tdSpanStart == null) return;  // done--can't span
            }
        }

        tdParent = tdSpanStart.getParent();
        TaggedData tdSpanTag = tdParent.insertBefore(new TaggedData("SPAN", false), tdSpanStart);
        tdSpanTag.addChildrenBetween(tdSpanStart, tdSpanEnd);
        tdSpanTag.setAttribute("name", strMarkName);
    }

    /**
     * add such attributes to the current tag
     */
    public void addAttribute( Object tagObject, String name, String value ) {
        // Any marked tag loses its own name attribute, even when its actions hold no NAME command.
        if( bMarkThisTag && name.equals("name"))
            return;  // do not set the name of the tag if using an action "NAME" command

        TaggedData td = (TaggedData)tagObject;
        td.setAttribute( name, value );
    }

    /**
     * We ignore this call-back: next call is addAttribute( object, name, value)
     */
    public void addAttribute( Object tagObject, String name, String namespaceURI, String value, int attrNameColonPos ) {

    }

    public void bindToNewNamespaces( Object elementTag, Map newNamespaces ) {

    }

    /**
     * clean up
     */
    public void closeTag( Object tagObject, String tagName ) {
        // Keeps the marker path in step with open tags. MarkedTagTree ignores a close whose name
        // differs from the current tag.
        if( bMarkTagInfo )
            mTagTree.close(tagName);
    }


    /**
     * Pushes the tag onto the marker path, then looks up the action statement for that path, e.g.
     * "HTML[0].BODY[0].TABLE[2]" for the third TABLE under BODY.
     */
    public boolean isMarkedTag(String name) {

        if (!bMarkTagInfo) {
            bMarkThisTag = false;
            return false;
        }

        mTagTree.add(name);
        String tagMarker = mTagTree.getCurrentMarkedValue();
        strActionStatement = (String)mapMarkTagInfo.get(tagMarker);

        if (strActionStatement != null)
            bMarkThisTag = true;
        else
            bMarkThisTag = false;

        // A pending START..after forces this tag to be marked even without a statement, and the
        // request is used up. With no statement, handleActions does nothing for it.
        if (bMarkNextTag) {
            bMarkThisTag = true;
            bMarkNextTag = false;
        }

        return bMarkThisTag;
    }

    /**
     * Steps the marker path back to the parent and lowers the count for the tag just added.
     */
    public void undoLastMarker() {

        // only used when an attribute doesn't match the criteria, but the criteria requires the attribute
        if (mTagTree != null) mTagTree.removeCurrent();
    }


    //********************************************************
    private static void testFile(String filename, String scriptfile, boolean bUseTaggedData) {
        // parses HTML from the supplied file
        //
        String strFileDir = BSConfig.getHomedir() + File.separator + "html" + File.separator;
        String strTestDir = BSConfig.getHomedir() + File.separator + "test" + File.separator;
        String writename = null;
        Map mapHTMLTagInfo = null;

        boolean bRunScriptTest = scriptfile != null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(strFileDir + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FastHTMLParser parser = new FastHTMLParser();
            BufferedWriter writer;
            long start, elapsed;
            TaggedData td;
            boolean bParseAll = false;

            if (!bRunScriptTest) {
               td = new TaggedData("MyData");
                // parse html and write out the data
                start = System.currentTimeMillis();
                parser.parseHTML(fileReader, td, bParseAll);
                elapsed = System.currentTimeMillis() - start;
                System.out.println("The TaggedData:");
                System.out.println(td.toString());

                System.out.println("The TaggedData:");
                System.out.println(td.toString());
                System.out.println("Parse time: " + elapsed);

                System.out.println("writing...");
                writename = strTestDir + filename;
                writer = new BufferedWriter(new FileWriter(writename));
                start = System.currentTimeMillis();
                try {
                    td.writeHtml( writer );
                    elapsed = System.currentTimeMillis() - start;
                } finally {
                    writer.close();
                }
                System.out.println("Write time: " + elapsed);
            }
            else {
                if (fileReader != null) fileReader.close();
                fileReader = new FileReader(strFileDir + scriptfile);
                if (bUseTaggedData) {
                    TaggedData tdata = new TaggedData();
                    tdata.setFromReader(fileReader);
                    mapHTMLTagInfo = getMapFromTaggedData(tdata);
                } else
                    mapHTMLTagInfo = getMapFromScriptReader(fileReader);

                fileReader.close();
                fileReader = new FileReader(strFileDir + filename);

                td = new TaggedData("MyData", true);
                start = System.currentTimeMillis();

                parser.parseHTML(fileReader, td, bParseAll, mapHTMLTagInfo);
                elapsed = System.currentTimeMillis() - start;
                System.out.println("The TaggedData:");
                System.out.println(td.toString());
                System.out.println("Parse time: " + elapsed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try { fileReader.close(); } catch (IOException e) { }
            }
        }

    }

    /**
     * Lines starting with "#" and empty lines are skipped. Any other line not starting with NAME,
     * START or END is a marker key, and the command lines after it form its statement, each
     * prefixed by "\n". Command lines before the first key are dropped. Returns null for a null
     * reader and an empty map when there are no keys.
     */
    public static Map getMapFromScriptReader(Reader r ) throws IOException {
        if( r == null ) return null;

        String line;
        BufferedReader bufReader = new BufferedReader(r);

        String key = null;
        String value = null;

        HashMap theMap = new HashMap();

        // go through each line and store any script values in the HashMap object.
        // if there is no content before an action tag, such as NAME, then the marker (e.g. TABLE[2].TD[3])
        // was re-used.  Combine the scripts into a single combined string to insure proper execution ordering
        while ( (line = bufReader.readLine()) != null) {
            if ( line.startsWith("#") || (line.length() == 0)) 
                continue;

            if (!line.startsWith("NAME") && !line.startsWith("START") && !line.startsWith("END")) {
                if (key != null) {
                    // When a finished block's key is already mapped, the new commands come first:
                    // "\nNAME(a)" stored earlier plus a new "\nEND(b)" gives "\nEND(b)\nNAME(a)".
                    String existingVal = (String)theMap.get(key);
                    if (existingVal != null)
                      value = value + existingVal;

                    theMap.put(key, value);
                }
                key = line;
                value = "";
                continue;
            }

            value = value + COMMAND_SEPARATOR + line;
        }

        if (key != null) {
            String existingVal = (String)theMap.get(key);
            if (existingVal != null)
              value = value + existingVal;

            theMap.put(key, value);
        }        

        return theMap;
    }

    /**
     * Each PlaceholderInfo child holds a Location element giving the key, plus command elements
     * written as commandName(text[,POS]). For example, START with text "menu" and POS "after"
     * gives "\nSTART(menu,after)". Returns null when PlaceholderInfo is missing or nothing was
     * collected, so parseHTML then marks no tags.
     */
    public static Map getMapFromTaggedData(ITaggedData input) throws IOException {

        // get the tagged data container with the markup tree info
        TaggedData td = input.getExactElement("PlaceholderInfo");
        if (td == null)
            return null;

        // if the map is empty, return null;
        HashMap theMap = new HashMap();

        String key = null;
        String value = "";

        // each of the children have the same type
        TaggedData[] tdPlaceholders = td.getChildrenElementNodes();
        TaggedData[] tdCommands;

        for (int i=0; i<tdPlaceholders.length; i++) {
            value = "";
            tdCommands = tdPlaceholders[i].getChildrenElementNodes();

            if( tdCommands == null ) continue;

            for( int j=0; j < tdCommands.length; j++ ) {
                if (tdCommands[j].getElementName().equals("Location"))
                    key = tdCommands[j].getElementTextValue();
                else {
                    value += (COMMAND_SEPARATOR + tdCommands[j].getElementName()); // command name
                    value += ( '(' + tdCommands[j].getElementTextValue() );  // command location name

                    String pos;
                    // if there is a position, add it to the string for this statement
                    if ((pos = tdCommands[j].getExactElementText("POS")) != null) {
                        value += ',';
                        value += pos; // command action name
                    }

                    value += ')';
                }
            }
            // if there were any actions for the tag ...
            if (key != null) {
                // Same merge order as the script reader: new commands before earlier ones.
                String existingVal = (String)theMap.get(key);
                if (existingVal != null)
                  value = value + existingVal;

                theMap.put(key, value);
                key = null;
                value = "";
            }
        }

        // if there are no values in the new theMap, set it to null, which signals the parser
        // to avoid paying attention to any tags.
        if (theMap.isEmpty())
            theMap = null;

        return theMap;
    }
    //********************************************************

    //------------------------------------------------------
    public static void main(String[] args) {
        String  scriptfile = null;
        String  filename = "demo1.html";
        boolean bUseTaggedData = false;

        // Arguments are the HTML file, an optional script file, and "-t" to read the script as
        // TaggedData. Both files are looked up in the home directory's html folder.
        if (args.length > 0) {
            filename = args[0];
            if (args.length > 1) {
                scriptfile = args[1];
                if (args.length > 2 && "-t".equals(args[2]))
                    bUseTaggedData = true;

            }
        }

        testFile(filename, scriptfile, bUseTaggedData);
    }

    //********************************************************************

    public static String[] getDefaultTagsOfInterest() {
        return defaultTagsOfInterest;
    }
    /**
     * Affects only instances created afterwards; the array is stored without copying.
     */
    public static void setDefaultTagsOfInterest(String[] tags) {
        FastHTMLParser.defaultTagsOfInterest = tags;
    }

    public String[] getTagsOfInterest() {
        return tagsOfInterest;
    }
    public void setTagsOfInterest(String[] tags) {
        this.tagsOfInterest = tags;
    }
}
