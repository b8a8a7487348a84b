package com.valvatia.webapp;

import com.valvatia.builders.webapp.methods.AttributeStack;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.util.InnerActionURLMapper;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.WebAppModelURL;

import java.io.StringWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <b>JSPSupport.java</b>
 *
 * Support methods used by JavaServer Pages built by Valvatia.
 */
public class JSPSupport {
    /**
     * Prefix for the request attribute that marks a tag as open. The tag name is appended, so each
     * tag name gets its own nesting flag.
     */
    private static final String NESTING_ATTR_PFX = "valvatia.page.in_";

    /**
     * Pairs of {text, replacement} that cleanValue applies in order. Only the single quote is
     * listed here. It becomes its numeric character reference, so a value can sit inside a
     * single-quoted HTML attribute or script string.
     */
    private static String[][] badCharArray = { { "'", "&#39;" } };

    /**
     * Marks the start of a page tag by pushing a nesting request attribute. Returns true if the tag was
     * not already open.
     */
    public static boolean startTagCheck(HttpServletRequest request, String tag) {
        String attr = StringUtil.strcat(NESTING_ATTR_PFX, tag);
        // A null result from push means no enclosing occurrence of the same tag was open, so this
        // call is the outermost one. A nested call with the same tag returns false.
        if (AttributeStack.push(request, attr, "true") == null) {
            return true;
        }
        return false;
    }

    /**
     * Marks the end of a page tag by popping the nesting request attribute. Returns true if no
     * previous value was on the stack.
     */
    public static boolean endTagCheck(HttpServletRequest request, String tag) {
        String attr = StringUtil.strcat(NESTING_ATTR_PFX, tag);
        // A null result from pop means no earlier value was stacked under this attribute, so this
        // closes the outermost occurrence of the tag.
        if (AttributeStack.pop(request, attr) == null) {
            return true;
        }
        return false;
    }

    /**
     * Take an incoming variable and return a String. If the variable is an IXml entity, extract the
     * text from an enclosing Value node.
     */
    public static String stringValue(Object o, boolean quote) {
        // Null becomes the empty string, never "null".
        if (o == null) {
            return "";
        }

        String s;
        // For IXml the serialized element is taken apart, and only the text between its first '>'
        // and last '<' is kept.
        if (o instanceof IXml) {
            s = extractTextFromXML(o.toString());
        } else {
            s = o.toString();
        }

        // Quoting wraps s in a Value element and serializes it, so XML escaping is applied to the
        // text, and then the wrapper tags are stripped off again. An empty string skips this round
        // trip.
        if (quote && (s.length() != 0)) {
            IXml cvt = XmlUtil.create("Value");
            cvt.setText(s);
            s = cvt.toString();
            s = extractTextFromXML(s);
            return cleanValue(s);
        }

        return cleanValue(s);
    }

    /**
     * Take an incoming variable and return a String. If the variable is an IXml entity, extract the
     * text from an enclosing Value node. The logic in this form assumes that the variable could be
     * null or empty and in such instances it is best to substitute a known value.
     */
    public static String stringValue(Object o, boolean quote, String ifEmptyReplacementString) {
        // The result is still cleaned and, when asked, quoted before the empty check.
        String res = stringValue(o, quote);
        // The replacement is used only when it is non-empty itself. It is returned as given,
        // without quoting or cleanValue.
        if (StringUtil.isEmpty(res) && !StringUtil.isEmpty(ifEmptyReplacementString)) {
            res = ifEmptyReplacementString;
        }
        return res;
    }

    /**
     * Extract the text from an enclosing Value node.
     */
    private static String extractTextFromXML(String xml) {
        // Example: "<Value>a&amp;b</Value>" has '>' at 6 and the last '<' at 14, which yields
        // "a&amp;b". A self-closed "<Value/>" has its last '<' before its '>' and yields "". Text
        // with no '>' is returned unchanged.
        int start = xml.indexOf('>');
        int end = xml.lastIndexOf('<');
        if (start >= 0) {
            if (end >= start) {
                return xml.substring(start + 1, end);
            }
            return "";
        }
        return xml;
    }

    /**
     * Render the Object as HTML. If the Object is a IXml entity write it as HTML, otherwise output
     * as a String.
     */
    public static String renderHTML(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof IXml) {
            // Any failure while writing HTML renders as the empty string instead of propagating
            // into the page.
            try {
                StringWriter sw = new StringWriter();
                IXml ixmlObj = (IXml) obj;
                ixmlObj.writeHtml(sw);
                return sw.toString();
            } catch (Exception e) {
                return "";
            }
        }

        return obj.toString();
    }

    /**
     * Get the inner action URL for this model & action.
     */
    public static String getContainedActionURL(WebAppAccess webAppAccess, String action) {
        return getContainedActionURL(webAppAccess, action, null);
    }

    /**
     * Get the inner action URL for this model, action, and arguments.
     */
    public static String getContainedActionURL(WebAppAccess webAppAccess, String action, String[] args) {
        String disp = "_pageDispatcher";

        // This swaps the request's URL mapper for an inner-action mapper while the URL is built.
        // The previous mapper, possibly null, goes back into the request right after.
        Object origMapper = createMapper(webAppAccess, disp, false);
        String url = getActionURL(webAppAccess, action, args);
        restoreMapper(webAppAccess, origMapper);

        return url;
    }

    /**
     * Get the inner action URL for this model & action, preserving the outer model's current page.
     */
    public static String getPagePreservingContainedActionURL(WebAppAccess webAppAccess, String action) {
        return getPagePreservingContainedActionURL(webAppAccess, action, null);
    }

    /**
     * Get the inner action URL for this model, action, and arguments, preserving the outer model's
     * current page.
     */
    public static String getPagePreservingContainedActionURL(WebAppAccess webAppAccess, String action, String[] args) {
        String disp = "_pageDispatcher";

        // Page preserving passes the outer model's current page to the inner mapper, when there is
        // an outer model.
        Object origMapper = createMapper(webAppAccess, disp, true);
        String url = getActionURL(webAppAccess, action, args);
        restoreMapper(webAppAccess, origMapper);

        return url;
    }

    /**
     * Get the action URL for this model & action with no arguments, using the default URL mapper.
     */
    public static String getUncontainedActionURL(WebAppAccess webAppAccess, String action) {
        return getUncontainedActionURL(webAppAccess, action, null);
    }

    /**
     * Get the action URL for this model, action, and arguments, using the default URL mapper.
     */
    public static String getUncontainedActionURL(WebAppAccess webAppAccess, String action, String[] args) {
        // This takes getDefaultURLMapper() rather than getURLMapper(), unlike the public
        // getActionURL overloads.
        return getActionURL(webAppAccess, webAppAccess.getDefaultURLMapper(), action, args);
    }

    /**
     * Get the action URL for this model & action with no arguments.
     * 
     * @see com.valvatia.webapp.util.URLMapper#getURL
     */
    public static String getActionURL(WebAppAccess webAppAccess, String action) {
        return getActionURL(webAppAccess, action, null);
    }

    /**
     * Get the action URL for this model, action, and arguments.
     * 
     * @see com.valvatia.webapp.util.URLMapper#getURL
     */
    public static String getActionURL(WebAppAccess webAppAccess, String action, String[] args) {
        URLMapper mapper = webAppAccess.getURLMapper();
        return getActionURL(webAppAccess, mapper, action, args);
    }

    /**
     * Get the action URL for this model, action, and arguments with the supplied mapper. The arguments
     * are name/value pairs added as query parameters.
     * 
     * @see com.valvatia.webapp.util.URLMapper#getURL
     */
    private static String getActionURL(WebAppAccess webAppAccess, URLMapper mapper, String action, String[] args) {
        String url = mapper.getURL(webAppAccess.getModelName(), action);

        if (args != null) {
            // args are read as name/value pairs. The bound of length - 1 drops an odd trailing
            // name. For example, {"a","1","b"} adds only a=1. Null or empty args leave the mapped
            // URL unchanged.
            for (int i = 0; i < args.length - 1; /**/ ) {
                String name = args[i++];
                String value = args[i++];
                url = mapper.addQueryParameter(url, name, value);
            }
        }
        return url;
    }

    /**
     * The dispatch method handles parsing the URL and executing the appropriate actions. It is executed
     * when a request is received that was directed to the dispatcher.
     */
    public static void dispatch(WebAppAccess webAppAccess) {
        // Get the model and action from the URL

        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        // webAppAccess must be a WebAppAccessImpl, otherwise this cast throws ClassCastException.
        WebAppAccessImpl waaImpl = (WebAppAccessImpl) webAppAccess;
        URLMapper mapper = URLMappingUtils.getURLMapper(req);

        WebAppModelURL wamu = mapper.parseURLRequest(req);
        Map items = wamu.getItems();
        String model = (String) items.get("InnerModel");
        String action = (String) items.get("InnerAction");
        String outerModel = (String) items.get("OuterModel");
        String outerAction = (String) items.get("OuterAction");

        // Set up the outer model in the request

        if (outerModel != null) {
            WebAppAccess other = webAppAccess.getModelInstance(outerModel, null, true);
            // The outer model is put into the request before the inner action runs, so it is
            // already present while the inner action executes.
            req.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY", other);
        }

        // Run the inner action silently

        if (action != null && model != null) {
            String mode = waaImpl.getRenderingMode();
            // The inner action runs with rendering mode "silent". The previous mode is put back
            // once processAction returns.
            waaImpl.setRenderingMode("silent");
            WebAppAccess other = webAppAccess.getModelInstance(model, null, true);
            // The access check comes before processAction, so a non-public action throws
            // SecurityException and never runs.
            testAccess(other.getWebApp(), action);
            other.processAction(action);
            waaImpl.setRenderingMode(mode);
        }

        // Run the outer action, or render the current page

        if (outerModel != null) {
            WebAppAccess other = webAppAccess.getModelInstance(outerModel, null, true);

            if (outerAction == null) {
                // With no outer action, the outer model's current page is processed again. This
                // path skips testAccess; only actions named in the URL are checked.
                outerAction = ((WebAppAccessImpl) other).getCurrentPage();
            } else {
                testAccess(other.getWebApp(), outerAction);
            }
            other.processAction(outerAction);
        } else {
            // With no outer model, this model's own current page is processed.
            webAppAccess.processAction(waaImpl.getCurrentPage());
        }
    }

    /**
     * This method is used by the Dispatcher routines to test if the action about to be executed is
     * publicly accessible. Throws a SecurityException if it is not.
     */
    private static void testAccess(WebApp webApp, String action) {
        // The message comes from resource key "JSPSupport.0", with the action and the model name
        // filled in.
        if (!ModelActionAccess.isPublicAction(webApp, action)) {
            throw new SecurityException(StringUtil.printf(WebAppRes.getString("JSPSupport.0"), //$NON-NLS-1$
                    action, webApp.getModelName()));
        }
    }

    /**
     * This overload always preserves the outer page.
     */
    protected static Object createMapper(WebAppAccess webAppAccess, String disp) {
        return createMapper(webAppAccess, disp, true);
    }

    /**
     * Returns the mapper that was in the request before, which may be null. The caller must hand
     * it to restoreMapper. The new mapper is chained to it through setPreviousURLMapper.
     */
    protected static Object createMapper(WebAppAccess webAppAccess, String disp, boolean pagePreserving) {
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        WebAppAccess outerWebAppAccess = ((WebAppAccessImpl) webAppAccess).getOuterModel();
        URLMapper origMapper = URLMappingUtils.getURLMapper(req);
        String page = null;
        // page stays null unless preserving is asked for and an outer model exists.
        if (pagePreserving) {
            if (outerWebAppAccess != null) {
                page = outerWebAppAccess.getCurrentPage();
            }
        }
        InnerActionURLMapper mapper = new InnerActionURLMapper(webAppAccess, disp, outerWebAppAccess, page);
        mapper.setRequest(req);
        mapper.setPreviousURLMapper(origMapper);
        req.setAttribute("valvatia.URLMapper", mapper);
        return origMapper;
    }

    protected static void restoreMapper(WebAppAccess webAppAccess, Object orig) {
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        // If orig is null, setAttribute with a null value removes the attribute, per the servlet
        // API.
        req.setAttribute("valvatia.URLMapper", orig);
    }

    protected static String cleanValue(String s) {
        for (int i = 0; i < badCharArray.length; i++) {
            s = replace(s, badCharArray[i][0], badCharArray[i][1]);
        }
        return s;
    }

    /**
     * Literal, non-regex replacement of every non-overlapping occurrence, from left to right. For
     * example, "it's" becomes "it&#39;s". pattern must be non-empty, because an empty one never
     * advances start and the loop does not end.
     */
    protected static String replace(String str, String pattern, String replace) {
        int start = 0;
        int end = 0;
        StringBuffer result = new StringBuffer();

        while ((end = str.indexOf(pattern, start)) >= 0) {
            result.append(str.substring(start, end));
            result.append(replace);
            start = end + pattern.length();
        }

        result.append(str.substring(start));
        return result.toString();
    }

}
