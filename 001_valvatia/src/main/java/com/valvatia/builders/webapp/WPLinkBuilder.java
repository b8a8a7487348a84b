/*
 * Turns the located element into a wps:urlGeneration tag that targets a content node. URLParams
 * entries become wps:urlParam children. An anchor whose href writes wpsURL carries the element's
 * original name, the extra Attributes, and Value as its text. handlePage registers the tag library
 * under the wps prefix that this markup uses.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

public class WPLinkBuilder extends BaseWebAppControlBuilder implements IExemplar
{

    protected void handleControl(Page page, IXml element)
    {
        try
        {

            builderInputs.getString("Name", null);
            String value = builderInputs.getString("Value", null);
            String targetContentNode = builderInputs.getString("TargetContentNode", null);

            // Value, TargetContentNode and each param or attribute value are turned into page
            // indirect references before being written as markup.
            String valueRef = generatePageIndirectReference(value, "String");

            String targetRef = generatePageIndirectReference(targetContentNode, "String");

            // The name is saved first because the attributes are removed next, and the anchor
            // takes the name back.
            String saveName = element.getAttribute("name");
            element.setName("wps:urlGeneration");
            element.removeChildren();
            XmlUtil.removeAttributes(element);
            element.setAttribute("contentNode", targetRef);
            element.setAttribute("portletWindowState", "normal");

            IXml urlParams = builderInputs.getXml("URLParams", null);
            if (urlParams != null)
            {
                // Each child of URLParams supplies its Name and Value child texts to one
                // wps:urlParam.
                for (IXml param = urlParams.getFirstChildElement(); param != null; param = param.getNextSiblingElement())
                {                    
                    String paramName = param.getText("Name");
                    String paramValue = param.getText("Value");

                    IXml urlParam = element.addChildElement("wps:urlParam");
                    urlParam.setAttribute("name", paramName);
                    urlParam.setAttribute("value", generatePageIndirectReference(paramValue, "String"));
                }
            }

            IXml newLink = element.addChildElement("a");
            newLink.setAttribute("href", "<% wpsURL.write(out); %>");
            newLink.setAttribute("name", saveName);
            
            IXml htmlAttributes = builderInputs.getXml("Attributes", null);
            if (htmlAttributes != null)
            {
                // Each child of Attributes becomes an attribute on the anchor, with its value
                // resolved as an indirect reference.
                for (IXml attrib = htmlAttributes.getFirstChildElement(); attrib != null; attrib = attrib.getNextSiblingElement())
                {                    
                    String attribName = attrib.getText("Name");
                    String attribValue = attrib.getText("Value");
                    newLink.setAttribute(attribName, generatePageIndirectReference(attribValue, "String"));
                }
            }
            
            newLink.setText(valueRef);
        }
        catch (Exception e)
        {
            // Any failure becomes an error message using the exception text, and the element is
            // left as it was when the failure happened.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
            e.printStackTrace();
        }
        
    }

    public Object newInstance()
    {
        return new WPLinkBuilder();
    }

    protected void handlePage(Page page)
    {
        // Declares the wps tag prefix so the page can use the wps:urlGeneration and wps:urlParam
        // tags built above.
        JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/engine.tld", "wps");
    }

}
