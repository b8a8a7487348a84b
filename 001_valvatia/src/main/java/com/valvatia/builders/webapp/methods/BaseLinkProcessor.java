package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * BaseLinkProcessor can be used to transform the links in a block of
 * XML, such as a block of HTML. Methods in this class are implementations
 * of the LinkProcessor interface.
 */
public class BaseLinkProcessor implements LinkProcessor
{
    /**
     * Processor.
     */
    private LinkProcessor processor;
    
    /**
     * Constructor.
     */
    public BaseLinkProcessor()
    {
        // The default processor is this object, so a subclass overriding processLink takes effect.
        // The base version returns URLs unchanged.
        setLinkProcessor(this);
    }

    /**
     * Constructor.
     */
    public BaseLinkProcessor(LinkProcessor processor)
    {
        setLinkProcessor(processor);
    }

    /**
     * setLinkProcessor sets the link processing proxy.
     * This can be "this" if this class is subclassed.
     */
    public void setLinkProcessor(LinkProcessor processor)
    {
        this.processor = processor;
    }

    /**
     * getLinkProcessor gets the link processing proxy.
     */
    public LinkProcessor getLinkProcessor()
    {
        return processor;
    }

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.methods.LinkProcessor#processLink(java.lang.String)
     */
    public String processLink(String url) throws Exception
    {
        // Return the unaltered URL
        return url;
    }

    /**
     * transformNode transforms a node.
     * @param node is the node
     * @exception Exception if anything goes wrong with HTML conversion
     */
    public void transformNode(IXml node) throws Exception
    {
        // Tag names are compared ignoring case. Elements not listed are not changed, but their
        // children are still walked.
        String name = node.getName();
        boolean ok = true;
        
        if ("A".equalsIgnoreCase(name))
        {
            ok = transformA(node);
        }
        else if ("AREA".equalsIgnoreCase(name))
        {
            ok = transformAREA(node);
        }
        else if ("FORM".equalsIgnoreCase(name))
        {
            ok = transformFORM(node);
        }
        else if ("INPUT".equalsIgnoreCase(name))
        {
            ok = transformINPUT(node);
        }
        else if ("TEXTAREA".equalsIgnoreCase(name))
        {
            ok = transformTEXTAREA(node);
        }
        else if ("SELECT".equalsIgnoreCase(name))
        {
            ok = transformSELECT(node);
        }
        else if ("FRAMESET".equalsIgnoreCase(name))
        {
            ok = transformFRAMESET(node);
        }
        else if ("FRAME".equalsIgnoreCase(name))
        {
            ok = transformFRAME(node);
        }

        // If ok is false, we return as long as we don't
        // want to process children. Otherwise, fall
        // through and process children.
        if (!ok)
        {
            // false skips only this element's descendants; its siblings are still visited by the
            // caller's loop.
            return;
        }
        
        // Process children
        for (node = node.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
        {
            // Recursion depth equals the element nesting depth.
            transformNode(node);
        }
    }

    /**
     * Transform an anchor.
     * @param node is the node
     * @return whether or not processing should continue on children.
     * @exception Exception if anything goes wrong with HTML conversion
     */
    protected boolean transformA(IXml node) throws Exception
    {
        return transformAttribute(node, "href");
    }

    /**
     * Transform an area.
     * @param node is the node
     * @return whether or not processing should continue on children.
     * @exception Exception if anything goes wrong with HTML conversion
     */
    protected boolean transformAREA(IXml node) throws Exception
    {
        // AREA is handled through transformA, so overriding transformA changes both AREA and A.
        return transformA(node);
    }

    /**
     * Transform a form.
     * @param node is the node
     * @return whether or not processing should continue on children.
     * @exception Exception if anything goes wrong with HTML conversion
     */
    protected boolean transformFORM(IXml node) throws Exception
    {
        return transformAttribute(node, "action");
    }

    /**
     * Transform an input.
     * @param node is the node
     * @return whether or not processing should continue on children.
     */
    protected boolean transformINPUT(IXml node)
    {
        return true;
    }

    /**
     * Transform a select
     * @param node is the node
     * @return whether or not processing should continue on children.
     */
    protected boolean transformSELECT(IXml node)
    {
        // SELECT delegates to transformINPUT, so overriding that method covers INPUT, SELECT and
        // TEXTAREA.
        return transformINPUT(node);
    }

    /**
     * Transform a textarea.
     * @param node is the node
     * @return whether or not processing should continue on children.
     */
    protected boolean transformTEXTAREA(IXml node)
    {
        return transformINPUT(node);
    }

    /**
     * Transform a frameset
     * @param node is the node
     * @return whether or not processing should continue on children.
     */
    protected boolean transformFRAMESET(IXml node)
    {
        return true;
    }

    /**
     * Transform a frame
     * @param node is the node
     * @return whether or not processing should continue on children.
     */
    protected boolean transformFRAME(IXml node)
        throws Exception
    {
        // FRAME rewrites its src attribute.
        return transformAttribute(node, "src");
    }

    /**
     * Transform a given attribute.
     * @param node is the node
     * @param attrName is the name of the attribute to transform.
     * @return whether or not processing should continue on children.
     * @exception Exception if anything goes wrong with conversion
     */
    protected boolean transformAttribute(IXml node, String attrName)
        throws Exception
    {
        if (processor == null)
        {
            // With no processor, link-bearing elements are left unchanged and their children are
            // not visited.
            return false;
        }
        
        // Link attribute
        String attr = node.getAttribute(attrName);
        // A missing or empty attribute is left as is, and children are still processed.
        if (attr != null && attr.length() != 0)
        {
            // Check for a JavaScript URL.
            // Do processing only if not
            if (!attr.toLowerCase().startsWith("javascript:"))
            {
                // The javascript: check ignores case, so "JavaScript:go()" is left unchanged.
                String attrValue = processor.processLink(attr);
                node.setAttribute(attrName, attrValue);
            }
        }
        return true;
    }

}
