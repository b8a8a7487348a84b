/*
 * Passes everything from the instruction's start position through the first '>' to the parser as
 * unprocessed content, then returns to the none state.
 */
package com.valvatia.util.parser;

class PIHandler extends StateHandler {
	private int piStartPos;

	void initHandler(int curpos) {
		piStartPos = curpos;
	}

	int processChar(int ch) {
		// Stay in the processing instruction state until '>'
		int nextState = TagParser.ST_PI;

		if (ch == '>') {
			addUnprocessedContent(piStartPos, getCurPos());
			nextState = TagParser.ST_NONE;
		}

		return nextState;
	}
}
