/*
 * Fetches an external page over HTTP, rewrites its links so that clicks come back through this
 * application, and keeps the rewritten HTML as the current page data. fetch finds the target URL
 * from a short key in the request and calls retrieveData repeatedly, following redirects by hand.
 * bendLinks then turns forms into posts and replaces each absolute link with a URL to the
 * "<name>.navigate" action that carries a fresh key. The urls and urlKeys maps, the cookie list
 * and url persist between requests, so keys issued on one page resolve on the next and the remote
 * site's cookies are replayed. Subclasses can adjust cookies, headers, parameters and the request
 * through the override hooks.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.URLMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Embeds an HTML page into a web application.
 * Retrieves an HTML page from an external site
 * and displays it within the application's web flow.
 * On any of the pages within the external site,
 * links are modified to forward any clicks back
 * through the application server. Links that point
 * to certain types of data (such as images)
 * are passed through unchanged.
 * Form method are converted to post.
 * Form inputs are appropriately passed along.
 * Selected request headers are passed along.
 */
public class EmbeddedHTML {
    /** Use GET method instead of changing to POST */
    public static final String USE_GET_INPUT = "valvatia.EmbeddedHTML.useGET";

    /**
     * Joined with ".navigate" to name the action that rewritten links point to.
     */
    protected String name;

    /**
     * Starting URL at first, then the URL of the last page fetched; relative form actions are
     * resolved against it.
     */
    protected String url;

    /**
     * Maps each key to its full URL; with urlKeys it forms a two-way map, so each distinct URL
     * gets one key that stays valid on later requests.
     */
    protected HashMap urls = new HashMap();

    protected HashMap urlKeys = new HashMap();

    /**
     * Raw cookie strings from the remote site, at most one per cookie name, sent with every later
     * request.
     */
    protected Vector cookies = new Vector();

    /**
     * Compared case-sensitively with the text after the last dot; links ending in these extensions
     * stay pointed at the remote site.
     */
    protected static List badExts = Arrays.asList(new String[] { "doc", "eps", "gif", "jpg", "jpeg", "mpeg", "pdf",
            "pbm", "pgm", "png", "pnm", "ppm", "ra", "rtf", "tif", "tiff", "vrml", "wav", "xbm", "xpm", "zip", "js"});

    /**
     * Only these request headers are copied, and the names must match exactly in case.
     */
    protected static List forwardableHeaders = Arrays.asList(new String[] {"User-Agent", "Accept", "Accept-Language"});

    /**
     * Each pattern begins with the quote or equals sign that opens an absolute URL, so bendLinks
     * knows which character closes it.
     */
    protected String[] stringsThatStartURLs = {"'http://","\"http://","=http://",
        "'https://","\"https://","=https://"};

    /**
     * Rewritten HTML of the last fetch; null or empty means the next getCurrentPageData fetches
     * again.
     */
    protected String currentPageData;

    /**
     * Request input that carries the link key; it is never forwarded to the remote site.
     */
    protected String urlKeyInputName = ".bstuk";

    public EmbeddedHTML(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getCurrentPageData(WebAppAccess webAppAccess) {
        // An empty string counts as missing, so an empty fetch result is fetched again on the next
        // call.
        if (currentPageData == null || currentPageData.length() == 0) {
            String newPageData = fetch(webAppAccess);
            currentPageData = newPageData;
        }
        return currentPageData;
    }

    public void setCurrentPageData(String currentPageData) {
        this.currentPageData = currentPageData;
    }

    public void navigate(WebAppAccess webAppAccess) {
        String newPageData = fetch(webAppAccess);
        if (newPageData != null) {
            currentPageData = newPageData;
        }
        // Re-runs the current page so it renders the newly stored data.
        webAppAccess.processAction(webAppAccess.getCurrentPage());
    }

    public String fetch(WebAppAccess webAppAccess) {
        try {
            // Built once before fetching, so every link rewritten on this page uses the same
            // navigate URL.
            String urlPattern = getBentURLPattern(webAppAccess);
            String currentURL = getCurrentURL(webAppAccess);
            // A key that was never issued makes getFullURL return null, so the page comes back
            // empty.
            if (currentURL == null || currentURL.length() == 0) {
                return "";
            }

            boolean isRedirect = false;
            IXml pg;
            int redirects = 0;
            while (true) {
                currentURL = cleanURL(currentURL);
                // The check runs before each retrieval, so at most 21 requests are made; on the
                // 22nd pass redirects is already 21 and the exception is thrown.
                if (redirects++ > 20) {
                    throw new IOException("Too many redirects at " + currentURL);
                }
                HashMap headers = new HashMap();
                pg = retrieveData(webAppAccess, currentURL, headers, isRedirect);

                // retrieveData does not follow redirects itself, because setFollowRedirect is
                // false, so a Location header is handled here.
                String redirectURL = (String) headers.get("Location");
                if (redirectURL == null) {
                    break;
                } else {
                    try {
                        URL u = new URL(currentURL);
                        currentURL = new URL(u, redirectURL).toString();
                    } catch (Exception e) {
                        currentURL = redirectURL;
                    }
                    // Requests after a redirect leave out the original form parameters.
                    isRedirect = true;
                }

            }

            // no HTML document; the browser was redirected to the URL instead
            if (pg == null) {
                return "";
            }

            // Must be set before bendLinks, because processFormNode resolves relative form actions
            // against url.
            url = currentURL;
            return bendLinks(pg, urlPattern);
        } catch (Throwable t) {
            // Any failure, including the redirect limit, reaches the caller wrapped.
            throw new WrappedException(t);
        }
    }

    /**
     * Sends one request, copies the response headers into headers and merges the new cookies.
     * Returns the parsed page, or null for a redirect or after sending the browser straight to
     * non-HTML content.
     */
    protected IXml retrieveData(WebAppAccess webAppAccess, String currentURL, HashMap headers, boolean isRedirect)
            throws Exception {

        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        HttpServletResponse response = webAppAccess.getHttpServletResponse();

        IXml pg = null;
        HTMLImporter h = new HTMLImporter();

        Iterator ci = cookies.iterator();
        while (ci.hasNext()) {
            // A null or empty result from overrideCookie leaves that cookie out of this request
            // only.
            String cookieStr = overrideCookie((String) ci.next());
            if (cookieStr != null && cookieStr.length() > 0) {
                h.addCookie(cookieStr);
            }
        }

        // Form parameters go with the first request of a chain only.
        if (!isRedirect) {
            Enumeration pn = request.getParameterNames();
            while (pn.hasMoreElements()) {
                String name = (String) pn.nextElement();
                // Both internal inputs are withheld: the key means nothing to the remote site, and
                // the GET marker is read below.
                if (!USE_GET_INPUT.equals(name) && !urlKeyInputName.equals(name)) {
                    String[] values = request.getParameterValues(name);
                    for (int iv = 0; values != null && iv < values.length; iv++) {
                        String value = overrideParameter(name, values[iv]);
                        if (value != null && value.length() > 0) {
                            h.addParam(name, value);
                        }
                    }
                }
            }
        }

        setForwardableHeaders(h, request);

        h.setServerURL(webAppAccess.getRequestData().getContextURL());
        h.setURL(currentURL);
        h.setConvertURLs(true);
        h.setParseAll(false);
        h.setFollowRedirect(false);
        // A form that was originally GET was rewritten to POST with the hidden USE_GET_INPUT
        // field, and that field restores GET here.
        if ("POST".equalsIgnoreCase(request.getMethod())
                && request.getParameter(USE_GET_INPUT) == null) {
            h.setRequestType(1); // POST
        } else {
            h.setRequestType(2); // GET
        }
        overrideHTTPRequest(h);

        boolean notHTML = false;
        String redirectURL = null;
        try {
            h.invoke();
            headers.putAll(h.getHeaders());
            redirectURL = (String) headers.get("Location");
            if (redirectURL == null) {
                pg = h.getDocument();
                // A missing or childless document, or a parse failure, is treated as non-HTML. The
                // browser is redirected to the URL itself and null is returned, so fetch yields an
                // empty page.
                if (pg == null || pg.getChildren().size() == 0) {
                    notHTML = true;
                }
            }
        } catch (ParserException pe) {
            notHTML = true;
        }

        if (notHTML) {
            response.sendRedirect(currentURL);
            return null;
        }
        // Each new cookie replaces any stored cookie of the same name, so only its latest value is
        // sent.
        Iterator nc = new Vector(h.getCookies()).iterator();
        while (nc.hasNext()) {
            String c = (String) nc.next();
            String cn = cookieName(c);
            for (Iterator oc = cookies.iterator(); oc.hasNext();) {
                if (cn.equals(cookieName((String) oc.next()))) {
                    oc.remove();
                }
            }
            cookies.add(c);
        }
        return pg;
    }

    private static String cookieName(String cookieStr) {
        // Takes the text before the first '=' and trims it: "sid = abc" gives "sid", and a string
        // with no '=' is its own name.
        int eq = cookieStr.indexOf('=');
        return (eq < 0 ? cookieStr : cookieStr.substring(0, eq)).trim();
    }

    protected String bendLinks(IXml pg, String urlPattern)
            throws IOException {
        // Forms are changed in the tree first, so their now absolute action URLs are bent with the
        // other links in the text pass below.
        XmlTreeWalker tw = new XmlTreeWalker(pg);
        IXml node = tw.getNext();
        while (node != null) {
            processDocumentNode(node);
            node = tw.getNext();
        }

        StringWriter sw = new StringWriter();
        pg.writeHtml(sw);
        String doc = sw.toString();
        StringBuffer buf = new StringBuffer(doc.length());

        int i;
        // Each pass copies the text up to the next URL start, copies or bends the URL, and
        // continues after its closing character.
        while ((i = nextOccurrenceOf(doc, stringsThatStartURLs)) >= 0) {
            char q = doc.charAt(i);
            buf.append(doc.substring(0,i));
            buf.append(q);
            if (q == '=') {
                String[] attrEnd = { " ", ">" };
                String rest = doc.substring(i);
                int endPos = nextOccurrenceOf(rest, attrEnd);
                if (endPos < 0) {
                    endPos = rest.length() - 1; // unquoted value runs to the end of the document
                }
                q = rest.charAt(endPos);
            }
            // For a quoted value the closing quote is the same character as the opening one.
            int end = doc.indexOf(q,i+1);
            String innerURL = doc.substring(i+1, end);
            // Links to images and the other listed types stay unchanged, so the browser loads them
            // directly.
            if (looksLikeHTML(innerURL)) {
                buf.append(bendOneLink(urlPattern, innerURL));
            } else {
                buf.append(innerURL);
            }
            buf.append(q);
            doc = doc.substring(end+1);
        }
        buf.append(doc);
        return buf.toString();
    }


    protected void processDocumentNode(IXml node) {
        if ("form".equalsIgnoreCase(node.getName())) {
            processFormNode(node);
        }
    }

    protected void processFormNode(IXml node) {
        // The lower-case attribute is tried first, then the upper-case one.
        String action = node.getAttribute("action");
        if (action == null || action.length() == 0) {
            action = node.getAttribute("ACTION");
        }
        if (action != null && action.length() > 0) {
            try {
                // A relative action becomes absolute against the current page URL; an action that
                // cannot be parsed is left as it is.
                URL actionURL = new URL(new URL(url), action);
                node.setAttribute("action", actionURL.toString());
            } catch (Exception ignored) {
            }
        }
        String method = node.getAttribute("method");
        if (method == null || method.length() == 0) {
            method = node.getAttribute("METHOD");
        }
        // Any method other than post, including a missing one, becomes post plus a hidden marker,
        // so retrieveData sends the form as GET.
        if (method == null || !"post".equalsIgnoreCase(method)) {
            node.setAttribute("method", "post");
            IXml hiddenInput = node.addChildElement("input");
            hiddenInput.setAttribute("type", "hidden");
            hiddenInput.setAttribute("name", USE_GET_INPUT);
            hiddenInput.setAttribute("value","true");
        }
    }

    protected String bendOneLink(String urlPattern, String innerURL) {
        String key = getURLKey(innerURL);
        // Puts the key in place of {0} in the pattern from getBentURLPattern.
        return MessageFormat.format(urlPattern, new Object[] { key });
    }

    protected String getURLKey(String url) {
        // A URL seen before reuses its key. Otherwise random hex keys from 0 to 18fff (below
        // 102400) are drawn until one is unused, and it is stored both ways.
        String key = (String) urlKeys.get(url);
        if (key == null) {
            do {
                int num = (int) (Math.random() * 102400);
                key = Integer.toHexString(num);
            } while (urls.get(key) != null);
            urlKeys.put(url, key);
            urls.put(key, url);
        }
        return key;
    }

    protected String getFullURL(String key) {
        return (String) urls.get(key);
    }

    protected int nextOccurrenceOf(String str, String[] pats) {
        // Returns the smallest index at which any pattern occurs, or -1 if none does.
        int minpos = -1;
        for (int i = 0; i < pats.length; i++) {
            int pos = str.indexOf(pats[i]);
            if (pos >= 0 && (minpos < 0 || pos < minpos)) {
                minpos = pos;
            }
        }
        return minpos;
    }

    /** check if a url might contain HTML */
    protected boolean looksLikeHTML(String url) {
        // The extension is everything after the last dot, so "a.gif" is not HTML, while
        // "a.gif?x=1" gives "gif?x=1" and counts as HTML.
        int idot = url.lastIndexOf('.');
        if (idot < 0 || idot >= url.length() - 1) {
            return true; // no extension
        }
        String ext = url.substring(idot + 1);
        if (badExts.contains(ext)) {
            return false;
        }
        return true;
    }

    /** remove line breaks from the url */
    protected String cleanURL(String url) {
        StringBuffer clean = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); ++i) {
            char c = url.charAt(i);
            // Only line feeds are removed; carriage returns and all other characters are kept.
            if (c != ((char) 10)) {
                clean.append(c);
            }
        }
        return clean.toString();
    }

    protected String getBentURLPattern(WebAppAccess webAppAccess) {
        try {
            URL serverURL = new URL(webAppAccess.getRequestData().getServerURL());
            String action = StringUtil.strcat(name, ".navigate");
            URLMapper mapper = webAppAccess.getURLMapper();
            // Asks the mapper for the navigate action's URL in this model, using the same protocol
            // as the incoming request.
            String bowStURL = mapper.getURL(webAppAccess.getModelName(), action, null, serverURL.getProtocol());
            int qsStart = bowStURL.indexOf('?');
            String pattern;
            // The key becomes the first query parameter: "m?a=1" turns into "m?.bstuk={0}&a=1",
            // and "m" into "m?.bstuk={0}".
            if (qsStart > 0) {
                pattern = StringUtil.strcat(bowStURL.substring(0,qsStart+1), urlKeyInputName,
                        "={0}&", bowStURL.substring(qsStart+1));
            } else {
                pattern = StringUtil.strcat(bowStURL, "?", urlKeyInputName, "={0}");
            }
            return pattern;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    protected String getCurrentURL(WebAppAccess webAppAccess) {
        // With no key in the request, the stored url is fetched again.
        String u = webAppAccess.getRequestInputs().getInputValue(urlKeyInputName);
        if (u != null && u.length() > 0) {
            return getFullURL(u);
        }
        return url;
    }

    protected void setForwardableHeaders(HTTPRequest h, HttpServletRequest request) {
        Enumeration hns = request.getHeaderNames();
        while (hns.hasMoreElements()) {
            String hn = (String) hns.nextElement();
            if (!forwardableHeaders.contains(hn)) {
                continue;
            }
            String sep = "";
            String val = "";
            Enumeration vs = request.getHeaders(hn);
            while (vs.hasMoreElements()) {
                String v = overrideHeader((String) vs.nextElement());
                if (v != null && v.length() != 0) {
                    val = new StringBuffer().append(val).append(sep).append(v).toString();
                    sep = ",";
                }
            }
            h.setHeader(hn, val);
        }

    }


    // override methods
    protected String overrideCookie(String cookieStr) {
        // Returns the cookie unchanged; a subclass that returns null or empty drops it from the
        // request.
        return cookieStr;
    }
    protected String overrideHeader(String value) {
        return value;
    }
    protected String overrideParameter(String name, String value) {
        return value;
    }
    /**
     * Called after every request setting is made, so a subclass can change any of them before
     * invoke.
     */
    protected void overrideHTTPRequest(HTTPRequest h) {}
}
