package com.valvatia.util.parser;

/**
 * This class handles parsing scriptlets in HTML (i.e. &lt;%= myVar &gt; )
 * and directives  (i.e. &lt;%@ ... %&gt; ).
 */

class JSPScriptHandler extends StateHandler {
    // variables set up before calling processChar
    private int scriptStartPos;
    
    // variables used by handler
    private int tagState;
    private String endTag;
    
    // number of tag states under control of this handler
    private static final int TAGSTATE_SCRIPTTAG = 1; // building script tag
    private static final int TAGSTATE_OPENTAG = 2; // looking for end of open tag (i.e. script/> )
    private static final int TAGSTATE_INSCRIPT = 3; // looking for end of script

    /**
     * Initialize this handler.
     * @param curpos position of start of text that was read up to this point.
     */
    void initHandler(int curpos) {
        scriptStartPos = curpos;
        readChar();
        // A second '%' means a "<%" form, ended only by "%>"; otherwise a named script tag is read
        // first.
        if( peekChar() == '%') {
            tagState = TAGSTATE_INSCRIPT;
            endTag = "%>";
        }
        else {
            tagState = TAGSTATE_SCRIPTTAG;
        }
    }

    /**
     * Process the next character.
     * @param ch next input character
     * @return next state
     */
    int processChar(int ch) {
        int nextState = TagParser.ST_JSP; // stay in this handler's state
        switch (tagState) {
            case TAGSTATE_SCRIPTTAG: /* building script tag */
            {
                if( Character.isWhitespace((char)ch) || ch == '>' || ch == '/') {
                    pushBack();
                    tagState = TAGSTATE_OPENTAG;
                    // The name runs from just after the start position to the current one; with
                    // scriptStartPos 10 and getCurPos() 22 it is the 11 characters from position
                    // 11. The end marker becomes "/" + name + ">".
                    String tagName = makeString(scriptStartPos+1,getCurPos()-scriptStartPos-1, false);
                    endTag = "/" + tagName + ">";
                }
                // allow anything for the open script tag and just let program fail on startup.
                break;
            }
            case TAGSTATE_OPENTAG: /* looking for the end of the open tag (i.e. /> ) */
                if( ch == '>' ) {
                    tagState = TAGSTATE_INSCRIPT;
                }
                else if( ch == '/'  && peekChar() == '>' ) {
                    parser.readChar();
                    // complete tag, put it in the unprocessed content. 
                    addUnprocessedContent(scriptStartPos, getCurPos());
                    nextState = TagParser.ST_NONE;
                }
                break;
            case TAGSTATE_INSCRIPT: /* looking for the end of the script */
            {
                if( nextTextMatches(endTag) ) {
                    // Consumes the end marker so the unprocessed content includes it.
                    for( int i=endTag.length(); i > 0; i-- ) readChar();
                    addUnprocessedContent(scriptStartPos, getCurPos());
                    nextState = TagParser.ST_NONE;
                }
                break;
            }
        }

        return nextState;
    }

}
