/*
 * Scans plain text from where this state began until a '<' opens a comment, tag, JSP scriptlet or
 * processing instruction, then records that text as unprocessed content and hands control to the
 * comment or none state.
 */
package com.valvatia.util.parser;

class TextHandler extends StateHandler
{
  private int textStartPos;

  void initHandler(int curpos)
  {
    textStartPos = curpos;
  }

  int processChar(int ch)
  {
    int nextState = TagParser.ST_TEXT;

    if (ch == '<')
    {
      if (nextTextMatches("!--"))
      {
        // Might be comment
        pushBack();
        // The '<' was pushed back just before, so the recorded range ends before it and the next
        // state reads it again.
        addUnprocessedContent(textStartPos,getCurPos());
        nextState = TagParser.ST_COMMENT;
      }
      else
      {
        int nextChar = peekChar();
        // A '<' followed by anything else, such as a space or digit, stays part of the text.
        if (nextChar == '_' || nextChar == '/' || (nextChar >= 'a' && nextChar <= 'z') || (nextChar >= 'A' && nextChar <= 'Z') || nextChar == '%' || nextChar == '?')
        {
          // Might be open or close tag, or JSP scriptlet
          pushBack();
          addUnprocessedContent(textStartPos,getCurPos());
          nextState = TagParser.ST_NONE;
        }
      }
    }
    return nextState;
  }
}
