/*
 * Sets a page encoding across two generation phases. In Construction the call defers itself to
 * PostConstruction and, if DecodeInputs and the valvatia.track.page.encoding property are both on,
 * adds a hidden OnRequest method that re-decodes request input names and values from the base
 * encoding into the configured one. In PostConstruction it stores the encoding as an Encoding
 * property on the selected pages. Any exception is wrapped and rethrown.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class PageEncodingBuilder implements WebAppBuilder {
    
    public void doBuilderCall(
            GenContext genContext,
            WebApp webApp,
            BuilderCall builderCall,
            BuilderInputs builderInputs) 
    {

        String phase = genContext.getGenerationPhase();
        try {
            // Deferring re-queues this same builder call for PostConstruction, where the else
            // branch handles it; any phase other than Construction takes that branch.
            if ("Construction".equals(phase)) {
                genContext.deferBuilderCall("PostConstruction", builderCall);
                handleConstruction(genContext, webApp, builderCall, builderInputs);
            } else {
                handlePostConstruction(genContext, webApp, builderCall, builderInputs);
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /*
     * If DecodeInputs is set and page encoding tracking is switched on, adds a hidden
     * OnRequest handler that re-decodes all request input names and values from the
     * base input encoding into the page encoding.
     */
    private void handleConstruction(GenContext genContext,
            WebApp webApp,
            BuilderCall builderCall,
            BuilderInputs builderInputs) 
    throws Exception {

        boolean decodeInputs = builderInputs.getBoolean("DecodeInputs", true);
        if (!decodeInputs)
            return;
    
        // allow a switch to be activated to track encodings of pages
        if (!BSConfig.getPropertyBoolean("valvatia.track.page.encoding"))
            return;
        		
        String name = builderInputs.getString("Name", null);
        String encoding = builderInputs.getString("Encoding", null);
        // Example: a UTF-8 "é" sent as two bytes but read as ISO-8859-1 arrives as two characters;
        // getBytes on the base gives back those two bytes, and decoding them as UTF-8 yields "é".
        String base = builderInputs.getString("BaseInputEncoding", "ISO-8859-1");

        String handler = StringUtil.strcat("_", name, "RequestHandler");
        Method m = webApp.addMethod(handler);
        // Values are decoded in place in each value list, then each list is copied and stored
        // under its decoded name in a new map; only after the loop are the named inputs set, so
        // the request inputs are not altered while their names are being iterated.
        String body = StringUtil.strcat(
"{\n" 
+ "    java.util.HashMap newInputs = new java.util.HashMap();\n" 
+ "    String encoding = \"", encoding, "\";\n" 
+ "    String base = \"", base, "\";\n" 
+ "    RequestInputsImpl req = (RequestInputsImpl)webAppAccess.getRequestInputs();\n"
+ "    for (Iterator names = req.getInputNames(); names.hasNext();)\n" 
+ "    {\n" 
+ "        String name = (String)names.next();\n"
+ "        java.util.List l = req.getInputValueList(name);\n"
+ "        for (int i = 0; i < l.size(); i++)\n"
+ "        {\n"
+ "            String val = (String)l.get(i);\n"
+ "            try {\n"
+ "                String decoded = new String(val.getBytes(base), encoding);\n"
+ "                l.set(i, decoded);\n"
+ "            } catch (Exception e) {\n"
+ "                throw new WrappedException(e);\n"
+ "            }\n"
+ "        }\n"
+ "        java.util.ArrayList ll = new java.util.ArrayList();\n"
+ "        ll.addAll(l);\n"
+ "        try {\n"
+ "            newInputs.put(new String(name.getBytes(base), encoding), ll);"
+ "\n        } catch (Exception shouldNeverHappen) { }\n"
+ "    }\n"
+ "    for (Iterator ni = newInputs.entrySet().iterator(); ni.hasNext();)\n"
+ "    {\n"
+ "        Map.Entry entry = (Map.Entry)ni.next();\n"
+ "        req.setNamedInputs((String)entry.getKey(), (List)entry.getValue());\n"
+ "    }\n"
+ "}");
        m.setBody(body);
        m.setHidden(true);
        m.addImport("com.valvatia.util.WrappedException");
        m.addImport("com.valvatia.webapp.engine.RequestInputsImpl");
        
        webApp.addEventListener("OnRequest", handler);
    }

    /*
     * PostConstruction
     *   For selected pages, set property
     */
    private void handlePostConstruction(GenContext genContext,
            WebApp webApp,
            BuilderCall builderCall,
            BuilderInputs builderInputs) throws Exception {

        String encoding = builderInputs.getString("Encoding", null);    
        boolean allPages = builderInputs.getBoolean("AllPages", true);
        IXml pageSettings = XmlUtil.create("PageSettings");
        // With AllPages every current page is chosen; otherwise the PageSettings input is used,
        // and its empty default selects no pages.
        if (allPages) {
            pageSettings = getDefaultPageSettings(webApp);
        } else {
            pageSettings = builderInputs.getXml("PageSettings", pageSettings);
        }

        for (IXml pgInfo = pageSettings.getFirstChildElement();
             pgInfo != null;
             pgInfo = pgInfo.getNextSiblingElement()) {
            
            Page pg = webApp.getPage(pgInfo.getText("Name"));
            // A page changes only if it exists and its Use text is exactly "true".
            if (pg != null && "true".equals(pgInfo.getText("Use"))) {
                pg.putProperty("Encoding", encoding);
            }
        }
    }

    /**
     * Builds one Page entry per web app page with Use set to true; a null web app yields an empty
     * PageSettings element.
     */
    public static IXml getDefaultPageSettings(WebApp webApp) {
        
        IXml pageSettings = XmlUtil.create("PageSettings");
        if (webApp == null)
            return pageSettings;
        Iterator i = webApp.getPages();
        while (i.hasNext()) {
            IXml pageInfo = pageSettings.addChildElement("Page");
            Page pg = (Page)i.next();
            pageInfo.setText("Name", pg.getName());
            pageInfo.setText("Use", "true");
        }
        return pageSettings;
    }

}
