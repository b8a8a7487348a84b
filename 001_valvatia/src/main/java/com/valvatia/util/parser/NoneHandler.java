package com.valvatia.util.parser;

/**
 * Picks the handler for content that starts at this character. Every markup branch pushes the
 * character back so the chosen handler reads the '<' itself.
 */
class NoneHandler extends StateHandler {

	int processChar(int ch) {
		int nextState = 0;

		boolean isText = false;
		if (ch == '<') {
			int nextChar = peekChar();
			if (nextTextMatches("!--")) {
				pushBack();
				nextState = 1;
			}
			else if (nextTextMatches("!DOCTYPE") ||
			         nextTextMatches("!doctype")) {
				pushBack();
				nextState = 10;
			}
			else if (nextTextMatches("![CDATA[")) {
				pushBack();
				nextState = 7;
			}
			else if (nextChar == '/') {
				pushBack();
				nextState = 5;
			}
			else if (nextChar == '?') {
				pushBack();
				nextState = 6;
			}
			else if (htmlMode && (nextChar == '%' || nextTextMatches("jsp:"))) {
				pushBack();
				nextState = 9;
			}
			else if (Character.isLetter((char)nextChar) || 
					nextChar == '_' ||
					nextChar == ':') {
				pushBack();
				nextState = 4;				
			}
			else {
				isText = true;
			}
		}
		else {
			isText = true;
		}

		if (isText) {
			if (parser.parseText()) {
				nextState = 3;
			}
			else {
				nextState = 2;
			}
			pushBack();
		}

		return nextState;
	}
}
