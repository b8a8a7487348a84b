package com.valvatia.builderutilities;

/**
 * Formats code with appropriate newlines and indenting.
 */

public class CodeFormatter {
  private StringBuffer buff = new StringBuffer();
  private int indentLevel = 0;
  private int indentSpaces = 4;

  /**
   * Creates default CodeFormatter with four spaces of newline indenting.
   */
  public CodeFormatter() {

  }

  /**
   * Creates a CodeFormatter with nSpaces of newline indenting.
   */
  public CodeFormatter(int nSpaces) {
    indentSpaces = nSpaces;
  }

  /**
   * Adds line of text to the code buffer. The line is newline terminated and
   * indented appropriate to the current context. Indentation is automatically
   * incremented or decremented in the presence of opening or closing curly
   * brackets.
   * 
   * @param text
   *          line of text to add to the buffer.
   */
  public void addLine(String text) {
    // A line holding both braces, such as "} else {", keeps the current level and is printed at
    // it.
    boolean closeCurly = text.indexOf("}") >= 0;
    boolean openCurly = text.indexOf("{") >= 0;

    // Closing lines are outdented before printing so the brace lines up with its opener.
    if (closeCurly && !openCurly) {
      indentLevel--;
    }
    for (int i = 0; i < indentLevel; i++) {
      for (int j = 0; j < indentSpaces; j++) {
        buff.append(" ");
      }
    }
    buff.append(text);
    // Opening lines raise the level afterwards, so only following lines are indented; with 4
    // spaces, level 1 gives 4 and then 8.
    if (openCurly && !closeCurly) {
      indentLevel++;
    }
    buff.append("\n");
  }

  /**
   * @return contents of code buffer.
   */
  public String toString() {
    return buff.toString();
  }
}
