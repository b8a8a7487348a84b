/*
 * Generates client-side print support for a page element: for each located page it adds a
 * JavaScript function that copies the element's inner HTML and the page's linked stylesheets into
 * a popup window and prints it, and it can also add a button, link or image button that calls that
 * function. doBuilderCall moves the work out of the Construction phase, then
 * doBuilderCallConstruction reads the inputs, stores the call expression in a webapp String
 * variable, resolves the source location and stamps an id on each element. addJavaScript and
 * getJavaScript then emit the per-page script. An error for a missing page, a repeated page or an
 * unresolved element returns before any control is added, though scripts already added for earlier
 * entries stay.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * BsBuilder that prints the contents of a page at runtime.  The content is printed in a popup window.
 * A Button, Link, or ImageButton may be added to trigger the javascript.  This builder can be used
 * multiple times on a page.
 */
public class PrintPageContents implements WebAppBuilder {

    public final static String DEFAULT_IMAGE = "/factory/images/tools/print.gif";

    /**
     * Input names, plus the accepted values of AddPrintControl; any other value, including None or
     * an absent input, adds no control.
     */
    public static interface Constants {
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String AddPrintControl = "AddPrintControl";
        static final String PrintButtonLocation = "PrintButtonLocation";
        static final String PrintButtonLabel = "PrintButtonLabel";
        static final String Image = "Image";
        static final String ImageAltText = "ImageAltText";
        static final String CloseWindow = "CloseWindow";
        static final String DisableLinksButtons = "DisableLinksButtons";
        static final String PopupHeight = "PopupHeight";
        static final String PopupWidth = "PopupWidth";
        static final String GeneratedJSFunction = "GeneratedJSFunction";
        static final String NONE = "None";
        static final String BUTTON = "Button";
        static final String LINK = "Link";
        static final String IMAGE_BUTTON = "ImageButton";

        /**
         * Appended to the builder Name to name the webapp variable that holds the call expression,
         * so Name "rpt" gives the variable "rpt_printContentsJSFunction".
         */
        static final String JS_FUNC_SUFFIX = "_printContentsJSFunction";
    }

    /**
     * Script lines written into the popup that make every anchor inert (onclick returns false,
     * href becomes "#") and cancel onclick on every INPUT; they use the popup variable w, so they
     * only work when spliced into getJavaScript after w is opened, and the closing tag is split so
     * the browser does not end the outer script block at that point.
     */
    static final String DISABLE_LINKS_JS =
        "  w.document.write('<script language=\"JavaScript\">');\n" +
        "  w.document.write('  var links = document.getElementsByTagName(\"A\");');\n" +
        "  w.document.write('  for (var i = 0; i <= links.length - 1; i++) { links[i].setAttribute(\"onclick\",\"return false\"); links[i].setAttribute(\"href\",\"#\"); }');\n" +
        "  w.document.write('  var buttons = document.getElementsByTagName(\"INPUT\");');\n" +
        "  w.document.write('  for (var i = 0; i <= buttons.length - 1; i++) { buttons[i].setAttribute(\"onclick\",\"return false\"); }');\n" +
        "  w.document.write('<' + '/' + 'scr' + 'ipt>\\n');\n";

    /**
	 * <code>doBuilderCall</code> establishes deferred generation
	 */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // In the Construction phase the call is re-queued for PostConstruction; in any other phase
        // the generation runs at once.
        if (genContext.getGenerationPhase().equals("Construction")) {
            genContext.deferBuilderCall("PostConstruction", builderCall);
        }
        else {
            doBuilderCallConstruction(genContext, webApp, builderCall, builderInputs);
        }
    }
    
    public void doBuilderCallConstruction(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
            String name = builderInputs.getString(Constants.Name, null);
            String addPrintControl = builderInputs.getString(Constants.AddPrintControl, null);
            Object printButtonLocationo = builderInputs.getObject(Constants.PrintButtonLocation, null);
            String printButtonLabel = builderInputs.getString(Constants.PrintButtonLabel, null);
            String image = builderInputs.getString(Constants.Image, DEFAULT_IMAGE);
            String imageAltText = builderInputs.getString(Constants.ImageAltText, null);
            boolean closeWindow = builderInputs.getBoolean(Constants.CloseWindow, false);
            boolean disableLinksButtons = builderInputs.getBoolean(Constants.DisableLinksButtons, false);
            String popupHeight = builderInputs.getString(Constants.PopupHeight, null);
            String popupWidth = builderInputs.getString(Constants.PopupWidth, null);
            String generatedJSFunction = builderInputs.getString(Constants.GeneratedJSFunction, null);
            
            // With no label input, the label comes from the message bundle.
            if (printButtonLabel == null) {
                printButtonLabel = Messages.getString("PrintPageContents.7"); //$NON-NLS-1$
            }
            String uniquePrefix = getUniqueKey(webApp);
            // The name keeps its parentheses so it serves both as the function header and, with
            // ";" appended, as a call; for example key "my/app" cleans to "my_app", and with Name
            // "rpt" this gives "my_app_rpt_printContentsPopup()".
            String jsName = uniquePrefix + "_" + name + "_printContentsPopup()";
            // Publishes the call expression in a webapp variable so other code can invoke the
            // generated function.
            Variable var = webApp.addVariable(name + Constants.JS_FUNC_SUFFIX, "String");
            var.setValue(jsName);
            
        try {
            // Null here means neither SourcePage nor a legacy PageLocation gave a page name.
            PageLocation pageLocation = getPageLocation(webApp, builderInputs);
            if (pageLocation == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "No source page is specified."); //$NON-NLS-1$
                return;
            }
            
            Collection c = pageLocation.getLocations();
            Iterator pageEntries = c.iterator();
            List pageNames = new ArrayList();
            while (pageEntries.hasNext()) {
                PageLocationEntry entry = (PageLocationEntry) pageEntries.next();
                // Each page may appear only once, because every entry's script defines a function
                // with the same jsName; a repeat stops generation with an error.
                if (pageNames.contains(entry.getPage().getName())) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("PrintPageContents.10")); //$NON-NLS-1$
                    return;
                }
                IXml node = entry.getLocation();
                // A page whose element could not be found stops generation, with the page name put
                // into the message.
                if (node == null) {
                    String msg = Messages.getString("PrintPageContents.11"); //$NON-NLS-1$
                    msg = StringUtil.printf(msg, entry.getPage().getName());
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    return;
                }
                pageNames.add(entry.getPage().getName());
                addJavaScript(genContext, webApp, builderCall, name, jsName, uniquePrefix, entry);
            } 
            
            // equals on the constant keeps a null addPrintControl on the no-control path.
            if (Constants.BUTTON.equals(addPrintControl)) {
                // The control is placed by the separate PrintButtonLocation input, which need not
                // match the source element's page.
                PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
                Button button = new Button(builderCall, genContext);
                button.setPageLocation(printButtonPageLocation);
                button.setLabel(printButtonLabel);
                button.setActionType("Script"); //$NON-NLS-1$
                // The control runs the call expression, e.g. "my_app_rpt_printContentsPopup();".
                button.setScript(jsName + ";"); //$NON-NLS-1$
                button.invokeBuilder();
            }
            else if (Constants.LINK.equals(addPrintControl)) {        
                PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
                Link link = new Link(builderCall, genContext);
                link.setPageLocation(printButtonPageLocation);
                link.setText(printButtonLabel);
                link.setActionType("Script"); //$NON-NLS-1$
                link.setScript(jsName + ";"); //$NON-NLS-1$
                link.invokeBuilder();
            }
            else if (Constants.IMAGE_BUTTON.equals(addPrintControl)) {        
                PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
                ImageButton button = new ImageButton(builderCall, genContext);
                button.setPageLocation(printButtonPageLocation);
                button.setImage(image);
                button.setActionType("Script"); //$NON-NLS-1$
                button.setScript(jsName + ";"); //$NON-NLS-1$
                // The alt attribute is set only for non-empty text; otherwise the image button
                // gets no HTML attributes.
                if (imageAltText != null && imageAltText.length() > 0) {
                    IXml attrs = XmlUtil.create("HTMLAttributes");   //$NON-NLS-1$
                    attrs.addChildWithText("alt", imageAltText); //$NON-NLS-1$
                    button.setHTMLAttributes(attrs);
                }
                button.invokeBuilder();
            }
        }
        catch (Exception e) {
            // Any failure while building the scripts or controls is rethrown wrapped, so it ends
            // the builder call rather than becoming a message.
            throw new WrappedException(e);
        }
    }

    /**
     * Reads SourcePage and SourceElement; only when both are absent does it fall back to a
     * PageLocation XML input with Page and NameSearch children, and it writes those values back so
     * later reads see the newer inputs.
     */
    private PageLocation getPageLocation(WebApp webApp, BuilderInputs builderInputs) {
        String pageName = builderInputs.getString("SourcePage", null);
        String htmlTag = builderInputs.getString("SourceElement", null);
        if (pageName == null && htmlTag == null) {
            IXml pageLocationOld = builderInputs.getXml("PageLocation", null);
            if (pageLocationOld != null) {
                pageName = pageLocationOld.getText("Page");
                htmlTag = pageLocationOld.getText("NameSearch");
                builderInputs.setString("SourcePage", pageName);
                builderInputs.setString("SourceElement", htmlTag);
            }
            
        }
        
        // With no page name there is nothing to locate, so null is returned and the caller reports
        // the error.
        if (pageName == null) {
            return null;
        }
        PageLocation pageLocation;
        // "AllPages" is passed without the Page keyword; any other name becomes, e.g., "Page main
        // NameSearch content".
        if (pageName.equals("AllPages")) { //$NON-NLS-1$
            pageLocation = PageLocationConstructor.parsePageLocation(webApp, pageName + " NameSearch " + htmlTag);
        }
        else {
            pageLocation = PageLocationConstructor.parsePageLocation(webApp, "Page " + pageName + " NameSearch " + htmlTag);
        }
        return pageLocation;
    }

    private void addJavaScript(GenContext genContext, WebApp webApp, BuilderCall builderCall, String name, String jsName, String uniquePrefix, PageLocationEntry ple) {
        IXml node = ple.getLocation();
        BuilderInputs builderInputs = builderCall.getBuilderInputs();
        boolean closeWindow = builderInputs.getBoolean(Constants.CloseWindow, false);
        boolean disableLinksButtons = builderInputs.getBoolean(Constants.DisableLinksButtons, false);
        String popupHeight = builderInputs.getString(Constants.PopupHeight, null);
        String popupWidth = builderInputs.getString(Constants.PopupWidth, null);
        // When the popup closes itself after printing it defaults to 10 by 10, otherwise to 500 by
        // 500; explicit inputs override either default and are inserted as-is into the window.open
        // features.
        if (closeWindow) { 
            if (popupHeight == null) 
                popupHeight = "10";
            if (popupWidth == null)
                popupWidth = "10";
        }
        else {
            if (popupHeight == null) 
                popupHeight = "500";
            if (popupWidth == null)
                popupWidth = "500";
        }

        // The += only reassigns this parameter, so the caller's prefix stays the same for the next
        // entry; with prefix "my_app", Name "rpt" and element name "content" the id becomes
        // "my_app_rpt_content_printContentsElement".
        if (name != null && name.length() > 0)
            uniquePrefix += ("_" + name); //$NON-NLS-1$
        String elemName = node.getAttribute("name");
        if (elemName != null && elemName.length() > 0)
            uniquePrefix += ("_" + elemName); //$NON-NLS-1$
        String elemId = node.getAttribute("id");
        // An existing id is replaced below, so the warning tells the user it will be lost.
        if (elemId != null && elemId.length() > 0) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PrintPageContents.36")); //$NON-NLS-1$
        }
        elemId = uniquePrefix + "_printContentsElement";    //$NON-NLS-1$
        // The generated script finds the element only through this id with getElementById.
        node.setAttribute("id", elemId); //$NON-NLS-1$
        String js = getJavaScript(elemId, jsName, popupHeight, popupWidth, closeWindow, disableLinksButtons);
        ClientJavaScript jsBuilder = new ClientJavaScript(builderCall, genContext);
        // The script is attached to this entry's page by name, so each page gets its own copy of
        // the function.
        jsBuilder.setPageLocationType("Implicit");
        jsBuilder.setPageName(ple.getPage().getName());
        jsBuilder.setScript(js);
        jsBuilder.invokeBuilder();
    }

    /**
     * Replaces each character that cannot appear in a Java identifier with an underscore so the
     * key can form part of a function name; length is kept, e.g. "a.b-c" becomes "a_b_c".
     */
    private String getUniqueKey(WebApp webApp) {
        String key = webApp.getUniqueKey();
        StringBuffer cleanName = new StringBuffer(key.length());
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (!Character.isJavaIdentifierPart(c)) {
                c = '_';
            }
            cleanName.append(c);
        }
        key = cleanName.toString();
        return key;
    }

    /**
     * The function copies only the element's innerHTML, not the element itself; it names the popup
     * from elem.name plus "_printer", copies only stylesheets with a non-empty href as link tags,
     * writes the body content and optional disabling script, closes the document and prints.
     */
    private String getJavaScript(String elemId, String jsName, String popupHeight, String popupWidth, boolean closeWindow, boolean disableLinksButtons) {
        String disable = "";
        if (disableLinksButtons)
            disable = DISABLE_LINKS_JS;
        String js =
            "function " + jsName + " {\n" + 
            "  var elem = document.getElementById('" + elemId + "');\n" + 
            "  var html = elem.innerHTML;\n" +
            "  var w = window.open('',elem.name + '_printer','height=" + popupHeight + ",width=" + popupWidth + "');\n" +
            "  window.focus();\n" +
            "  w.document.write('<html>\\n <head>\\n');\n" + 
            "  var styleSheets = document.styleSheets;\n" +
            "  for (var i = 0; i <= styleSheets.length - 1; i++) \n" +
            "    if (styleSheets[i].href != null && styleSheets[i].href != '')\n" +
            "      w.document.write('  <link rel=\"stylesheet\" type=\"text/css\" href=\"' + styleSheets[i].href + '\" />\\n');\n" +
            "  w.document.write('</head>\\n');\n" +
            "  w.document.write(html);\n" + 
            disable + 
            "  w.document.write('\\n</html>\\n');\n" + 
            "  w.document.close();\n" + 
            "  w.print();";
        // w.close() runs only after w.print(), and the closing brace is appended afterwards so the
        // function is complete in both cases.
        if (closeWindow) {
            js += ("  w.close();\n");
        }
        js += ("}\n");
        return js;
    }
    
}
