package com.valvatia.util.parser;

class ParsedTextHandler extends StateHandler {
	private int textStartPos;

	void initHandler(int curpos) {
		textStartPos = curpos;
	}

	int processChar(int ch) {
		// assume we're staying here.
		int nextState = TagParser.ST_PARSEDTEXT;

		if (ch == '<') {
			if (nextTextMatches("!--")) {
				// strip off " !--" and send text up
				pushBack();
				// The range stops before the '<', which was pushed back.
				addText(textStartPos, getCurPos());
				nextState = TagParser.ST_COMMENT;
			}
			else if (peekChar() == '!' &&
			         (spaceAndCaseIgnoreCompare("!DOCTYPE") != -1 ||
			          spaceAndCaseIgnoreCompare("!doctype") != -1)) {
				// " < !DOCTYPE " or " < !doctype "
				pushBack();
				addText(textStartPos, getCurPos());
				nextState = TagParser.ST_DOCTYPE;
			}
			else {
				int nextChar = peekChar();
				// Only these characters after '<' begin markup; any other '<' stays in the text.
				if (nextChar == '_' ||
				    nextChar == '/' ||
				    (nextChar == '%' && htmlMode) ||
				    (nextChar >= 'a' && nextChar <= 'z') ||
				    (nextChar >= 'A' && nextChar <= 'Z') ||
					(nextChar == '?' && htmlMode)) {
					// " < _xxx " or " < /xxx " or " < xxx " or " < ?php " or " < %jsp "
					pushBack();
					// include chars up to but no including "<"
					addText(textStartPos, getCurPos());
					nextState = TagParser.ST_NONE;
				}
			}
		}
		if (nextState == TagParser.ST_PARSEDTEXT && peekChar() == -1) {
			// EOF, strip out all whitespace only at very end
			addText(textStartPos, getCurPos());
			nextState = TagParser.ST_NONE;
		}

		return nextState;
	}

	private void addText(int textStartPos, int endpos) {
		boolean preserve = parser.getPreserveSpace();
		if (!preserve) {
			// Only trailing whitespace is trimmed; leading whitespace is kept. An all-whitespace
			// run becomes an empty string, which is still passed on.
			while (endpos > textStartPos && Character.isWhitespace(buff[endpos-1])) {
				endpos--;
			}
		}
		String text = makeString(textStartPos, endpos - textStartPos, true);
		parser.addText(getTopCallbackObject(), text);
	}
}
