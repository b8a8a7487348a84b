package com.valvatia.util.parser;

class ScriptHandler extends StateHandler {

	private int scriptStartPos;
	private int tagState;

	private static final int TAGSTATE_SCRIPTTAG = 1;
	private static final int TAGSTATE_INSCRIPT = 2;

	void initHandler(int curpos) {
		scriptStartPos = curpos;
		tagState = TAGSTATE_INSCRIPT;
	}

	/**
	 * A "</script>" inside a JavaScript string also ends the script, since the body is not parsed.
	 */
	int processChar(int ch) {
		// Stay in the script state by default
		int nextState = TagParser.ST_SCRIPT;

		switch (tagState) {
		case TAGSTATE_SCRIPTTAG :
			// Only handles new-spec script tags of form "<script/>"
			// Any tag after <script is fine
			if (ch == '/' && peekChar() == '>') {
				// Consumes the '>'.
				readChar();
				addUnprocessedContent(scriptStartPos, getCurPos());
				nextState = TagParser.ST_NONE;
			}
			if (ch == '>') {
				tagState = TAGSTATE_INSCRIPT;
			}
			break;
		case TAGSTATE_INSCRIPT :
			// check if it's </script>. If it is than bail from state.
			// otherwise keep looking
			// note that currently we do no sub-parsing of JS.
			// Ignore case, and allow any amount of whitespace following "/" (</script  >) is ok
			int compSize = ch == '<' ? spaceAndCaseIgnoreCompare("/SCRIPT>") : -1;
			if (compSize != -1) {
				// The body up to the close tag is passed on unprocessed. The current character is
				// read again by state 5, which handles the close tag.
				pushBack();
				addUnprocessedContent(scriptStartPos, getCurPos());
				nextState = TagParser.ST_CLOSETAG;
			}
			break;
		}

		return nextState;
	}
}
