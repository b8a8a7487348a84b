/*
 * Turns a page-location description into a PageLocation tree by recursive descent over numeric
 * token IDs. The input is either a string split by PLStringTokenizer or an XML element whose child
 * texts are the tokens (XmlTokenizer). A simple XML form with Page, NameSearch and placement
 * children is built directly, without tokens. Both tokenizers share one interface with a one-token
 * pushback, which the parse methods use to peek: each reads an ID and, if the token is not theirs,
 * saves it back for the caller. Parsing runs inside the constructor, so an instance handles one
 * input and keeps the result in pageLocation. Static helpers convert between the string and XML
 * forms and derive a name from the NameSearch and insertion-name arguments.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class PageLocationParser {

    /**
     * Keyword for the every-page location; PagesWhere.toString prints it for a PagesWhere without
     * criteria.
     */
    public static final String ALLPAGES = "AllPages";

    /**
     * Static method for complete fully parsed version
     */
    public static PageLocation parse(PageLocation base, String plString, WebApp webApp) throws PageLocationParseException {
        // Parsing happens in the constructor; with a non-null base only modifiers are read and
        // wrapped around base.
        PageLocationParser parser = new PageLocationParser(base, plString, webApp);
        return parser.pageLocation;
    }

    /**
     * Static method for complete fully parsed version
     */
    public static PageLocation parse(PageLocation base, IXml plXml, WebApp webApp) throws PageLocationParseException {
        PageLocationParser parser = new PageLocationParser(base, plXml, webApp);
        return parser.pageLocation;
    }
    
    /**
     * Static method for complete fully parsed version
     */
    public static PageLocation parse(String plString, WebApp webApp) throws PageLocationParseException {
        // With a null base the whole string is parsed as a location list; an empty or blank string
        // yields null rather than an error, because parseList returns null when no first element
        // is found.
        return parse(null, plString, webApp);
    }

    /**
     * With wholeString the text is stored unparsed under a StringPageLocation element; otherwise
     * each token becomes a Node child of a CompletePageLocation element, which XmlTokenizer later
     * reads back as one token per child. Splitting drops whitespace and '#' comments and collapses
     * a doubled '=', '&' or '|'.
     */
    public static IXml StringToIXml(String source, boolean wholeString) {
        IXml root = null;
        if (wholeString) {
            root = XmlUtil.create("StringPageLocation");
            root.setText(source);
        } else {
            PLStringTokenizer tokenizer = new PLStringTokenizer(source);
            root = XmlUtil.create("CompletePageLocation");
            // hasMoreTokens reads one token ahead, and nextToken then returns that saved token.
            for (;tokenizer.hasMoreTokens(); ) {
                String tStr = tokenizer.nextToken();
                root.addChildWithText("Node", tStr);
            }
        }
        return root;
    }

    /**
     * Rejoins tokens with single spaces, except before ')' or ',' and after '('. For children
     * Page, Home, ',', '(', Page, A, ')' the result is "Page Home, (Page A)"; a null source gives
     * the empty string.
     */
    public static String IXmlToString(IXml source) {
        StringBuffer buffer = new StringBuffer();
        if (source != null) {
            int token;
            boolean addSpace = false;
            PageLocationTokenizer tokenizer = new XmlTokenizer(source);
            for (;tokenizer.hasMoreTokens(); ) {
                token = tokenizer.nextTokenID();
                // no space before ')' or ','
                if (token == 3 || token == 1) {
                    addSpace = false;
                }
                if (addSpace) {
                    buffer.append(' ');
                }
                buffer.append(tokenizer.getSavedString());
                // no space after '('
                if (token == 2) {
                    addSpace = false;
                } else {
                    addSpace = true;
                }
            }
        }
        return buffer.toString();
    }
    /**
     * Normal Constructor.
     */
    public PageLocationParser(PageLocation base, String plString, WebApp webApp) throws PageLocationParseException {
        this.webApp = webApp;
        tokenizer = new PLStringTokenizer(plString);
        startParse(base);
    }

    /**
     * Constructor for Xml DataSet based subtypes
     */
    public PageLocationParser(PageLocation base, IXml plXml, WebApp webApp) throws PageLocationParseException {
        this.webApp = webApp;
        String tagName = plXml.getName();
        if (tagName.equals(Names.TAG_SIMPLE)) {
            // check for previous pagelocation
            if (base != null) {
                // The simple form builds a complete location of its own and cannot take modifiers
                // onto a base, so it throws when base is given.
                throw new PageLocationParseException(Messages.getString("PageLocationParser.2")); //$NON-NLS-1$
            }
            String pageName = plXml.getText(Names.TAG_PAGE);
            String control = plXml.getText(Names.TAG_NAMESEARCH);
            String insMod = plXml.getText(Names.TAG_PLACEMENT);
            String nodeName = plXml.getText(Names.TAG_NEWNODENAME);
            if (pageName == null || pageName.length() == 0) {
                throw new PageLocationParseException(Messages.getString("PageLocationParser.3")); //$NON-NLS-1$
            }
            // The page name is compared exactly here, so unlike the keyword lookup of the token
            // grammar, "ALLPAGES" or "allpages" becomes a SinglePage of that name.
            if (pageName.equals("AllPages")) { //$NON-NLS-1$
                pageLocation = new PagesWhere(webApp);
            } else {
                pageLocation = new SinglePage(webApp, pageName);
            }
            // The NameSearch text is mandatory; the placement is optional, and its new node name
            // is passed as found, possibly null.
            if (control == null || control.length() == 0) {
                throw new PageLocationParseException(Messages.getString("PageLocationParser.4")); //$NON-NLS-1$
            }
            pageLocation = PageLocationConstructor.addSearch(pageLocation, Names.TAG_NAMESEARCH, control);
            if (insMod != null && insMod.length() != 0) {
                pageLocation = PageLocationConstructor.addInsert(pageLocation, insMod, nodeName);
            }
        } else if (tagName.equals(Names.TAG_STRING)) {
            String str = plXml.getText();
            tokenizer = new PLStringTokenizer(str);
            startParse(base);
        } else if (tagName.equals(Names.TAG_COMPLETE)) {
            tokenizer = new XmlTokenizer(plXml);
            startParse(base);
        } else {
            String msg = StringUtil.printf(Messages.getString("PageLocationParser.5"), tagName); //$NON-NLS-1$
            throw new PageLocationParseException(msg);
        }
    }

    private void startParse(PageLocation base) throws PageLocationParseException {
        if (base == null) {
            pageLocation = parseList();
        } else {
            pageLocation = parseAfterPL(base);
        }
    }

    /**
     * Reads one list element: a page selector with its trailing modifiers, or a nested
     * parenthesized list. Returns null at end of input or when the next token is ')', which stays
     * pushed back so parseList can close the group.
     */
    private PageLocation parsePageLocation() throws PageLocationParseException {
        int token;
        PageLocation result = null;
        if (hasMoreTokens()) {
            token = nextTokenID();
            switch (token) {
                case 1 : result = parsePageLocation();  // comma
                    break;
                case 2 : result = parseList();  // left parens
                    break;
                case 3 : saveTokenID(token);  // right parens
                    break;
                case 4 : result = new SinglePage(webApp, getRequiredString());  // Page
                    break;
                case 5 : result = new PagesWhere(webApp, parseCriteria());  // PagesWhere
                    break;
                case 6 : result = new PagesWhere(webApp);  // AllPages
                    break;
                // On is only a marker; the element after it is parsed as usual.
                case 24 : result = parsePageLocation();  // On
                    break;
                // Off discards the following parenthesized group, and because result stays null
                // the dead-token path below also drops tokens up to the next ',' or ')'. For
                // example, "Off (Page A, Page B), Page C" yields Page C, and "Off Page X, Page Y"
                // yields Page Y.
                case 25 : skipToMatchingParens();  // Off
                    break;
            }
            // Reached for ')', Off, any token not in the switch, and a comma or group that
            // produced nothing; the element is dropped without an error.
            if (result == null) {
                // dead token, ignore
                skipToNextPLStart();
                token = nextTokenID();  // next token should not be Rightparens
                if (token == 1) {  // was page list
                    result = parsePageLocation();
                } else {
                    // At end of input the ID read is 2000, and saving 2000 leaves nothing pushed
                    // back.
                    saveTokenID(token); // actual paren
                }
            } else {  // parsed PageLocation, check for modifiers
                result = parseAfterPL(result);
            }
        }
        return result;
    }

    /**
     * Wraps pl in a ModifiedPageLocation only when at least one modifier follows; otherwise pl is
     * returned unchanged.
     */
    private PageLocation parseAfterPL(PageLocation pl) throws PageLocationParseException {
        PageLocation result = pl;
        PageLocationModifier mod = parseModifier();
        if (mod != null) {
            result = new ModifiedPageLocation(result, mod);
        }
        return result;
    }

    /**
     * One modifier is returned on its own. Two or more are gathered into a ModifierList in input
     * order, stopping at ',', ')', Else or end of input; any other token makes parseOneModifier
     * throw.
     */
    private PageLocationModifier parseModifier() throws PageLocationParseException {
        PageLocationModifier first = parseOneModifier();
        PageLocationModifier result = first;
        if (first != null) {
            PageLocationModifier second = parseOneModifier();
            if (second != null) {
                ModifierList list;
                result = list = new ModifierList(first, second);
                for (;hasMoreTokens(); ) {
                    PageLocationModifier mod = parseOneModifier();
                    if (mod == null) {
                        break;
                    }
                    list.addModifier(mod);
                }
            }
        }
        return result;
    }
    /**
     * Returns null and pushes the token back for ',', ')' and Else, which end a chain. Any other
     * token that is not a modifier throws with that token's text, so "Page Home extra" fails
     * naming "extra".
     */
    private PageLocationModifier parseOneModifier() throws PageLocationParseException {
        int token;
        PageLocationModifier result = null;
        if (hasMoreTokens()) {
            token = nextTokenID();
            switch (token) {
                case 3 :  // right parens: not modifier, end search
                case 1 :  // comma: end of element
                case 7 :  // Else: end of chain
                    saveTokenID(token);
                    break;
                case 8 :  // NameSearch
                    // A search takes a required argument and may be followed by Else with a
                    // fallback chain (see parseElse).
                    result = new NameSearchModifier(getRequiredString(), parseElse());
                    break;
                case 9 :  // XPath
                    result = new XPathModifier(getRequiredString(), parseElse());
                    break;
                case 10 :  // InsertInsideTop
                    // Insertion modifiers take an optional new-node name: a following plain word
                    // is consumed, and a keyword or punctuation is left for the next step.
                    result = new InsertInsideModifier(true, getOptionalString());
                    break;
                case 11 :  // InsertInsideBottom
                    result = new InsertInsideModifier(false, getOptionalString());
                    break;
                case 12 :  // InsertBefore
                    result = new InsertAdjacentModifier(false, getOptionalString());
                    break;
                case 13 :  // InsertAfter
                    result = new InsertAdjacentModifier(true, getOptionalString());
                    break;
                case 14 :  // Wrapper
                    result = new WrapperModifier(getOptionalString());
                    break;
                case 15 :  // TableWrapAbove
                        // The wrap side is passed as the token ID itself, 15 to 18.
                        result = new TableWrapModifier(token, getOptionalString());
                        break;
                case 16 :  // TableWrapBelow
                        result = new TableWrapModifier(token, getOptionalString());
                        break;
                case 17 :  // TableWrapLeft
                        result = new TableWrapModifier(token, getOptionalString());
                        break;
                case 18 :  // TableWrapRight
                        result = new TableWrapModifier(token, getOptionalString());
                        break;
                case 26 :  // Rename
                    result = new RenameModifier(getOptionalString());
                    break;
                default:
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.6"), getSavedString()); //$NON-NLS-1$
                    throw new PageLocationParseException(msg);
            }
        }
        return result;
    }

    /**
     * Parses comma-separated elements up to a closing ')' or end of input. A single element is
     * returned unwrapped, so "Page A" gives the SinglePage alone, while "Page A, Page B" gives a
     * PageLocationList of two. Elements that parse to null are skipped. The ')' closing a nested
     * group is consumed here and not by the caller.
     */
    private PageLocation parseList() throws PageLocationParseException {
    	int token;
        PageLocation result;
        result = parsePageLocation();
        // Empty input or a leading ')' returns null here without an error.
        if (result != null && hasMoreTokens()) {
            token = nextTokenID();
            if (token == 1) {
                PageLocation second = parsePageLocation();
                if (second != null) {
                    PageLocationList list = new PageLocationList();
                    list.addPageLocation(result);
                    list.addPageLocation(second);
                    result = list;
                    for (;hasMoreTokens(); ) {
                        token = nextTokenID();
                        // A ')' ends the group; a token other than a comma is pushed back so the
                        // next element starts with it.
                        if (token == 3) {
                            break;
                        } else if (token != 1) {
                            saveTokenID(token);
                        }
                        PageLocation pl = parsePageLocation();
                        if (pl != null) {
                            list.addPageLocation(pl);
                        }
                    }
                    if (token != 3) {  // loop ended at end of input
                        token = 2000;
                    }
                } else {
                	// Reads the token that stopped the empty second element, so the check below
                	// accepts only ')' or end of input.
                	token = nextTokenID();
                }
            }
            // 2000 means the input ended, so an unclosed group at the top level is accepted; any
            // other leftover, such as Else after a single element, throws.
            if (token != 3 && token != 2000) {
                String msg = StringUtil.printf(Messages.getString("PageLocationParser.7"), getSavedString()); //$NON-NLS-1$
                throw new PageLocationParseException(msg);
            }
        }
        return result;
    }

    /**
     * Parses criteria joined by '&' or '|' with no precedence. The right side is parsed
     * recursively, so "a & b | c" becomes CriteriaPair(a, CriteriaPair(b, c, |), &), with the
     * operator stored as token ID 22 or 23. Returns null when no criterion starts here.
     */
    private Criteria parseCriteria() throws PageLocationParseException {
        int token;
        Criteria result = parseOneCriteria();
        if (result != null) {
            token = nextTokenID();
            if (token == 22 || token == 23) {  // '&' or '|'
                Criteria second = parseCriteria();
                if (second == null) {
                    // An operator with no valid criterion after it, as in a trailing "a &",
                    // throws.
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.8"), getSavedString()); //$NON-NLS-1$
                    throw new PageLocationParseException(msg);
                }
                result = new CriteriaPair(result, second, token);
            } else {
                saveTokenID(token);
            }
        }
        return result;
    }

    /**
     * Reads one operand: a parenthesized expression that must close with ')', a property test, a
     * negation, or the true/false constants stored by token ID. Any other token is pushed back and
     * null is returned.
     */
    private Criteria parseOneCriteria() throws PageLocationParseException {
        Criteria result = null;
        int token = nextTokenID();
        switch (token) {
            case 2 :  // left parens
                result = parseCriteria();
                token = nextTokenID();
                if (token != 3) {
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.9"), getSavedString()); //$NON-NLS-1$
                    throw new PageLocationParseException(msg);
                }
                break;
            case 1000 :  // plain token
                result = parsePropertyCriteria(getSavedString());
                break;
            case 21 :  // '!'
                Criteria spare = parseOneCriteria();
                // If nothing that forms a criterion follows '!', the '!' is dropped and null is
                // returned.
                if (spare != null) {
                    result = new NotCriteria(spare);
                }
                break;
            case 27 :  // true
            case 28 :  // false
                result = new SimpleCriteria(token);
                break;
            default:
                saveTokenID(token);
        }
        return result;
    }

    /**
     * "p Exists" tests presence (null value), "p = v" compares with v, and a bare "p" is taken as
     * "p = true". The bare case pushes back the token it read, so in "PagesWhere secure NameSearch
     * x" NameSearch is left for the modifier parser.
     */
    private Criteria parsePropertyCriteria(String property) throws PageLocationParseException {
        Criteria result = null;
        int token = nextTokenID();
        switch (token) {
            case 19 :  // Exists
                result = new PropertyBasedCriteria(property, null);
                break;
            case 20 :  // '='
                result = new PropertyBasedCriteria(property, getRequiredString());
                break;
            default:
                saveTokenID(token);
                result = new PropertyBasedCriteria(property, "true"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Consumes Else and parses the whole modifier chain after it as the fallback, so later
     * modifiers belong to that branch: "NameSearch a Else NameSearch b InsertAfter x" puts
     * InsertAfter inside the fallback's ModifierList.
     */
    private PageLocationModifier parseElse() throws PageLocationParseException {
        PageLocationModifier result = null;
        int token = nextTokenID();
        if (token == 7) {
            result = parseModifier();
        } else {
            saveTokenID(token);
        }
        return result;
    }

    /**
     * Extract the name for a PageLocation.
     * Name is not guaranteed to be unique -- calling code should number alike
     * names if needed.
     */
    public static String extractName(Object obj) {
        String result = null;

        if (obj instanceof String) {
            result = extractName((String) obj);
            // A string is read as page-location text first and parsed as XML only if that finds no
            // name; when XML parsing fails, obj stays a String and null is returned.
            if (result == null) {
                try {
                    obj = XmlUtil.parseXml((String) obj);
                } catch (Exception ignored) {
                }
            }
        }
        if (obj instanceof IXml) {
            result = extractName((IXml) obj);
        }
        return result;
    }

    private static String extractName(String str) {
        PageLocationTokenizer tok = new PLStringTokenizer(str);
        return extractName(tok);
    }

    /**
     * Joins with '_' the argument of each NameSearch and the optional name of each insertion
     * modifier (IDs 10 to 18), in input order; XPath and Rename arguments are not collected. For
     * "Page Home NameSearch header InsertAfter banner" the result is "header_banner"; it is null
     * when neither kind appears.
     */
    private static String extractName(PageLocationTokenizer tok) {
        int token;
        String result = null, add;
        while (tok.hasMoreTokens()) {
            add = null;
            token = tok.nextTokenID();
            switch (token) {
                case 8 :  // NameSearch
                    // The next token's text is taken, whatever its kind.
                    tok.nextTokenID();
                    add = tok.getSavedString();
                    break;
                case 10 :
                case 11 :
                case 12 :
                case 13 :
                case 14 :
                case 15 :
                case 16 :
                case 17 :
                case 18 :
                    // insertion modifiers with an optional new node name
                    token = tok.nextTokenID();
                    if (token == 1000) {
                        add = tok.getSavedString();
                    } else {
                        tok.saveTokenID(token);
                    }
                    break;
            }
            if (add != null) {
                if (result == null) {
                    result = add;
                } else {
                    result = StringUtil.strcat(result, "_", add); //$NON-NLS-1$
                }
            }
        }
        return result;
    }

    /**
     * For the simple form the name is the NameSearch text, extended with '_' and the new node name
     * only when both placement and node name are non-empty. With no NameSearch text the node name
     * stands alone, so NameSearch "header" with node name "banner" gives "header_banner". Unknown
     * tags give null.
     */
    private static String extractName(IXml plXml) {
        String result = null;
        String tagName = plXml.getName();
        if (tagName.equals(Names.TAG_SIMPLE)) {
            String control = plXml.getText(Names.TAG_NAMESEARCH);
            String insMod = plXml.getText(Names.TAG_PLACEMENT);
            String nodeName = plXml.getText(Names.TAG_NEWNODENAME);
            if (insMod != null && insMod.length() != 0 && nodeName != null && nodeName.length() != 0) {
                if (control != null && control.length() != 0) {
                    result = StringUtil.strcat(control, "_", nodeName);
                } else {
                    result = nodeName;
                }
            } else {
                result = control;
            }
        } else if (tagName.equals(Names.TAG_STRING)) {
            String str = plXml.getText();
            PageLocationTokenizer tok = new PLStringTokenizer(str);
            result = extractName(tok);
        } else if (tagName.equals(Names.TAG_COMPLETE)) {
            PageLocationTokenizer tok = new XmlTokenizer(plXml);
            result = extractName(tok);
        } 
        return result;
    }

    /**
     * Returns the next token's text only if it is a plain word (ID 1000); otherwise the token is
     * pushed back and null returned, so "InsertAfter, Page B" gives no name and leaves the comma.
     */
    private String getOptionalString() {
        String result = null;
        int token = nextTokenID();
        if (token == 1000) {
            result = getSavedString();
        } else {
            saveTokenID(token);
        }
        return result;
    }

    /**
     * Consumes the next token without checking its kind, so "Page ," takes "," as the page name;
     * at the end of a string input the text is null.
     */
    private String getRequiredString() {
        nextTokenID();
        return getSavedString();
    }

    /**
     * If the next token is not an opener, it is pushed back and nothing is skipped. Otherwise
     * tokens are consumed while counting nesting, where '(' '[' '{' count up and ')' ']' '}' count
     * down, until the count is back to zero; reaching end of input first throws.
     */
    private void skipToMatchingParens() throws PageLocationParseException {
        int token = nextTokenID();
        if (token != 2) {
            saveTokenID(token);
        } else {
        	int parenCount = 1;
            for (;parenCount > 0; ) {
                token = nextTokenID();
                if (token == 2000) {  // end of tokens
                    throw new PageLocationParseException(Messages.getString("PageLocationParser.13")); //$NON-NLS-1$
                }
                if (token == 2) {
                    ++parenCount;
                } else if (token == 3) {
                    --parenCount;
                }
            }
        }
    }

    /**
     * Discards tokens up to the next ',' or ')', which is pushed back so the caller can see
     * whether another element or the group's end follows; it stops silently at end of input.
     */
    private void skipToNextPLStart() {
        for (;hasMoreTokens(); ) {
            int token = nextTokenID();
            if (token == 1 || token == 3) {
                saveTokenID(token);
                break;
            }
        }
    }

    /**
     * Delegates so that the parse methods work with either tokenizer.
     */
    int nextTokenID() {
        return tokenizer.nextTokenID();
    }
    String getSavedString() {
        return tokenizer.getSavedString();
    }
    void saveTokenID(int id) {
        tokenizer.saveTokenID(id);
    }
    boolean hasMoreTokens() {
        return tokenizer.hasMoreTokens();
    }

    /**
     * Token source with a one-token pushback: a saved ID is returned before reading on,
     * getSavedString gives the text of the most recently read token, and 2000 marks end of input.
     */
    private static interface PageLocationTokenizer {
        public int nextTokenID();
        public String getSavedString();
        public void saveTokenID(int id);
        public boolean hasMoreTokens();
    }

    /**
     * Treats the text of each child element of the source, in order, as one token; savedTokenID
     * 2000 means nothing is pushed back, so pushing back 2000 does nothing.
     */
    private static class XmlTokenizer implements PageLocationTokenizer {
        int savedTokenID = 2000;
        IXml nextNode = null;
        String savedString = null;

        public XmlTokenizer(IXml source) {
            if (source != null) {
                nextNode = source.getFirstChildElement();
            }
        }
        public int nextTokenID() {
            int result = 2000;
            if (savedTokenID != 2000) {
                // savedString is not changed when a pushed-back ID is returned, so getSavedString
                // still gives that token's text.
                result = savedTokenID;
                savedTokenID = 2000;
            } else if (nextNode != null) {
                savedString = nextNode.getText();
                result = translateToken(savedString);
                nextNode = nextNode.getNextSiblingElement();
            }
            return result;
        }
        public String getSavedString() {
            return savedString;
        }
        public void saveTokenID(int id) {
            savedTokenID = id;
        }
        public boolean hasMoreTokens() {
            boolean result = false;
            if (savedTokenID != 2000 || nextNode != null) {
                result = true;
            }
            return result;
        }

    }
    /**
     * StringTokenizer subtype to read PageLocation Strings. Contains the
     * necessary methods for the parser.
     * Text between two '#' characters is skipped.
     */
    private static class PLStringTokenizer extends StringTokenizer implements PageLocationTokenizer {
        /**
         * savedToken and savedTokenID hold one token read ahead by hasMoreTokens or pushed back;
         * lastTokenID is the ID of the last accepted token, used to drop a repeated '=', '&' or
         * '|'.
         */
        String savedToken = null;
        String savedString = null;
        int savedTokenID = 2000;
        int lastTokenID = 2000;
        int currentTokenID = 2000;

        PLStringTokenizer(String s) {
            // Delimiters are returned as tokens. Whitespace is filtered in nextToken, while ',',
            // '(', ')', '=', '!', '&', '|' and '#' stand alone. '[', ']', '{' and '}' are not
            // delimiters, so they are separate tokens only when whitespace surrounds them.
            super(s, Names.DELIMITERS, true);
        }

        /**
         * Returns the next meaningful token, or null with currentTokenID 2000 at end of input; a
         * read-ahead token is returned first. Clearing savedTokenID at the end drops any pending
         * pushback ID.
         */
        public String nextToken() {
            String result = null;
            if (savedToken == null) {
                currentTokenID = 2000;
                while (super.hasMoreTokens()) {
                    result = super.nextToken();
                    // The token right after the closing '#' is taken in the comment's place; if
                    // the string ends first, a whitespace string is used so the ignore check below
                    // discards it.
                    if (result.equals("#")) { //$NON-NLS-1$
                        while (super.hasMoreTokens() && ! super.nextToken().equals("#")) { //$NON-NLS-1$
                            // skip to the next '#'
                        }
                        if (super.hasMoreTokens()) {
                            result = super.nextToken();
                        } else {  // end of string
                            result = " \n\r\t"; //$NON-NLS-1$
                        }
                    }
                    char c = result.charAt(0);
                    if (Names.IGNORED_DELIMITERS.indexOf(c) == -1) {
                        currentTokenID = translateToken(result);
                        // don't allow double occurrence for =, &, |
                        if (currentTokenID == lastTokenID &&
                            (currentTokenID == 20 ||
                             currentTokenID == 22 ||
                             currentTokenID == 23)) {
                                // Since lastTokenID is updated only for accepted tokens, a run of
                                // one operator collapses to one: "a == b" yields a, =, b.
                                result = null;
                        } else {
                            lastTokenID = currentTokenID;
                            break;
                        }
                    } else {
                        result = null;
                    }
                }
            } else {
                result = savedToken;
                savedToken = null;
                currentTokenID = translateToken(result);
            }
            savedTokenID = 2000;
            return result;
        }

        /**
         * Reads ahead rather than only checking: the next token goes to savedToken and its ID to
         * savedTokenID, so the following nextToken or nextTokenID returns it. A pushed-back ID
         * makes the result true without reading.
         */
        public boolean hasMoreTokens() {
            boolean result = true;
            if (savedTokenID == 2000) {
                savedString = savedToken = nextToken();
                savedTokenID = translateToken(savedToken);
                if (savedTokenID == 2000) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * Pushes back a token by its text; the ID is recomputed so that nextToken and nextTokenID
         * both return it.
         */
        public void saveToken(String token) {
            savedString = savedToken = token;
            savedTokenID = translateToken(savedToken);
        }

        /**
         * A pending ID is returned first and also clears savedToken; savedString stays as the
         * read-ahead set it, so getSavedString matches the returned ID.
         */
        public int nextTokenID() {
            int result;
            if (savedTokenID != 2000) {
                result = savedTokenID;
                savedTokenID = 2000;
                savedToken = null;
            } else {
                savedString = nextToken();
                result = currentTokenID;
            }
            return result;
        }

        public String getSavedString() {
            return savedString;
        }

        /**
         * Only the ID is pushed back; savedString keeps the text of the last token read.
         */
        public void saveTokenID(int id) {
            savedTokenID = id;
        }

    }

    /**
     * Unknown text, including any mixed-case spelling other than the three registered forms, is a
     * plain token, 1000. null maps to 2000 through the map's null key, which marks end of input.
     */
    protected static int translateToken(String str) {
        int result = 1000;  // plain token
        Integer i = (Integer) tokenMap.get(str);
        if (i != null) {
            result = i.intValue();
        }
        return result;
    }

    /**
     * tokenizer is set by the constructors before parsing, except in the simple XML form, which
     * reads no tokens; pageLocation receives the result.
     */
    PageLocationTokenizer tokenizer;
    PageLocation pageLocation;
    WebApp webApp;

    /**
     * Builds the token table and assigns it to tokenMap as well as returning it. Each keyword is
     * registered as written, in upper case and in lower case, so "NameSearch", "NAMESEARCH" and
     * "namesearch" are all ID 8, but "Namesearch" is a plain word. Punctuation is added after the
     * case loop; '(', '[' and '{' share ID 2 and their closers share ID 3.
     */
    private static synchronized Map makeTokenMap() {
        tokenMap = new HashMap();
        tokenMap.put(Names.TAG_PAGE, new Integer(4));
        tokenMap.put("PagesWhere", new Integer(5));
        tokenMap.put(ALLPAGES, new Integer(6));
        tokenMap.put("Else", new Integer(7));
        tokenMap.put("NameSearch", new Integer(8));
        tokenMap.put("XPath", new Integer(9));
        tokenMap.put("InsertInsideTop", new Integer(10));
        tokenMap.put("InsertInsideBottom", new Integer(11));
        tokenMap.put("InsertBefore", new Integer(12));
        tokenMap.put("InsertAfter", new Integer(13));
        tokenMap.put("Wrapper", new Integer(14));
        tokenMap.put("TableWrapAbove", new Integer(15));
        tokenMap.put("TableWrapBelow", new Integer(16));
        tokenMap.put("TableWrapLeft", new Integer(17));
        tokenMap.put("TableWrapRight", new Integer(18));
        tokenMap.put("Exists", new Integer(19));
        tokenMap.put("On", new Integer(24));
        tokenMap.put("Off", new Integer(25));
        tokenMap.put("Rename", new Integer(26));
        tokenMap.put("true", new Integer(27));
        tokenMap.put("false", new Integer(28));

        // make case variants
        HashMap saveMap = new HashMap(tokenMap);
        Iterator iter = saveMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            tokenMap.put(key.toUpperCase(), value);
            tokenMap.put(key.toLowerCase(), value);
        }

        tokenMap.put("#", new Integer(0)); //$NON-NLS-1$
        tokenMap.put(",", new Integer(1)); //$NON-NLS-1$
        tokenMap.put("(", new Integer(2)); //$NON-NLS-1$
        tokenMap.put("[", new Integer(2)); //$NON-NLS-1$
        tokenMap.put("{", new Integer(2)); //$NON-NLS-1$
        tokenMap.put(")", new Integer(3)); //$NON-NLS-1$
        tokenMap.put("]", new Integer(3)); //$NON-NLS-1$
        tokenMap.put("}", new Integer(3)); //$NON-NLS-1$
        tokenMap.put("=", new Integer(20)); //$NON-NLS-1$
        tokenMap.put("!", new Integer(21)); //$NON-NLS-1$
        tokenMap.put("&", new Integer(22)); //$NON-NLS-1$
        tokenMap.put("|", new Integer(23)); //$NON-NLS-1$
        tokenMap.put(null, new Integer(2000));  // end of tokens
        return tokenMap;
    }

    /**
     * Filled once during class initialization; translateToken reads this map for every lookup.
     */
    private static Map tokenMap = makeTokenMap();

    public static final String ALT_NAME_ATTRIBUTE = "_name_";

    public interface Tokens extends PageLocation.Tokens {
    }

    /**
     * DELIMITERS are split out as separate tokens and the IGNORED_DELIMITERS among them are
     * dropped; the TAG_ values name the three XML forms and the children of the simple form.
     */
    public interface Names extends PageLocation.Names {
        public static final String IGNORED_DELIMITERS = " \n\r\t"; //$NON-NLS-1$
        public static final String DELIMITERS = " \n\r\t,()=!&|#"; //$NON-NLS-1$

        public static final String TAG_SIMPLE = "SimplePageLocation"; //$NON-NLS-1$
        public static final String TAG_COMPLETE = "CompletePageLocation"; //$NON-NLS-1$
        public static final String TAG_STRING = "StringPageLocation"; //$NON-NLS-1$
        public static final String TAG_PAGE = "Page"; //$NON-NLS-1$
        public static final String TAG_NAMESEARCH = "NameSearch"; //$NON-NLS-1$
        public static final String TAG_PLACEMENT = "InsertionModifier"; //$NON-NLS-1$
        public static final String TAG_NEWNODENAME = "NewNodeName"; //$NON-NLS-1$
    }

}
