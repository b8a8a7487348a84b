package com.valvatia.util.parser;

import com.valvatia.util.StringUtil;

/**
 * Class to handle closing tags.  The end of the tag name is taken as the last
 * non-whitespace character before the closing '&gt;'.
 * 
 * Closing some tags might force other "inner" tags to close: all tags on the
 * stack above the matching tag are closed as well (only allowed in HTML mode).
 */

class CloseTagHandler extends StateHandler
{
	private int closeTagStartPos;
	private int tagNameEndPos;
	private boolean retainCase;

	void initHandler(int curpos)
	{
		closeTagStartPos = curpos;
		retainCase = false;
		readChar();		// move past /
		// processChar never sees the first name character.
		readChar();		// move past the first character of the tag name
		tagNameEndPos = -1;
	}

	int processChar(int ch) throws ParserException
	{
		int nextState = TagParser.ST_CLOSETAG;

		if (ch == ':')
		{
			// Any ':' keeps the name's case when passed to makeTagNameString.
			retainCase = true;
		}

		// '>' ends the tag only once a non-whitespace character has been recorded, so spaces after
		// the name are dropped.
		if (ch == '>' && tagNameEndPos >= 0)
		{
			String tagName = makeTagNameString(closeTagStartPos + 2, tagNameEndPos - closeTagStartPos - 2, retainCase);
			nextState = TagParser.ST_NONE;
			handleCloseTag(tagName);
		}
		else if (!Character.isWhitespace((char)  ch))
		{
			tagNameEndPos = getCurPos();
		}

		return nextState;
	}

	private void handleCloseTag(String tagName) throws ParserException
	{
		if (tagOnStack(tagName))
		{
			boolean foundTag = false;
			TagInfo tagInfo;

			do
			{
				// Every popped tag is closed, including a mismatched one that then raises the
				// exception outside HTML mode.
				tagInfo = tagStack.pop();
				parser.closeTag(tagInfo.callbackObject, tagInfo.tagName);
				if (tagInfo.tagName.equals(tagName))
				{
					foundTag = true;
				}
				else
				{
					// If in HTML mode, allowed to skip intervening tags without closing tags.				
					if (!parser.getHtmlMode())
					{
						throw new ParserException(StringUtil.printf(Messages.getString("CloseTagHandler.0"), tagInfo.tagName));
					}
				}
			} while (!foundTag);

			// Close tags with no callback object, or not on the stack, pass through as unprocessed
			// text.
			if (tagInfo.callbackObject == null)
			{
				addUnprocessedContent(closeTagStartPos, getCurPos());
			}
		}
		else
		{
			addUnprocessedContent(closeTagStartPos, getCurPos());
		}
	}
}
