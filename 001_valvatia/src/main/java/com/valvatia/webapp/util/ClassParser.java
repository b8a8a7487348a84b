/*
 * Walks a parsed Java compilation unit and fills a ClassInfo with the package-qualified name,
 * imports, modifiers, extends and implements lists, fields, methods and nested classes or
 * interfaces, along with their leading comments. Token visits rebuild the source text in a shared
 * data buffer, padding with newlines and spaces up to each token's recorded line and column, while
 * preceding comments collect in a separate comment buffer. Declaration handlers reset these
 * buffers around each child and read back the trimmed text. A stack of state codes tells the
 * shared handlers whether they are in a field, a method header or a method body; inside a body,
 * everything is echoed verbatim into the method's body text. parseClass is the entry point: it
 * reads the file, unescapes unicode, parses it and runs a new visitor over the tree.
 */
package com.valvatia.webapp.util;

import com.valvatia.parser.JavaParser;
import com.valvatia.parser.nodes.ClassDeclaration;
import com.valvatia.parser.nodes.FieldDeclaration;
import com.valvatia.parser.nodes.FormalParameter;
import com.valvatia.parser.nodes.FormalParameters;
import com.valvatia.parser.nodes.GeneratedBlock;
import com.valvatia.parser.nodes.GeneratedBody;
import com.valvatia.parser.nodes.ImportDeclaration;
import com.valvatia.parser.nodes.InterfaceDeclaration;
import com.valvatia.parser.nodes.InterfaceMemberDeclaration;
import com.valvatia.parser.nodes.MethodDeclaration;
import com.valvatia.parser.nodes.MethodDeclarator;
import com.valvatia.parser.nodes.NestedClassDeclaration;
import com.valvatia.parser.nodes.NestedInterfaceDeclaration;
import com.valvatia.parser.nodes.Node;
import com.valvatia.parser.nodes.NodeListInterface;
import com.valvatia.parser.nodes.NodeListOptional;
import com.valvatia.parser.nodes.NodeSequence;
import com.valvatia.parser.nodes.NodeToken;
import com.valvatia.parser.nodes.PackageDeclaration;
import com.valvatia.parser.nodes.UnmodifiedClassDeclaration;
import com.valvatia.parser.nodes.UnmodifiedInterfaceDeclaration;
import com.valvatia.parser.nodes.VariableDeclarator;
import com.valvatia.parser.visitor.DepthFirstVisitor;
import com.valvatia.util.UnicodeEscapingReader;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ClassItem;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.structures.ClassInfoImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Note: this does not understand comments on the first line of a class item.
 * For example:
 *
 * <code>
 *
 * byte [] foo[] = {1,2,};  // This comment could be on a list of modifiers, method names etc.
 *
 * Version 1: (foo is not generated)
 *
 * private byte [] foo[] = {1,2,};  // This comment could be on a list of modifiers, method names etc.
 * // private byte [] foo[] = {1,2,};
 *
 * Version 2: (foo is generated)
 *
 * private byte [] foo[] = {1,2,};
 * // private byte [] foo[] = {1,2,};  // This comment could be on a list of modifiers, method names etc.
 *
 * Version 3: (foo is generated)
 *
 * private byte [] foo[] = {1,2,};
 * // private byte [] foo[] = {1,2,};
 *
 * </code>
 */
public class ClassParser extends DepthFirstVisitor {
  /**
   * Inserted only when padding the rebuilt text down to a token's line; newlines inside token
   * images are copied as they are.
   */
  public static final String NL = "\r\n";

  /**
   * State codes kept on stateStack; handlers shared by declarations and method bodies check the
   * current code to choose between extracting structure and echoing tokens.
   */
  private static final int NO_STATE = 0;
  private static final int CLASS_DEC = 1;
  private static final int MEMBER_DEC = 2;
  private static final int PACKAGE_DEC = 3;
  private static final int IMPORT_DEC = 4;
  public static final int METHOD_DEC = 5;
  public static final int METHOD_BODY_DEC = 6;

  /**
   * The field state caches the top of this stack, so getState needs no peek.
   */
  private Stack stateStack = new Stack();
  private int state = NO_STATE;

  /**
   * Position just after the last text appended to data, 1-based like the parser's token
   * coordinates; it survives resetData, so captured fragments can start with padding.
   */
  private int curLine = 1;
  private int curColumn = 1;

  /**
   * data holds the rebuilt source the current handler is capturing; comment gathers special tokens
   * met since the last resetComment.
   */
  private StringBuffer data = new StringBuffer();
  private StringBuffer comment = new StringBuffer();

  /**
   * The class being filled; the nested class and interface handlers swap it and restore it.
   */
  private ClassInfo classInfo = null;
  private String packageName = null;
  private Member memberInfo = null;
  private Method methodInfo = null;
  /**
   * Line range of the latest field or method; special tokens starting inside it are kept out of
   * comment, so a remark on the item's line is not attached to the next item.
   */
  private ClassItemInfo classItemInfo = new ClassItemInfo();
  /**
   * Lets only the first package or import declaration turn the pending comment into the class
   * description.
   */
  private boolean processedDescription = false;

  public ClassParser(ClassInfo classInfo) {
    this.classInfo = classInfo;

    // Base entry, so popState after the outermost declaration still has a value to peek at.
    pushState(NO_STATE);
  }

  public void visit(NodeToken n) {
    // !!! This will not preserve the newline character
    if (n.beginLine == -1 || n.beginColumn == -1) {
      appendToken(n.tokenImage);
    } else {
      if (n.numSpecials() > 0) {
        Enumeration e = n.specialTokens.elements();

        while (e.hasMoreElements()) {
          NodeToken nt = (NodeToken) e.nextElement();

          // Inside a method body, comments are visited like ordinary tokens, so they stay in the
          // body text at their positions.
          if (getState() == METHOD_BODY_DEC) {
            visit(nt);
          } else {
            // Elsewhere a special token goes to the comment buffer only if it is non-empty and
            // starts outside the last item's line range.
            if (null != nt.tokenImage &&
                nt.tokenImage.length() > 0 &&
                ((nt.beginLine < classItemInfo.beginLine) ||
                (nt.beginLine > classItemInfo.endLine))) {
              // Later pieces get beginColumn minus one spaces, so a piece at column 5 gets four,
              // keeping the layout; the first piece is not indented.
              if (comment.length() > 0) {
                for (int x = 1; x < nt.beginColumn; ++x) {
                  comment.append(' ');
                }
              }

              comment.append(nt.tokenImage);
            }
          }
        }
      }

      // Column resets only on a move to a new line; a token at or before curColumn on the same
      // line gets no padding.
      if (curLine < n.beginLine) {
        curColumn = 1;
      }

      while (curLine < n.beginLine) {
        data.append(NL);

        curLine++;
      }

      while (curColumn < n.beginColumn) {
        data.append(" ");

        curColumn++;
      }

      appendToken(n.tokenImage);
    }
  }

  /**
   * A tab is written as four spaces and counts four columns; a newline is copied and moves to
   * column 1 of the next line; any other character counts one column. A null image adds nothing.
   */
  private void appendToken(String s) {
    if (s == null) {
      return;
    }

    int i;

    for (i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '\t') {
        data.append("    ");
        curColumn += 4;
      } else {
        if (s.charAt(i) == '\n') {
          curLine++;
          curColumn = 1;
        } else {
          curColumn++;
        }

        data.append(s.charAt(i));
      }
    }
  }

  /**
   * Data is reset after the keyword, so only the name is captured; packageName later qualifies
   * class names. The header comment collected with the keyword becomes the class description.
   */
  public void visit(PackageDeclaration n) {
    pushState(PACKAGE_DEC);

    n.f0.accept(this); // "package"
    resetData();
    n.f1.accept(this); // Name()

    packageName = getData().trim();

    n.f2.accept(this); // ';

    setDescription();

    popState();
  }

  /**
   * Data is reset after the keyword, so the trimmed text of the next two children is the import
   * added to classInfo.
   */
  public void visit(ImportDeclaration n) {
    pushState(IMPORT_DEC);

    n.f0.accept(this);
    resetData();
    n.f1.accept(this);
    n.f2.accept(this);

    classInfo.addImport(getData().trim());

    n.f3.accept(this);

    setDescription();

    popState();
  }

  public void visit(MethodDeclaration n) {
    // Methods of a class declared inside a method body are only echoed as body text.
    if (getState() == METHOD_BODY_DEC) {
      super.visit(n);

      return;
    }

    pushState(METHOD_DEC);

    // Added with an empty name; visit(MethodDeclarator) fills it in.
    methodInfo = classInfo.addMethod("");

    // Drops comment text left from earlier tokens, so only the comment in front of this
    // declaration is kept.
    resetComment();

    // The leading comment arrives with the first token, so it is complete after the modifiers when
    // they exist, and after the return type otherwise.
    if (n.f0.present()) {
      resetComment();
      resetData();

      processList(n.f0);

      String data = getData().trim();

      methodInfo.setModifier(data);
      methodInfo.setComment(getComment());
    }

    resetData();
    n.f1.accept(this); // Type()
    methodInfo.setReturnType(getData().trim());

    if (!n.f0.present()) {
      methodInfo.setComment(getComment());
    }

    // The item range is set to the return type's line, so comments starting on that line during
    // the header stay out of comment.
    classItemInfo.endLine = curLine;
    classItemInfo.beginLine = curLine;

    n.f2.accept(this); // MethodDeclarator()

    if (n.f3.present()) {
      resetData();

      // Index 0 is the throws keyword; the rest is split on spaces and commas into exception
      // names.
      processList(1, (NodeSequence) n.f3.node);

      StringTokenizer names = new StringTokenizer(getData().trim(), " ,");

      while (names.hasMoreTokens()) {
        String name = names.nextToken();

        methodInfo.addThrows(name);
      }
    }

    // Body state makes every nested handler echo its tokens, comments included, so the body text
    // is the block as written, braces included.
    pushState(METHOD_BODY_DEC);

    resetData();
    n.f4.accept(this); // Block

    methodInfo.setBody(getData());

    popState();

    classItemInfo.classItem = methodInfo;
    // The closing brace's line ends the range, so the token filter skips a comment that follows
    // the brace on that line.
    classItemInfo.endLine = curLine;

    // end the MethodDeclaration
    popState();
  }

  /**
   * Outside bodies, sets the method name from the identifier, then walks the parameters.
   */
  public void visit(MethodDeclarator n) {
    if (getState() == METHOD_BODY_DEC) {
      super.visit(n);

      return;
    }

    resetData();

    n.f0.accept(this); // Identifier()

    methodInfo.setName(getData().trim());

    n.f1.accept(this); // FormalParameters()
    n.f2.accept(this); // []
  }

  /**
   * Element 0 of the optional sequence is the first parameter; element 1 holds one sequence per
   * further parameter (comma, parameter), each visited so visit(FormalParameter) records every
   * argument.
   */
  public void visit(FormalParameters n) {
    if (getState() == METHOD_BODY_DEC) {
      super.visit(n);

      return;
    }

    n.f0.accept(this); // '('

    if (n.f1.present()) {
      resetData();

      NodeSequence seq = (NodeSequence) n.f1.node;

      NodeListOptional nlo = (NodeListOptional) seq.elementAt(1);

      seq.elementAt(0).accept(this);

      Enumeration e = nlo.elements();

      while (e.hasMoreElements()) {
        processList((NodeSequence) e.nextElement());
      }
    }

    n.f2.accept(this); // ')'
  }

  /**
   * Records arguments only in header state; anywhere else the tokens are echoed. Modifiers are
   * visited before resetData so they stay out of the type, and addArgument takes the name before
   * the type.
   */
  public void visit(FormalParameter n) {
    if (getState() != METHOD_DEC) {
      super.visit(n);

      return;
    }

    if (n.f0.present()) {
      n.f0.accept(this); // Modifiers
    }

    resetData();
    n.f1.accept(this); // Type()

    String type = getData().trim();

    resetData();
    n.f2.accept(this); // VariableDeclarator Id

    String id = getData().trim();

    methodInfo.addArgument(id, type);
  }

  /**
   * Modifiers and the leading comment are stored on the class only when modifiers are present.
   */
  public void visit(ClassDeclaration n) {
    pushState(CLASS_DEC);

    if (n.f0.present()) {
      resetComment();
      resetData();

      processList(n.f0);

      classInfo.setModifier(getData().trim());
      classInfo.setComment(getComment());
    }

    n.f1.accept(this); // UnmodifiedClassDeclaration()

    // end the ClassDeclaration
    popState();
  }

  public void visit(NestedClassDeclaration n) {
    // Every handler below fills a fresh inner class; the local keeps the outer class for the
    // restore, which also holds for deeper nesting.
    ClassInfo outterClass = classInfo;
    classInfo = classInfo.addInnerClass("");

    pushState(CLASS_DEC);

    if (n.f0.present()) {
      resetComment();
      resetData();

      processList(n.f0);

      classInfo.setModifier(getData().trim());
      classInfo.setComment(getComment());
    }

    n.f1.accept(this); // UnmodifiedClassDeclaration()

    // end the ClassDeclaration
    popState();
    classInfo = outterClass;
  }

  /**
   * With package a.b, identifier Foo gives className a.b.Foo and name Foo; with no package
   * declaration seen, both are Foo.
   */
  public void visit(UnmodifiedClassDeclaration n) {
    n.f0.accept(this); // "class"

    resetData();
    n.f1.accept(this); // Identifier()

    String className = getData().trim();

    if (packageName != null) {
      classInfo.setClassName(packageName + "." + className);
    } else {
      classInfo.setClassName(className);
    }

    classInfo.setName(className);

    if (n.f2.present()) {
      resetData();

      // Offset 1 skips the extends keyword.
      processList(1, (NodeSequence) n.f2.node);

      classInfo.setExtends(getData().trim());
    }

    if (n.f3.present()) {
      resetData();

      // Offset 1 skips the implements keyword; the names are split on spaces and commas.
      processList(1, (NodeSequence) n.f3.node);

      StringTokenizer names = new StringTokenizer(getData(), " ,");

      while (names.hasMoreTokens()) {
        String name = names.nextToken();

        classInfo.addImplements(name);
      }
    }

    n.f4.accept(this); // ClassBody()
  }

  /**
   * Records a field: modifier text (empty when none), type and leading comment, then one
   * declarator per name through visit(VariableDeclarator).
   */
  public void visit(FieldDeclaration n) {
    pushState(MEMBER_DEC);

    // setup the default field modifier
    String modifier = "";

    String type = null;

    resetData();
    resetComment();

    if (n.f0.present()) {
      resetData();
      processList(n.f0);
      modifier = getData().trim();
    }

    resetData();
    n.f1.accept(this); // Type()

    type = getData().trim();

    classItemInfo.endLine = curLine;
    classItemInfo.beginLine = curLine;

    // Added without a name; the declarators that follow supply names and initial values. Example:
    // int a = 1, b; gives declarators (a, 1) and (b, null).
    memberInfo = classInfo.addMember(null, type, modifier);

    memberInfo.setComment(getComment());

    n.f2.accept(this); // VariableDeclarator()

    if (n.f3.present()) {
      Enumeration e = n.f3.elements();

      while (e.hasMoreElements()) {
        processList((NodeSequence) e.nextElement());
      }
    }

    n.f4.accept(this); // ';'

    classItemInfo.classItem = memberInfo;
    classItemInfo.endLine = curLine;

    // end the FieldDeclaration
    popState();
  }

  /**
   * Outside a field declaration, as with locals, the tokens are only echoed; defaultValue stays
   * null when there is no initializer.
   */
  public void visit(VariableDeclarator n) {
    if (getState() != MEMBER_DEC) {
      super.visit(n);

      return;
    }

    String name = null;
    String defaultValue = null;

    resetData();
    n.f0.accept(this); // VariableDeclaratorId

    name = getData().trim();

    if (n.f1.present()) {
      resetData();

      // Index 0 is the equals sign, so only the initializer text is kept.
      processList(1, (NodeSequence) n.f1.node);

      defaultValue = getData().trim();
    }

    memberInfo.addDeclarator(name, defaultValue);
  }

  public void visit(InterfaceDeclaration n) {
    // The class is flagged as an interface before any of its parts are read.
    classInfo.setInterface(true);

    pushState(CLASS_DEC);

    if (n.f0.present()) {
      resetComment();
      resetData();

      processList(n.f0);

      classInfo.setModifier(getData().trim());
      classInfo.setComment(getComment());
    }

    n.f1.accept(this); // UnmodifiedInterfaceDeclaration()

    // end the InterfaceDeclaration
    popState();
  }

  public void visit(NestedInterfaceDeclaration n) {
    ClassInfo outterClass = classInfo;
    classInfo = classInfo.addInnerClass("");
    classInfo.setInterface(true);

    pushState(CLASS_DEC);

    if (n.f0.present()) {
      resetComment();
      resetData();

      processList(n.f0);

      classInfo.setModifier(getData().trim());
      classInfo.setComment(getComment());
    }

    n.f1.accept(this); // UnmodifiedInterfaceDeclaration()

    // end the InterfaceDeclaration
    popState();
    classInfo = outterClass;
  }

  /**
   * Same naming as for classes; data is read three times before the next reset.
   */
  public void visit(UnmodifiedInterfaceDeclaration n) {
    n.f0.accept(this); // "interface"

    resetData();
    n.f1.accept(this); // Identifier()

    if (packageName != null) {
      classInfo.setClassName(packageName + "." + getData().trim());
    } else {
      classInfo.setClassName(getData().trim());
    }
    classInfo.setName(getData().trim());

    if (n.f2.present()) {
      resetData();

      processList(1, (NodeSequence) n.f2.node);

      classInfo.setExtends(getData().trim());
    }

    n.f4.accept(this); // InterfaceBody()
  }

  /**
   * Passes straight through to the handler of the chosen member kind.
   */
  public void visit(InterfaceMemberDeclaration n) {
    n.f0.accept(this); // choice
  }

  /**
   * The block's tokens are never appended, so it drops out of the rebuilt text; moving curLine to
   * its end keeps the next token from being padded by the block's line count.
   */
  public void visit(GeneratedBlock n) {
    // skip past the generated block without visiting it
    curLine = n.f2.endLine;
  }

  public void visit(GeneratedBody n) {
    if (n.f0.tokenImage != null) {
      int begin = "/*##GENERATED_BODY_BEGIN#".length();
      int end = n.f0.tokenImage.indexOf("#*/");
      String comment = n.f0.tokenImage.substring(begin, end);

      comment = "/*##GENERATED_PLACEHOLDER#" + comment + "#*/";

      n.f0.tokenImage = comment;
      n.f0.endColumn = n.f0.beginColumn + comment.length();
    }

    n.f0.accept(this);

    // continue after the end of the generated body
    curLine = n.f2.endLine;
    curColumn = 1;
  }

  /**
   * Only the first call moves the comment into the description; later calls leave comment
   * untouched.
   */
  protected void setDescription() {
    if (!processedDescription) {
      classInfo.setDescription(getComment());

      resetComment();
    }

    processedDescription = true;
  }

  protected void processList(NodeListInterface n) {
    processList(0, n);
  }

  /**
   * Visits children from offset on; callers pass 1 to skip a leading keyword or symbol.
   */
  protected void processList(int offset, NodeListInterface n) {
    int size = n.size();

    for (int x = offset; x < size; ++x) {
      Node node = n.elementAt(x);
      node.accept(this);
    }
  }

  /**
   * Only the buffer is replaced; line and column carry over, so captured text may start with
   * padding, which is why callers trim.
   */
  protected void resetData() {
    data = new StringBuffer();
  }

  protected String getData() {
    return data.toString();
  }

  protected int getState() {
    return state;
  }

  /**
   * Pops, then adopts the new top; the constructor's base entry keeps the stack non-empty as long
   * as pushes and pops are balanced.
   */
  protected void popState() {
    stateStack.pop();

    Integer integer = (Integer) stateStack.peek();

    if (integer != null) {
      state = integer.intValue();
    } else {
      state = NO_STATE;
    }
  }

  protected void pushState(int state) {
    stateStack.push(new Integer(state));
    this.state = state;
  }

  /**
   * Any failure, including a parse error, surfaces as WrappedException, and the reader is closed
   * either way.
   */
  public static void parseClass(ClassInfo classInfo, String fileName) {
    Reader reader = null;

    try {
      // Create a filter that converts the \\uxxxx unicode characters
      Reader sourceReader = getSourceReader(fileName);
      reader = new UnicodeEscapingReader(sourceReader);

      JavaParser parser = new JavaParser(reader);
      Node root = parser.CompilationUnit();

      ClassParser classParser = new ClassParser(classInfo);

      root.accept(classParser);
    } catch (Throwable t) {
      throw new WrappedException(t);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }

  public String getComment() {
    return comment.toString();
  }

  public void resetComment() {
    comment = new StringBuffer();
  }

  /**
   * The range starts at 0..0, so before the first field or method, comments on any line pass the
   * filter.
   */
  protected static class ClassItemInfo {
    protected ClassItem classItem = null;
    protected int beginLine = 0;
    protected int endLine = 0;
  }

  /**
   * Tries to read as UTF-8 first, and if that doesn't work, it
   * reads as the default encoding.
   */
  private static Reader getSourceReader(String fileName) throws IOException {
      // Falls back to the default encoding only when UTF-8 decoding fails; a missing file throws
      // from the first attempt.
      Reader reader = getSourceReader(fileName, "UTF-8");
      if (reader == null) {
          reader = getSourceReader(fileName, null);
      }
      return reader;
  }

  /**
   * Reads the whole file into a String and returns a StringReader.
   * 
   * @return Reader if successfully read, null if not.  If encoding was null, will throw
   * an exception if the file isn't readable.
   */
  private static Reader getSourceReader(String fileName, String encoding) throws IOException {
      File file = new File(fileName);
      FileInputStream fis = new FileInputStream(file);
      // A decoder from newDecoder reports malformed bytes instead of replacing them, so bad UTF-8
      // makes read throw and leads to null.
      Reader isr = (encoding == null) ? new InputStreamReader(fis) : new InputStreamReader(fis, Charset.forName(encoding).newDecoder());
      Reader reader = new BufferedReader(isr);
      // The whole file is held in memory; its byte length is only a capacity hint.
      StringWriter source = new StringWriter((int) file.length());
      char[] buf = new char[4096];
      int nchars;
      try {
        while ((nchars = reader.read(buf)) > 0) {
          source.write(buf, 0, nchars);
        }
        return new StringReader(source.toString());
      } catch (Exception e) {
        if (encoding == null) {
            throw new WrappedException(e);
        }
        // otherwise, the encoding isn't right and we'll quietly return null.
        return null;
      } finally {
          try {
            reader.close();
          } catch (IOException ignored) { }
      }
  }

  /**
   * Parses a fixed source file and prints the ClassInfo, then renames it, adds three private
   * String members (two marked generated) and prints it again.
   */
  public static void main(String[] args) {
    String fileName = "C:\\parse_test\\MultiRow.java";

    try {
      ClassInfo classInfo = new ClassInfoImpl();
      ClassParser.parseClass(classInfo, fileName);

      System.out.println("ClassInfo \n" + classInfo);

      classInfo.setClassName("MyNewClass");

      Member member = classInfo.addMember("foo", "String", "private",
          "\"aaaa\"");
      member.setGenerated(true);

      member = classInfo.addMember("bar", "String", "private", "\"bbbb\"");
      member.setGenerated(true);

      member = classInfo.addMember("test", "String", "private", "\"cccc\"");

      System.out.println("ClassInfo \n" + classInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
