package com.valvatia.util.parser;

/**
 * One subclass per parser state. init runs on entering the state, then processChar runs for each
 * character, and its return value is the next state.
 */
abstract class StateHandler {

	protected TagParser parser;
	protected TagParserCallback callback;
	protected char[] buff;
	protected TagStack tagStack;
	protected boolean htmlMode;

	void init(TagParser parser, TagStack tagStack, TagParserCallback callback, int curpos, char[] buff) {
		this.parser = parser;
		this.callback = callback;
		this.buff = buff;
		this.tagStack = tagStack;
		// htmlMode is captured once per init; makeAttributeName reads the parser's mode directly
		// instead.
		htmlMode = parser.getHtmlMode();
		initHandler(curpos);
	}

	void initHandler(int curpos) {
	}

	abstract int processChar(int ch) throws ParserException;

	// ********** Parser Utility Methods ************

	void addUnprocessedContent(int startpos, int curpos) {
		parser.addUnprocessedContent(startpos, curpos);
	}

	// Returns true if the given tagname is on the stack
	boolean tagOnStack(String tagName) {
		return tagStack.tagOnStack(tagName);
	}

	// Gets the callback object for the top tag
	Object getTopCallbackObject() {
		return tagStack.getTopCallbackObject();
	}

	/**
	 * Uppercases in place in buff, so later unprocessed output over this range shows the changed
	 * case. Names with 'L','D' at offsets 0 and 1 and ':' or '_' at offset 2 are left alone.
	 */
	String makeTagNameString(int startPos, int len, boolean retainCase) {
		boolean makeUpperCase = false;
		if (htmlMode && !retainCase) {
			// Don't mangle "LD:" or "LD_" found in-the-wild namespaces.
			if (!(len > 3 &&
					buff[startPos] == 'L' &&
					buff[startPos+1] == 'D' &&
					(buff[startPos+2] == ':' ||
							buff[startPos+2] == '_'))) {
				makeUpperCase = true;
			}
		}
		if (makeUpperCase) {
			for (int i = 0; i < len; i++) {
				buff[startPos+i] = Character.toUpperCase(buff[startPos+i]);
			}
		}
		
		return parser.makeString(buff, startPos, len);
	}

	/**
	 * Decodes entities into a copy and leaves buff unchanged. An entity the table does not know,
	 * or an '&' without ';', is kept literally. If "amp" decodes to one character, "a&amp;b" (7
	 * chars) yields 3.
	 */
	String makeString(int startPos, int len, boolean bProcessEntities) {
		if (!bProcessEntities) {
			return parser.makeString(buff, startPos, len);
		}

		// If we're doing escape char processing, then
		// we need to do it in place and return a string
		// wrapping the processed buffer
		char[] buff2 = null;
		int outPos = 0;
		int outLength = 0;
		int entityStartPos = -1;
		int entityLen = 0;
		for (int i = startPos; i < startPos + len; i++) {
			char ch = buff[i];
			if (ch == '&') {
				// The copy is made only at the first '&'; outPos starts at the count of characters
				// before it.
				if (buff2 == null) {
					buff2 = new char[len];
					outPos = i - startPos;
					System.arraycopy(buff, startPos, buff2, 0, len);
				}
				// A second '&' before any ';' keeps the earlier partial entity as literal text.
				if (entityLen > 0) {
					outLength += entityLen;
					outPos += entityLen;
				}
				entityStartPos = i;
				entityLen = 1;
				buff2[outPos] = ch;
			}
			else if (entityStartPos >= 0) {
				buff2[outPos+entityLen] = ch;
				entityLen++;
				if (ch == ';') {
					// Have the whole entity, try to decode
					// For simplicity let's just pass it to String
					String entity = parser.makeString(
						buff, entityStartPos + 1, i - entityStartPos - 1);
					char value = Entities.getEntityChar(entity, htmlMode);
					if (value != 0) {
						buff2[outPos] = value;
						outLength++;
						outPos++;
					}
					else {
						outLength += entityLen;
						outPos += entityLen;
					}
					entityStartPos = -1;
					entityLen = 0;
				}
			}
			else {
				outLength++;
				if (buff2 != null) {
					buff2[outPos] = ch;
					outPos++;
				}
			}
		}
		// A trailing unterminated entity still counts toward the output length.
		if (entityLen > 0) {
			outLength += entityLen;
		}
		String s = null;
		// With no '&', outLength equals len and the original buffer is used.
		if (buff2 == null) {
			s = parser.makeString(buff, startPos, outLength);
		}
		else {
			s = parser.makeString(buff2, 0, outLength);
		}
		return s;
	}

	String makeAttributeName(int startPos, int len, boolean retainCase) {
		// Lowercases in place in buff, so the changed case persists in the buffer.
		if (parser.getHtmlMode() && !retainCase) {
			for (int i = startPos; i < startPos + len; i++) {
				buff[i] = Character.toLowerCase(buff[i]);
			}
		}
		return parser.makeString(buff, startPos, len);
	}

	// ******** TagParser helpers **********

	protected void setNewState(int state) {
		parser.setNewState(state);
	}

	protected int readChar() {
		return parser.readChar();
	}

	protected int peekChar() {
		return parser.peekChar();
	}

	protected void pushBack() {
		parser.pushBack();
	}

	protected boolean nextTextMatches(String str) {
		return parser.nextTextMatches(str);
	}

	protected int spaceAndCaseIgnoreCompare(String str) {
		return parser.spaceAndCaseIgnoreCompare(str);
	}

	protected int getCurPos() {
		return parser.getCurPos();
	}
}
