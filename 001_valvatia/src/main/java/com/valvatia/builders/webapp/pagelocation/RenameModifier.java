/*
 * Insertion modifier whose insertElement returns the located node itself instead of a new one; it
 * passes its name to the base class and prints as Rename followed by that name.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class RenameModifier extends AbstractInsertionModifier {

    public RenameModifier(String name) {
        super(name);
    }

    protected IXml insertElement(IXml node) {
        return node;
    }

    public String toString() {
        return StringUtil.strcat("Rename", " ", name);
    }

}
