/*
 * Scans a CDATA section one character at a time until its closing bracket sequence, then passes
 * the enclosed text to the callback and returns the parser to the normal state.
 */
package com.valvatia.util.parser;

/**
 * Class to handle CData blocks.
 */

class CDataHandler extends StateHandler
{
	int cdataStartPos;

	void initHandler(int curpos)
	{
		// position after ![CDATA[
		cdataStartPos = curpos + 9;
	}

	int processChar(int ch)
	{
		int nextState = TagParser.ST_CDATA;

		if (ch == ']')
		{
			if (nextTextMatches("]>"))
			{
				addCData(cdataStartPos, getCurPos() - 1);
				// Consume the matched bracket and angle bracket, so scanning resumes after the
				// terminator.
				readChar();
				readChar();
				nextState = TagParser.ST_NONE;
			}
		}

		return nextState;
	}

	private void addCData(int textStartPos, int endpos)
	{
		String text = makeString(textStartPos, endpos - textStartPos, false);

		callback.addCData(getTopCallbackObject(), text);
	}

}
