/*
 * A Writer wrapper that drops JSP blocks written as <% ... %> and passes all other characters to
 * the wrapped writer. It uses a small state machine kept in a field, so a block split across two
 * write calls is still removed. Quoted strings outside blocks are tracked, so a '<' inside them is
 * copied as-is. Quotes and comments inside a block are tracked, so a %> inside them does not end
 * the block. close and flush delegate to the wrapped writer.
 */
package com.valvatia.builders.webapp.pageautomation;

import java.io.IOException;
import java.io.Writer;

// Strips JSP scriptlet blocks (<% ... %>) from the written text and passes
// everything else through.
// This is crude without parsing and could have problems for certain expresions
// in Javascript.
public class JSPFilterWriter extends Writer
{
  private Writer wrappedWriter = null;
  private int state = 0; // start outside tag or comment
  
  public JSPFilterWriter(Writer writer) {
    if(writer == null)
    	throw new RuntimeException(Res.getString("JSPFilterWriter.Writer_Is_Null"));

    wrappedWriter = writer;
  }

  public void close() throws IOException {
    wrappedWriter.close();
  }
  
  public void flush() throws IOException {
    wrappedWriter.flush();
  }

  /**
   * True only when the character has a letter on each side within the current chunk, so the
   * apostrophe in don't does not open a quoted string. The first and last characters of a chunk
   * never qualify.
   */
  protected boolean ignoreQuote(char[] cbuf, int off, int i, int len) {
    boolean ignore = false;

    if (off <= i - 1 && i + 1 < off + len) {
      char charBefore = cbuf[i - 1];
      char charAfter = cbuf[i + 1];
      ignore = (Character.isLetter(charBefore) && Character.isLetter(charAfter));
    }
    return ignore;
  }

  public void write(char[] cbuf, 
          int off, 
          int len)
               throws IOException
  {   
    // Only characters kept in states 0 to 3 are appended. Block contents never reach the buffer,
    // which is written once at the end of the call.
    StringBuffer buffer = new StringBuffer(len);
    int lastIndex = off + len;
    // lastC starts fresh on each call, so an escape or comment ending that spans two calls is not
    // matched.
    char lastC = ' ';  // a random character
    for(int i = off;  i < lastIndex && i < cbuf.length; i++) {
        char c = cbuf[i];
       
        switch (state) {
          case 1:
            // Inside a single-quoted string: copy everything until the closing quote
            if (c == '\'') {
              buffer.append(c);
              state = 0;
            } else {
              buffer.append(c);
              state = 1;
            } 
    
            break;
          case 2:
            // Inside a double-quoted string: copy everything until the closing quote
            if (c == '"') {
              buffer.append(c);
              state = 0;
            } else {
              buffer.append(c);
              state = 2;
            } 
            
            break;
          case 3:
            // Start of tag found, look for <% composition
            if (c == '%') 
              state = 4;
            else {
              // The '<' held in state 3 is emitted only now, when the next character shows it is
              // not a block start; this may happen in the next write call.
              buffer.append('<').append(c);
              state = 0;
            }      
            
            break;
          case 4:
            if(c == '%') 
            {
              state = 5;
            }
            else if (c == '\'')
              state = 41;
            else if (c ==  '"')
              state = 42;
            else if (c == '/')
              state = 6;
            else
              state = 4;
            break;
    
          case 5:
            if (c == '>')
            {
              state = 0;
            }
    
            else
              state = 4;
            
            break;
    
          case 6:
            if (c == '/')
              state = 61;
            else if (c == '*') {
              state = 62;
              c = ' ';
            }
            else
              state = 4;
            
            break;
    
          case 41:
            // The escaped character is blanked so that in '\\' the second backslash cannot escape
            // the closing quote.
            if (lastC == '\\') { // escaped character, including a single quote, doesn't count
              state = 41;
              c = ' ';
            } else if (c == '\'') {
              state = 4;
            } else {
              state = 41;
            }
            break;
    
          case 42:
            if (lastC == '\\') {  // escaped character, including a double quote, doesn't count
              state = 42;
              c = ' ';
            } else if (c == '"') {
              state = 4;
            } else {
              state = 42;
            }
            break;
    
          case 61:
            // A // comment ends at a line break and returns to the block, or ends the whole block
            // at %>.
            if (c == '>' && lastC == '%')
              state = 0;
            else if ((c == '\n' || c == '\r' || c == '\f'))
              state = 4;
    
            else
              state = 61;
            break;
    
          case 62:
            if (c == '/' && lastC == '*')
              state = 4;
            
            else
              state = 62;
            break;

          case 0:
            if (ignoreQuote(cbuf,off,i,len)) {
              buffer.append(c);
              state = 0;
            } else if (c == '\'') {
              buffer.append(c);
              state = 1;
            } else if (c == '"') {
              buffer.append(c);
              state = 2;
            }
          else if (c == '<') 
              state = 3;
            else {
            buffer.append(c);
              state = 0;
            }
            
            break;

          default:
            break;
          }

        lastC = c;
    }
    wrappedWriter.write(buffer.toString());
  }
}
