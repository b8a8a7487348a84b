/*
 * Picks the handler for the next state from the current character, which is usually '<'; every
 * branch pushes the character back so the chosen handler reads it again from its own start
 * position.
 */
package com.valvatia.util.parser;

class NoneHandler extends StateHandler {

	int processChar(int ch) {
		int nextState = TagParser.ST_NONE;

		boolean isText = false;
		// Tests run in order, so comments, DOCTYPE and CDATA are matched before the generic
		// tag-name check; a '<' followed by anything unlisted, such as "< x" or "<3", counts as
		// text.
		if (ch == '<') {
			int nextChar = peekChar();
			if (nextTextMatches("!--")) {
				pushBack();
				nextState = TagParser.ST_COMMENT;
			}
			else if (nextTextMatches("!DOCTYPE") ||
			         nextTextMatches("!doctype")) {
				pushBack();
				nextState = TagParser.ST_DOCTYPE;
			}
			else if (nextTextMatches("![CDATA[")) {
				pushBack();
				nextState = TagParser.ST_CDATA;
			}
			else if (nextChar == '/') {
				pushBack();
				nextState = TagParser.ST_CLOSETAG;
			}
			else if (nextChar == '?') {
				pushBack();
				nextState = TagParser.ST_PI;
			}
			else if (htmlMode && (nextChar == '%' || nextTextMatches("jsp:"))) {
				pushBack();
				nextState = TagParser.ST_JSP;
			}
			else if (Character.isLetter((char)nextChar) || 
					nextChar == '_' ||
					nextChar == ':') {
				pushBack();
				nextState = TagParser.ST_OPENTAG;				
			}
			else {
				isText = true;
			}
		}
		else {
			isText = true;
		}

		// Which of the two text states is used depends on the parser's parseText setting.
		if (isText) {
			if (parser.parseText()) {
				nextState = TagParser.ST_PARSEDTEXT;
			}
			else {
				nextState = TagParser.ST_TEXT;
			}
			pushBack();
		}

		return nextState;
	}
}
