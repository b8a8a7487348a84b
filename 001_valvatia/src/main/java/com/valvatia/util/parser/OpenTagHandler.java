package com.valvatia.util.parser;

import com.valvatia.util.StringUtil;

import java.util.HashSet;

/**
 * Sub-state machine for one open tag. It returns 4 while still inside the tag and another state
 * once the tag ends or is abandoned.
 */
class OpenTagHandler extends StateHandler {
	static final int TAGSTATE_TAGNAME = 1;
	static final int TAGSTATE_INTAG = 2;
	static final int TAGSTATE_ATTRNAME = 3;
	static final int TAGSTATE_ATTRNEEDEQ = 4;
	static final int TAGSTATE_ATTRNEEDVALUE = 5;
	static final int TAGSTATE_ATTRVALUE = 6;
	static final int TAGSTATE_EMPTYATTRVALUE = 7;
	static final int TAGSTATE_JSPATTRVALUE = 8;
	static final int TAGSTATE_JSPATTRSTRING = 9;

	private int tagState;
	private int tagStartPos;
	private boolean parseThisTag;
	private boolean parseNextTag = false;
	private String tagName;
	private int tagNameColonPos;
	private int closeAttrChar;
	private String curAttrName;
	private int attrNameStartPos;
	private int attrNameColonPos;
	private int attrValueStartPos;
	private Object attrCallbackObject;
	private boolean forceParseText;
	private static final String closeJSP = "%>";
	private boolean isScriptTag;
	private boolean foundNamespaceDeclaration;
	private boolean foundUndeclaredNamespace;
	private HashSet undeclaredNamespaces = null;
	private boolean retainCase;
	private boolean tagPushed;

	void initHandler(int curpos) {
		tagPushed = false;
		tagStartPos = curpos;
		readChar();	// We know this char is '<'. We just need to advance by it.
		tagState = TAGSTATE_TAGNAME;
		// parseNextTag is set only when rescanning a tag after finding a name attribute, and it is
		// used up here, so only that one tag is forced.
		parseThisTag = parseNextTag;
		parseNextTag = false;
		curAttrName = null;
		attrCallbackObject = null;
		tagNameColonPos = -1;
		forceParseText = false;
		isScriptTag = false;
		foundNamespaceDeclaration = false;
		foundUndeclaredNamespace = false;
		retainCase = false;

		if (htmlMode && nextTextMatches("SCRIPT")) {
			// A special case. This logic is a lot easier (and more performant)
			// in the <SCRIPT> handler if we know of this special condition
			// beforehand.
			isScriptTag = true;
		}
	}

	int processChar(int ch) throws ParserException {
		// 4 means we stay in the open tag state
		int nextState = TagParser.ST_OPENTAG;

		switch (tagState) {
		case TAGSTATE_TAGNAME:
			// We're getting the tag name
			if (Character.isWhitespace((char)ch) || ch == '>' || ch == '/' || ch == '<') {
				// Shouldn't split on '<' in case next tag needs
				// to take over and parse out attributes.
				pushBack();

				tagState = TAGSTATE_INTAG;
				foundUndeclaredNamespace = false;
				foundNamespaceDeclaration = false;

				// Found full name
				tagName = makeTagNameString(tagStartPos+1, getCurPos() - tagStartPos - 1, retainCase);
				isScriptTag = htmlMode && tagName.equalsIgnoreCase("SCRIPT");
				if (parser.isMarkedTag(tagName)) {
					parseThisTag = true;
				}

				if (parseThisTag || parser.tagOfInterest(tagName)) {
					// We're interested in seeing events for this tag
					parseThisTag = true;
					startTagOfInterest(tagName);
				}
			}
			else {
				char c = (char)ch;
				if (c == ':') {
					// This is the colon's offset within the name, which is also the prefix length.
					// For "<a:b" with '<' at 10, the ':' is read at 12 and the result is 1.
					tagNameColonPos = getCurPos() - (tagStartPos+1) -1;
					// Retain case for tag with namespace prefix
					retainCase = true;
				}
				// A character not allowed in a tag name ends the tag.
				if (!(Character.isLetterOrDigit(c) ||
                      c == '_' ||
                      c == ':' ||
                      c == '-' ||
                      c == '.')) {
					// Stops scanning and leaves the open tag state without opening the tag.
					nextState = TagParser.ST_NONE;
				}
			}	
			break;

		case TAGSTATE_INTAG:
			if (ch == '>' || ch == '<') {
				if (ch == '<' && peekChar() == '%')  {
					// A special case. Really need to parse this also instead of treating as text.
					// Eg: <select <%x%> >foo</select>
					tagState = TAGSTATE_JSPATTRSTRING;
					closeAttrChar = 0;
					// The expression starts at the '<' already read.
					attrValueStartPos = getCurPos() - 1;
				}
				else {
					// For xhtml if "<" is scanned while looking for end of tag, then there isn't one
					if (parser.tagHasCloseTag(tagName)) {
						// If not retaining this tag, treat it as if it doesn't
						// have a close tag. 
						if (!parseThisTag) {
							pushTagInfo(tagName, null);
						}
					}
					else {
						parser.closeTag(attrCallbackObject, tagName);
					}
					if (forceParseText) {
						nextState = TagParser.ST_PARSEDTEXT;
					}
					else if (htmlMode && isScriptTag) {
						nextState = TagParser.ST_SCRIPT;
					}
					else {
						nextState = TagParser.ST_NONE;
					}
					// The '<' begins the next tag, so it is returned to the input.
					if (ch == '<') {
						pushBack();
					}
				}
			}
			else if (ch == '/') {
				// end of empty tag - do push and immediate close
				if (peekChar() == '>') {
					readChar();
					nextState = TagParser.ST_NONE;
					closeEmptyTag();
				}
				// If this slash doesn't mean the tag is ending, then ignore it.
				// It could be part of the tag or an attribute.
			}
			else if (Character.isWhitespace((char)ch)) {
				// Don't do anything with whitespace
			}
			// Handle the general cases here
			else {
				char c = (char)ch;
				if (Character.isLetterOrDigit(c) ||
                    c == '_' ||
                    c == ':' ||
                    c == '-' ||
                    c == '.')  {
					attrNameStartPos = getCurPos()-1;
					attrNameColonPos = -1;
					tagState = TAGSTATE_ATTRNAME;
				}
			}
			// See if this tag actually is closed in this state handler
			if (nextState == TagParser.ST_NONE) {
				if (foundNamespaceDeclaration) {
					parser.bindToNewNamespaces(attrCallbackObject);
				}
				if (foundUndeclaredNamespace) {
					if (undeclaredNamespaces != null && !undeclaredNamespaces.isEmpty()) {
						if (parser.getValidateNamespacePrefixes()) {
							throw new ParserException(undeclaredPrefixMsg());
						}
					}
				}
			}
			break;
		case TAGSTATE_ATTRNAME :
			if (Character.isWhitespace((char)ch)) {
				tagState = TAGSTATE_ATTRNEEDEQ;
				// Excludes the terminating character, which has already been read.
				curAttrName = makeAttributeName(attrNameStartPos, getCurPos() - attrNameStartPos - 1, retainCase);
			}
			else if (ch == '=') {
				tagState = TAGSTATE_ATTRNEEDVALUE;
				curAttrName = makeAttributeName(attrNameStartPos, getCurPos() - attrNameStartPos - 1, retainCase);
			}
			// If the tag ends right after the attribute name, we treat it
			// as if there was = "" - just an empty string, no quotes. This is
			// handy for <TABLE NOWRAP> etc.
			else if (ch == '>') {
				tagState = TAGSTATE_INTAG;
				curAttrName = makeAttributeName(attrNameStartPos, getCurPos() - attrNameStartPos - 1, retainCase);
				if (curAttrName != null) {
					tagState = TAGSTATE_EMPTYATTRVALUE;
				}
				pushBack();
			}
			else if (ch == ':') {
				// Prefix length of the attribute name. For "xlink:href" starting at 20, this is 26
				// - 21 = 5.
				attrNameColonPos = getCurPos() - (attrNameStartPos + 1);
			}

			// If we're not parsing this tag but we found the "Name"
			// attribute, we jump back in to the tag.
			if (!parseThisTag && curAttrName != null) {
				if (checkAttrNameForParse(curAttrName)) {
					parser.setCurPos(tagStartPos);
					parser.undoLastMarker();
					parseNextTag = true;
					initHandler(tagStartPos);
				}
			}
			break;

		case TAGSTATE_ATTRNEEDEQ :
			if (Character.isWhitespace((char)ch)) {
			}
			else if (ch == '=') {
				tagState = TAGSTATE_ATTRNEEDVALUE;
			}
			else {
				// We allow an attribute with no value.
                tagState = TAGSTATE_INTAG;
				if (curAttrName != null) {
                    tagState = TAGSTATE_EMPTYATTRVALUE;
                }
				// Pushes the character back so it is read again in the empty-value state.
				pushBack();
			}
			break;

		case TAGSTATE_ATTRNEEDVALUE :
			if (Character.isWhitespace((char)ch)) {
				// Just eat whitespace
			}
			else if (ch == '>') {
				// '=' followed directly by '>' drops the attribute; it is never reported.
				tagState = TAGSTATE_INTAG;
				pushBack();
			}
			else {
				tagState = TAGSTATE_ATTRVALUE;
				if (ch == '\'') {
					closeAttrChar = '\'';
				}
				else if (ch == '"') {
					closeAttrChar = '"';
				}
				else {
					// An unquoted value has no closing character, and its first character is
					// returned to the input so it becomes part of the value.
					closeAttrChar = 0;
					pushBack();
				}
				if (nextTextMatches("<%")) {
					tagState = TAGSTATE_JSPATTRVALUE;
				}
				// Save start position
				attrValueStartPos = getCurPos();
			}
			break;

		case TAGSTATE_JSPATTRVALUE :
			// If we just saw %> then we're back in the attribute value
			if (nextTextMatches(closeJSP)) {
				// Have to move past chars processed by nextTextMatches()
				for (int i = 0; i < closeJSP.length(); i++) {
					readChar();
				}
				tagState = TAGSTATE_ATTRVALUE;
			}
			break;

		case TAGSTATE_JSPATTRSTRING :
			// A JSP expression standing in for a whole attribute ends at %>
			if (nextTextMatches(closeJSP)) {
				// Have to move past chars processed by nextTextMatches()
				for (int i = 0; i < closeJSP.length(); i++) {
					readChar();
				}
				tagState = TAGSTATE_INTAG;

				if (parseThisTag && attrCallbackObject != null) {
					// The whole expression becomes the attribute name with an empty value
					int quoteIncrement = closeAttrChar == 0 ? 0 : 1;
					String jspAttrValue = makeString(attrValueStartPos,
							getCurPos() - attrValueStartPos - quoteIncrement, true);
					addAttribute(jspAttrValue, "");
					curAttrName = null;
				}
			}
			break;

		case TAGSTATE_ATTRVALUE :
			// If there are spaces and the close char isn't a space,
			// then they mean the attribute's done.
			// If there is no close char then the space means there
			// is no quotes around value, in which case looks like end of attribute.
			if ((closeAttrChar == 0 && (Character.isWhitespace((char)ch) || ch == '>')) ||
				 ch == closeAttrChar) {
				// End of this attribute - get value and add attribute as one step
				tagState = TAGSTATE_INTAG;

				if (parseThisTag && attrCallbackObject != null) {
					// The length excludes the closing quote or delimiter. Entities are decoded
					// only outside HTML mode.
					String attrValue = makeString(attrValueStartPos, getCurPos() - attrValueStartPos - 1, !htmlMode);
					addAttribute(curAttrName, attrValue);
					curAttrName = null;
				}
				if (ch == '>') {
					// The '>' is pushed back so the in-tag state closes the tag.
					pushBack();
				}
			}
			else if (ch == '<' && peekChar() == '%') {
				// Quotes and spaces inside "<%...%>" must not end the value, so they are skipped
				// until "%>".
				tagState = TAGSTATE_JSPATTRVALUE;
			}
			// Otherwise keep looking for end of attribute
			break;
		// This state reads no input. It reports the attribute and then pushes the character back
		// for the in-tag state.
		case TAGSTATE_EMPTYATTRVALUE :
			// The null-valued attribute case, something like "nowrap".
            tagState = TAGSTATE_INTAG;

			if (parseThisTag && attrCallbackObject != null) {
				// Handle empty-string case
				addAttribute(curAttrName, "");
				curAttrName = null;
			}
			pushBack();
			break;
		}

		if (nextState != TagParser.ST_OPENTAG && !parseThisTag) {
			// A tag we don't care about. Send it whole to the callback.
			addUnprocessedContent(tagStartPos, getCurPos());
		}

		return nextState;
	}

	/**
	 * Prefixes are listed comma-separated in HashSet order. The message text differs for one
	 * prefix and for several.
	 */
	private String undeclaredPrefixMsg() {
		int sz = undeclaredNamespaces.size();
		StringBuffer sb = new StringBuffer(128);

		Object[] undeclared = undeclaredNamespaces.toArray();
		if (sz == 1) {
			sb.append(StringUtil.printf(Messages.getString("OpenTagHandler.6"), tagName)); //$NON-NLS-1$
			sb.append(" - "); //$NON-NLS-1$
			sb.append(undeclared[0]);
		}
		else {
			sb.append(StringUtil.printf(Messages.getString("OpenTagHandler.8"), tagName)); //$NON-NLS-1$
			sb.append(" - "); //$NON-NLS-1$
			sb.append(undeclared[0]);
			for (int i = 1; i < undeclared.length; i++) {
				sb.append(',');
				sb.append(undeclared[i]);
			}
		}
		return sb.toString();
	}

	private void pushTagInfo(String tagName, Object callbackObject) {
		tagStack.pushTagInfo(tagName, callbackObject);
		// Lets closeEmptyTag know whether this tag has a stack entry to pop.
		tagPushed = true;
	}

	private void startTagOfInterest(String tagName) {

		// Some tags implicitly close others, so close the
		// stack until there's no implicit close (such as with
		// cells and rows).
		parser.checkAutoCloseTag(tagName);

		// pass all the attribute/value pairs to the callback.
		// we don't know when all the attrs have been added so
		// we keep the object around to pass in later
		Object obj = openTag(tagName);
		attrCallbackObject = obj;
		// Only tags that take a close tag go on the stack. Others are closed as soon as the open
		// tag ends.
		if (parser.tagHasCloseTag(tagName)) {
			pushTagInfo(tagName, obj);
		}
	}

	private boolean checkAttrNameForParse(String attrName) {
		// Causing the runtime parser to reparse from the attribute name causes
		// lots of headaches including lots of unique special cases. However,
		// if we can assume there is a "NAME=" attribute it makes these issues
		// easier.
		if (attrName.equalsIgnoreCase("name") || attrName.equalsIgnoreCase("_name_")) {
			return true;
		}
		return false;
	}

	private void closeEmptyTag() {
		// Assume we've been pushed
		if (tagPushed) {
			TagInfo tagInfo = tagStack.pop();
			parser.closeTag(tagInfo.callbackObject, tagName);
			if (tagInfo.callbackObject == null) {
				addUnprocessedContent(tagStartPos, getCurPos());
			}
		}
		else {
			parser.closeTag(attrCallbackObject, tagName);
		}
	}

	private void addAttribute(String name, String value) {
		if (htmlMode) {
			callback.addAttribute(attrCallbackObject, name, value);
		}
		else {
			String namespaceURI = null;

			// If there was no prefix found, then there was no namespace prefix
			// OR we've got the default namespace for this scope.
			// Add non-prefixed attributes by themselves
			if (attrNameColonPos == -1 || (attrNameColonPos == 5 && name.startsWith("xmlns"))) { //$NON-NLS-1$
				callback.addAttribute(attrCallbackObject, name, value);
			}
			else {
				namespaceURI = parser.findNamespaceURI(name, attrNameColonPos);
				if (namespaceURI == null) {
					foundUndeclaredNamespace = true;
					// The placeholder lets the callback go on. An error is raised only at the end
					// of the tag, if validation is on and the prefix is still undeclared.
					namespaceURI = "NAMESPACE-PLACEHOLDER"; //$NON-NLS-1$
					if (undeclaredNamespaces == null) {
						undeclaredNamespaces = new HashSet();
					}

					String prefix = name.substring(0, attrNameColonPos);
					undeclaredNamespaces.add(prefix);
				}
				callback.addAttribute(attrCallbackObject, name, namespaceURI, value, attrNameColonPos);
			}
		}

		if (name.startsWith("xmlns")) { //$NON-NLS-1$
			if (name.length() == 5) {
				parser.declareNamespace("", value); //$NON-NLS-1$
				foundNamespaceDeclaration = true;
			}
			else if (name.startsWith("xmlns:")) { //$NON-NLS-1$
				// The prefix is the text after "xmlns:"; declaring it removes it from the
				// undeclared set.
				String nsPrefix = name.substring(6);
				if (undeclaredNamespaces != null) {
					undeclaredNamespaces.remove(nsPrefix);
				}
				parser.declareNamespace(nsPrefix, value);
				foundNamespaceDeclaration = true;
			}
		}
	}

	private Object openTag(String tagName) {
		if (htmlMode) {
			return parser.openTag(getTopCallbackObject(), tagName);
		}
		else {
			String namespaceURI = null;

			namespaceURI = parser.findNamespaceURI(tagName, tagNameColonPos);
			if (namespaceURI == null) {
				if (tagNameColonPos == -1) {
					// If this XML tag doesn't have a colon, then there isn't
					// a namespace prefix. Open the tag in simple mode.
					return parser.openTag(getTopCallbackObject(), tagName);
				}
				else {
					foundUndeclaredNamespace = true;

					if (undeclaredNamespaces == null) {
						undeclaredNamespaces = new HashSet();
					}

					String prefix = ""; //$NON-NLS-1$
					// A name beginning with ':' yields an empty prefix.
					if (tagNameColonPos > 0) {
						prefix = tagName.substring(0, tagNameColonPos);
					}
					undeclaredNamespaces.add(prefix);
					
					namespaceURI = "NAMESPACE-PLACEHOLDER"; //$NON-NLS-1$
					return parser.openTag(getTopCallbackObject(), tagName, namespaceURI, tagNameColonPos);
				}
			}
			else {
				return parser.openTag(getTopCallbackObject(), tagName, namespaceURI, tagNameColonPos);
			}
		}
	}
}
