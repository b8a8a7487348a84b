/*
 * Decides which elements get generated code. Containers always qualify. A leaf qualifies only if
 * it is an input, is not hidden, has an XML node inside the form node, and lies under none of the
 * exclusion nodes.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

public class WebAppCodeGenerationContext extends CodeGenerationContext {

    private IXml    formNode;
    private Collection exclusionNodes;

    public WebAppCodeGenerationContext(String generationMode, StringBuffer buffer, boolean isDesignTime, WebApp webApp, IXml formNode, Collection exclusionNodes)
    {
        super(generationMode, buffer, isDesignTime, webApp);
        this.formNode = formNode;
        this.exclusionNodes = exclusionNodes;
    }
    
    public boolean shouldGenerateCode(Container container) {
        return true;
    }
    
    public boolean shouldGenerateCode(Leaf leaf) {
        boolean result = false;
        IXml node = locateNode(leaf);
        
        // All conditions must hold, so a null formNode or a leaf without a node rejects the leaf.
        result = leaf.chooseInputOutputType() == PageDataLeaf.IOT_INPUT   &&
               node != null &&
               leaf.getDisplayMode() != DataDefinitionElement.DISPLAY_NONE       &&
               formNode != null  &&
          XmlUtil.isContainedWithin(node, formNode);

        
        // The exclusion scan runs only for leaves that already passed; the first exclusion node
        // that contains the leaf's node rejects it.
        if (result && (exclusionNodes != null)) {
            Iterator iter = exclusionNodes.iterator();
            while (iter.hasNext()) {
                IXml exclNode = (IXml)iter.next();
              if (XmlUtil.isContainedWithin(node, exclNode)) {
                result = false;
                break;
              }
            }
          }

        return result;
    }

    /**
     * Overridable lookup of the leaf's XML node; by default it returns the leaf's own node.
     */
    protected IXml locateNode(Leaf leaf) {
        return leaf.getNode();
    }
}
