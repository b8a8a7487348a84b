/*
 * Skips a comment block until its closing dashes and angle bracket, and passes the whole comment
 * through as unprocessed content instead of parsing it.
 */
package com.valvatia.util.parser;

/**
 * Class to handle comment blocks.
 */

class CommentHandler extends StateHandler
{
	int commentStartPos;

	void initHandler(int curpos)
	{
		// position at beginning of !--
		commentStartPos = curpos;
	}

	int processChar(int ch)
	{
		int nextState = TagParser.ST_COMMENT;

		if (ch == '-')
		{
			if (nextTextMatches("->"))
			{
				// Read the matched "->" first, so the unprocessed range includes the full
				// terminator.
				readChar();
				readChar();
				addUnprocessedContent(commentStartPos, getCurPos());
				nextState = TagParser.ST_NONE;
			}
		}

		return nextState;
	}
}
