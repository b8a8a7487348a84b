package com.valvatia.services;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.ServiceException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.StringUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A service that will parse HTML given an URL specified in the input data.
 * 
 */
public class HTMLParsingService {

    private static final boolean DEBUG_CLASS = false;

    public HTMLParsingService() {
    }

    /**
     * Checks the input data for a "URL" and sets up either a reader for the
     * file specified or an http connection reader.
     * 
     * @param inputs
     *            this feature's input data
     * @return a Reader that can be use to read HTML
     * @throws ServiceException
     *             is thrown if the input data contains problems such as
     *             unsupported encoding or url
     */
    public Reader getReader(ITaggedData inputs, boolean allowFileURLs) throws ServiceException {
        Reader reader = null;

        // Possible URL
        String urlStr = inputs.getElementTextValue("URL");
        if (urlStr != null && urlStr.length() != 0) {
            String encoding = inputs.getElementTextValue("Encoding");
            urlStr = urlStr.replace('\\','/').trim();
            if (urlStr.startsWith("http:") || urlStr.startsWith("https:")) {

                try {
                    URL url = new URL(urlStr);
                    URLConnection urlC = url.openConnection();
                    if (urlC instanceof HttpURLConnection) {
                        HttpURLConnection hurlC = (HttpURLConnection) urlC;
                        // Check for username and password
                        String user = inputs.getElementTextValue("Username");
                        String password = inputs.getElementTextValue("Password");
                        if (user != null && user.length() > 0 && password != null && password.length() > 0) {
                            String auth = HTTPUtil.createAuthString(user, password);
                            urlC.setRequestProperty("Authorization", auth);
                        }
                        // check to see if we are using proxy auth
                        if (HTTPUtil.isUsingProxyAuth()) {
                            HTTPUtil.setProxyAuth(hurlC);
                        }
                        int responseCode = hurlC.getResponseCode();
                        if ( responseCode != 200 ) { 
                            String strMessage = StringUtil.printf(Messages.getString("HTMLParsingService.7"), hurlC.getResponseMessage(), url
                                    .toExternalForm());
                            throw new ServiceException(strMessage);                                                              
                        }
                    }
                    InputStreamReader isr;
                    if (encoding == null || encoding.length() == 0) {
                        isr = new InputStreamReader(urlC.getInputStream());
                    } else {
                        InputStream is = urlC.getInputStream();
                        try {
                            isr = new InputStreamReader(is, encoding);
                        } catch (UnsupportedEncodingException e) {
                            is.close();
                            throw e;
                        }
                    }
                    reader = new BufferedReader(isr);
                } catch (MalformedURLException e) {
					//<LocaleKey>HTMLParsingService.8</LocaleKey>
                    String strMessage = StringUtil.printf(Messages.getString("HTMLParsingService.8"), urlStr);
                    throw new ServiceException(strMessage);
                } catch (UnsupportedEncodingException e) {
					//<LocaleKey>HTMLParsingService.9</LocaleKey>
                    String strMessage = StringUtil.printf(Messages.getString("HTMLParsingService.9"), encoding);
                    throw new ServiceException(strMessage);
                } catch (IOException e) {
                    //<LocaleKey>HTMLParsingService.10</LocaleKey>
                    String strMessage = StringUtil.printf(Messages.getString("HTMLParsingService.10"), urlStr,
                            e.getMessage());
                    throw new ServiceException(strMessage);
                }
            } else {
                String fileURL = urlStr;
                if (urlStr.startsWith("file:") && allowFileURLs) {
                    int slashslash = urlStr.indexOf("//");
                    if (slashslash > 0) {
                        fileURL = urlStr.substring(slashslash + 2);           	
                    }
                } else {
                    String baseHTMLPath = BSConfig.getProperty("server.htmlRoot");
                    fileURL = baseHTMLPath;
                    if ( !urlStr.startsWith("/") ) {  
                        fileURL += File.separator;
                    }
                    fileURL += urlStr;
                    if (!isWithinBase(baseHTMLPath, fileURL)) {
                        //<LocaleKey>HTMLParsingService.15</LocaleKey>
                        String sMsg = StringUtil.printf(Messages
                                .getString("HTMLParsingService.15"), fileURL);
                        throw new ServiceException(sMsg);
                    }
                }
                try {
                    if (encoding == null || encoding.length() == 0) {
                        reader = new FileReader(fileURL);
                    } else {
                        FileInputStream fis = new FileInputStream(fileURL);
                        try {
                            reader = new InputStreamReader(fis, encoding);
                        } catch (UnsupportedEncodingException e) {
                            try {
                                fis.close();
                            } catch (IOException io) {
                                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVICE, io);
                            }
                            throw e;
                        }
                    }
                } catch ( FileNotFoundException fnfe ) {
					//<LocaleKey>HTMLParsingService.15</LocaleKey>    
				    String sMsg = StringUtil.printf(Messages
								.getString("HTMLParsingService.15"), fileURL);    
					throw new ServiceException(sMsg);				   
				} catch ( UnsupportedEncodingException e ) { 
					//<LocaleKey>HTMLParsingService.16</LocaleKey>
					String strMessage = StringUtil.printf(Messages
							.getString("HTMLParsingService.16"), encoding);
                    throw new ServiceException(strMessage);			
				}
            }
        } else {
            // HTMLString
            String htmlStr = inputs.getElementString("HTMLString");
            if (htmlStr != null) {
                reader = new StringReader(htmlStr);
            }
        }

        return reader;
    }

    private static boolean isWithinBase(String basePath, String path) {
        try {
            String base = (basePath != null && basePath.length() == 0) ? File.separator : String.valueOf(basePath);
            File baseDir = new File(base).getCanonicalFile();
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(baseDir)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gets a page determined by the inputs, without allowing file URLs.
     * 
     * @param inputs
     *            the input data for this feature
     * @return top level element of the parsed HTML
     * @throws ServiceException
     *             is thrown if there is a problem with the inputs
     */
    public TaggedData getPage(ITaggedData inputs) throws ServiceException {

        TaggedData td = new TaggedData();

        // file URLs are not allowed here
        return getPage(inputs, td, false);
    }

    /**
     * Gets a page determined by the inputs with parseAll attribute set in the
     * inputs of this feature.
     * 
     * @param inputs
     *            all the input attributes for this feature
     * @param tdParent
     *            the parent element that this page will live under if we are
     *            parsing at the the top level, default, everything.
     * @return top level element of the parsed HTML
     * @throws ServiceException
     *             is thrown if there is a problem with the inputs
     */
    public TaggedData getPage(ITaggedData inputs, TaggedData tdParent, boolean allowFileURLs) throws ServiceException {

        //Set up a reader.
        Reader reader = getReader(inputs, allowFileURLs);

        // Initialize a Container for the results
        TaggedData tdLocal = new TaggedData();
        boolean bParseAll = false;

        if (reader != null) {
            
            // Get the parseAll keyword before the reader is closed.
            bParseAll = inputs.getElementBoolean("ParseAll");
            if ( !bParseAll){
                tdLocal = tdParent;
            }
            try {                    
                // Check the inputs for a placeholders element.
                TaggedData placeholderInfo = getPlaceholderInfo(inputs); 
                Map placeholderMap;
                // If we have placeholder info
                if (placeholderInfo != null) {
                    TaggedData extra = new TaggedData("extra",false);  // Create an extra wrapper for this element so we don't search for placeholders in the children
                    extra.addElement(placeholderInfo);
                    placeholderMap = FastHTMLParser.getMapFromTaggedData(extra);
                } else {
                    //There is no placeholder info, pass the inputs to create the placeholder map from regular tagged data properties.
                    placeholderMap = FastHTMLParser.getMapFromTaggedData(inputs);                    
                }
                FastHTMLParser parser = new FastHTMLParser();  
                parser.parseHTML(reader, tdLocal, bParseAll, placeholderMap);   

                addBaseTag(inputs, tdLocal);

                // convert to absolute URLs?
                // check both old parameter name and new one:
                boolean convertToAbsolute = inputs.getElementBoolean("AbsoluteURLs") || inputs.getElementBoolean("ConvertURLs");
                if (convertToAbsolute) {
                    if ((tdLocal != null) && tdLocal.hasChildren()) {
                        boolean omitAppContext = inputs
                                .getElementBoolean("OmitAppContext");
                        String userDefinedURL = inputs.getElementTextValue("URL");
                        convertRelativeURLs(tdLocal, userDefinedURL, omitAppContext);
                    }
                }

            } catch (IOException e) {
                throw new ServiceException(StringUtil.printf(Messages.getString("HTMLParsingService.24"), e.getMessage()));
            } catch (ParserException e) {
                throw new ServiceException(StringUtil.printf(Messages.getString("HTMLParsingService.25"), e.getMessage()));
            } catch (Exception e) { 
                throw new ServiceException(StringUtil.printf(Messages.getString("HTMLParsingService.26"), e.getMessage()));
            } finally {
                try {
                    reader.close();
                } catch (IOException io) {
                    LogEvent.writeLogEntry(Severity.WARNING, Component.SERVICE, io);
                }
            }            
        } else { 
            return null; 
        }

        // If the ParseAll is on, then we will be making everything the child
        // of the parent being passed in
        if (bParseAll) {
            tdParent.addElement(tdLocal);
        }

        // Return the object that was passed in.
        return tdParent;

    }

    private void addBaseTag(ITaggedData inputs, TaggedData page) throws MalformedURLException {
        String baseStr = "BASE";
        try {
            String urlStr = inputs.getElementTextValue("URL");
            String baseAttrKey = null;
            String baseAttrVal = null;
            if ( page.getElement(baseStr) == null && urlStr != null){
                int i = urlStr.indexOf("://");
                if (i == -1){
                    String tmp;
                    if( ( tmp = inputs.getElementTextValue("ApplyLocalBase") ) != null && tmp.equalsIgnoreCase("true") ){
                        baseStr = "LDT:LocalBase";
                        baseAttrKey = "lBaseRelPath";
                        if (urlStr.lastIndexOf("/") != -1 ){
                            baseAttrVal = urlStr.substring (0,urlStr.lastIndexOf("/")+1);
                        }
                    }
                    else{
                        return;
                    }
                }
                else{
                    baseAttrKey = "href";
                    String s = urlStr.substring( i+3);
                    if( s.lastIndexOf("/") == -1 ){
                        baseAttrVal = urlStr + "/";
                    }
                    else{
                        baseAttrVal = urlStr.substring(0, urlStr.lastIndexOf("/")+1);
                    }
                }
                //Add the base;
                TaggedData tdHead = page.getElement("HEAD");
                TaggedData tdBase;
                // IF there is no head insert one
                if ( tdHead == null ){
                    tdHead = new TaggedData("HEAD");
                    TaggedData tdHtml = page.getElement("HTML");
                    TaggedData tdBody = page.getElement("BODY");
                    //add a head before the body;
                    if ( tdBody != null )
                        tdHead = tdHtml.insertBefore(tdHead,tdBody);
                    else
                        tdHead =  tdHtml.addElement("HEAD");
                }
                TaggedData tdFirst = (TaggedData)tdHead.getFirstChild();
                if( tdFirst == null ){
                    tdBase =  tdHead.addElement(baseStr);
                }
                else{
                    tdBase = new TaggedData(baseStr);
                    tdBase = tdHead.insertBefore(tdBase,tdFirst);
                }
                if ( baseAttrKey != null && baseAttrVal != null )
                    tdBase.setAttribute(baseAttrKey,baseAttrVal);
            }
        }
        catch(Exception x){
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, x);
        }
    }

    static final String PLACEHOLDERSTRINGDELIM = "=";
    
    /**
     * Gets the placeholder information from the inputs of this feature if it
     * exists.
     * 
     * @param featureInputs
     *            the inputs of this feature
     * @return an element with one Placeholder element for each of the placeholders
     */
    private TaggedData getPlaceholderInfo(ITaggedData featureInputs) {
        TaggedData placeholderList = featureInputs.getExactElement("Placeholders");
        // If there is a placeholder element
        if (placeholderList != null) {
            TaggedData placeholderInfo = new TaggedData("PlaceholderInfo",true);
            for (TaggedData placeholder = placeholderList.getFirstElementChild(); placeholder != null; placeholder = placeholder
                    .getNextElementSibling()) {
                String placeholderString = placeholder.getElementTextValue();
                StringTokenizer st = new StringTokenizer(placeholderString, PLACEHOLDERSTRINGDELIM);
                int numTokens = st.countTokens();                
                if (numTokens == 3) { //no start/end tags
                    st.nextToken(); // skip the type
                    String name = st.nextToken();
                    String location = st.nextToken();
                    addName(placeholderInfo, name, location);
                } else if (numTokens == 6) { // has a start and end tag
                    st.nextToken(); // skip the type
                    String name = st.nextToken();
                    String startPosition = st.nextToken();
                    String startLocation = st.nextToken();
                    String endPosition = st.nextToken();
                    String endLocation = st.nextToken();
                    addSpan(placeholderInfo, name, startLocation,
                            startPosition, endLocation, endPosition);
                } else {
					//<LocaleKey>HTMLParsingService.49</LocaleKey>
                    String strMessage = StringUtil.printf(Messages.getString("HTMLParsingService.49"),String.valueOf(numTokens), placeholderString);
                    RuntimeException e = new RuntimeException(strMessage);                    
                    LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVICE, e);
                    throw e;
                }
            }            
            return placeholderInfo;
        }
        // The specified inputs don't contain any placeholder information
        return null;

    }

    /**
     * Adds a name element to the placeholder info element that is shared by
     * both spans and names.
     * 
     * @param placeholderInfo
     *            a wrapper of all the information about a page's placeholders
     * @param name
     *            the name of this placeholder
     * @param location
     *            where the placeholder belongs
     */
    private void addName(ITaggedData placeholderInfo, String name, String location) {
        TaggedData placeholder = placeholderInfo.addElement("Placeholder");
        placeholder.addElementWithText("NAME", name);     
        placeholder.addElementWithText("Location",location);
    }

    /**
     * Adds a span ( this has the both the start and end of the placeholder) to
     * the placeholder info element.
     * 
     * @param placeholderInfo
     *            a wrapper of all the information about a page's placeholders
     * @param name
     *            the name of this placeholder
     * @param startLocation
     *            where to find the start tag of this placeholder
     * @param startPosition
     *            the start tag's position
     * @param endLocation
     *            where to find the end tag of this placeholder
     * @param endPosition
     *            the end tag's position
     */
    private void addSpan(ITaggedData placeholderInfo, String name, String startLocation, String startPosition,
            String endLocation, String endPosition) {
        if (startLocation.equals(endLocation)) {
            TaggedData placeholder = placeholderInfo.addElement("Placeholder");
            TaggedData start = placeholder.addElementWithText("START", name);
            placeholder.addElementWithText("Location", startLocation);
            start.addElementWithText("POS", startPosition.toLowerCase());
            TaggedData end = placeholder.addElementWithText("END", name);
            end.addElementWithText("POS", endPosition.toLowerCase());
        } else {
            // different locations: separate placeholders for the start and the end
            TaggedData placeholderStart = placeholderInfo.addElement("Placeholder");            
            TaggedData start = placeholderStart.addElementWithText("START", name);
            placeholderStart.addElementWithText("Location", startLocation);
            start.addElementWithText("POS", startPosition.toLowerCase());

            TaggedData placeholderEnd = placeholderInfo.addElement("Placeholder");
            TaggedData end = placeholderEnd.addElementWithText("END", name);
            placeholderEnd.addElementWithText("Location",endLocation);
            end.addElementWithText("POS", endPosition.toLowerCase());
        }
    }


    // static definitions:
    protected static volatile boolean bStaticsInitialized = false;

    protected static HashSet FiletypesForUrlReplacement = new HashSet(25);

    protected static HashSet AttributesForUrlReplacement = new HashSet(12);

    protected static HashSet TagsForUrlReplacement = new HashSet(12);

    protected final String[] sAttributesForUrlReplacement = { "action", "background", "classid", "codebase", "data",
            "src", "dynsrc", "href", "lowsrc", "pluginspace", "url", "usemap" };

    protected final String[] sKnownFileTypes = { ".HTM", ".HTML", ".HTC", ".HTA", ".GIF", ".JPG", ".JAR", ".EXE", ".PSP",
            ".JS", ".ASP", ".XML", ".XSL", ".XSD", ".XDR", ".DTD", ".CSS", ".PDF", ".VBS", ".DLL" };

    public void InitAbsoluteUrlStatics() {   
        if ( ! bStaticsInitialized )  
            synchInitAbsoluteUrlStatics();
    }
    
    protected synchronized void synchInitAbsoluteUrlStatics() {
        synchronized (HTMLParsingService.class) {
        if ( ! bStaticsInitialized ) {
            
        int i;
        for (i = 0; i < sAttributesForUrlReplacement.length; i++) {
            AttributesForUrlReplacement.add(sAttributesForUrlReplacement[i]);
        }
        for (i = 0; i < sKnownFileTypes.length; i++) {
            FiletypesForUrlReplacement.add(sKnownFileTypes[i]);
        }
        
        //mark this to be true
        bStaticsInitialized = true;
        }
        }
    }

    // Converts relative URLs in both text content and attribute values.
    protected void convertRelativeURLs(TaggedData tdIn, String urlIn, boolean omitAppContext) {

        // url may be appended with a query string, strip that off
        if (urlIn != null) {
            int queryIndex = urlIn.indexOf('?');
            if (queryIndex > 0) {
                urlIn = urlIn.substring(0, queryIndex);
            }
        }

        InitAbsoluteUrlStatics();

        // Determine the base URL: use the BASE tag from the parsed HTML if
        // there is one, otherwise derive it from the input URL.

        // Get the BASE tag from the parsed HTML
        String baseURL = "";
        TaggedData tdBase = tdIn.getExactElement("HTML/HEAD/BASE");       
        if (tdBase == null) { // do the search a little wider
            tdBase = tdIn.getExactElement("HTMLData/HTML/HEAD/BASE");   
        }
        if (tdBase == null) { // do the search a little wider again
            tdBase = tdIn.getElement("HEAD/BASE");       
        }
        if (tdBase != null) {
            baseURL = tdBase.getAttribute("href");
        }

        String userEnteredBaseURL = "/"; // default
        // If no BASE tag, use the input URL:
        if (baseURL.length() == 0) {
            if (urlIn != null && urlIn.length() > 0) {
                urlIn = urlIn.replace('\\','/');

                int index = urlIn.lastIndexOf('/');
                if (index >= 0) {					
					int q = urlIn.indexOf("://");
					if( index == q+2){
						userEnteredBaseURL = urlIn;
					}
					else{
						userEnteredBaseURL = urlIn.substring(0, index + 1);
					}
                }
            }
            if (userEnteredBaseURL.length() > 4
                    && userEnteredBaseURL.substring(0, 4).equalsIgnoreCase("http")) {
                baseURL = userEnteredBaseURL;
            } else {
                if (!userEnteredBaseURL.startsWith("/")) {
                    userEnteredBaseURL = new StringBuffer().append("/").append(userEnteredBaseURL).toString();
                }
                baseURL = new StringBuffer().append(this.getServerURL()).append(userEnteredBaseURL).toString();
            }
        }

        // We now have the BASE or something like it, get the server url:
        String serverURL = "";
        if (baseURL.length() > 8 && !baseURL.startsWith("/")) {
            int i = baseURL.indexOf("/", 8);
            if (i < 0) {
                serverURL = baseURL;
            } else {
                serverURL = baseURL.substring(0, i);
            }
        }

        TaggedData tdNext;
        Iterator iter;
        TreeWalker tw = new TreeWalker(tdIn);
        String strAttribName;
        String sTagName;
        String strAttribValue;      
        
        for (tdNext = tw.getNext(); tdNext != null; tdNext = tw.getNext()) {
            
            sTagName = tdNext.getElementName();
            if (sTagName.equalsIgnoreCase("HTMLCONTENT")) {
                tdNext.setText(ReplaceRelativeURLsInString(serverURL, baseURL, tdNext.getText(), omitAppContext));
                
            } else {
                
                for (iter = tdNext.getAttributeNamesIterator(); iter.hasNext();) {
                    
                    strAttribName = iter.next().toString();
                    if (AttributesForUrlReplacement.contains(strAttribName)) {
                        strAttribValue = tdNext.getAttribute(strAttribName);
                       
                        if ( strAttribName.equals( "href") && strAttribValue.length() > 11 && 
                              strAttribValue.regionMatches( true,0, "javascript:" ,0,11)) {
                            continue;      // avoid converting javascript: hrefs
                        }                                               
                        tdNext.setAttribute(strAttribName,
                                ReplaceRelativeURLsInAttribValue(serverURL, baseURL, strAttribValue, omitAppContext));
                    }
                }
            }
        }
    }

    protected final String sGoodURLChars = "/\\_.$-@^#&?:%~+ "; 

    protected String ReplaceRelativeURLsInString(String sServerURLIn, String sBaseURLIn, String stringIn, boolean omitAppContext) {

        // To prevent changes to JSP or JavaScript code:
        
        InclusionRange JSPCode = new InclusionRange(stringIn, "<%", "%>");
        InclusionRange JavaScriptCode = new InclusionRange(stringIn, "<SCRIPT", "</SCRIPT>");

        // You can also add other ranges to check.
        InclusionRangeSet literalCode = new InclusionRangeSet();
        literalCode.add(JSPCode);
        literalCode.add(JavaScriptCode);

        StringBuffer strReturn = new StringBuffer(2048);  // should be plenty

        String absURL = null;
        int i = 0;
        int iOld = 0;
        int Len = stringIn.length();

        // We first want to find . preceeded by letters (file extension)
        // then we need to go back and get the prepending path and replace.

        i = stringIn.indexOf(".", iOld);		
		while (i > 0 && i + 1 < Len) {
			int j = i + 1;
                char ch = stringIn.charAt(j);
                while (Character.isLetterOrDigit(ch) || ch == '_') {
                    j++;
                    if (j == Len) {
                        break;
                    }
                    ch = stringIn.charAt(j);
                }

                if (ch != '/' && ch != '.') //if not a / and a quick check that it is not a ".."
                {
                    String fileExt;
                    if (j == Len) {
                        fileExt = stringIn.substring(i).toUpperCase();
                    } else {
                        fileExt = stringIn.substring(i, j).toUpperCase();
                    }
                    if (!FiletypesForUrlReplacement.contains(fileExt)) {
                        if (j == Len) { // using continue would loop
                            break; // forever
                        }
                        i = stringIn.indexOf(".", j + 1);
                        if (i < 0) {
                            break;
                        }
                        continue;
                    }
                    int k = i - 1;
                    int kSpace = -1;
                    ch = stringIn.charAt(k);
                    // walk back to the start of the URL
                    while (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) {
                        // stop at an '=' or an encoded '=' (%3D)
                        if (ch == '=') {
                            break;
                        }
                        if (ch == ' ' && kSpace < 0) {
                            kSpace = k;
                        }
                        if (ch == '%' && k < i - 2) {
                            if (stringIn.charAt(k + 1) == '3' && stringIn.charAt(k + 2) == 'D') {
                                k += 2;
                                break;
                            }
                        }
                        k--;
                        if (k < 0) {
                            break;
                        }
                        ch = stringIn.charAt(k);
                    }
                    // a space belongs to the URL only in a quoted value or after a JSP expression;
                    // elsewhere the words before the last space are text, not part of the URL
                    if (kSpace >= 0 && !(k >= 0 && (stringIn.charAt(k) == '"' || stringIn.charAt(k) == '\''))
                            && !isEndofJSP(stringIn, k)) {
                        k = kSpace;
                    }

                    boolean doReplacement = true; //flag for no replacement
                    if (literalCode.includes(k) || isArgToOuterURL(stringIn, k) || isEndofJSP( stringIn, k)) {
                        doReplacement = false;
                    }

                    // Special case for <%= foovar %>, which shows up as an href="<%= foovar %>"
                    // we want to get the html_char_string before <%=
                    int iJSP = -1;
                    if (doReplacement && (iJSP = indexOfPreceedingJSP(stringIn, k)) >= 0) {                        
                        k = iJSP - 1;
                    }

                    String relURL = stringIn.substring(k + 1, j);
                    if (doReplacement)
                        absURL = ConvertRelativeToAbsoluteURL(sServerURLIn, sBaseURLIn, relURL, omitAppContext);
                    else
                        absURL = relURL;
                    if (k > iOld) {                 
                        strReturn.append(stringIn.substring(iOld, k + 1)); 
                    } else if (iOld > 0) {
                        String sTmp = strReturn.toString();
                        // search for relURL in sTmp:
                        int n1 = sTmp.indexOf(relURL);
                        if (n1 >= 0) {
                            String sTmp2 = sTmp.substring(0, n1);
                            strReturn.replace(0, strReturn.length(), sTmp2);
                        }
                    }
                    strReturn.append(absURL);
                    iOld = j;
                    i = stringIn.indexOf(".", iOld);
                } else {
                    i = stringIn.indexOf(".", j + 1);
                    if (i < 0) {
                        break;
                    }
                }
            }
            

            strReturn.append(stringIn.substring(iOld, Len));
            // we now have found relative urls in the string, we will
            // now search again for any attribute values in a string.

            Len = strReturn.length();
            String stringIn2 = strReturn.toString();
            strReturn.replace(0, Len, "");

            iOld = 0;
            i = 0;
            Len = stringIn2.length();

            // First, look for the "=" sign; then try to get the attribute name
            // If the name is in the known attributes, begin doing URL replacement.
            // This avoids having to pick out attributes in a tag like so:
            //    <tag  attrib1="a.b" attrib2="further.etc" />
            i = stringIn2.indexOf("=", i);
            while (i > 0 && i < Len) {  // i should have at least 1 character.
                int j = i - 1;
                char ch = stringIn2.charAt(j);
                while (Character.isLetterOrDigit(ch) || ch == '_'
                        || ch == '-') // need dash too!
                {
                    if (--j < 0) {
                        break;
                    }
                    ch = stringIn2.charAt(j);
                }
                String attribName;

                if (j < 0) {
                    attribName = stringIn2.substring(0, i).toLowerCase();
                } else {
                    attribName = stringIn2.substring(j + 1, i).toLowerCase();
                }

                if (!AttributesForUrlReplacement.contains(attribName)) {
                    //Found an '=' with an unknown attribute name... won't evaluate arguments
                    //in data:
                    i = stringIn2.indexOf("=", i + 1);
                } else {
                    int k = i + 1;
                    char chDelim = (k < Len) ? stringIn2.charAt(k) : '\000';
                    if (chDelim == '\'' || chDelim == '"') {
                        i++;
                        k++;
                        ch = (k < Len) ? stringIn2.charAt(k) : '\000';
                        while (ch != chDelim && ch != '\000') {
                            k++;
                            ch = (k < Len) ? stringIn2.charAt(k) : '\000';
                        }
                    } else {
                        ch = (k < Len) ? stringIn2.charAt(k) : '\000';
                        while (Character.isLetterOrDigit(ch)
                                || sGoodURLChars.indexOf(ch) >= 0) {
                            k++;
                            ch = (k < Len) ? stringIn2.charAt(k) : '\000';
                        }
                    }
                    String sAbsURL = ReplaceRelativeURLsInAttribValue(
                            sServerURLIn, sBaseURLIn,
                            stringIn2.substring(i + 1, k), omitAppContext);
                    if (i > iOld) // lastReachedIndex
                    {
                        strReturn.append(stringIn2.substring(iOld, i + 1)); 
                    }
                    strReturn.append(sAbsURL);
                    iOld = k;
                    i = stringIn2.indexOf("=", iOld);
                }
            }            
            strReturn.append(stringIn2.substring(iOld, Len));
            StringBuffer result = strReturn;
            int strReturnLen = strReturn.length();
            if (strReturnLen < 1843) { 
                result = new StringBuffer(strReturn.length() + 2); 
                result.append(strReturn);
            }
            return result.toString(); 
    }

    private int indexOfPreceedingJSP(String s, int startIx) {
        if (startIx < 6) {
            return -1;
        }

        if (s.charAt(startIx) == '>' && s.charAt(startIx - 1) == '%') {
            int iEndJSP = s.substring(startIx - 3, Math.min(startIx + 2, s.length())).indexOf("%>");
            if (iEndJSP < 0) {
                return -1;
            }

            for (int iStartJSP = startIx - 2; iStartJSP >= 0; iStartJSP--) {
                if (s.substring(iStartJSP, iStartJSP + 3).equals("<%=")) {
                    return iStartJSP;
                }
            }
        }

        return -1;
    }

    protected String ReplaceRelativeURLsInAttribValue(String sServerURLIn, String sBaseURLIn, String stringIn,
            boolean omitAppContext) {

        // To prevent changes to JSP or JavaScript code:
        InclusionRange JSPCode = new InclusionRange(stringIn, "<%", "%>");
        InclusionRange JavaScriptCode = new InclusionRange(stringIn, "<SCRIPT", "</SCRIPT>");

        // You can also add other ranges to check.
        InclusionRangeSet literalCode = new InclusionRangeSet();
        literalCode.add(JSPCode);
        literalCode.add(JavaScriptCode);

        StringBuffer strReturn = new StringBuffer(1024); // if we don't get more, that is all we use...

        int iOld = 0;
        int i = 0;
        int Len = stringIn.length();
       
		// find the first slash, or the first dot if there is no slash.
		
		i = stringIn.indexOf("/", 0);
		int iDot = stringIn.indexOf(".");

		if (i < 0 && iDot > 0) {
			i = iDot;
		}
	
        while (i >= 0 && i < Len) {
            int j = i - 1; // walk back to the start of the URL
            if (j >= 0) {
                char ch = stringIn.charAt(j);
                while (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) {
                    j--;
                    if (j < 0) {
                        break;
                    }
                    ch = stringIn.charAt(j);
                }
            }
            j++;
            int k = i + 1; // start after the slash or dot
            String sURL;
            if (k < Len) { // If have extra length find the end of the URL.

                char ch = stringIn.charAt(k);
                while (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) { 
                     k++;
                     if ( k >= Len) {
                        break;
                     }
                     ch = stringIn.charAt(k);
                }
                sURL = stringIn.substring(j, k);
            } else { // Take the rest of the string as the URL.
                sURL = stringIn.substring(j);
            }

            boolean doReplacement = true;
            int iURL = (j > 0) ? j - 1 : 0;
            if (literalCode.includes(iURL) 
                    || isArgToOuterURL(stringIn, iURL) 
                    || isJavaScriptURL(stringIn)
                    || isJavaScriptURL(sURL)
                    || isEndofJSP( stringIn, iURL)) {
                doReplacement = false;
            }
			String sAbsURL;
            if (doReplacement) {
                sAbsURL = ConvertRelativeToAbsoluteURL(sServerURLIn, sBaseURLIn, sURL, omitAppContext);
            } else {
                sAbsURL = sURL;
            }

            if (j > iOld) { // copy the text before the URL
                strReturn.append(stringIn.substring(iOld, j));
            }
            strReturn.append(sAbsURL);
            iOld = k;
            if ( iOld >= Len)
            	break;
            
            i = stringIn.indexOf("/", iOld);
            if (i < 0) {
                i = stringIn.indexOf(".", iOld);
            }
        } // End while we have slashes or dots.

        if (iOld < Len) {
            strReturn.append(stringIn.substring(iOld, Len));
        }

        // Do string conversion...
        StringBuffer result = strReturn;
        int strReturnLen = strReturn.length();
        if ( strReturnLen < 922) {
            result = new StringBuffer(strReturn.length()+2);
            result.append(strReturn);
        }

        return result.toString(); // Return the new string.
    }


    protected String ConvertRelativeToAbsoluteURL(String sServerURLIn, String sBaseURLIn, String sRelativeURLIn,
            boolean omitAppContext) {

        String sAbsURLOut = sRelativeURLIn;
        
        // Do not replace things like href="javascript:foo()" or mailto
        // regionMatches( true ) allows JavaScript:foo
        if( sRelativeURLIn.length() > 11 
            && ( sRelativeURLIn.regionMatches( true,0, "javascript:" ,0,11) ||  
                 sRelativeURLIn.regionMatches( true,0, "mailto:" ,0,7) ) ) {
            return sAbsURLOut;      // avoid converting it.
        }

        if ( sRelativeURLIn.startsWith("<%=")) {           
            return sAbsURLOut;
        }

        int nLoc = sRelativeURLIn.indexOf(":/");
        if (nLoc < 0) {
        	// Check for a URL encoded colon /
        	nLoc = sRelativeURLIn.indexOf("%3A/");  
        }
        if (nLoc < 0) {
        	// Check for a URL encoded colon / Part 2
			nLoc = sRelativeURLIn.indexOf("%3a/");
		}

        if (nLoc < 0 || sRelativeURLIn.indexOf( "/") < nLoc) 
        {
            String strFirstPartOfURL ;

            if(sRelativeURLIn.startsWith("//")){
                int protocolStop = sBaseURLIn.indexOf(':');
                strFirstPartOfURL = sBaseURLIn.substring(0,protocolStop+3);            
            }
            else if(sRelativeURLIn.charAt(0) != '/'){
                strFirstPartOfURL = sBaseURLIn;
            }
            else{
                if (omitAppContext) {
                    strFirstPartOfURL = sServerURLIn;
                } else {
                    strFirstPartOfURL = StringUtil.strcat(sServerURLIn,"/",getApplicationContextPath(), "/");
                }
            }         
            if ( strFirstPartOfURL.length() == 0) { 
                sAbsURLOut=sRelativeURLIn;
            } else if ( strFirstPartOfURL.charAt( strFirstPartOfURL.length()-1) == '/' && sRelativeURLIn.charAt(0) == '/') {
                sAbsURLOut = StringUtil.strcat(strFirstPartOfURL, sRelativeURLIn.substring(1));
            } else if  ( strFirstPartOfURL.charAt( strFirstPartOfURL.length()-1) != '/' && sRelativeURLIn.charAt(0) != '/'){ 
                sAbsURLOut =  StringUtil.strcat(strFirstPartOfURL, "/", sRelativeURLIn);
            } else {
                sAbsURLOut =  StringUtil.strcat(strFirstPartOfURL, sRelativeURLIn);
            }
        }
        return sAbsURLOut;
    }

    protected String getServerURL() { 
        return null; 
    }

    /**
     * Application context path from the config file.
     * 
     * @return the configured application context path, or an empty string
     */
    protected String getApplicationContextPath() {
        return BSConfig.getProperty("runtime.appContext", "");
    }

    private boolean isArgToOuterURL(String fullStr, int iURL) {
        if (iURL < 0 || fullStr.charAt(iURL) != '=') {
            return false;
        }

        int iAttr;
        for (iAttr = iURL - 1; iAttr > 0
                && Character.isLetterOrDigit(fullStr.charAt(iAttr)); iAttr--) {
        }
        char chPreAttr = fullStr.charAt(iAttr);
        if (!(chPreAttr == '?' || chPreAttr == '&')) {
            return false;
        }
        return true;
    }
    
    private boolean isEndofJSP( String fullStr, int iURL ){    	
		boolean result = false;
		// You can get a containing path that ends inside the jsp, fix it to not.
		if ( iURL > 1 && fullStr.charAt( iURL-1) == '%' && fullStr.charAt(iURL) == '>' ) {
			result = true; 
		}		
		return result;
    }    
    
	private boolean isJavaScriptURL( String url ) {
		final String JS_PFX = "javascript:";
		// Don't replace url in "href=javascript:foo()"
		// regionMatches( true ) allows JavaScript:foo
		return url.regionMatches( true, 0, JS_PFX, 0, JS_PFX.length());
	}

    // nested classes for ranges of literal code:

    static class InclusionRange {

        private Vector ranges = null;

        public InclusionRange(String str, String startSeq, String endSeq) {
            if (str == null || indexOfIgnoreCase(str, startSeq, 0) < 0) {
                return; // no range created
            }
            ranges = new Vector();

            int end = 0;
            while (end < str.length()) {
                int start = indexOfIgnoreCase(str, startSeq, end);
                if (start < 0) {
                    break;
                }
                end = indexOfIgnoreCase(str, endSeq, start);
                if (end < 0) {
                    // endSeq not found, go with rest of string as a range
                    end = str.length();
                }
                ranges.add(new Range(start, end));
            }
        }

        private static int indexOfIgnoreCase(String str, String seq, int from) {
            for (int n = Math.max(from, 0); n + seq.length() <= str.length(); n++) {
                if (str.regionMatches(true, n, seq, 0, seq.length())) {
                    return n;
                }
            }
            return -1;
        }

        public boolean includes(int pos) {
            if (ranges == null) {
                return false;
            }
            Iterator i = ranges.iterator();
            while (i.hasNext()) {
                Range range = (Range) i.next();
                if (range.includes(pos)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class InclusionRangeSet {
        private Vector ranges = new Vector();

        public void add(InclusionRange r) {
            ranges.add(r);
        }

        public boolean includes(int pos) {
            if (ranges == null) {
                return false;
            }
            Iterator i = ranges.iterator();
            while (i.hasNext()) {
                InclusionRange range = (InclusionRange) i.next();
                if (range.includes(pos)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class Range {
        private int start, end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public boolean includes(int pos) {
            return (pos >= start && pos <= end);
        }
    }
}
