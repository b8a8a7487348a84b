package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This class can parse a reader containing an xml document and call
 * callback methods.  The reader can then create an in memory xml
 * document from the callbacks.
 *
 */
public class TagParser {

  /**
   * readChar and peekChar return this at the end of the buffer. A char cast to int is never
   * negative, so this value never collides with real data.
   */
  static final int EOF=-1;               // end of file

  // The following values identify the parser states
  static final int ST_NONE=0;            // no context
  static final int ST_COMMENT=1;
  static final int ST_TEXT=2;
  static final int ST_PARSEDTEXT=3;
  static final int ST_OPENTAG=4;
  static final int ST_CLOSETAG=5;
  static final int ST_PI=6;
  static final int ST_CDATA=7;
  static final int ST_SCRIPT=8;
  static final int ST_JSP=9;
  static final int ST_DOCTYPE=10;
  /**
   * This must stay one greater than the highest state constant, because it sizes stateHandlers.
   */
  static final int ST_COUNT=11;


  private int curState;

  /**
   * Indexed by the ST_ constants. Every state needs a handler here, or parse fails when it enters
   * that state.
   */
  private StateHandler[] stateHandlers = new StateHandler[ST_COUNT];

  private TagParserCallback callback; // implements callback methods
  private Reader reader;              // reader that contains xml doc.
  private char [] buff;               // buff to hold all data from xml doc.
  private int curpos=0;               // current position within buff
  private int bufflen=0;              // current length of data loaded
  private boolean bParseText=false;   // should parse inline text

  /**
   * -1 means nothing is pending.
   */
  private int contentStartPos = -1;   // position of beginning of last unprocessed content
  private int contentEndPos;          // position of end
  private boolean htmlMode;

  private TagStack tagStack = new TagStack();

  private String [] tagsOfInterest;   // array of tags we care about
  private NameCache nameCache;
  private int preserveSpace;          // starts at 1 in html mode, counts open <HTML> tags

  /**
   * default value to use for whether or not to validate namespace prefixes, set from
   * valvatia.xml.parser.validateNamespacePrefixes configuration property
   */
  private static boolean validateNamespacePrefixesDefault=BSConfig.getPropertyBoolean("valvatia.xml.parser.validateNamespacePrefixes");

  /**
   * if true, means we should validate namespace prefixes on attribute names
   */
  private boolean validateNamespacePrefixes=validateNamespacePrefixesDefault;

  // Array used to lookup HTML tags that cannot have a closing tag
  private static final String noCloseTags[] = {"BR","INPUT","AREA","BASE","BASEFONT","HR","IMG","ISINDEX","LINK","META","PARAM"};

  /**
   * The namespace stack is created in the constructor when not in html mode.
   * In html mode, namespaces are not tracked.
   */
  private NamespaceStack nsStack=null;

  /**
   *
   * @param callback The callback object that will be used
   * @param inputReader An open reader from which the xml doc. will be read
   * @param htmlMode If true then parsing will use htmlMode.
   */
  public TagParser(TagParserCallback callback,Reader inputReader,boolean htmlMode) {
    this.callback = callback;
    this.reader = inputReader;
    this.htmlMode = htmlMode;

    // In html mode preserveSpace starts at 1, text parsing is off and nsStack stays null. Every
    // nsStack call below is guarded by the htmlMode check for this reason.
    if (htmlMode)
      // if we are in html mode, then turn on space preserve
      this.preserveSpace++;
    else {
      // if not in html mode, then parse text
      this.bParseText=true;
      this.nsStack = new NamespaceStack();
    }

    // Set up a handler for each state
    stateHandlers[ST_NONE] = new NoneHandler();
    stateHandlers[ST_COMMENT] = new CommentHandler();
    stateHandlers[ST_TEXT] = new TextHandler();
    stateHandlers[ST_PARSEDTEXT] = new ParsedTextHandler();
    stateHandlers[ST_OPENTAG] = new OpenTagHandler();
    stateHandlers[ST_CLOSETAG] = new CloseTagHandler();
    stateHandlers[ST_PI] = new PIHandler();
    stateHandlers[ST_CDATA] = new CDataHandler();
    stateHandlers[ST_SCRIPT] = new ScriptHandler();
    stateHandlers[ST_JSP] = new JSPScriptHandler();
    stateHandlers[ST_DOCTYPE] = new DocTypeHandler();
  }

  /**
   * Sets the tags of interest. If set, then only those tags will be sent to the callback object.
   *
   * @param tagsOfInterest
   */
  public void setTagsOfInterest(String[] tagsOfInterest) {
    // The array is kept as passed. Null means every tag is of interest, and an empty array means
    // none is.
    this.tagsOfInterest = tagsOfInterest;
  }

  /**
   *
   * @param newVal If true then text between xml tags will be parsed and sent to callback object.
   * If false it is ignored.
   */
  public void setParseText(boolean newVal) {
    this.bParseText=newVal;
  }

  /**
   *
   * @param newVal If true then namespace prefixes on attribute names will be
   * validated against active prefix mappings.
   */
  public void setValidateNamespacePrefixes(boolean newVal) {
    this.validateNamespacePrefixes=newVal;
  }

  /**
   *
   * @return Returns the state of attribute prefix validation
   */
  public boolean getValidateNamespacePrefixes() {
    return this.validateNamespacePrefixes;
  }


  /**
   * begins to read data from the input reader and calls callback methods
   * in the callback object
   * @exception ParserException If bad xml document encountered
   */
  public void parse() throws ParserException {

    // A new cache is made per parse. Its entries keep a reference to buff.
    nameCache = new NameCache();

    // The whole document is loaded into memory before any callback runs.
    readData();

    // This must follow readData, because init receives the buff reference.
    setNewState(ST_NONE);   // initialize state variable

    while (true) {
      // read a character of data
      int ch = readChar();
      if (ch == EOF)
        break;

      // process the character
      int newState = stateHandlers[curState].processChar(ch);
      if (newState != curState)
        setNewState(newState);
    }

    // if there was still content before the end of the doc., add that
    if (contentStartPos >= 0)
      flushUnprocessedContent(null);
  }

  /**
   * initializes a state handler
   * @param state The state that we are entering.
   */
  void setNewState(int state) {
    curState = state;
    // Handlers receive curpos at the moment of the transition. A handler that pushes back before
    // leaving makes the next state start at the pushed-back character.
    stateHandlers[state].init(this,tagStack,callback,curpos,buff);
  }

  /**
   * Tests to see if a tag is in the list of tags of interest
   *
   * @param tagName The tag name
   * @return True if the tag is a tag of interest, False otherwise
   */
  boolean tagOfInterest(String tagName) {
    if (tagsOfInterest==null)
      return true;

    // See if the tagName is in the list of interesting tags
    for (int i=0;i<tagsOfInterest.length;i++)
      if (tagName.equals(tagsOfInterest[i]))
        return true;

    return false;
  }

  /**
   * Tests to see if a given tag needs a closing tag
   * @param tagName
   * @return True if the tag should have a closing tag
   */
  boolean tagHasCloseTag(String tagName) {
    // The comparison is case-sensitive, so only uppercase names match the table.
    if (!htmlMode)
      return true;
    for (int i=0;i<noCloseTags.length;i++)
      if (tagName.equals(noCloseTags[i]))
        return false;

    return true;
  }

  // The following table is used to check implicit closing tags
  private static Vector tagsThatBreakTD = new Vector(2);  // Tags that stop CLOSE TD
  private static Vector tagsThatBreakTR = new Vector(1);  // Tags that stop CLOSE TR
  private static Vector tagsThatBreakLI = new Vector(2);  // Tags that stop CLOSE LI
  private static Vector tagsThatBreakOPTION = new Vector(1);  // Tags that stop CLOSE OPTION
  private static Vector tagsThatBreakFRAME = new Vector(1);  // Tags that stop CLOSE FRAME
  static {
    tagsThatBreakTD.addElement("TR");
    tagsThatBreakTD.addElement("TABLE");

    tagsThatBreakTR.addElement("TABLE");

    tagsThatBreakLI.addElement("UL");
    tagsThatBreakLI.addElement("OL");

    tagsThatBreakOPTION.addElement("SELECT");

    tagsThatBreakFRAME.addElement("FRAMESET");
  }

  /**
   * Checks the stack to see if a given tag implicitly closes another tag
   * If so, then closes the tag
   * @param tagName The name of the tag that we are about to process
   */
  void checkAutoCloseTag(String tagName) {
    if (!htmlMode)
      return;
    // For a new TD, the stack is searched downward for an open TD. A TR or TABLE found first stops
    // the search. For example, after TD, TABLE, TR, a new TD finds TR first and closes nothing.
    // TD/TR and LI/OPTION are each exclusive because a name can only equal one of them.
    if (tagName.equals("TD") && tagStack.tagOnStackAbove("TD",tagsThatBreakTD))
      autoCloseTag("TD");
    else if (tagName.equals("TR") && tagStack.tagOnStackAbove("TR",tagsThatBreakTR))
      autoCloseTag("TR");

    if (tagName.equals("LI") && tagStack.tagOnStackAbove("LI",tagsThatBreakLI))
      autoCloseTag("LI");
    else if (tagName.equals("OPTION") && tagStack.tagOnStackAbove("OPTION",tagsThatBreakOPTION))
      autoCloseTag("OPTION");

    if (tagName.equals("FRAME") && tagStack.tagOnStackAbove("FRAME",tagsThatBreakFRAME))
      autoCloseTag("FRAME");
  }

  /**
   * This is only called after tagOnStackAbove found the tag. pop returns null on an empty stack,
   * so without that check the loop would dereference null.
   */
  private void autoCloseTag(String tagName) {
    TagInfo tagInfo;
    // Keep poping tags until we find the desired tag
    do {
      // Every tag above the target is closed too. The stop test ignores case, while
      // tagOnStackAbove does not.
      tagInfo = tagStack.pop();
      closeTag(tagInfo.callbackObject,tagInfo.tagName);
    }
    while (!tagInfo.tagName.equalsIgnoreCase(tagName));
  }

  // Report whether or not this TagParser parses text
  boolean parseText(){
    return bParseText;
  }

  boolean getHtmlMode() {
    return htmlMode;
  }

  // Returns true while the preserve space count is above zero
  boolean getPreserveSpace() {
    return preserveSpace > 0;
  }

  // Increments the preserve space count
  void startPreserveSpace() {
    preserveSpace++;
  }

  // Decrements the preserve space count
  void endPreserveSpace() {
    preserveSpace--;
  }

  /**
   *
   * @return Returns the next character and increments curpos
   */
  int readChar() {
    // bufflen, not buff.length, marks the end, because buff is usually larger than the data.
    if (curpos >= bufflen)
      return EOF;
    return (int)buff[curpos++];
  }

  /**
   *
   * @return Returns the character at curpos but does not increment curpos
   */
  int peekChar() {
    if (curpos >= bufflen)
      return EOF;
    return (int)buff[curpos];
  }

  /**
   *
   * @return Returns the current position in the buff object
   */
  int getCurPos() {
    return curpos;
  }

  /**
   * Sets the current position in the buff object
   * @param newPos
   */
  void setCurPos(int newPos) {
    curpos = newPos;
  }

  /**
   * moves back one character in buff
   */
  void pushBack() {
    // At position 0 this does nothing.
    if (curpos > 0)
      curpos--;
    }

  /**
   * A state handler calls addUnprocessedContent to set a range that
   * contain unprocessed content.
   * @param startpos The start position of the unprocessed content
   * @param curpos The end position
   */
  void addUnprocessedContent(int startpos,int curpos) {
    // Only the first start is kept. Successive ranges merge into one span from the first start to
    // the latest end, including whatever lies between them.
    if (contentStartPos < 0)
      contentStartPos = startpos;
    contentEndPos = curpos;
  }

  /**
   * A state handler calls addText after it has found text that should
   * be sent via the callback.
   * @param parentTag The parent tag of the text
   * @param text The text
   */
  void addText(Object parentTag,String text) {
    // Pending raw content is sent first so the callback receives content in document order.
    if (contentStartPos >= 0)
      flushUnprocessedContent(parentTag);
    // Non-blank text outside any element is rejected. Whitespace-only text with a null parent
    // still reaches the callback.
    if (parentTag==null && text != null && text.trim().length() > 0)
      throw new ParserException(StringUtil.printf(Messages.getString("TagParser.34"),text));
    callback.addText(parentTag,text);
  }

  /**
   * Create a string using "new String()" or will lookup the hash cache
   * @param buff the character array to use
   * @param startPos The start position in the buff
   * @param len The length of the string
   * @return the string with the given character array
   */
  String makeString(char[] buff,int startPos,int len)
  {
    // Strings longer than 30 characters bypass the cache. Shorter ones come back as one shared
    // interned instance per distinct name.
    if (len > 30)
      return new String(buff,startPos,len);
    return nameCache.lookup(buff,startPos,len);
  }


  /**
   * Add with no prefix
   *
   * @param parentTag Parent of tag
   * @param curTag Tag to add
   * @return The Newly created tag
   */
  Object openTag(Object parentTag,String curTag) {
    // With a null namespace, the two-argument callback is used, so -2 never reaches the callback.
    return openTag(parentTag, curTag, null, -2);
  }

  /**
   * This function must be called for each xml open tag in order to
   * notify the callback of the tag.
   * @param parentTag The parent of this tag
   * @param curTag The name of the tag
   * @param namespaceURI The namespace of the tag's prefix, or null
   * @param tagNameColonPos The position of the colon in the tag name
   * @return The object used as the parent of any child tag
   */
  Object openTag(Object parentTag,String curTag,String namespaceURI,int tagNameColonPos) {
    // The name is matched ignoring case and is counted in XML mode too.
    if (curTag.equalsIgnoreCase("HTML"))
      // set up to keep track of pre-formatted text
      startPreserveSpace();

    // Flushing before the callback attaches pending content to the parent before the child opens.
    if (contentStartPos >= 0)
      flushUnprocessedContent(parentTag);

    if (!htmlMode) {
      // put a marker on the namespace stack for our scope
      nsStack.addLevel();

      if (namespaceURI!=null)
        return callback.openTag(parentTag, curTag, namespaceURI, tagNameColonPos);
    }

    return callback.openTag(parentTag,curTag);
  }

  /**
   * Closes a tag
   * @param parentTag The object for this tag's parent.
   * @param curTag The name of this tag
   */
  void closeTag(Object parentTag,String curTag) {
    if (curTag.equalsIgnoreCase("HTML"))
      // clean up the variable that keeps track of pre-formatted content
      endPreserveSpace();

    // Only flush unprocessed content if there is a parentTag
    if (parentTag != null && contentStartPos >= 0)
      flushUnprocessedContent(parentTag);

    callback.closeTag(parentTag,curTag);

    // remove from namespace stack all declarations associated with the scope for our level
    removeNamespaceStackLevel();
  }

  /**
   * Call isMarkedTag in the callback
   * @param tagName The name of the tag
   * @return boolean indicating whether the tag is marked
   */
  boolean isMarkedTag(String tagName) {
    return callback.isMarkedTag(tagName);
  }

  /**
   * Call undoLastMarker in the callback, don't process the tag.
   */
  void undoLastMarker() {
    callback.undoLastMarker();
  }

  public void declareNamespace(String prefix, String uri) {
    if (!htmlMode)
      nsStack.declareNamespace(prefix, uri);
  }

  public String findNamespaceURI(String prefix) {
    if (!htmlMode)
      return nsStack.findURI(prefix);
    return null;
  }

  public String findNamespaceURI(String prefix, int len) {
    if (!htmlMode)
      return nsStack.findURI(prefix, len);
    return null;
  }

  public void addNamespaceStackLevel() {
    if (!htmlMode)
      nsStack.addLevel();
  }

  public void removeNamespaceStackLevel() {
    if (!htmlMode)
      nsStack.removeLevel();
  }

  public void bindToNewNamespaces(Object attrCallbackObject) {
    if (!htmlMode) {
      Map newNamespaces=nsStack.getNewNamespaces();
      // The callback is only told when the current scope declared something.
      if (newNamespaces!=null && newNamespaces.size()!=0)
        callback.bindToNewNamespaces(attrCallbackObject, newNamespaces);
    }
  }

  /**
   * If we are in html mode, call add to content in the callbacks.
   * In non-html mode the unprocessed content is discarded.
   * @param parentObject The parent object of the unprocessed text
   */
  public void flushUnprocessedContent(Object parentObject) {
    // In XML mode the text is dropped, but the pending marker is still reset.
    if (htmlMode) {
      String text = new String(buff,contentStartPos,contentEndPos-contentStartPos);
      callback.addUnprocessedContent(parentObject,text);
    }

    // reset the flag to indicate no unprocessed content
    contentStartPos = -1;
  }

  /**
   * indicates whether the next thing in the lternal buffer is the specifed string. It
   * returns the position in the buffer back to position at time
   * of method invocation
   */
  boolean nextTextMatches(String str) {
    int ch;
    // curpos is restored whether or not the text matched. An empty string always matches.
    int savepos = curpos;
    boolean ret = true;

    for (int i = 0;i<str.length();i++) {
      ch = readChar();
      if (ch == EOF || ch != str.charAt(i)) {
        ret = false;
        break;
      }
    }
    //return to the position at time of method invocation
    curpos = savepos;
    return ret;
  }

  /**
   * Compares the next thing in the lternal buffer with the specifed string, ignoring
   * the case of the data in the buffer and skipping spaces after the first character.
   * Returns the number of characters that matched, or -1 if there is no match.
   */
  int spaceAndCaseIgnoreCompare(String str) {
    int ch;
    int savepos = curpos;
    int retval = 0;

    for (int i = 0;i<str.length();i++) {
      ch = Character.toUpperCase((char)readChar());
      retval++;
      if ((i != 0) && (ch == 32) && (ch != str.charAt(i))){
        i--;
      } else if (ch == EOF || ch != str.charAt(i)) {
        retval = -1;
        break;
      }
    }
    //return to the position at time of method invocation
    curpos = savepos;
    return retval;
  }

  /**
   * Initial size to make the internal buffer.
   */
  static final int INITIAL_SIZE = 1024;

  /**
   * This function reads in all of the xml data and stores it in the
   * buff member variable for processing later.  (This class doesn't
   * process directly from the reader object, it processes from a memory
   * character array.)
   */
  private void readData() {
    int buffsize = INITIAL_SIZE;
    buff = new char[buffsize];
    // This local shadows the curpos field, which stays 0 here.
    int curpos = 0;
    int readlen = 0;    // amount read from reader on each pass
    try {
      while ((readlen =
              reader.read(buff,curpos,buffsize - curpos)) != -1){
        // see if buff needs to be expanded
        if (curpos + readlen >= buffsize) {
          char [] newbuff = new char[buffsize * 2];
          System.arraycopy(buff,0,newbuff,0,buffsize);
          buff = newbuff;
          buffsize *= 2;
        }
        curpos += readlen;
      }
    }
    catch (IOException e) {
      // Reading stops on an IOException. The data read so far is still parsed.
      System.out.println(e.toString());
      readlen = 0;
    }
    bufflen = curpos;
  }

  /**
   * This class provides a mechanism to lookup element type names
   * maintaining the lookup in a hash map.
   */
  static class NameCache {
    /**
     * The bucket count is fixed. Collisions only lengthen the chains.
     */
    NameCacheEntry hashtable[] = new NameCacheEntry[541];

    String lookup(char[] value,int startPos,int len) {
      return lookupEntry(value,startPos,len).name;
    }

    NameCacheEntry lookupEntry(char[] value,int startPos,int len) {
      int index = 0;

      // calculate index into hash
      for (int i=0;i<len;i++) {
        // This is the same formula as String.hashCode, and it wraps on overflow. For example, "AB"
        // gives 65*31+66 = 2081, and 2081 % 541 = 458.
        index = index * 31 + value[startPos+i];
      }
      // Masking, unlike negating, also makes Integer.MIN_VALUE non-negative.
      index = index & 0x7FFFFFFF; //make sure it's positive
      index = index % hashtable.length;  //make sure it's an array-bound index

      // see if we already have this name
      NameCacheEntry entry = hashtable[index];
      while (entry != null) {
        if (entry.matches(value,startPos,len))
          //already in table
          return entry;
        entry = entry.next;
      }

      // not in table, create a new entry
      entry = new NameCacheEntry();
      // The entry references the caller's array without copying it. matches reads it later, so
      // that array must not change while the cache is in use.
      entry.chars = value;
      entry.startPos = startPos;
      entry.len = len;
      entry.name = new String(value,startPos,len);
      entry.name = entry.name.intern();

      // add to hashtable
      entry.next = hashtable[index];  // add to the head of the linked list
      hashtable[index] = entry;

      return entry;
    }
  }

  static class NameCacheEntry {
    String name;
    char[] chars;
    int startPos;
    int len;
    NameCacheEntry next;

    /**
     * Test if the given value matches what is stored here
     *
     * @param value Character array to test
     * @param startPos Offset into the array
     * @param len Length of the array
     * @return Whether or not this entry matches the given one
     */
    boolean matches(char [] value,int startPos,int len) {
      // Checking the length first keeps the loop inside both ranges.
      if (this.len != len)
        return false;
      for (int i=0;i<len;i++) {
        if (value[startPos+i] != chars[this.startPos+i])
          return false;
      }
      return true;
    }
  }

}
