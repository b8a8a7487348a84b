/*
 * Deferral builder that stores its builder inputs on a leaf under the property name given by the
 * builder definition's ModifierKeyName data. A leaf that was newly created rather than reused is
 * also set to the blank control type.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;

public class PageAutomationModifierDeferralBuilder extends PageAutomationDeferralBuilder {
    private static final String MODIFIER_KEY_NAME = "ModifierKeyName";

    protected void moveBuilderCallInfoToLeaf(Leaf leaf, boolean usingExistingLeaf) {
        String modifierKeyName = builderCall.getBuilderDef().getBuilderDataString(MODIFIER_KEY_NAME);
        leaf.putLocalProperty(modifierKeyName, builderInputs);
        if(!usingExistingLeaf)
            leaf.setControlType(Element.CT_BLANK);
    }

    public Object newInstance() {
        return new PageAutomationModifierDeferralBuilder();
    }

}
