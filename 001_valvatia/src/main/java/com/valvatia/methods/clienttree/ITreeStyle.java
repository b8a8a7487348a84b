/*
 * Contract for taking a style node and applying that style to a target node.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public interface ITreeStyle {
    public void setStyleNode (TaggedData target);
    public void applyStyle (TaggedData target);
}
