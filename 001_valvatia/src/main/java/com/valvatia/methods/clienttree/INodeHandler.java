/*
 * Turns a source data node into a client tree node, shaped by its style node and owning tree.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public interface INodeHandler {
    public TaggedData getClientTreeNode(TaggedData data);
    public void setStyleNode(TaggedData style);
    public void setBaseTree(ITree newTree);
    public ITree getBaseTree();
    public String getDataPath();
}
