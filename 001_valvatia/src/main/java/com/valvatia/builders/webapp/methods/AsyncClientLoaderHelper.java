package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.FundamentalURLMapper;
import com.valvatia.webapp.util.StandaloneURLMapper;
import com.valvatia.webapp.util.URLExtendedItems;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMapperChain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * AsyncClientLoaderHelper is a helper class for AsyncClientLoader methods.
 * It provides common services for such methods.
 */
public class AsyncClientLoaderHelper
{
    /**
     * URL_CHAR_ENCODING is the character encoding for URLs.
     */
    public static final String URL_CHAR_ENCODING = "UTF-8";
    
    /**
     * SCRIPT_TEMPLATE is the script template.
     */
    public static final String SCRIPT_TEMPLATE = "script_templates" + File.separator
                                                   + "async_loader.jst";

    /**
     * Each instance on the page needs to have different uniquifying names.
     * This is the uniquifier.
     */
    private String uniqifier;
    
    /**
     * loadingMessageMethod is the name of the method to call to get the loading message.
     */
    private String loadingMessageMethod;
    
    /**
     * scriptTemplate is the template for the JavaScript to import.
     */
    private String scriptTemplate;
    
    /**
     * actionURLs are all the action URLs on the page.
     * These need to be added as parameters in the parent URL.
     */
    private List actionURLs = new ArrayList();

    /**
     * Constructor.
     */
    public AsyncClientLoaderHelper()
    {
    }

    /**
     * initialize does all initialisation.
     * It must be called once before any of the other methods can be called.
     * @param webAppAccess is the WebAppAccess object.
     * @param name is the instance name, e.g., the Instance variable in the method.
     * @param loadingMessageMethod is the name of the method to call to get the loading message.
     */
    public void initialize(WebAppAccess webAppAccess, String name, String loadingMessageMethod)
    {
        // Set the loadingMessageMethod.
        this.loadingMessageMethod = loadingMessageMethod;
        
        // Generate the uniqifier using the instance ID.
        uniqifier = webAppAccess.getInstanceID();
        
        // Read the template. We're going to do simple substitution on this.
        try
        {
            // The template is read from the home directory as UTF-8. Every line gets '\n'
            // appended, so the result always ends in a newline. Any read failure is rethrown
            // wrapped.
            String rootDirName = BSConfig.getHomedirCanonical() ;
            File scriptTemplateFile = new File(rootDirName + File.separator + SCRIPT_TEMPLATE);
            FileInputStream fis = new FileInputStream(scriptTemplateFile);
            InputStreamReader isr = new InputStreamReader(fis, URL_CHAR_ENCODING);
            BufferedReader br = new BufferedReader(isr);
            // The file length in bytes is used only as the starting buffer capacity.
            StringBuffer buf = new StringBuffer((int)scriptTemplateFile.length());
            String line;
            while ((line = br.readLine()) != null)
            {
                buf.append(line);
                buf.append('\n');
            }
            br.close();
            
            // Set the scriptTemplate.
            scriptTemplate = buf.toString();
        }
        catch (Exception e)
        {
            throw new WrappedException(e);
        }
    }
    
    /**
     * getScript returns the script to place in the HTML,
     * @param webAppAccess is the WebAppAccess object.
     * @return the script.
     */
    public String getScript(WebAppAccess webAppAccess)
    {
        // Build script to import.
        String script = scriptTemplate;
        // The template placeholders $NAME$, $LOADING$ and $IFRAME_URL$ are each replaced here.
        script = StringUtil.replace(script, "$NAME$", getUniquifier());
        script = StringUtil.replace(script, "$LOADING$", getLoadingMessage(webAppAccess));
        // Set the iframe URL to the standalone URL of the current page.
        URLMapper mapper = new StandaloneURLMapper();
        // The iframe points at the standalone URL of the current page plus .bst_render=true.
        mapper.setRequest(webAppAccess.getHttpServletRequest());
        String url = mapper.getURL(webAppAccess.getModelName(), webAppAccess.getCurrentPage());
        // Add a query parameter so that we know we're in a frame.
        url = webAppAccess.getDefaultURLMapper().addQueryParameter(url, ".bst_render", "true");
        // Point to that
        script = StringUtil.replace(script, "$IFRAME_URL$", url);

        // Clearing here means getScript must run before the page's action URLs are mapped. URLs
        // collected earlier are dropped, and numbering restarts at 0 for getPostScript.
        actionURLs.clear();
        
        return script;
    }

    /**
     * getLoadingMessage gets the loading message by calling the method.
     */
    private String getLoadingMessage(WebAppAccess webAppAccess)
    {
        // The loading message method must return a String; any other type fails the cast.
        return (String)webAppAccess.callMethod(loadingMessageMethod);
    }

    /**
     * getPostScript returns the script to place after the HTML.
     * @param webAppAccess is the WebAppAccess object.
     * @return the script.
     */
    public String getPostScript(WebAppAccess webAppAccess)
    {
        // Build script to set.
        String scpt;
        
        // The URLs are assigned in the parent document, only if one exists.

        scpt = "if (parent) {";
        // Each collected URL becomes parent.<uniquifier>URLs<i>, with i matching the index in the
        // javascript: link the mapper returned. For example, with uniquifier "u1", the second URL
        // is parent.u1URLs1.
        for (int i = 0; i < actionURLs.size(); i++)
        {
            scpt += "parent." + getUniquifier() + "URLs" + i + " = '"
                 + actionURLs.get(i) + "';\n";
        }
        scpt += "}";
        
        return scpt;
    }

    /**
     * setURLMapper sets the URL mapper so that action URLs map to correct URLs.
     * @param webAppAccess is the WebAppAccess object.
     */
    public void setURLMapper(WebAppAccess webAppAccess)
    {
        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        JavaScriptURLMapper mapper = new JavaScriptURLMapper(this);
        mapper.setRequest(request);
        // The new mapper chains to the mapper the request already held, so restoreURLMapper can
        // put it back.
        URLMapper prevMapper = (URLMapper)request.getAttribute("valvatia.URLMapper");
        request.setAttribute("valvatia.URLMapper", mapper);
        if (prevMapper != null)
        {
            mapper.setPreviousURLMapper(prevMapper);
        }
    }

    /**
     * restoreURLMapper restores the URL mapper.
     * @param webAppAccess is the WebAppAccess object.
     */
    public void restoreURLMapper(WebAppAccess webAppAccess)
    {
        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        // The request must still hold the mapper installed by setURLMapper, otherwise the cast
        // fails, so calls must be paired. When there was no earlier mapper, the JavaScript mapper
        // is removed from the request.
        JavaScriptURLMapper current = (JavaScriptURLMapper)request.getAttribute("valvatia.URLMapper");
        URLMapper prevMapper = current.getPreviousURLMapper();
        if (prevMapper != null)
        {
            request.setAttribute("valvatia.URLMapper", prevMapper);
        }
        else
        {
            request.removeAttribute("valvatia.URLMapper");
        }
    }

    /**
     * Returns the uniqifier.
     * @return the uniqifier.
     */
    protected String getUniquifier()
    {
        return uniqifier;
    }

    /*************************************************************************/

    /**
     * JavaScriptURLMapper is a URL mapper that maps Action-based-API URLs
     * into JavaScript. These URLs expect to execute within a frame.
     */
    private static class JavaScriptURLMapper extends StandaloneURLMapper implements URLMapperChain, FundamentalURLMapper
    {
        /**
         * owner supplies the shared actionURLs list and the uniquifier.
         */
        private final AsyncClientLoaderHelper owner;
        
        /**
         * Constructor.
         */
        private JavaScriptURLMapper(AsyncClientLoaderHelper owner)
        {
            this.owner = owner;
        }

        /*
         * @see com.valvatia.webapp.util.URLMapper#getURL(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
         */
        public String getURL(String modelName, String actionName, String profileName, String httpChoice)
        {
            String url;
            // Delegates to the previous mapper unless it is another JavaScriptURLMapper, so a link
            // is never wrapped into JavaScript twice. Extended items are forwarded when the
            // previous mapper accepts them.
            if (previousMapper != null && !previousMapper.getClass().equals(this.getClass()))
            {
                if (previousMapper instanceof URLExtendedItems)
                {
                    ((URLExtendedItems)previousMapper).setItems(getItems());
                }
                url = previousMapper.getURL(modelName, actionName, profileName, httpChoice);
            }
            else
            {
                url = super.getURL(
                        modelName,
                        actionName,
                        profileName,
                        httpChoice);
            }
            // Add a query parameter so that we know we're in a frame.
            url = addQueryParameter(url, ".bst_render", "true");
            // A URL already listed reuses its index, so each distinct URL appears once in the post
            // script.
            int iURL = owner.actionURLs.indexOf(url);
            if (iURL < 0)
            {
                // Add the URL to our list
                iURL = owner.actionURLs.size();
                owner.actionURLs.add(url);
            }
            // Now return an expression that references that URL.
            final String urlVar = owner.getUniquifier() + "URLs" + iURL;
            // For example, uniquifier "u1" and index 2 give "javascript:u1Navigate(u1URLs2)".
            return "javascript:" + owner.getUniquifier() + "Navigate("
                                 + urlVar + ")";
        }

        /*
         * @see com.valvatia.webapp.util.URLMapper#getURL(java.lang.String,java.lang.String)
         */
        public String getURL(String modelName, String actionName)
        {
            return getURL(modelName, actionName, null, null);
        }

        /*
         * @see com.valvatia.webapp.util.URLMapper#addQueryParameter(java.lang.String,java.lang.String,java.lang.String)
         */
        public String addQueryParameter(String url, String n, String v) {
            // For javascript: links the parameter is added when the script runs, by wrapping the
            // argument. "javascript:u1Navigate(u1URLs2)" becomes
            // "javascript:u1Navigate(u1AppendQueryParameter(u1URLs2,&quot;n&quot;,&quot;v&quot;))".
            if (url.startsWith("javascript:"))
            {
                int iOpen = url.indexOf('(');
                int iClose = url.lastIndexOf(')');
                // The wrapping happens only when both parentheses are found in order; otherwise
                // the URL gets ordinary handling below.
                if (iOpen > 0 && iClose > 0 && iClose > iOpen)
                {
                    final String head = url.substring(0, iOpen + 1);
                    final String innerURL = url.substring(iOpen + 1, iClose);
                    final String tail = url.substring(iClose);
                    final String newURL = owner.getUniquifier()
                                        + "AppendQueryParameter("
                                        + innerURL
                                        + ",&quot;" + n + "&quot;,&quot;" + v + "&quot;)";
                    return head + newURL + tail;
                }
            }

            if (previousMapper == null) {
                return super.addQueryParameter(url, n, v);
            } else {
                return previousMapper.addQueryParameter(url, n, v);
            }
        }
        
        /* (non-Javadoc)
         * @see com.valvatia.webapp.util.URLMapperChain#newInstance()
         */
        public URLMapper newInstance()
        {
            // Copies keep the same owner, so all of them add to one URL list.
            return new JavaScriptURLMapper(owner);
        }
    }
}
