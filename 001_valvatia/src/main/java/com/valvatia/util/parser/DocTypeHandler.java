package com.valvatia.util.parser;

/**
 * Class to handle DOCTYPE blocks.
 */

class DocTypeHandler extends StateHandler
{
	int docTypeStartPos;
	int inSqBra = 0;

	void initHandler(int curpos)
	{
		// Start of the DOCTYPE block, passed on as unprocessed content
		docTypeStartPos = curpos;
	}

	int processChar(int ch)
	{
		int nextState = TagParser.ST_DOCTYPE;

		// Counting brackets keeps a '>' inside the internal subset from ending the block.
		if (ch == '[')
		{
			// Internal subset things
			inSqBra++;
		}
		else if (ch == ']')
		{
			inSqBra--;
		}
		else if (ch == '>' && inSqBra == 0)
		{
			// Reading past '>' first includes it in the text passed on.
			readChar();
			addUnprocessedContent(docTypeStartPos, getCurPos());
			nextState = TagParser.ST_NONE;
		}

		return nextState;
	}
}
